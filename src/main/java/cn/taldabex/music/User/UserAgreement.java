/*
 * Shows the service terms. After it sets up the top bar and a web view with larger text, a
 * background task fetches the "terms" response and renders its HTML. The task writes the shared
 * data field off the main thread, and onPostExecute reads it afterwards; AsyncTask makes that
 * write visible in that order. Without a network it only shows a toast and never fetches.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreement extends Activity {
	private Activity activity;
	private ApiClient client;
    private WebView webView;
	private JSONObject data;
	private WebSettings settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and only on API level 26 with a translucent window; every
        // other device skips it.
        if(Build.VERSION.SDK_INT == 26)
            if (AppUtils.isTranslucent(this))
                AppUtils.fixOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement);
        AppUtils.setStatusBarColor(this, Color.TRANSPARENT);
        activity = this;
        TopWidget topWidget = new TopWidget(this);
        topWidget.setTitle("暖阳亲子服务条款");
        topWidget.setupLeftButton();
        topWidget.setupRightButton();
        client = new ApiClient(activity);
        webView = (WebView) findViewById(R.id.webview);
        settings = webView.getSettings();
        settings.setTextSize(WebSettings.TextSize.LARGER);
        // 判断网络是否连接
        if (AppUtils.isNetworkAvailable(activity)) {
            new LoadAgreementTask().execute("");
        } else {
            AppUtils.showToast(activity, "请先检查您的网络~");
        }
    }

	class LoadAgreementTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog progressDialog;

        @Override
		protected String doInBackground(String... params) {

			try {
				// Sends an empty multipart body; any network or JSON error is only printed, which
				// leaves data null so onPostExecute shows the failure toast.
				MultipartEntity m = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				data = client.fetch("terms", m);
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
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// length() counts keys, so an empty object also counts as failure; a response without
			// sHTML gets optString's empty string and renders a blank page.
			if (data != null && data.length()!=0) {
				webView.loadDataWithBaseURL("about:blank",data.optString("sHTML"), "text/html", "utf-8", null);
			} else {
				AppUtils.showToast(activity, "加载失败，请稍后重试~");
			}
            // The loading dialog is dismissed on both the success and the failure path.
            AppUtils.dismissLoading(activity, progressDialog);
		}
	}

}
