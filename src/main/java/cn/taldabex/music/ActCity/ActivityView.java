/*
 * Shows a list of activity entries under a rotating banner of flash ads. onCreate fills
 * activityInfoList and flashInfoList from Transceiver's cached loaders, using empty lists when
 * they return null. disList then builds the banner, starts the Timer that pages it and launches
 * ListTask for fresh data. ListTask refills the list and rebuilds the banner. The timer, fling
 * gestures and loadAdv all share count (the 1-based banner page) and isNext (the direction), and
 * onResume starts a new ListTask once enough time has passed.
 */
package cn.taldabex.music.ActCity;

import cn.taldabex.music.ui.old.model.ActivityInfo;
import cn.taldabex.music.ui.old.model.FlashInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfo;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.service.MusicService;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
public class ActivityView extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Latest refresh task; disList and onResume each replace it with a new instance.
	 */
	private ListTask 					listTask; 
	private ListView 					listView;
	private ListAdapter 				adapter;
	private ViewFlipper 				flipper;
	/**
	 * 1-based page of the banner on screen. loadAdv resets it to 1 because removeAllViews leaves
	 * the flipper back on its first child.
	 */
	private int 						count 			= 1;
	/**
	 * Direction of the automatic paging; only the timer flips it, not flings.
	 */
	private boolean 					isNext 			= true;
	private Activity 					thisActivity;
	//缓存对象
	private ArrayList<ActivityInfo> 	activityInfoList;
	/**
	 * Reassigned on the ListTask background thread by LoadAlbumList and on the UI thread by
	 * loadAdv.
	 */
	private ArrayList<FlashInfo> 		flashInfoList;
	private Transceiver transceiver;
	private GestureDetector detector;
	/**
	 * Milliseconds stamp taken when ListTask starts its request; it starts at 0 until the first
	 * doInBackground runs.
	 */
	private long time;
	private Timer timer;
	
	/**
	 * Returns true only when an active network exists and reports itself connected; no active
	 * network gives false.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.
			getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sends mod and lastId once, then parses the same JSON twice, into the activity list and the
	 * flash list. If SendJson throws, both keep their old values; if only ReceiveFlashList throws,
	 * response is already set.
	 */
	public ArrayList<ActivityInfo> LoadAlbumList(String mod, String lastId) {
		ArrayList<ActivityInfo> response = null;
		try {
			// 读取最新的活动信息
			JSONObject json = transceiver.SendJson(mod, lastId);
			response = transceiver.ReceiveActivityList(json);
			flashInfoList = transceiver.ReceiveFlashList(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The caller clears the list on the UI thread before its addAll, so each load
		// replaces the items instead of adding to them. If the request throws, response stays
		// null and the caller keeps the list it shows.
		return response;
	}
	
	/**
	 * Background refresh; loaded carries the fetched list from doInBackground to onPostExecute.
	 */
	private class ListTask extends AsyncTask<String, Integer, String> {
		private ArrayList<ActivityInfo> loaded;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... args) {
			// Stamped before the request, so onResume measures from the start of the last fetch,
			// not its end.
			time = System.currentTimeMillis();
			loaded = LoadAlbumList("GetHDinfo", "NO");
			return null;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter wraps activityInfoList itself, so items added here show up
			// on this refresh. onPostExecute is posted to the UI thread and cannot run until
			// disList returns, so by then listItem has set adapter.
			if (loaded != null) {
				activityInfoList.clear();
				activityInfoList.addAll(loaded);
				adapter.notifyDataSetChanged();
			}
			// 显示Flash广告, on the main thread that alone may change views
			loadAdv(flashInfoList);
		}

	}

	/**
	 * Banner auto-paging. The TimerTask runs on the Timer's own thread, so each tick posts to the
	 * UI thread before touching the flipper.
	 */
	public void autoRun() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ping-pong with 3 pages: count goes 1→2→3, the next tick only sets isNext
						// false, then 3→2→1, then a tick sets it true. Each turn costs one idle
						// tick.
						if (isNext) {
							flipper.setInAnimation(AnimationUtils.loadAnimation(
									thisActivity, R.anim.flipper_right_in));
							flipper.setOutAnimation(AnimationUtils
									.loadAnimation(thisActivity,
											R.anim.flipper_left_out));
							if (count < flashInfoList.size()) {
								flipper.showNext();
								++count;
							} else {
								isNext = false;
							}
						} else {
							flipper.setInAnimation(AnimationUtils.loadAnimation(
									thisActivity, R.anim.flipper_left_in));
							flipper.setOutAnimation(AnimationUtils
									.loadAnimation(thisActivity,
											R.anim.flipper_right_out));
							if (count > 1) {
								flipper.showPrevious();
								--count;
							} else {
								isNext = true;
							}
						}
					}
				});
			}
		};
		timer = new Timer();
		// First tick after 1000 ms, then one every 5000 ms until onDestroy cancels the timer.
		timer.schedule(timerTask, 1000, 5000);
	}

	/**
	 * loadAdv runs first so flipper is assigned before the timer's first tick one second later.
	 * Offline, only the dialog is shown: no banner, timer, task or adapter is set up.
	 */
	public void disList() {
		if (isNetWorkAvailable(thisActivity)) {

			loadAdv(flashInfoList);
			
			autoRun(); // 轮播广告自动播放
			listTask = new ListTask();

			listTask.execute(new String[] { "" });
			
			listItem(activityInfoList);
		} else {
			AlertDialog.Builder accDetailDialog = new AlertDialog.Builder(
					thisActivity);
			accDetailDialog.setTitle(
					thisActivity.getResources().getText(R.string.app_name))
					.setMessage("请将您手机的移动数据或WIFI打开")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
	}
	
	/**
	 * Binds items (the same list ListTask refills) to the list view, so clicks read its current
	 * contents.
	 */
	public void listItem(final ArrayList<ActivityInfo> items){
		listView = (ListView) thisActivity.findViewById(R.id.act_city_list);
		adapter = new ListAdapter(thisActivity,items,listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// ArrayAdapter reports each item's position as its id, so id indexes items
				// directly.
				String type = items.get((int) id).getType();
				// Type "0" or "2" opens KnowledgeActivityInfo with isWeekly false, "1" opens
				// ActivityViewInfo and "3" opens AdvActivity. Any other type does nothing on
				// click.
				if(type.equals("0") || type.equals("2")){
					intent.putExtra("title", items.get((int) id).getTitle());
					intent.putExtra("aid", "" + items.get((int) id).getId());
					intent.putExtra("isWeekly", false);
					intent.setClass(thisActivity, KnowledgeActivityInfo.class);
					thisActivity.startActivity(intent);
					
				}else if(type.equals("1")){
					intent.putExtra("title", items.get((int) id).getTitle());
					intent.putExtra("aid", "" + items.get((int) id).getId());
					intent.setClass(thisActivity, ActivityViewInfo.class);
					thisActivity.startActivity(intent);
					
				}else if(type.equals("3")){
					intent.putExtra("title", items.get((int) id).getTitle());
					intent.putExtra("aid", "" + items.get((int) id).getId());
					intent.setClass(thisActivity, AdvActivity.class);
					thisActivity.startActivity(intent);
				}
			}
		});
		
	}
	/**
	 * Rebuilds every banner page from the given list. The flipper is hidden when the list is empty
	 * and shown otherwise.
	 */
	public void loadAdv(final ArrayList<FlashInfo> flashInfoList) {
		this.flashInfoList = flashInfoList;
		flipper = (ViewFlipper) thisActivity.findViewById(R.id.flipper);
		flipper.removeAllViews(); // 移除所用已显示的广告
		count = 1;

		LayoutInflater inflater = LayoutInflater.from(this);
		if(flashInfoList.size() == 0){
			flipper.setVisibility(View.GONE);
		}else{
			flipper.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < flashInfoList.size(); i++) {
			View layout = inflater.inflate(R.layout.act_city_flash, null);
			ImageView flashImg = (ImageView) layout
					.findViewById(R.id.flash_image);
			final ProgressBar flashProgress = (ProgressBar) layout
					.findViewById(R.id.progress);
			String imageUrl = flashInfoList.get(i).getPicurl();
			
			// An empty picture URL skips the image load and hides that page's spinner instead.
			if (imageUrl.length() != 0) {
				Utils.asyncImageLoad(imageUrl, flashImg, flashProgress, 0);
			}else{
				flashProgress.setVisibility(View.GONE);
			}
			// Each click handler captures its own index and reads from the list passed in, not
			// from the field.
			final int j = i;
			flashImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("title", flashInfoList.get(j).getTitle());
					intent.putExtra("aid", "" + flashInfoList.get(j).getId());
					intent.setClass(thisActivity, ActivityViewInfo.class);
					thisActivity.startActivity(intent);
				}
			});

			flipper.addView(layout);
		}
	}
	/**
	 * 重写返回键事件
	 */
	public void onBackPressed() {
		// Back asks for confirmation instead of calling super. "是" stops the service held in
		// MusicService.mService and ends the process with System.exit(0); "否" only closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle(this.getResources().getText(R.string.app_name))
		.setMessage("是否退出")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MusicService.mService.stopSelf();
				System.exit(0);
			}
		})
		.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied only on API level 26, and before super.onCreate.
		if (Build.VERSION.SDK_INT == 26) {
			if (Utils.isTranslucentOrFloating(this))
				Utils.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city);
		Utils.setStatusBar(this, 0);
		detector = new GestureDetector(this); 
		thisActivity = this;
		transceiver = new Transceiver();		
		// Cached lists are shown first; the network refresh in disList replaces them later.
		activityInfoList = transceiver.LoadActivityList();
		
		if(activityInfoList == null)
			activityInfoList = new ArrayList<ActivityInfo>();

		transceiver = new Transceiver();
		flashInfoList = transceiver.LoadFlashList();
		if(flashInfoList == null)
			flashInfoList = new ArrayList<FlashInfo>();
		
		disList();
		
	}
	
	/**
	 * Rows are inflated in getView, so the resource id passed to super is 0.
	 */
	public class ListAdapter extends ArrayAdapter<ActivityInfo> {
		private Activity mActivity;
		int count =0;
		public ListAdapter(Activity a, List<ActivityInfo> objects,
				ListView listView) {
			super(a, 0, objects);
			mActivity = a;
		}

		public View getView(int position, View coverView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; coverView is not reused.
			View view = inflater.inflate(R.layout.act_city_item, null);
			TextView title = (TextView) view.findViewById(R.id.item_title);
			TextView adds = (TextView) view.findViewById(R.id.item_addr);
			TextView times = (TextView) view.findViewById(R.id.item_time);
			ActivityInfo info = getItem(position);
			title.setText(info.getTitle());
			adds.setText("地址：" + info.getAddress());
			times.setText("时间：" + info.getStartime());
			return view;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes through detector, which calls back the gesture methods
		// below.
		return detector.onTouchEvent(event);  
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture so that onFling can follow.
		return true;
	}
	/**
	 * A horizontal drag of more than 5 px pages the banner. For example, x 300 to 100 gives 200,
	 * so it shows the next page if count is below the list size. Unlike the timer, it never
	 * changes isNext.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	    //right to left  
        if(e1.getX() - e2.getX() > 5) {  
		    flipper.setInAnimation(AnimationUtils.loadAnimation(
					this, R.anim.flipper_right_in));
			flipper.setOutAnimation(AnimationUtils
					.loadAnimation(this,
							R.anim.flipper_left_out));
			if (count < flashInfoList.size()) {
				flipper.showNext();
				++count;
			} 
        	return true;  
        } else if (e1.getX() - e2.getX() < -5){//left to right  
		    flipper.setInAnimation(AnimationUtils.loadAnimation(
					this, R.anim.flipper_left_in));
			flipper.setOutAnimation(AnimationUtils
					.loadAnimation(this,
							R.anim.flipper_right_out));
			if (count > 1) {
				flipper.showPrevious();
				--count;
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
	protected void onDestroy() {
		// Stops the ticks so they no longer post flipper updates after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(thisActivity);
		
		
	}

	@Override
	public void onResume() {
		super.onResume();

		StatService.onResume(thisActivity);
		
		// Refetches when more than 3600 ms have passed since the last stamp. Because time starts
		// at 0, this passes on the first resume unless ListTask has already stamped it.
		if (System.currentTimeMillis() - time>3600) {
			listTask = new ListTask();
			listTask.execute(new String[] { "" });	
		}

	}

}
