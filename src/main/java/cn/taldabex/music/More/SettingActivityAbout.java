/*
 * Shows the about page. Once the framework calls onLoader, the raw response of the about route is
 * fetched in the background and rendered as HTML in a WebView. The fetch starts only when a
 * network is connected, and a pending fetch is cancelled when the activity is destroyed.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;

import com.baidu.mobstat.StatService;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class SettingActivityAbout extends BasicActivity{

	private Activity activity;
	private WebView aboutWebView;
	private AboutLoadTask loadTask;
	private String aboutStat;
	private ApiClient client;
	
	@Override
	public void onLoader() {
		activity = this;
		client = new ApiClient(this);
		new ActivityInitializer(this).init();
		TextView title = (TextView)activity.findViewById(R.id.title_txt);
		aboutWebView = (WebView)activity.findViewById(R.id.setting_about_webview);
		loadAbout();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the request; onCancelled then dismisses the loading dialog,
		// and onPostExecute never renders anything.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
	public void loadAbout(){
		// Without a connected network no task is created, so loadTask stays null and onDestroy
		// skips the cancel.
		if (isNetworkAvailable(activity)) {
			loadTask = new AboutLoadTask();
			loadTask.execute("");	
		}else {
			AppUtils.showNoNetwork(activity, false);
		}
	}
	private class AboutLoadTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog progressDialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(activity, progressDialog);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Route "about&s=1" is sent with the data string "NO"; aboutStat is null if the
			// request throws.
			aboutStat = requestData("about&s=1","NO");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(activity, progressDialog);
			// The response is loaded as an HTML page in UTF-8, with about:blank as its base URL.
			aboutWebView.loadDataWithBaseURL("about:blank", aboutStat, "text/html", "utf-8", null);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = AppUtils.showLoading(activity);
		}
		
	} 
	/**
	 * Returns the whole response body as a string, or null when any of the three caught exceptions
	 * is thrown.
	 */
	public String requestData(String route,String data){
		String result=null;
		try {
			client.request(route,data);
			String json = client.getResponse();
			result = json;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this);
		topWidget.showBackButton();
		topWidget.setTitle("关于我们");
		return topWidget;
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

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public int getLayout() {
		return R.layout.activity_setting_about;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
}
