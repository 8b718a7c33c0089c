/*
 * Serves as a settings hub: onCreate wires each icon to open another screen or run a task, and
 * switches two pairs of panels from stored integers. Two background tasks start from taps.
 * CacheClearTask drops cached list entries from PrefsStore behind a loading overlay. ShareInfoTask
 * fetches share content from the API and hands it to AppUtils.share. The activity field is set in
 * onCreate, and every listener, task and dialog reads it, so none of them may run before onCreate.
 * Back is intercepted with a choice to go home, stay, or end the whole process.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.ActCity.ActCityActivity;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.Wish.WishView2;
import cn.taldabex.service.MusicService;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.storage.local.prefs.PrefsStore;

public class SettingActivity extends Activity{
	/**
	 * Set to this in onCreate; the anonymous listeners, the inner tasks and the back dialog use it
	 * as their Context.
	 */
	private Activity activity;
	
	/**
	 * Replaces the default back behaviour, so back never finishes this activity directly; the user
	 * picks from a three-button dialog instead.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
				.setMessage("是否退出")
				.setPositiveButton("最小化", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Launching the home screen with ACTION_MAIN plus CATEGORY_HOME sends the
						// app to the background while this activity and any running service stay
						// alive.
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						activity.startActivity(i);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.cancel();
					}
				})
				.setNeutralButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						// The music service is stopped first when an instance exists, then
						// System.exit ends the process; the null check covers the case where the
						// service was never started.
						if(MusicService.instance!=null)
							MusicService.instance.stopSelf();
						System.exit(0);
					}
				}).show();

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fix is applied only on API level 26 exactly, and only when AppUtils reports it is
		// needed; it runs before super.onCreate and setContentView.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.needsOreoFix(this)) {
			AppUtils.applyOreoFix((Context) this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		activity = this;
		PrefsStore is = new PrefsStore(this);
		AppUtils.initStatusBar(this, 0);
		ImageView phoneImg = (ImageView)activity.findViewById(R.id.setting_phone_img);
		ImageView vipImg = (ImageView)activity.findViewById(R.id.setting_vip_img);
		ImageView subsidyImg = (ImageView)activity.findViewById(R.id.setting_ysfw_img);
		ImageView wishImg = (ImageView)activity.findViewById(R.id.setting_wish_img);
		ImageView scjImg = (ImageView)activity.findViewById(R.id.setting_scj_img);
		ImageView txvipImg = (ImageView)activity.findViewById(R.id.setting_txvip_img);
		ImageView offImg = (ImageView)activity.findViewById(R.id.setting_off_img);
		ImageView appImg = (ImageView)activity.findViewById(R.id.setting_apk_img);
		ImageView searchImg = (ImageView)activity.findViewById(R.id.setting_search_img);
		ImageView toolImg = (ImageView)activity.findViewById(R.id.setting_tool_img);
		ImageView fankuiImg = (ImageView)activity.findViewById(R.id.setting_fankui_img);
		ImageView cacheImg = (ImageView)activity.findViewById(R.id.setting_cache_img);
		ImageView cityImg = (ImageView)activity.findViewById(R.id.setting_city_img);
		ImageView shareImg = (ImageView)activity.findViewById(R.id.setting_share_img);
		ImageView aboutImg = (ImageView)activity.findViewById(R.id.setting_about_img);
		ImageView rateImg = (ImageView)activity.findViewById(R.id.setting_rate_img);
		
		LinearLayout unview = (LinearLayout)activity.findViewById(R.id.isvipview);		
		LinearLayout vipview = (LinearLayout)activity.findViewById(R.id.isntvipview);
		LinearLayout yuesaoview = (LinearLayout)activity.findViewById(R.id.yuesaoview);		
		LinearLayout yuesaonoview = (LinearLayout)activity.findViewById(R.id.yuesaonoview);
		
		TextView yuesaoname = (TextView)activity.findViewById(R.id.yuesaoname);
		// A stored value equal to the literal "none" leaves the layout's default text in place;
		// any other value replaces it.
		String yuesaonametxt = is.getString("yuesaoname");
		if (!yuesaonametxt.equals("none")) {
			yuesaoname.setText(yuesaonametxt);
		}
		

		// Both flags are read as ints; a value of 0 switches its pair of panels, and any other
		// value keeps the layout's default visibility.
		int yuesaoint = is.getInt("yuesao");
		int txvipint = is.getInt("400view");
		
		// With yuesao at 0, yuesaonoview is hidden and unview (the isvipview layout) is shown.
		if(yuesaoint==0){
			yuesaonoview.setVisibility(View.GONE);
			unview.setVisibility(View.VISIBLE);
		}
		
		// With 400view at 0, yuesaoview is hidden and vipview (the isntvipview layout) is shown;
		// the two checks are independent, so both, one or neither may apply.
		if(txvipint==0){
			yuesaoview.setVisibility(View.GONE);
			vipview.setVisibility(View.VISIBLE);
		}
		
		phoneImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, SettingActivityPhone.class);
				activity.startActivity(i);
			}
		});
		// vipImg and txvipImg both open MoreTXActivity.
		vipImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(activity, MoreTXActivity.class);
					activity.startActivity(i);
				}
		});
		subsidyImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(activity, SettingActivityYsfw.class);
					activity.startActivity(i);
				}
		});
		wishImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent();
				i.setClass(activity, WishView2.class);
				activity.startActivity(i);
			}
		});
		scjImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent i = new Intent();
				i.setClass(activity, SettingActivitySCJ.class);
				activity.startActivity(i);
			}
		});
		rateImg.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Before the store opens, a logged-out user whose is_lock value is 1 gets
				// notloginplaynumber set to 999; in every other case prefs are left alone.
				try {
					PrefsStore is = new PrefsStore(activity);
					int isLock = is.getInt("is_lock");
					if(AppUtils.isLoggedIn(activity)==false && isLock==1){
						is.putInt(999, "notloginplaynumber");
					}
					// The market scheme resolves only when a store app can handle it; with none,
					// startActivity throws ActivityNotFoundException and a toast is shown instead.
					Uri uri = Uri.parse("market://details?id=cn.taldabex.music");
					Intent marketintent = new Intent(Intent.ACTION_VIEW, uri);
					  
					startActivity(marketintent);
				} 
				catch(ActivityNotFoundException e){
					AppUtils.showToast(activity,"亲，您的应用商店暂时不支持胎教盒子的好评！~");
				} 
			}
		});

		txvipImg.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, MoreTXActivity.class);
				activity.startActivity(i);
			}
		});
		
		offImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, MoreOffActivity.class);
				activity.startActivity(i);

			}
		});
		
		searchImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, MoreSearchActivity.class);
				// isBack=1 is passed as an extra for MoreSearchActivity to read.
				i.putExtra("isBack", 1);
				activity.startActivity(i);

			}
		});
		
		appImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, MoreAPPActivity.class);
				activity.startActivity(i);

			}
		});
		
		toolImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(activity, MoreToolActivity.class);
				activity.startActivity(i);

			}
		});
		
		
		fankuiImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();				
				i.setClass(activity, SettingActivityFanKui.class);
				activity.startActivity(i);			
			}		
		});
		cacheImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty-string argument is ignored by CacheClearTask.
				new CacheClearTask().execute("");			
			}		
		});
		
		cityImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,ActCityActivity.class);
				// back=true is passed as an extra for ActCityActivity to read.
				intent.putExtra("back", true);
				activity.startActivity(intent);
			}
		});
		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareInfoTask ignores its argument; everything it needs comes from ApiClient and
				// prefs.
				new ShareInfoTask().execute("");		
			}
		});
		
		aboutImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity,SettingActivityAbout.class);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Fetches share info off the main thread and, on success, passes content, url and picurl to
	 * AppUtils.share. share stays null when the request throws, and onPostExecute checks for that
	 * first.
	 */
	private class ShareInfoTask extends AsyncTask<String, Integer, String> {

		JSONObject share;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient client = new ApiClient(activity);
			PrefsStore data = MusicApplication.getInstance().getPrefs(activity);
			// Both keys are overwritten in prefs before each request, whatever the request's
			// outcome.
			data.putString("", "sharefrom");
			data.putString("", "shareid");
			try {
				
				 share = client.requestJson("GetShareInfo");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// the request failed before any response arrived
			if (share == null) {
				return;
			}
			// optInt returns 0 when "error" is absent, so a reply without that field is treated as
			// success; a success reply without an info object shows nothing at all.
			int error = share.optInt("error");
			if (error == 0) {
				JSONObject info = share.optJSONObject("info");
				if (info != null)
					AppUtils.share(activity, info.optString("content"), info.optString("url"), info.optString("picurl"));
			}else {
				// Any nonzero error shows the server's msg text as a toast.
				AppUtils.showToast(activity, share.optString("msg"));
			}
		}
		
		@Override
		protected void onPreExecute() {
			
		}
		
	}
	
    /**
     * Removes seven cached list entries from prefs in the background, shows the setting_loading
     * overlay meanwhile, and shows a confirmation dialog afterwards.
     */
    private class CacheClearTask extends AsyncTask<String, Integer, String> {

		/**
		 * Found and shown in onPreExecute, which runs on the UI thread before doInBackground;
		 * onPostExecute hides it, so it relies on that order.
		 */
		RelativeLayout indicator;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Only these seven keys are removed; every other entry in the store, including the
			// flags read in onCreate, is kept.
			PrefsStore is = new PrefsStore(activity);
			is.remove("AlbumInfoList");
			is.remove("KnowledgeFlashInfoList");
			is.remove("KnowledgeInfoList");
			is.remove("KnowledgeWeeklyList");
			is.remove("ActivityFlashInfoList");
			is.remove("ActivityInfoList");
			is.remove("ReceiveToolInfoList");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			indicator.setVisibility(View.GONE);
			new AlertDialog.Builder(activity)
			.setTitle(activity.getResources().getText(R.string.app_name))
			.setMessage("缓存清理完毕")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
		
		@Override
		protected void onPreExecute() {
			indicator = (RelativeLayout)activity.findViewById(R.id.setting_loading);
			indicator.setVisibility(View.VISIBLE);
		}
		
	} 
	
	/**
	 * Each pause and resume is reported to Baidu's StatService with the same activity, so the two
	 * calls stay paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

}
