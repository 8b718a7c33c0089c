/*
 * Shows one activity's detail page for the id passed in the "aid" extra. onCreate wires the
 * overlay menu and calls loadActivityData, which runs LoadInfoTask only when a network is
 * connected. That task fetches the detail into activityInfo, renders its HTML in the WebView and
 * only then attaches the share and register handlers. ShareTask and FavoriteTask use activityInfo
 * and activityId to request share info or add a favourite, reporting by toast, and both return
 * early while activityInfo is still null.
 */
package cn.taldabex.music.Activities;

import base.common.data.local.prefs.PrefsStore;
import base.common.model.ActivityInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.MusicApplication;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详细
 */
public class ActivityViewInfo extends Activity {
	private Activity 		thisActivity; 
	private WebView 		webView;
	/**
	 * Menu panel: the forward button shows it; cancel, collection, home and a failed share hide
	 * it.
	 */
	private LinearLayout 	overlayLayout;
	private LoadInfoTask 	loadTask;
	private PublicWidgets 	webViewHelper;
	private ApiClient 		transceiver;
	/**
	 * The raw "aid" string, reused by every request and by the register screen.
	 */
	private String 			activityId;
	/**
	 * Stays null until LoadInfoTask's background step assigns it.
	 */
	private ActivityInfo 	activityInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Applied only on API level 26, and before super.onCreate.
		if (Build.VERSION.SDK_INT == 26) {
			if (AppUtils.isCompatRequired(this))
				AppUtils.applyCompat(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_info);
		AppUtils.applyWindowMode(this, 0);
		thisActivity 	= this;
		transceiver 	= new ApiClient(thisActivity);

		new ActivityInitializer(this).init();

		TextView title = (TextView) thisActivity.findViewById(R.id.topbar_title);
		webView 		= (WebView)thisActivity.findViewById(R.id.webview);
		
		webViewHelper = new PublicWidgets(this);
		webViewHelper.attachWebView(webView);
		Intent intent = getIntent();
		activityId = intent.getStringExtra("aid");
		title.setText("活动");
		intent.getStringExtra("title");
		loadActivityData();

		overlayLayout = (LinearLayout) thisActivity
				.findViewById(R.id.channel_select_overlay);

		Button btnNext = (Button) findViewById(R.id.button_forward);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overlayLayout.setVisibility(View.VISIBLE);
			}
		});
		Button btnCance = (Button) thisActivity
				.findViewById(R.id.btn_tp_select_cancel);
		btnCance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overlayLayout.setVisibility(View.GONE);
			}
		});
		Button btnTPShare = (Button) thisActivity
				.findViewById(R.id.btn_tp_select_share);
		btnTPShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareTask shows its own loading dialog; the overlay is hidden here only when the
				// request fails.
				new ShareTask().execute(new String[] { "" });
			}
		});
		Button btnTPCollection = (Button) thisActivity
				.findViewById(R.id.btn_tp_select_collection);
		btnTPCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is hidden at once, without waiting for the favourite request.
				new FavoriteTask().execute(new String[] { "" });
				overlayLayout.setVisibility(View.GONE);
			}
		});
		Button btnTPHome = (Button) thisActivity
				.findViewById(R.id.btn_tp_select_home);
		btnTPHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overlayLayout.setVisibility(View.GONE);
				thisActivity.finish();
			}
		});

	}

	public void onDestroy() {
		if (loadTask != null) {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
			// dialog is dismissed and the WebView is not touched after destroy.
			loadTask.cancel(true);
		}
		super.onDestroy();

	}

	@Override
	public void onPause() {

		super.onPause();

	

		StatService.onPause(thisActivity);

	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(thisActivity);
		
	}
	/**
	 * Offline, no request is made and activityInfo stays null, so the share and favourite tasks
	 * return early.
	 */
	public void loadActivityData() {
		if (isNetworkAvailable(thisActivity)) {
			loadTask = new LoadInfoTask();
			loadTask.execute(new String[] { "" });
		} else {
			AppUtils.setLoadingVisible(thisActivity, false);
		}
	}

	/**
	 * Starts from an empty ActivityInfo, so a failed request still returns a non-null object. The
	 * later tasks then proceed with that object's empty values.
	 */
	public ActivityInfo fetchActivityInfo(String mod, String activityId) {
		ActivityInfo response = new ActivityInfo();
		try {
			transceiver.request(mod, activityId);
			response = transceiver.getActivityDetail();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * response stays null if activityInfo was null or the request threw; onPostExecute treats both
	 * the same.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String> {
		JSONObject response;
		private LoadingDialog progressDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected String doInBackground(String... args) {

			if (activityInfo == null) {
				return null;
			}
			ApiClient transceiver = new ApiClient(thisActivity);
			PrefsStore prefs = MusicApplication.getInstance().getPrefs(
					thisActivity);
			// Records the activity's from value and activityId under the "sharefrom" and "shareid"
			// keys before requesting.
			prefs.put(activityInfo.getFrom(), "sharefrom");
			prefs.put(activityId, "shareid");
			try {
				// The query is the mod name with "&from=" and "&id=" appended, as requestJson
				// expects.
				response = transceiver.requestJson("GetShareInfo"
						+ "&from=" + activityInfo.getFrom() + "&id="
						+ activityId);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(thisActivity, progressDialog);
			if (response == null) {
				AppUtils.showToast(thisActivity, "分享失败您的网络状态似乎不太好");
				overlayLayout.setVisibility(View.GONE);
				return;
			}
			// An error of 0 means success: content, f_url and picurl from "info" go to
			// shareDetailed. Otherwise the server's msg is shown.
			if (response.optInt("error") == 0) {
				JSONObject info = response.optJSONObject("info");
				AppUtils.shareDetailed(thisActivity,
						info.optString("content"),
						info.optString("f_url"),
						info.optString("picurl"));

			} else {
				AppUtils.showToast(thisActivity, response.optString("msg"));
			}
		}
	}
	
	private class LoadInfoTask extends AsyncTask<String, Integer, String> {


		private LoadingDialog progressDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(thisActivity, progressDialog);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected String doInBackground(String... args) {
			activityInfo = fetchActivityInfo("GetHDinfoById", activityId);
			PrefsStore prefs = MusicApplication.getInstance().getPrefs(
					thisActivity);
			// Each detail load blanks the two share keys that ShareTask writes.
			prefs.put("", "sharefrom");
			prefs.put("", "shareid");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(thisActivity, progressDialog);
			// Runs only after activityInfo is assigned, so the handlers below never see it null.
			webView.loadDataWithBaseURL("about:blank", activityInfo.getContent(),
					"text/html", "utf-8", null);
			Button btnShare = (Button) thisActivity
					.findViewById(R.id.btn_activity_share);
			Button btnReg = (Button) thisActivity
					.findViewById(R.id.btn_activity_reg);
			
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PrefsStore prefs = MusicApplication.getInstance().getPrefs(
							thisActivity);
					// Blanks the share keys before sharing fixed text with a topic address built
					// from the activity id.
					prefs.put("", "sharefrom");
					prefs.put("", "shareid");
					AppUtils.shareWithUrl(thisActivity, "我在晨光胎教盒子报名参加了一个不错的活动，推荐给大家",
							"http://forum.example/showtopic-"
									+ activityInfo.getId() + ".html");
				}
			});
			btnReg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes title, aid and the address flag to ActivityViewInfoReg as strings.
					Intent intent = new Intent();
					intent.putExtra("title", activityInfo.getTitle());
					intent.putExtra("aid", "" + activityInfo.getId());
					intent.putExtra("f_is_address",
							"" + activityInfo.getAddressFlag());
					intent.setClass(thisActivity, ActivityViewInfoReg.class);
					thisActivity.startActivity(intent);
				}
			});

		}
	}

	/**
	 * Adds the activity to favourites for the user whose "userId" is stored in PrefsStore, sent as
	 * the token.
	 */
	private class FavoriteTask extends AsyncTask<String, Integer, String> {

		JSONObject response;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {
			if (activityInfo == null) {
				return null;
			}
			PrefsStore prefs = new PrefsStore(thisActivity);
			ApiClient transceiver = new ApiClient(thisActivity);
			try {
				response = transceiver.requestJson("SetFavoriteBy" + "&token="
						+ prefs.get("userId") + "&from="
						+ activityInfo.getFrom() + "&aid=" + activityId);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// When the request fails, this method shows a failure message. The overlay was already
			// hidden by the click handler.
			if (response == null) {
				AppUtils.showToast(thisActivity, "收藏失败您的网络状态似乎不太好");
				return;
			}
			if (response.optInt("error") == 0) {
				AppUtils.showToast(thisActivity, "添加收藏成功");
			} else {
				AppUtils.showToast(thisActivity, response.optString("msg"));
			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		} else {
			return true;
		}
	}
}
