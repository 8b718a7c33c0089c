/*
 * Shows HTML from the server in a WebView. onCreate inflates the layout and calls loadContent,
 * which finds the WebView and starts LoadHtmlTask. The task shows a loading dialog and, off the UI
 * thread, posts the stored userId to iBoxConfigLottery, keeping the JSON reply in a field. Back on
 * the UI thread it dismisses the dialog and renders info.sHTML; the activity, WebView and dialog
 * fields are shared with the task.
 */
package cn.taldabex.music.Ibox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.data.local.prefs.PrefsStore;

public class GetMoreOppActivity extends Activity {
	/**
	 * Holds this for use inside the inner task, where this refers to the task.
	 */
	private Activity activity;
	private WebView webView;
	private LoadingDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android 8.0 only: translucent activities need special handling before onCreate
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)) {
			AppUtils.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(2131361923);
		activity = this;
		AppUtils.registerActivity(this);
		AppUtils.setStatusBarStyle(this, 0);
		loadContent();
	}
	
	private void loadContent(){
		webView = (WebView) findViewById(2131231664);
		LoadHtmlTask loadHtmlTask = new LoadHtmlTask();
		loadHtmlTask.execute("");
	}

	private class LoadHtmlTask extends AsyncTask<String, Void, String> {
		/**
		 * Written by doInBackground and read by onPostExecute; it stays null if the request
		 * throws, and then onPostExecute returns without loading anything.
		 */
		JSONObject result;

		@Override
		protected String doInBackground(String... arg) {
			ApiClient apiClient = new ApiClient(activity);
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			try {
				PrefsStore ps = new PrefsStore(activity);
				entity.addPart("userid",
						new StringBody(ps.getString("userId"), Charset
								.forName("UTF-8")));
				result = apiClient.post("iBoxConfigLottery",
						entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The string result is unused because the reply travels through the result field
			// instead.
			return null;
		}

		@Override
		protected void onPreExecute() {
			loadingView = AppUtils
					.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String fileName) {
			super.onPostExecute(fileName);
			AppUtils.dismissLoading(activity, loadingView);
			if (result == null) {
				return;
			}
			JSONObject info;
			try {
				info = result.getJSONObject("info");
				// Loads the sHTML string as UTF-8 text/html under an about:blank base URL; a
				// missing info or sHTML key throws JSONException, which is only logged.
				webView.loadDataWithBaseURL("about:blank",
						info.getString("sHTML"), "text/html", "utf-8", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
