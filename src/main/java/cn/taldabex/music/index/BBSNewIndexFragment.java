/*
 * Shows the forum index as two switchable lists: a module list topped by an auto-scrolling banner
 * and header rows, and a paged topic list with pull-to-refresh and load-more. At startup, initData
 * fills the three JSON arrays from cached strings in PrefsStore so the lists show data at once.
 * TopicLoadTask then reloads them from the server, on page 0 for a full refresh or on later pages
 * for load-more, and writes them back to the cache. Both adapters read the fragment's arrays
 * directly, so any change to those fields must be followed by notifyDataSetChanged. A broadcast
 * receiver registered in initData refreshes after a post or a login, and it applies reply counts
 * through the shared replyCallback. onCreateView has to run bindViews, initHeaderViews,
 * initAnimations and initData in that order.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.IXListViewListener;
import cn.taldabex.framework.library.widget.XListView.XListView.OnXScrollListener;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.BBS.BBSAddModuleActivity;
import cn.taldabex.music.BBS.BBSListContentActivity;
import cn.taldabex.music.BBS.BBSListProductActivity;
import cn.taldabex.music.BBS.BBSOnLineActivity;
import cn.taldabex.music.BBS.BBSPostingActivity;
import cn.taldabex.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import app.common.data.local.prefs.PrefsStore;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for both XListViews (refresh and load-more), for button clicks,
 * list item clicks and topic list scrolling, so each callback below has to tell the lists and
 * views apart by view id.
 */
