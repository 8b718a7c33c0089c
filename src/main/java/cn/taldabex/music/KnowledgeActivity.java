/*
 * Shows a banner carousel above a knowledge list. onCreate fills knowledgeList and bannerList from
 * DataLoader caches, falling back to empty lists, and calls loadData. loadData shows the banners,
 * starts the flip timer, starts a KnowledgeLoadTask and binds knowledgeList to the list view.
 * loadKnowledge runs the request, replaces bannerList and returns the new knowledge items.
 * Horizontal flings routed through a GestureDetector step the ViewFlipper, with currentIndex
 * tracking the shown banner.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import cn.taldabex.model.Banner;
import cn.taldabex.library.DataLoader;
import cn.taldabex.library.ImageLoader;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class KnowledgeActivity extends Activity implements GestureDetector.OnGestureListener {

    Activity activity;
    KnowledgeAdapter adapter;
    ArrayList knowledgeList;
    private ListView listView;
    private DataLoader dataLoader;
    private KnowledgeLoadTask loadTask;
    long lastRefreshTime;
    
    /**
     * This list is shared by showBanners, loadKnowledge and onFling; onFling uses its size as the
     * upper bound for currentIndex.
     */
    ArrayList bannerList;
    ViewFlipper flipper;
    /**
     * A 1-based position of the banner on screen; onFling keeps it between 1 and
     * bannerList.size().
     */
    int currentIndex = 1;
    boolean autoPlay = true;
    
    private GestureDetector gestureDetector;
    private Timer flipTimer;
    
	public static boolean isNetworkAvailable(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context
    	.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netinfo = cm.getActiveNetworkInfo();
    	if (netinfo != null && netinfo.isConnected()) {
    		return true;
    	}
    	return false;
    }
    
    
    /**
     * Caught exceptions are printed, and the empty list is returned. bannerList is replaced only
     * if getBannerList is reached, so a failed request keeps the previous banners. knowledgeList
     * is cleared in every case after the request.
     */
    public ArrayList loadKnowledge(String func, String tag) {
    	ArrayList result = new ArrayList();
	    try {
	    	this.dataLoader.request(func, tag);
	    	result = dataLoader.getKnowledgeList();
	    	bannerList = dataLoader.getBannerList();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    knowledgeList.clear();
		return result;
    }
    
    public void loadData(){
    	if (isNetworkAvailable(this.activity)) {
    		// Banners and the list are shown from the cached data read in onCreate, because the
    		// task has only just been started.
    		showBanners(bannerList);
        	startAutoFlip();
    		loadTask = new KnowledgeLoadTask(this);
    		loadTask.execute(null);
    		lastRefreshTime = System.currentTimeMillis();
    		showList(this.knowledgeList);
    	} else {
    		new AlertDialog.Builder(this.activity)
    		.setTitle(activity.getResources().getText(R.string.app_name))
    		.setMessage("请将您手机的移动数据或WIFI打开")
    		.setPositiveButton("确定", new KnowledgeNetworkAlertListener(this))
    		.show();
    	} 
    }
    
    
    /**
     * Rebuilds the flipper from banners, hiding it when the list is empty. Each banner gets an
     * inflated view whose icon loads as in other screens: it is set at once if ImageLoader returns
     * a drawable, otherwise BannerLoadCallback holds the icon view and spinner. For example, three
     * banners give three child views whose click listeners get indexes 0, 1 and 2, while
     * currentIndex counts 1 to 3.
     */
    public void showBanners(ArrayList banners) {
    	this.bannerList = banners;
    	flipper = (ViewFlipper) activity.findViewById(R.id.banners);

        // Removing old children first keeps repeated calls from stacking duplicate banners.
        flipper.removeAllViews();
        if (banners.size() == 0) {
        	flipper.setVisibility(View.GONE);
        } else {
        	flipper.setVisibility(View.VISIBLE);
        }
        LayoutInflater i = LayoutInflater.from(this);
   		for (int j = 0; j < banners.size(); j++) {
   			View bannerView = i.inflate(R.layout.banner, null);
   			ImageView bannerIcon = (ImageView) bannerView.findViewById(R.id.banner_icon);
   			ProgressBar loadingProgress = (ProgressBar) bannerView.findViewById(R.id.loading_progress);
   			ImageLoader iconLoader = new ImageLoader(activity);
   			String bannerIconUrl = ((Banner)banners.get(j)).getImageUrl();
   			if (bannerIconUrl.length() != 0) {
       			BannerLoadCallback callback = new BannerLoadCallback(this, bannerIcon, loadingProgress);
       			Drawable d = iconLoader.load(bannerIconUrl, callback);
       			if (d != null) {
       				bannerIcon.setImageDrawable(d);
       				loadingProgress.setVisibility(View.GONE);
       			}
   			} else {
   				loadingProgress.setVisibility(View.GONE);
   			}
   			BannerClickListener listener = new BannerClickListener(this, banners, j);
   			bannerIcon.setOnClickListener(listener);
   			flipper.addView(bannerView);
   		}
    }
    
    /**
     * The first tick comes after 1 s, then one every 5 s. Each call replaces the previous Timer,
     * which is cancelled, and the last one is cancelled in onDestroy.
     */
    public void startAutoFlip() {
        FlipTimerTask task = new FlipTimerTask(this);
        if (flipTimer != null) {
        	flipTimer.cancel();
        }
        flipTimer = new Timer();
        flipTimer.schedule(task, 1000, 5000);
    }
     
    public void showList(ArrayList knowledgeList)
    {
	    this.listView = (ListView) this.activity.findViewById(R.id.knowledge_listview);
	    this.adapter = new KnowledgeAdapter(this, this.activity, knowledgeList, this.listView);
	    this.listView.setAdapter(this.adapter);
	    // The listener gets the same list instance the adapter shows, so click positions map onto
	    // it.
	    this.listView.setOnItemClickListener(new KnowledgeItemClickListener(this, knowledgeList));
    }
    
    @Override  
    public void onBackPressed() {  
    	new AlertDialog.Builder(this)
    	.setTitle(getResources().getText(R.string.app_name))
    	.setMessage("是否退出")
    	.setPositiveButton("是", new KnowledgeExitYesListener(this))
    	.setNegativeButton("否", new KnowledgeExitNoListener(this))                
    	.show();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.knowledge);
        
        // This activity is the gesture listener; onTouchEvent feeds every touch to this detector.
        this.gestureDetector = new GestureDetector(this);
        activity = this;
        
        this.dataLoader = new DataLoader(this);
        
        try {
			this.knowledgeList = dataLoader.getCachedKnowledgeList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        if (this.knowledgeList == null) {
        	this.knowledgeList = new ArrayList();
        }

        this.dataLoader = new DataLoader(this);
        
        try {
			this.bannerList = dataLoader.getCachedBannerList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        if (this.bannerList == null) {
        	this.bannerList = new ArrayList();
        }            
        loadData();
    }
    
    @Override
    public void onPause() {
      super.onPause();
      StatService.onPause(this.activity);
    }

    @Override
    public void onDestroy() {
      if (flipTimer != null) {
        flipTimer.cancel();
        flipTimer = null;
      }
      super.onDestroy();
    }

    @Override
    public void onResume() {
      super.onResume();
      StatService.onResume(this.activity);
      // Milliseconds again, so the threshold is one hour. lastRefreshTime is set when a load starts.
      if (System.currentTimeMillis() - lastRefreshTime > 3600 * 1000L) {
  	    loadTask = new KnowledgeLoadTask(this);
    		loadTask.execute(null);
    		lastRefreshTime = System.currentTimeMillis();
        }
    }
    
    
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Velocities are ignored; only the horizontal distance counts. For example, e1 at x=300
        // and e2 at x=120 gives 180 > 5, a leftward fling that shows the next banner. A distance
        // of -5 to 5 px does nothing.
        if (e1.getX() - e2.getX() > 5) { 
            flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in)); 
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out)); 
            // There is no wrap-around: with three banners at currentIndex 3, a left fling only
            // sets the animations.
            if (currentIndex < bannerList.size()) {
            	flipper.showNext(); 
            	currentIndex ++;
            }
        } 
        else if (e1.getX() - e2.getX() < -5) { 
           flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in)); 
           flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out)); 
           // This stops at the first banner, so at currentIndex 1 a right fling only sets the
           // animations.
           if (currentIndex > 1) {
       		  flipper.showPrevious(); 
        	  currentIndex --;
           }
        }
        return true;
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Scrolls, single taps, long presses and show-press events are not consumed; only down and
        // fling events are.
        return false;
    }


    @Override
    public void onShowPress(MotionEvent e) {
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 // The activity's touch result is whatever the detector returns, which is true for down
		 // and fling events handled above.
		 return gestureDetector.onTouchEvent(event); 

	}
}
