/*
 * About screen: it loads an HTML page in the background into a WebView and shows an agreement line
 * with two tappable links. onLoader stores the activity, creates the Transceiver, adds an ad view,
 * finds the WebView and calls disList. disList starts ListTask only when a network is connected
 * and otherwise shows the offline image. ListTask fetches the HTML into sHtml off the main thread,
 * then loads it in onPostExecute or shows the offline image when it is null. onDestroy cancels a
 * running task, and onCancelled hides the wait dialog.
 */
package cn.taldabex.music.ui.old.music.More;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.utils.AgreementUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivityAbout extends BasicActivity {
	private String sHtml;
	private Activity thisActivity;
	private WebView webview;
	private Transceiver Transceiver;
	private ListTask listTask;

	public void disList() {
		if (isNetWorkAvailable(this.thisActivity)) {
			this.listTask = new ListTask();
			this.listTask.execute(new String[] {""});
		} else {
			Utils.showNetImg(this.thisActivity, false);
		}

	}

	/**
	 * Sends the request and extracts the page text; if either step throws a JSONException or
	 * IOException, the result is null, which onPostExecute treats as a failure.
	 */
	public String LoadAlbumList(String action, String subAction) {
		JSONObject jsonTemp = null;
		String sHtml = null;

		try {
			jsonTemp = this.Transceiver.SendJson(action, subAction);
			sHtml = this.Transceiver.ReceiveAboutInfo(jsonTemp);
		} catch (JSONException | IOException e) {
			e.printStackTrace();
		}

		return sHtml;
	}

	/**
	 * True only when there is an active network that reports itself connected.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null) && (networkInfo.isConnected());
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		// Once cancel is called, AsyncTask runs onCancelled instead of onPostExecute, so the
		// WebView is not touched after the screen is gone.
		if (this.listTask != null) {
			this.listTask.cancel(true);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.activity_more_setting_about;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {

		// Must be set before disList, since both disList and ListTask use thisActivity for dialogs
		// and images.
		this.thisActivity = this;
		this.Transceiver = new Transceiver();


		new AdvView(this).addAdv();
		TextView tvTop = (TextView)this.thisActivity.findViewById(R.id.toptitle);

		this.webview = (WebView)this.thisActivity.findViewById(R.id.webView1);

		disList();

		TextView textTv = findViewById(R.id.settings_about_agreement);
		// LinkMovementMethod is needed for the clickable agreement spans appended below to respond
		// to taps.
		textTv.setMovementMethod(LinkMovementMethod.getInstance());
		textTv.setText("登录并使用即同意");
		textTv.append(AgreementUtils.getAgreement(this.thisActivity, "《用户协议》", () -> {
			AgreementUtils.skipAgreement(this.thisActivity, 1);
		}));
		textTv.append("和");
		textTv.append(AgreementUtils.getAgreement(this.thisActivity, "《隐私政策》", () -> {
			AgreementUtils.skipAgreement(this.thisActivity, 2);
		}));
		textTv.append("。");

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget activityWidget = new TopWidget(this);
		activityWidget.hidePostInvidition();
		activityWidget.setTitle("关于我们");
		return activityWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	public class ListTask extends AsyncTask<String, Integer, String> {
		public AppProgressDialog waitdialog;

		private ListTask() {
		}

		protected void onPreExecute() {
			this.waitdialog = Utils.showWait(SettingActivityAbout.this.thisActivity);
		}

		protected String doInBackground(String... params) {
			SettingActivityAbout.this.sHtml = SettingActivityAbout.this.LoadAlbumList("about&s=1", "NO");
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
			Utils.hideWait(this.waitdialog);
		}

		protected void onPostExecute(String result) {
			Utils.hideWait(this.waitdialog);
			if (SettingActivityAbout.this.sHtml == null) {
				Utils.showNetImg(SettingActivityAbout.this.thisActivity, false);
				return;
			}
			// The fetched string is loaded as HTML in UTF-8 with about:blank as its base URL and
			// no history URL.
			SettingActivityAbout.this.webview.loadDataWithBaseURL("about:blank", SettingActivityAbout.this.sHtml, "text/html", "utf-8", (String)null);
		}
	}

}