public class BBSNewIndexFragment extends Fragment implements IXListViewListener,
        OnClickListener, OnItemClickListener,OnXScrollListener{
    /**
     * Set by the constructor and again by onCreateView, so it points at the fragment that last
     * built its views.
     */
    public static BBSNewIndexFragment instance;
    public XListView topicListView;
    public XListView moduleListView;
    /**
     * The adapters and the banner read these arrays directly. A page-0 load replaces all three,
     * while later pages append to topicData.
     */
    private JSONArray moduleData,topicData,flashData;
    private  TopicAdapter topicAdapter;
    private ModuleAdapter moduleAdapter;
    private PrefsStore settingsStore;
    /**
     * Compared against System.currentTimeMillis() in onResume, so the difference is measured in
     * milliseconds.
     */
    private long lastRefreshTime;
    private ApiClient netClient;
    /**
     * Keeps header views from being added twice to the module list. initHeaderViews resets it to
     * true each time it inflates a new pair of headers.
     */
    private boolean firstLoad = true;
    private AutoScrollViewPager flashPager;
    private CirclePage pageIndicator;
    private ImagePagerAdapter flashAdapter;
    /**
     * Stays true until showFlashImages has run once. onPostExecute checks it to choose between a
     * first build (which attaches the page listener) and a reload (which keeps that listener).
     */
    private boolean flashNeedsCreate = true;
    private LayoutInflater inflater;
    private BBSPostingActivityRepyReceiver publishReceiver = new BBSPostingActivityRepyReceiver();
    private Activity activity;
    /**
     * Set when the add-module screen is opened. onResume reads it to decide on a refresh and then
     * clears it.
     */
    private boolean returnFromPosting = false;
    /**
     * Zero-based page number sent to the server. Page 0 means a full refresh that also reloads the
     * modules and the banner. onLoadMore raises it, and a failed load lowers it again.
     */
    private int pageNumber = 0;
    /**
     * onLoadMore refuses once pageNumber + 1 > 200, so the highest page it can request is 200. For
     * example, from 199 it moves to 200, and from 200 it shows the end dialog.
     */
    private int maxPages = 200;
    /**
     * Set to true by onRefresh when a reload starts.
     */
    public boolean refreshing = false;
    Button expandButton;
    /**
     * True while the popup toolbar menu is closed. The expand button's click handler flips it and
     * picks the open or close branch from its value.
     */
    private boolean expanded = true;
    RelativeLayout menuPanel;
    Button publishButton;
    Button helpButton;
    Button shareButton;
    private TranslateAnimation slideUpAnimation;
    private TranslateAnimation slideDownAnimation;
    private TranslateAnimation slideOutAnimation;
    private TranslateAnimation slideInAnimation;
    /**
     * Controls whether onScroll may show the scroll-to-top button. It is false while the toolbar
     * menu is open, so scrolling cannot bring the button back over the menu.
     */
    private boolean scrollButtonVisible = true;
    Button scrollToTopButton;
    /**
     * Passed as the cateStr extra when publishing, and saved and passed on topic clicks only when
     * it is non-empty.
     */
    private String cateString;
    /**
     * Both header views are inflated in initHeaderViews and added to the module list in initData.
     * The first one holds the banner and the publish and share entries; the second holds the
     * add-module entry.
     */
    private View moduleHeaderView; 
    private View topHeaderView; 

    /**
     * Set by the reply button of one topic row. The receiver calls it when a reply succeeds, so
     * only the row whose reply button was tapped last gets its count raised.
     */
    private ReplyCallback replyCallback;
    /**
     * Takes the activity from MainActivity.instance rather than from getActivity(). onCreateView
     * does this again so both references match the live activity.
     */
    public BBSNewIndexFragment() {
    	instance = this;
        this.activity = MainActivity.instance;
    }
    /**
     * Request code 200 comes from the module_add_flag click. The liked-module list is read back
     * from the application prefs under pLikeModule. If parsing fails, moduleData stays null and
     * ModuleAdapter.getCount returns 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 200 ) {     
             this.moduleData=null;
             String string = MusicApplication.getInstance().getPrefs(activity).getString("pLikeModule");
             try {      
                this.moduleData=new JSONArray(string);  
             }catch(JSONException e) {
                 e.printStackTrace();
             }
             this.moduleAdapter.notifyDataSetChanged();
        }
    }
	/**
	 * Dispatches on the clicked view's id. Buttons in the layout and in the header views all route
	 * here because bindViews and initHeaderViews register this as their listener.
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
           // Opens the posting screen in help mode (f_help "1"). A logged-out user goes to the
           // login screen instead, with the posting screen's class name in the "activity" extra as
           // the screen to continue to.
           case R.id.bbs_help_bt:
                Intent intent = new Intent();
                intent.putExtra("title", "");
                intent.putExtra("is_form_bbs_publish_bt", true);
                intent.putExtra("f_help", "1");
                if(AppUtils.isLoggedIn(activity)){
                intent.setClass(activity, BBSPostingActivity.class);
                }else{
                    intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                    intent.setClass(activity,UserLoginActivity.class);
                }
                activity.startActivity(intent);
                break;
           // Same login gate as the help entry, but this one also passes cateString as cateStr.
           case R.id.bbs_topic_publish_bt:
                Intent mintent = new Intent();
                mintent.putExtra("title", "");
                mintent.putExtra("cateStr", cateString);
                mintent.putExtra("is_form_bbs_publish_bt", true);

                if(AppUtils.isLoggedIn(activity)){
                    mintent.setClass(activity, BBSPostingActivity.class);
                }else{
                    mintent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                    mintent.setClass(activity,UserLoginActivity.class);
                }
                activity.startActivity(mintent);
                break;
           // Opens the menu when expanded is true: the menu buttons become clickable, the panel
           // slides up into view, and the scroll-to-top button slides out and is hidden when its
           // animation ends. The early return keeps the closing branch from running.
           case R.id.bbs_toolbar_expand_bt:
                if (this.expanded) {
                    this.expanded = false;
                    this.expandButton.setBackgroundResource(R.drawable.collapse_main_menu_bt);
                    this.publishButton.setClickable(true);
                    this.helpButton.setClickable(true);
                    this.shareButton.setClickable(true);
                    RelativeLayout relativeLayout = this.menuPanel;
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.VISIBLE);
                        this.menuPanel.startAnimation(this.slideUpAnimation);
                    }
                    // The listener is attached before startAnimation, so GONE is applied only
                    // after the slide-out has played.
                    this.slideOutAnimation.setAnimationListener(new AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }
                        public void onAnimationRepeat(Animation animation) {
                        }
                        public void onAnimationEnd(Animation animation) {
                            BBSNewIndexFragment.this.scrollToTopButton.setVisibility(View.GONE);
                        }
                    });
                    this.scrollToTopButton.startAnimation(this.slideOutAnimation);
                    // Cleared right away, unlike the closing path, so scrolls during the slide-out
                    // cannot show the button again.
                    this.scrollButtonVisible = false;
                    return;
                }
                // Closing path: the buttons stop taking clicks and the panel slides down. The
                // panel is not set to GONE here; slideDownAnimation's fillAfter keeps it out of
                // view.
                this.expanded = true;
                this.expandButton.setBackgroundResource(R.drawable.expand_toolbar_menu_bt);
                this.publishButton.setClickable(false);
                this.helpButton.setClickable(false);
                this.shareButton.setClickable(false);
                RelativeLayout relativeLayout2 = this.menuPanel;
                if (relativeLayout2 != null) {
                    relativeLayout2.startAnimation(this.slideDownAnimation);
                }
                // scrollButtonVisible is restored only when the slide-in ends, so onScroll cannot
                // show the button halfway through the animation.
                this.slideInAnimation.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        BBSNewIndexFragment.this.scrollToTopButton.setVisibility(View.VISIBLE);
                        BBSNewIndexFragment.this.scrollButtonVisible = true;
                    }
                });
                this.scrollToTopButton.startAnimation(this.slideInAnimation);
                break;
           case R.id.newShare:
                 startActivity(new Intent(activity, BBSOnLineActivity.class));
                break;
           // Marks returnFromPosting so onResume may refresh, and starts the screen for result
           // with code 200 so onActivityResult reloads the liked modules.
           case R.id.module_add_flag:
                 Intent inte = new Intent(activity, BBSAddModuleActivity.class);
                 returnFromPosting = true;
                 startActivityForResult(inte, 200);
                 break;
           // Swaps which of the two lists is visible. The loading dialog is shown only as a short
           // cover and is dismissed after 500 ms by a Handler on the main thread.
           case R.id.share_bt:
               final LoadingDialog dialog = AppUtils.showLoading(activity);
               if(topicListView.getVisibility()==View.VISIBLE){
            	   topicListView.setVisibility(View.GONE);
            	   moduleListView.setVisibility(View.VISIBLE);
               }else{
            	   topicListView.setVisibility(View.VISIBLE);
            	   moduleListView.setVisibility(View.GONE);
               }
               Handler handler = new Handler();
               handler.postDelayed(new Runnable(){
 
                public void run() {
                    AppUtils.dismissLoading(activity, dialog);
                }
             }, 500);
               break;
           // Selection 0 is the first row of the topic list's wrapped adapter, so it jumps back to
           // the very top.
           case R.id.scroll_to_top_bt:
        	   topicListView.setSelection(0);
               break;
           // Entry from the module header's publish item. It sets the publish flag only when
           // logged in; otherwise it routes through login like the other publish paths.
           case R.id.bbs_toolbar_publish_bt:
                Intent newintent = new Intent();
                if(AppUtils.isLoggedIn(activity)){
                    newintent.putExtra("is_form_bbs_publish_bt",true);
                    newintent.setClass(activity, BBSPostingActivity.class);                	
                }else{
                    newintent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                    newintent.setClass(activity,UserLoginActivity.class);
                }
                activity.startActivity(newintent);
				break;
        }
	}
	/**
	 * bindViews must run first because the later steps use the list and button fields.
	 * initHeaderViews must come before initData, because initData adds the header views it
	 * inflates and reads the banner pager for cached flash data.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		instance = this;  
	    this.activity = MainActivity.instance;  
	    View mView = inflater.inflate(R.layout.fragment_new_index, container, false);  
	    bindViews(mView);
        initHeaderViews();
        initAnimations();
        initData();
	    return mView;
	}
    /**
     * Stops the banner's auto-scroll while the fragment is not visible; onResume starts it again.
     */
    public void onPause() {
        super.onPause();
        StatService.onPause(this.activity);
        this.flashPager.stopAutoScroll();
    }
    public void onResume() {
        super.onResume();
        StatService.onResume(this.activity);
        this.flashPager.startAutoScroll();
        // Refreshes only when returning from the add-module screen and more than 3600 ms have
        // passed since lastRefreshTime, then clears the flag so later resumes skip this.
        if (System.currentTimeMillis() - this.lastRefreshTime > 3600 && this.returnFromPosting) {
            onRefresh();
            this.returnFromPosting = false;
        }
    }
    /**
     * Listens for three actions on the host activity: publish success, reply success and the
     * app-wide action that carries a msg extra. onDestroy unregisters the receiver from the same
     * activity.
     */
    private void registerPostReceiver() {
        IntentFilter intentfilter = new IntentFilter("cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess");
        intentfilter.addAction("cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess");
        intentfilter.addAction("cn.taldabex.music");
        this.activity.registerReceiver(this.publishReceiver, intentfilter);
    }
    /**
     * A publish success reloads from page 0 and jumps to the top. A reply success runs the pending
     * replyCallback, if one exists, to raise the count on that row. The app-wide action refreshes
     * only when msg is "loginOK" or "login".
     */
    public class BBSPostingActivityRepyReceiver extends BroadcastReceiver {
    	  public void onReceive(Context context, Intent intent) {
    	      if ("cn.taldabex.musicbox.BBS.BBSPostingActivity.PublishPostSuccess".equals(intent.getAction())){
    	          onRefresh();
    	          topicListView.setSelection(0);
            }else{
                if ("cn.taldabex.musicbox.BBS.BBSPostingActivity.replyPostSuccess".equals(intent.getAction())){
                    if(BBSNewIndexFragment.this.replyCallback != null) {
                        (BBSNewIndexFragment.this.replyCallback).onReply(null);
                    }
                }else if ("cn.taldabex.music".equals(intent.getAction())){
                	// Assumes the broadcast carries extras with a msg string, since neither the
                	// bundle nor msg is checked for null.
                	Bundle getBundle = intent.getExtras(); 
					String msg = getBundle.getString( "msg"); 
					if(msg.equals("loginOK") || msg.equals("login"))
						onRefresh();
                }
            }
        }
    }    
    /**
     * The unregister is wrapped because Android throws IllegalArgumentException for a receiver
     * that is not registered. That happens if initData never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            this.activity.unregisterReceiver(this.publishReceiver);
        } catch (Exception e) {
        }
    }
    @Override
    public void onXScrolling(View view) {
    }

    /**
     * Only the topic list is given this scroll listener. The button hides at the first row and
     * reappears further down only while scrollButtonVisible allows it.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
        if (firstVisibleItem == 0) {
            this.scrollToTopButton.setVisibility(View.GONE);
        } else if (this.scrollButtonVisible) {
            this.scrollToTopButton.setVisibility(View.VISIBLE);
        }
    }
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    /**
     * Type 1 is Animation.RELATIVE_TO_SELF, so each value is a fraction of the view's own size.
     * The menu moves between one full height below and its place, and fillAfter holds its end
     * position. The scroll button moves 1.5 heights down and back without fillAfter, because the
     * listeners set its visibility at the end.
     */
    private void initAnimations() {
        this.slideUpAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
        this.slideUpAnimation.setDuration(500);
        this.slideUpAnimation.setFillAfter(true);
        this.slideDownAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
        this.slideDownAnimation.setDuration(500);
        this.slideDownAnimation.setFillAfter(true);
        this.slideOutAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.5f);
        this.slideOutAnimation.setDuration(500);
        this.slideInAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.5f, 1, 0.0f);
        this.slideInAnimation.setDuration(500);
    }
    /**
     * Attaches the adapters, registers the receiver and builds the API client and prefs store. It
     * then restores the cached arrays from keys bbsIndex, newflashIndex and newbbsIndex. A null
     * string gives an empty array, while a parse error leaves the field as it was, which is null
     * on the first run; the adapters count that as 0 rows.
     */
    private void initData() {
        this.topicAdapter = new TopicAdapter(activity,topicListView);
    	topicListView.setAdapter(this.topicAdapter);
        this.moduleAdapter = new ModuleAdapter(activity,moduleListView);
        moduleListView.setAdapter(this.moduleAdapter);
        registerPostReceiver();
        netClient = new ApiClient(activity);
        this.settingsStore = new PrefsStore(activity);
        String topicData = this.settingsStore.getString("newbbsIndex");
        String flashData = this.settingsStore.getString("newflashIndex");
        String moduleData = this.settingsStore.getString("bbsIndex");
        if (moduleData != null) {
            try {
                this.moduleData = new JSONArray(moduleData);
            } catch (JSONException e2) {
            }
        }else{
            this.moduleData = new JSONArray();

        }
        if (flashData != null) {
            try {
                this.flashData = new JSONArray(flashData);
            } catch (JSONException e2) {
            }
        }else{
            this.flashData = new JSONArray();

        }
        if (topicData != null) {
            try {
            	this.topicData = new JSONArray(topicData);
            } catch (JSONException e2) {
            }
        }else{
        	this.topicData=new JSONArray();
        }
        
        // Adds the headers only once per inflated pair. The module header goes first, so the
        // banner sits above the add-module row.
        if(firstLoad){ 
            firstLoad=false;
            topicListView.setHeaderDividersEnabled(false);
            moduleListView.setHeaderDividersEnabled(false);
            moduleListView.addHeaderView(this.moduleHeaderView,null,true);
            moduleListView.addHeaderView(this.topHeaderView,null,true);
        }

        // Builds the banner from the cache only when there is cached flash data. Otherwise
        // flashNeedsCreate stays true until a refresh brings some.
        if (this.flashData != null && this.flashData.length() > 0) {
            showFlashImages();
        }
    }
    /**
     * Inflates both header layouts, routes their entries to onClick and sizes the banner to full
     * width with a height of 3/8 of the screen width. For example, a 1080-pixel-wide display gives
     * a 405-pixel banner. It also sets firstLoad so initData adds these new headers.
     */
    private void initHeaderViews() {
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        moduleHeaderView = this.inflater.inflate(R.layout.newbbs_list_header, null);
        topHeaderView = this.inflater.inflate(R.layout.newbbs_list_top, null);
        firstLoad = true;
        RelativeLayout publishButton = (RelativeLayout) moduleHeaderView.findViewById(R.id.bbs_toolbar_publish_bt);
        RelativeLayout newShare  = (RelativeLayout) moduleHeaderView.findViewById(R.id.newShare);
        TextView addFlag  = (TextView) this.topHeaderView.findViewById(R.id.module_add_flag);
        
        publishButton.setOnClickListener(this);
        newShare.setOnClickListener(this);
        addFlag.setOnClickListener(this);

        this.flashPager = (AutoScrollViewPager) moduleHeaderView.findViewById(R.id.bbs_flash_vp);
        int imageWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // -1 is LayoutParams.MATCH_PARENT for the width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (imageWidth * 3) / 8);
        this.flashPager.setLayoutParams(params);
        this.pageIndicator = (CirclePage) moduleHeaderView.findViewById(R.id.bbs_flash_cp);
            // Starts on the module list, matching what switchList(0) shows, apart from the toolbar
            // buttons.
            topicListView.setVisibility(View.GONE);
            moduleListView.setVisibility(View.VISIBLE);
    }
    /**
     * 0 shows the module list and hides the expand and scroll-to-top buttons. Any other value
     * shows the topic list and the expand button. The scroll button there is left for onScroll to
     * manage.
     */
    public void switchList(int number){
    	if(number==0){
    		topicListView.setVisibility(View.GONE);
    		moduleListView.setVisibility(View.VISIBLE); 
    		expandButton.setVisibility(View.GONE);
    		scrollToTopButton.setVisibility(View.GONE);
    	}else{
    		topicListView.setVisibility(View.VISIBLE);
    		moduleListView.setVisibility(View.GONE);
    		expandButton.setVisibility(View.VISIBLE);
    	}
    }	
    /**
     * Load-more is enabled only on the topic list, since modules come in one response. Both lists
     * send refresh to onRefresh, which reloads both from page 0.
     */
    private void bindViews(View parentView) {
        this.menuPanel = (RelativeLayout) parentView.findViewById(R.id.bbs_toolbar_menu);
        this.topicListView = (XListView) parentView.findViewById(R.id.bbs_topic_list);
        this.moduleListView = (XListView) parentView.findViewById(R.id.module_list);
        this.publishButton = (Button) parentView.findViewById(R.id.bbs_topic_publish_bt);
        this.helpButton = (Button) parentView.findViewById(R.id.bbs_help_bt);
        this.shareButton = (Button) parentView.findViewById(R.id.share_bt);
        this.expandButton = (Button) parentView.findViewById(R.id.bbs_toolbar_expand_bt);
        this.scrollToTopButton = (Button) parentView.findViewById(R.id.scroll_to_top_bt);
        this.scrollToTopButton.setOnClickListener(this);
        this.expandButton.setOnClickListener(this);
        this.publishButton.setOnClickListener(this);
        this.helpButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        
        this.topicListView.setPullLoadEnable(true);
        this.topicListView.setXListViewListener(this);
        this.moduleListView.setPullLoadEnable(false);
        this.moduleListView.setXListViewListener(this);
        this.topicListView.setHeaderDividersEnabled(false);
        this.moduleListView.setHeaderDividersEnabled(false);

        this.topicListView.setOnScrollListener(this);
        this.moduleListView.setOnItemClickListener(this);
        this.topicListView.setOnItemClickListener(this);
    }
    /**
     * Builds a cycling banner that advances every 5000 ms and sets the indicator to the item
     * count. The page listener is attached only here; reloadFlashImages keeps it, because
     * flashNeedsCreate is now false.
     */
    public void showFlashImages(){
        this.flashNeedsCreate=false;
        this.flashAdapter = new ImagePagerAdapter(activity, true, this.flashData);
        this.flashPager.setAdapter(this.flashAdapter);
        this.pageIndicator.setCount(this.flashData.length());
        this.flashPager.setCycle(true);
        this.flashPager.setInterval(5000); 
        this.flashPager.startAutoScroll();
        this.flashPager.setOnPageChangeListener(new FlashPageChangeListener());
    }
    /**
     * Rebuilds the adapter and indicator from the flashData field, keeping the page listener that
     * showFlashImages attached.
     */
    private void reloadFlashImages(JSONArray fData){
        this.flashAdapter = new ImagePagerAdapter(activity, true, this.flashData);
        this.flashPager.setAdapter(this.flashAdapter);
        this.pageIndicator.setCount(this.flashData.length());
        this.flashPager.setCycle(true);
        this.flashPager.setInterval(5000); 
        this.flashPager.startAutoScroll();
    }

	/**
	 * With header views present, the list wraps the adapter and gives header rows an id of -1. For
	 * data rows it passes on ArrayAdapter's id, which equals the data index, so id can index the
	 * arrays directly and header taps return early.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent;
		switch (parent.getId()) {
            case R.id.module_list:
			  if(id<0) return;
			  JSONObject obj = this.moduleData.optJSONObject((int)id);
			  // The product screen is chosen only for a top-level module (istop 1) whose f_sp is
			  // "tefufen". Every other module opens the content list.
			  if(obj.optString("f_sp").equals("tefufen") && obj.optInt("istop")==1)
				  intent = new Intent(activity, BBSListProductActivity.class);
			  else
			      intent = new Intent(activity, BBSListContentActivity.class);
			  intent.putExtra("istop", obj.optInt("istop"));			  
			  // A top-level module passes its own f_id as cid, while a sub-module passes its
			  // parent's id. eid is the module's own id in both cases.
			  if(obj.optInt("istop")==1)
			    intent.putExtra("cid", obj.optString("f_id"));
			  else
				intent.putExtra("cid", obj.optString("f_parent_id"));
			  intent.putExtra("eid", obj.optString("f_id"));
			  startActivity(intent);
			  break;
              // Opening a topic needs the network. Without it, a toast is shown and nothing opens.
              case R.id.bbs_topic_list:        	  
                 if(AppUtils.isNetworkAvailable(activity)){
                    if(id<0) return;
                    JSONObject object = this.topicData.optJSONObject((int)id);
                    Intent mintent = new Intent();
                    mintent.putExtra("f_user_id", object.optString("f_user_id"));   
                    mintent.putExtra("aid", "" + object.optInt("f_id"));
                    // Saves cateString through AppUtils and passes it along only when it is set
                    // and non-empty.
                    if(cateString!=null && cateString.length()!=0){
                        AppUtils.saveCateStr(cateString);
                        mintent.putExtra("cateStr", cateString);	                	
                    }
                    mintent.putExtra("eid", object.optString("f_id"));
                    mintent.putExtra("cid", object.optString("f_id"));
                    mintent.setClass(activity, BBSWebInfoActivity.class);
                    activity.startActivity(mintent);  
                 } else{
                    AppUtils.showToast(activity, "网络状态异常,请稍后重试！");
                 }
                 break;
              default:
                 break;
		}          
	}
	/**
	 * Resets to page 0 and turns load-more back on, since an earlier empty page may have disabled
	 * it. Without a network it only shows a toast, and the pull indicator is not stopped here.
	 */
	@Override
	public void onRefresh() {
        this.refreshing = true;
		this.pageNumber = 0;
		if (this.topicListView != null) {
			this.topicListView.setPullLoadEnable(true);
		}
		if (AppUtils.isNetworkAvailable(activity)) {
            new TopicLoadTask().execute("");
        } else {
            AppUtils.showToast(activity, "网络连接错误，请打开wifi或数据网络");
		}
	}
	/**
	 * Checks the page cap before the network. Both refusal paths call stopLoadMore themselves,
	 * because no task runs to do it.
	 */
	@Override
	public void onLoadMore() {
        if (this.pageNumber + 1 > this.maxPages) {
            new AlertDialog.Builder(activity).setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
            this.topicListView.stopLoadMore();
            return;
        }
        if (AppUtils.isNetworkAvailable(activity)) {
            // The page number is raised before the task starts because doInBackground reads it. If
            // the result comes back null, onPostExecute lowers it again.
            this.pageNumber++;
            new TopicLoadTask().execute("");
            return;
        }
        AppUtils.showToast(activity, "网络状态异常,请稍后重试！");
        this.topicListView.stopLoadMore();
	}

    /**
     * The background step posts the requests and keeps the replies in result and moduleInfo.
     * onPostExecute merges them into the fragment's arrays on the UI thread. Each run asks for 30
     * topics.
     */
    private  class TopicLoadTask extends AsyncTask<String,Integer,String>{
        private LoadingDialog dialog;
        JSONObject result;
        JSONObject moduleInfo;
        private int pageSize = 30;

        protected String doInBackground(String... params){
            try {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Guests, or logged-in users with an empty uid, are sent as user id "0".
                String userID = "0";
                if(AppUtils.isLoggedIn(activity)){
                   userID = settingsStore.getString("uid");
                }
                if(userID!=null && userID.length()>=1){

                }else
                   userID = "0";
                 entity.addPart("userid", new StringBody(userID));
                 entity.addPart("page", new StringBody(""+pageNumber));
                 entity.addPart("limit", new StringBody(""+pageSize));
                result = netClient.postMultipart("GetTWTopicList", entity);
                // The module list is fetched only on a full refresh, with its own new multipart
                // entity.
                if(pageNumber==0){
                    entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    entity.addPart("userid", new StringBody(userID));
                    moduleInfo = netClient.postMultipart("MusicGetDisplayList", entity);
                 }
              } catch (ClientProtocolException e) {
                 e.printStackTrace();
              } catch (JSONException e) {
                 e.printStackTrace();
              } catch (IOException e) {
                 e.printStackTrace();
              }
               // The return value is unused. The replies reach onPostExecute through the fields.
               return null;
        }
        protected void onCancelled() {
            super.onCancelled();
        }
        
        protected void onPreExecute() {
            this.dialog = AppUtils.showLoading(activity);
        }
           
        /**
         * Both lists' refresh and load indicators are stopped first, so they stop even when a
         * branch below returns early.
         */
        protected void onPostExecute(String postresult){
        	
            AppUtils.dismissLoading(activity, this.dialog);
            moduleListView.stopRefresh();
            moduleListView.stopLoadMore();
            topicListView.stopRefresh();
            topicListView.stopLoadMore();
            // A full refresh clears flashData first. If the module request failed, it returns
            // before touching the topics, so the topic list keeps its old rows and the banner is
            // not rebuilt.
            if (pageNumber == 0) {
            	  flashData = new JSONArray();
                if (moduleInfo == null) {
                    return;
                  }            	
                  JSONArray tempArr = moduleInfo.optJSONArray("module");
                  JSONArray hideArr=moduleInfo.optJSONArray("hidemodule");
                  // A pLikeModule value of "none" keeps the server's module list as sent. Any
                  // other value goes through filterLikedModules, which also rewrites pLikeModule.
                  String str = settingsStore.getString("pLikeModule");
                  JSONArray likeDefaultModule = null;
                  try {        
                      likeDefaultModule = new JSONArray(str);
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
                  if(!settingsStore.getString("pLikeModule").equals("none")){
                     moduleData=new JSONArray();
                     moduleData=filterLikedModules(tempArr,hideArr,likeDefaultModule);
                     }else{
                       moduleData = new JSONArray();
                       for(int i = 0; i<tempArr.length(); i++) {
                           try {
                              moduleData.put(tempArr.get(i));
                               } catch(JSONException e) {
                              e.printStackTrace();
                           }
                        }
                    }
                     // PrefsStore.putString takes the value first and the key second. This caches
                     // the displayed modules under bbsIndex, the server list under defaultmodule
                     // and the hidden list under hidemodule.
                     settingsStore.putString(moduleData.toString(), "bbsIndex");
                     settingsStore.putString(tempArr.toString(), "defaultmodule");
                     settingsStore.putString(hideArr.toString(), "hidemodule");
                     // topicData is emptied so page 0 replaces the list instead of appending. The
                     // banner items come from the topic reply's "flash" array.
                     topicData = new JSONArray();
                     JSONArray  topData = result.optJSONArray("flash");
                     for(int i = 0; i<topData.length(); i++) {
                          try {
                            flashData.put(topData.get(i));
                          } catch(JSONException e) {
                            e.printStackTrace();
                          }
                     }
                settingsStore.putString(flashData.toString(), "newflashIndex");
                // The banner shows only when there are items. The refresh time label is updated
                // only in that case.
                if (flashData!=null && flashData.length() != 0){
                    flashPager.setVisibility(View.VISIBLE);
                    if (flashData.length() > 0) {
                      	if(flashNeedsCreate)
                      	   showFlashImages();
                        else
                            reloadFlashImages(flashData);
                     }
                     topicListView.setRefreshTime(AppUtils.formatTime(0));
                 }else{
                   flashPager.setVisibility(View.GONE);
                 }
           }
            // A failed topic request rolls the page back so the next load-more asks for it again.
            // For example, a failed page 3 returns pageNumber to 2, and the next onLoadMore
            // requests 3 again.
            if(result==null) {
                if(pageNumber>0) pageNumber--;
                return;
            }
                // An empty or missing topic array is taken as the end of the list: a dialog is
                // shown and load-more stays disabled until onRefresh turns it back on.
                JSONArray tempTopArr = result.optJSONArray("topic");
                if(tempTopArr == null||tempTopArr.length()==0){
                   new AlertDialog.Builder(activity).setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                         dialog.cancel();
                    }
                 }).show();
                 topicListView.stopLoadMore();
                 topicListView.setPullLoadEnable(false);
                
            }else{
                   // New rows are appended, then the whole accumulated list is cached under
                   // newbbsIndex. The next launch's initData therefore restores every page loaded
                   // so far.
                   for(int i = 0; i<tempTopArr.length(); i++) {
                       try {
                           topicData.put(tempTopArr.get(i));
                       } catch(JSONException e) {
                           e.printStackTrace();
                       }
                   }
                      settingsStore.putString(topicData.toString(), "newbbsIndex");
            }

            topicAdapter.notifyDataSetChanged();
            moduleAdapter.notifyDataSetChanged();
        }
      }
    /**
     * Records "T" and the topic id in the application prefs under sharefrom and shareid, then
     * fetches the share details with a GET. onPostExecute opens the share sheet when error is 0,
     * shows the server's msg otherwise, and shows a network toast when the request produced
     * nothing.
     */
    private  class ShareInfoTask extends AsyncTask<String,Integer,String>{
        private String id = null;
        private LoadingDialog dialog;
        JSONObject obj;
        public ShareInfoTask(String id){
            this.id = id;
        }

        protected String doInBackground(String... params){
            PrefsStore store =  MusicApplication.getInstance().getPrefs(activity);
            store.putString("T", "sharefrom");
            store.putString(id, "shareid");
            try {
                  obj = netClient.get("GetShareInfo&from=T&id="+id);
              } catch (ClientProtocolException e) {
                  e.printStackTrace();
              } catch (JSONException e) {
                  e.printStackTrace();
              } catch (IOException e) {
                  e.printStackTrace();
              }
               return null;
        }
        protected void onCancelled() {
            super.onCancelled();
        }
        
        protected void onPreExecute() {
            this.dialog = AppUtils.showLoading(activity);
        }
           
        protected void onPostExecute(String postresult){
        	AppUtils.dismissLoading(activity, this.dialog);
            if(obj==null){            	
                AppUtils.showToast(activity, "分享失败，您的网络状态似乎不太好");
                return;
            }
            if(obj.optInt("error")==0){
                JSONObject info =  obj.optJSONObject("info");
                AppUtils.showShare(activity, info.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));
            }else{
                AppUtils.showToast(activity, obj.optString("msg"));
            }
        }
        
    }
    /**
     * The cycling pager can report positions past the item count, so the position is taken modulo
     * the count. For example, with 5 items, position 7 maps to dot 2. The zero check avoids
     * dividing by zero when the banner is empty.
     */
    public class FlashPageChangeListener implements ViewPager.OnPageChangeListener {
	        public void onPageScrollStateChanged(int state) {
	        }
	        public void onPageScrolled(int position, float offset, int pixel) {
	        }
	        public void onPageSelected(int position) {
                if (flashData.length() == 0) {
                    pageIndicator.setCurrentPage(0);
	            } else {
                    position %= flashData.length();
                    pageIndicator.setCurrentPage(position);
	            }
	        }
	    }
  // Holds the views of one module list row so recycled rows skip the lookups
  static class ModuleViewHolder {
        RoundedImageView imageView;
        TextView  moduleName;
        TextView  topicsNum;
        TextView  postsNum;
        TextView  rule;
        TextView  todayPosts;
  }
  @SuppressWarnings("deprecation")
  public class ModuleAdapter extends ArrayAdapter<Object> {
  private final Activity activity;

  public ModuleAdapter(Activity activity,ListView listview){
      super(activity,0);
      this.activity = activity;
  }
  public int getCount() {
      if(moduleData==null) return 0;
	  return moduleData.length();
  }
  /**
   * Reuses rows through ModuleViewHolder. The icon is left empty when the isWifi setting is 1 and
   * the network type is "mobile", or when there is no URL. Otherwise a locally saved drawable
   * keyed "bbs_" plus f_id is used before loading from the network.
   */
  public View getView(final int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;
      if (convertView == null) {
         holder = new ModuleViewHolder();
         convertView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.newbbs_module_items, null);   	  
            holder.imageView = (RoundedImageView) convertView.findViewById(R.id.bbs_topic_photo);
            holder.moduleName =(TextView) convertView.findViewById(R.id.bbs_topic_author);
            holder.topicsNum= (TextView) convertView.findViewById(R.id.bbs_topic_num);
            holder.postsNum = (TextView) convertView.findViewById(R.id.bbs_post_num);
            holder.rule  = (TextView) convertView.findViewById(R.id.module_rule);
            holder.todayPosts= (TextView) convertView.findViewById(R.id.bbs_today_post_num);
         convertView.setTag(holder);
      } else {
         holder = (ModuleViewHolder) convertView.getTag();
      }
      JSONObject obj = moduleData.optJSONObject(position);        
            holder.moduleName.setText(obj.optString("f_description"));
            // The leading spaces space the numbers away from the icons beside them in the row
            // layout.
            holder.topicsNum.setText("  "+obj.optString("f_threads"));
            holder.postsNum.setText("  "+obj.optString("f_reviews"));
            holder.rule.setText(" "+obj.optString("f_rule"));
            holder.todayPosts.setText("今日 : "+obj.optString("f_todayreviews"));
            final String imgPath = obj.optString("f_picurl");
            holder.imageView.setCornerRadius(3);
            if((new PrefsStore(BBSNewIndexFragment.this.activity).getInt("isWifi")==1 
                    && AppUtils.getNetworkType(BBSNewIndexFragment.this.activity).equals("mobile")) || imgPath.length()==0){
                holder.imageView.setImageDrawable(null);
                
            }else{
                  Drawable d = AppUtils.loadLocalImage(BBSNewIndexFragment.this.activity, "bbs_"+obj.optString("f_id"));
                  if(d!=null){
                      holder.imageView.setImageDrawable(d);
                  }else{
                      AppUtils.loadImage(imgPath,holder.imageView, null, 0);
                  }
            }
      return convertView;
  }
}
    @SuppressWarnings("deprecation")
    public class TopicAdapter extends ArrayAdapter<Object> {
        private final Activity activity;
    
        public TopicAdapter(Activity activity,ListView listview){
            super(activity,0);
            this.activity = activity;
        }
        public int getCount() {
            if(topicData==null) return 0;
            return topicData.length();
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.newbbs_topic_items, null);   
            RoundedImageView avatar = (RoundedImageView) convertView.findViewById(R.id.bbs_topic_photo);
            TextView uname = (TextView) convertView.findViewById(R.id.bbs_topic_author);
            TextView time = (TextView) convertView.findViewById(R.id.bbs_topic_time);
            TextView views = (TextView) convertView.findViewById(R.id.bbs_topic_watch_num);
            TextView content = (TextView) convertView.findViewById(R.id.bbs_topic_title);   
            TextView articinfo = (TextView) convertView.findViewById(R.id.bbs_topic_content);
            TextView likes   = (TextView) convertView.findViewById(R.id.bbs_topic_like_num);
            TextView reviews = (TextView) convertView.findViewById(R.id.bbs_topic_reply_num);
            TextView ad      = (TextView) convertView.findViewById(R.id.bbs_topic_ad);
            LinearLayout picContentView = (LinearLayout) convertView.findViewById(R.id.bbs_topic_pic_content);
            LinearLayout twoPicContentView = (LinearLayout) convertView.findViewById(R.id.bbs_topic_two_pic_content);
            LinearLayout threePicContentView = (LinearLayout) convertView.findViewById(R.id.bbs_topic_three_pic_content);

            ImageView picSingle = (ImageView) convertView.findViewById(R.id.bbs_topic_pic_single);
            ImageView picOfTwo1 = (ImageView) convertView.findViewById(R.id.bbs_topic_pic_first_two);
            ImageView picOfTwo2 = (ImageView) convertView.findViewById(R.id.bbs_topic_pic_second_two);
            ImageView picOfThree1 = (ImageView) convertView.findViewById(R.id.topic_pic_first_three);
            ImageView picOfThree2 = (ImageView) convertView.findViewById(R.id.topic_pic_second_three);
            ImageView picOfThree3 = (ImageView) convertView.findViewById(R.id.topic_pic_third_three);
            LinearLayout likeBt = (LinearLayout) convertView.findViewById(R.id.topic_like_bt);
            LinearLayout replyBt = (LinearLayout) convertView.findViewById(R.id.topic_reply_bt);
            LinearLayout shareBt = (LinearLayout) convertView.findViewById(R.id.topic_share_bt);
            LinearLayout adBt = (LinearLayout) convertView.findViewById(R.id.topic_push_bt);
            ImageView  hotTopicSign = (ImageView) convertView.findViewById(R.id.topic_is_hot);
            final ImageView adFlag = (ImageView) convertView.findViewById(R.id.topic_push_flag);
            // Row data comes straight from topicData by position, which matches the data index the
            // list passes to onItemClick.
            final JSONObject topic = topicData.optJSONObject(position);  //主题内容
            final JSONObject advertisements; 
           
           try {
             // getJSONObject throws when "adment" is missing. The catch then leaves the ad views
             // at their layout visibility.
             advertisements = topic.getJSONObject("adment"); //广告内容
             if(advertisements == null || advertisements.length() == 0){
                  adBt.setVisibility(View.GONE);
                  adFlag.setVisibility(View.GONE);
              }else{
                      String adImgUrl =advertisements.optString("f_picurl");
                      // The ad entry is shown only when it has a picture URL. Tapping the ad image
                      // hands the whole ad object to AppUtils.openAd.
                      if(adImgUrl == null || adImgUrl.length() <= 0 || adImgUrl.equals("")){
                              adBt.setVisibility(View.GONE);
                              adFlag.setVisibility(View.GONE);
                      }else{
                                adBt.setVisibility(View.VISIBLE);
                                adFlag.setVisibility(View.VISIBLE);
                                AppUtils.loadImage(advertisements.optString("f_picurl"), adFlag, null, 9);
                                adFlag.setOnClickListener(new OnClickListener(){
                                       public void onClick(View arg0) {
                                           AppUtils.openAd(activity, advertisements.optString("f_from"), advertisements.optString("f_art_id"),advertisements);
                                       }
                                });
                      }
                 }
            } catch (JSONException e) {
            	e.printStackTrace();
            }


            // Position and id are captured for the click handlers. The callbacks later edit
            // topicData at this index and redraw the list.
            final int pos = position;
            final String id = ""+topic.optInt("f_id");
            shareBt.setOnClickListener(new OnClickListener(){

                public void onClick(View arg0) {
                    if(AppUtils.isNetworkAvailable(activity)){
                        new ShareInfoTask(id).execute("");
                    } else{
                        AppUtils.showToast(activity, "网络状态异常,请稍后重试！");
                    }
                }
                
            });
            

            // Opens the posting screen, or login when logged out, with this topic's id and title.
            // It also replaces the fragment-wide replyCallback, so the receiver's reply-success
            // broadcast adds one to this row's f_reviews.
            replyBt.setOnClickListener(new OnClickListener(){

                public void onClick(View arg0) {
                    if(AppUtils.isNetworkAvailable(activity)){
                        Intent intent = new Intent();
                        intent.putExtra("aid", id);
                        intent.putExtra("title", topic.optString("f_title"));
                        if(AppUtils.isLoggedIn(activity)){
                          intent.setClass(activity, BBSPostingActivity.class);                	
                        }else{
                             intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                             intent.setClass(activity, UserLoginActivity.class);
                        }
                        activity.startActivity(intent);
                        replyCallback=new ReplyCallback(){
                           public void onReply(Message msg) {
                               try {
                                  // f_reviews is stored as a string, so it is parsed, raised and
                                  // written back. For example, "12" becomes "13". A non-numeric
                                  // value throws NumberFormatException, which this catch does not
                                  // handle.
                                  int Rnum = Integer.parseInt(topicData.optJSONObject(pos).getString("f_reviews"));
                                  topicData.optJSONObject(pos).put("f_reviews", ""+(Rnum+1));
                                  notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                 }
                           }
                        };            
                    }else{
                        AppUtils.showToast(activity, "网络状态异常,请稍后重试！");
                    }
                }
            });


              uname.setText(topic.optString("f_uname"));
              content.setText(""+topic.optString("f_content"));
              views.setText(" "+topic.optString("f_views"));
              likes.setText("  "+topic.optString("f_likes"));
              // f_is_goods "0" means the user has not liked the topic and gets the plain icon; any
              // other value gets the highlighted one.
              if(topic.optString("f_is_goods").equals("0"))
                  hotTopicSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
              else
                  hotTopicSign.setImageDrawable(getResources().getDrawable(R.drawable.icon_like_hover));
              // Sends "delete" when f_is_goods is "1" and "add" otherwise. Only a server reply
              // with error 0 runs the callback, which flips the flag and changes the count. For
              // example, 5 likes with "0" becomes 6 with "1".
              likeBt.setOnClickListener(new OnClickListener(){

                public void onClick(View arg0) {
                    if(AppUtils.isNetworkAvailable(activity)){
                         String op = "add";
                         if(topic.optString("f_is_goods").equals("1"))   //0无  1赞过
                             op="delete";
                         if(AppUtils.isLoggedIn(activity)){
                            new GoodsActionTask(id,op,new ReplyCallback(){
                                
                                public void onReply(Message msg) {
                                    try {
                                        int Gnum = Integer.parseInt(topicData.optJSONObject(pos).getString("f_likes"));
                                        if(topicData.optJSONObject(pos).getString("f_is_goods").equals("0")){
                                            Gnum+=1;
                                            topicData.optJSONObject(pos).put("f_is_goods", "1");
                                        }else{
                                            topicData.optJSONObject(pos).put("f_is_goods", "0");
                                            Gnum-=1;
                                        }
                                        topicData.optJSONObject(pos).put("f_likes", ""+Gnum);
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).execute("");
                         }
                         else{
                              // A duration of 0 is Toast.LENGTH_SHORT. After the toast, the login
                              // screen is opened.
                              Toast.makeText(activity, "亲，您还未登陆，请先登录哦~", 0).show();
                              AppUtils.openActivity(activity, UserLoginActivity.class);
                         }
                    } 
                    else{
                        AppUtils.showToast(activity, "网络状态异常,请稍后重试！");
                    }
                }
                
              });
              reviews.setText("  "+topic.optString("f_reviews"));
              views.setText("  "+topic.optString("f_views"));
              final String avatarpath = topic.optString("f_avatar");
              time.setText(""+AppUtils.formatDate(topic.optString("f_timefield")) );
              // Exactly one of the three containers is filled: one image, two images, or the first
              // three of three or more. Unused containers keep the layout's visibility.
              JSONArray imgArr = topic.optJSONArray("f_images");
              if(imgArr!=null && imgArr.length()>0){
                  picContentView.setVisibility(View.VISIBLE);
                  if(imgArr.length()==1){
                      AppUtils.loadImage(imgArr.optString(0), picSingle, null, 0);
                      picSingle.setVisibility(View.VISIBLE);
                  }

                  if(imgArr.length()==2){
                      AppUtils.loadImage(imgArr.optString(0), picOfTwo1, null, 0);
                      AppUtils.loadImage(imgArr.optString(1), picOfTwo2, null, 0);
                      twoPicContentView.setVisibility(View.VISIBLE);
                  }

                  if(imgArr.length()>=3){
                      AppUtils.loadImage(imgArr.optString(0), picOfThree1, null, 0);
                      AppUtils.loadImage(imgArr.optString(1), picOfThree2, null, 0);
                      AppUtils.loadImage(imgArr.optString(2), picOfThree3, null, 0);
                      threePicContentView.setVisibility(View.VISIBLE);
                  }
                  
              }

              // The topic title goes into the view named articinfo, and that view is hidden when
              // the title is empty.
              if(topic.optString("f_title")!=null && topic.optString("f_title").length()>0){
                 articinfo.setText(""+topic.optString("f_title")); 
              }
              else
                 articinfo.setVisibility(View.GONE);
             // Same picture rule as the module rows, with the default avatar shown in place of an
             // empty image. The local drawable lookup uses the topic's f_id.
             if((new PrefsStore(activity).getInt("isWifi")==1
                  && AppUtils.getNetworkType(activity).equals("mobile"))||avatarpath.length()==0) {
                  avatar.setImageResource(R.drawable.default_avatar);
              }else{
                  Drawable d = AppUtils.loadLocalImage(activity, "bbs_"+topic.optString("f_id"));
                  if(d!=null){
                      avatar.setImageDrawable(d);
                  }else{
                      AppUtils.loadImage(avatarpath,avatar, null, 0);
                  }
             }
            return convertView;
        }
    }
	/**
	 * Posts the stored session fields (sid, code, btime, uid) with the topic id and action to
	 * TopicAddGoods. onPostExecute runs the callback only on error 0, shows the server message on
	 * error 1, and does nothing if no reply came back.
	 */
	private class GoodsActionTask extends AsyncTask<String,Integer,String>{
        JSONObject result;
        ReplyCallback callback;
        private String id;
        private String action;
        public GoodsActionTask(String id,String act,ReplyCallback callback){
            this.id = id;
            this.action = act;
            this.callback=callback;
        }
        protected String doInBackground(String... params) {
            try {
                  MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                  String uid = settingsStore.getString("uid");
                  entity.addPart("sid", new StringBody(settingsStore.getString("sid")));
                  entity.addPart("code", new StringBody(settingsStore.getString("code")));
                  entity.addPart("btime", new StringBody(settingsStore.getString("btime")));
                  entity.addPart("userid", new StringBody(uid));
                  entity.addPart("topicid", new StringBody(id));
                  entity.addPart("act", new StringBody(action));
                  result = netClient.postAction("TopicAddGoods", entity);
               } catch (ClientProtocolException e) {
                  e.printStackTrace();
               } catch (JSONException e) {
                  e.printStackTrace();
               } catch (IOException e) {
                  e.printStackTrace();
               }
               return null;
        }
        protected void onCancelled() {
            super.onCancelled();
        }
        protected void onPreExecute() {

        }
        protected void onPostExecute(String ret){
		  if(result == null) return;
          int success  = result.optInt("error");
          if(success==0 && callback!=null)
               callback.onReply(null);
		  String msg   = result.optString("msg");
		  if(success==1){
			 AppUtils.showMessage(activity, msg);
		  }
		}
  }
 /**
  * Keeps each module from mArr whose f_id also appears in hidArr, in mArr order, at most once
  * because of the break. For example, ids [1,2,3] with hidden [3,1] give [1,3]. The result is
  * merged with the saved liked list through AppUtils.mergeModules and written back under
  * pLikeModule.
  */
 private JSONArray filterLikedModules(JSONArray mArr,JSONArray hidArr,JSONArray data)
  {
      JSONArray tempArr = new JSONArray();
      int count =0;
      for(int i=0;i<mArr.length();i++)
          for(int j=0;j<hidArr.length();j++){
              if(mArr.optJSONObject(i).optString("f_id").equals(hidArr.optJSONObject(j).optString("f_id")))
                  try {
                      // put(count++, …) adds at the next free index, so tempArr stays a dense
                      // list.
                      tempArr.put(count++, mArr.optJSONObject(i));
                      break;
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
              
          }
      JSONArray likes =new JSONArray();
      likes = AppUtils.mergeModules(data,tempArr);
      new PrefsStore(activity).putString(likes.toString(), "pLikeModule");
      return likes;
  }
}
