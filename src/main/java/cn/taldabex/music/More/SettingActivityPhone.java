/*
 * Shows a care-phone page. onCreate sets the header, then checks connectivity; when online it runs
 * Load400Task, which fetches HTML through Transceiver off the main thread and loads it into the
 * WebView. When offline, or when the fetch fails, Utils.showNetImg is called instead. Back opens a
 * three-button dialog: minimize sends the user to the home screen, cancel dismisses the dialog,
 * and quit stops the music service if one exists and ends the process.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.service.MusicService;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关怀电话
 */
public class SettingActivityPhone extends Activity {
	private Activity		activity;

	private PublicWidgets	widgetHelper;
	/**
	 * Written on the background thread in doInBackground and read on the main thread in
	 * onPostExecute; null there means the fetch failed.
	 */
	private String			html400;

	private Transceiver		netClient;
	private Load400Task		loadTask;

	private WebView			webView;

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("是否退出").setPositiveButton("最小化",
			new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {


					// Launching the home screen puts the app in the background without finishing
					// this activity.
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setNeutralButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 停止播放的Service
				Service s = MusicService.mService;
				// The static service reference is null when no service instance exists, hence the
				// check before stopSelf.
				if (s != null) {
					s.stopSelf();
				}
				System.exit(0);
			}
		}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Only on API level 26, a translucent or floating window gets Utils.fixOrientation, and
		// this runs before super.onCreate.
		if (Build.VERSION.SDK_INT == 26) { // 针对26的适配

			if (Utils.isTranslucentOrFloating(SettingActivityPhone.this)) {
				Utils.fixOrientation(SettingActivityPhone.this);
			}
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_phone_activity);
		Utils.setStatusBar(this, 0);
		activity = SettingActivityPhone.this;

		// netClient must exist before checkNetworkAndLoad, because fetchHtml uses it on the
		// background thread.
		this.netClient = new Transceiver();
		new AdvView(this).addAdv();

		this.widgetHelper = new PublicWidgets(this);
		widgetHelper.GoBackAndUnMiniPlay();

		TextView template_title = (TextView) activity.findViewById(R.id.setting_explain_head);
		this.webView = (WebView) activity.findViewById(R.id.more_explain_webview);
		
		template_title.setText("关怀电话");


		// Called last because the task's onPostExecute writes into webView, which is looked up
		// just above.
		this.checkNetworkAndLoad();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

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

	public void checkNetworkAndLoad() {
		if (SettingActivityPhone.isNetworkAvailable(activity)) {
			this.loadTask = new Load400Task();
			loadTask.execute("");
		} else {
			Utils.showNetImg(activity, false);
		}
	}

	/**
	 * Sends op and needUid through SendJson and passes the reply to ReceiveAboutInfo. A protocol,
	 * JSON or IO exception is printed and null is returned, which Load400Task treats as failure.
	 * This does network I/O, so it must run off the main thread.
	 */
	public String fetchHtml(String op, String needUid) {
		try {
			JSONObject json = this.netClient.SendJson(op, needUid);
			return this.netClient.ReceiveAboutInfo(json);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean isNetworkAvailable(Context paramContext) {
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The method returns true
		// only when an active network exists and is connected.
		NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext.getSystemService("connectivity"))
		.getActiveNetworkInfo();
		return (localNetworkInfo != null) && (localNetworkInfo.isConnected());
	}

	private class Load400Task extends AsyncTask<String, Integer, String> {
		private AppProgressDialog	progressDialog;

		@Override
		protected String doInBackground(String... params) {
			// The HTML goes into the field rather than being returned; the null return value is
			// unused.
			html400 = fetchHtml("Get400View&s=1", "NO");
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPostExecute does not run after a cancel, so the wait dialog is hidden here
			// instead.
			Utils.hideWait(progressDialog);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = Utils.showWait(activity);
		}

		@Override
		protected void onPostExecute(String result) {

			Utils.hideWait(progressDialog);
			if (html400 == null) {
				Utils.showNetImg(activity, false);
				return;
			}
			// The fetched HTML is loaded as UTF-8 text/html with "about:blank" as its base URL.
			webView.loadDataWithBaseURL("about:blank", html400, "text/html", "utf-8", null);
		}
	}

}
