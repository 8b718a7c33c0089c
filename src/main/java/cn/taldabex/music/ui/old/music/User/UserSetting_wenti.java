/*
 * Shows a FAQ page fetched from the server. onCreate checks the network and either starts DataTask
 * or shows a message. DataTask shows a wait dialog, loads the "question" JSON through Transceiver
 * off the UI thread into the shared obj field, and then renders its sHTML field in the WebView.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting_wenti extends BasicActivity {
	private JSONObject obj;
	private Transceiver trans;
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView=(WebView) findViewById(R.id.usersetting_wenti_webview);

		// trans must exist before DataTask starts, because doInBackground uses it.
		trans=new Transceiver ();
		if(Utils.isNetWorkAvailable(thisActivity))
			new DataTask().execute("");
		else
			Utils.showMessage(thisActivity,"请先检查您的网络~");
	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget t= new TopWidget(
				thisActivity);
		t.setTitle("常见问题");
		t.hidePostInvidition();
		return t;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onLoader() {
		
	}

	@Override
	public int getLayout() {
		return R.layout.usersetting_wenti;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
	
	
	public class DataTask extends AsyncTask<String, Double, String>{
		public AppProgressDialog waitdialog;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			waitdialog=Utils.showWait(UserSetting_wenti.this.thisActivity);
		}
		@Override
		public String doInBackground(String... params) {
			try {
				// On a JSON or IO error the trace is printed and obj stays null, so onPostExecute
				// shows a message instead of loading the page.
				obj=trans.getMusicJSONObject("question", null);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value is unused; the result is passed through the obj field instead.
			return null;
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty JSON object counts as a failure just like null. A missing sHTML key gives
			// an empty string from optString and so a blank page.
			if(obj!=null &&obj.length()!=0){
				webView.loadDataWithBaseURL("about:blank", obj.optString("sHTML"), "text/html", "utf-8", null);
			}else{
				Utils.showMessage(thisActivity, "加载失败，请稍后重试~");
			}
			// The wait dialog is hidden in both branches, so a failed load does not leave it on
			// screen.
			Utils.hideWait(waitdialog);
		}
	}
}
