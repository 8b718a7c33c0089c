/*
 * Loads and shows one dream interpretation, picked by the "id" extra of the launching intent.
 * onLoader checks the id and the network, then starts DreamLoadTask. The task posts the id to the
 * DreamGet API in the background, and back on the UI thread it either shows a toast or fills in
 * the title, a rating icon and two HTML WebViews from the response's "info" object.
 */
package cn.taldabex.music.Tools;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 胎梦首页
 */
public class ToolDreamIndex extends BasicActivity {
	private int dreamId = 0;

	/**
	 * 加载
	 */
	private void loadDream() {
		// An id of 0 means the extra is absent or zero; either way no request is made and an alert
		// is shown.
		this.dreamId = getIntent().getIntExtra("id", 0);
		if (this.dreamId == 0) {
			AppUtils.showAlert(this.thisActivity, "无效的类型！", true);
			return;
		}
		if (!AppUtils.isNetworkAvailable(this.thisActivity)) {
			AppUtils.showToast(this.thisActivity, "请先检查您的网络");
			return;
		}
		new DreamLoadTask().execute("");
	}
	@Override
	public boolean isUseAccount() {
		return false;
	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget mTopWidget = new TopWidget(thisActivity);
		mTopWidget.showBackButton();
		mTopWidget.setTitle("胎梦解析");
		return mTopWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onLoader() {
		this.loadDream();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public int getLayout() {
		return R.layout.dream_activity_index;
	}
	/**
	 * onPreExecute runs on the UI thread before doInBackground. That order is what lets
	 * doInBackground use the client created there. response is the only data handed from the
	 * background thread to onPostExecute.
	 */
	private class DreamLoadTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog progressDialog;
		private JSONObject response;
		private ApiClient client;
		@Override
		protected String doInBackground(String... params) {
			// The id goes as a UTF-8 text part of a multipart body. Any exception is printed and
			// swallowed, so response stays null, and onPostExecute shows that as a load failure.
			// The returned string is not used.
			MultipartEntity params2 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				params2.addPart("id", new StringBody(String.valueOf(ToolDreamIndex.this.dreamId), Charset.forName("UTF-8")));
				this.response = client.post("DreamGet",params2);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = AppUtils.showLoadingDialog(thisActivity);
			this.client = new ApiClient(ToolDreamIndex.this.thisActivity);
		}
		@Override
		protected void onPostExecute(String paramString) {
			super.onPostExecute(paramString);
			AppUtils.dismissLoadingDialog(ToolDreamIndex.this.thisActivity, this.progressDialog);
			if (this.response == null) {
				AppUtils.showToast(ToolDreamIndex.this.thisActivity, "获取数据失败");
				return;
			}
			// A missing "error" field reads as 0 through optInt and counts as success. Any other
			// value shows the server's "msg" text.
			if (this.response.optInt("error") != 0) {
				AppUtils.showToast(ToolDreamIndex.this.thisActivity, this.response.optString("msg"));
				return;
			}
			showDreamInfo();
		}
		private void showDreamInfo() {
			JSONObject info = this.response.optJSONObject("info");
			
			TextView titleTV = (TextView)ToolDreamIndex.this.findViewById(R.id.ToolDreamInfoTitle);
			titleTV.setText(info.optString("f_name") + " ");
			
			WebView mImageView = (WebView)ToolDreamIndex.this.findViewById(R.id.ToolDreamHtmlView);
			ImageView mStarView = (ImageView)ToolDreamIndex.this.findViewById(R.id.ToolDreamInfoIcon);
			// f_is_good picks the rating icon: 0 gives tool_ad, 1 gives tool_good and 2 gives
			// tool_ok. Any other value leaves the icon from the layout. A missing field reads as
			// 0.
			int i = info.optInt("f_is_good");
			if(i == 0) {
				mStarView.setImageResource(R.drawable.tool_ad);
			} else if(i == 1) {
				mStarView.setImageResource(R.drawable.tool_good);
			} else if(i == 2) {
				mStarView.setImageResource(R.drawable.tool_ok);
			}
			// The summary and description are HTML, so they are rendered in WebViews with no base
			// URL rather than set as plain text.
			mImageView.loadDataWithBaseURL(null, info.optString("f_summary"),"text/html", "utf-8", null);
			
			TextView subInfoTV = (TextView)ToolDreamIndex.this.findViewById(R.id.ToolDreamContent);
			subInfoTV.setText(info.optString("f_subtitle"));
			
			String content = info.optString("f_description");			
			WebView infoTV = (WebView)ToolDreamIndex.this.findViewById(R.id.ToolDreamIndexLine1);
			infoTV.loadDataWithBaseURL(null, content,"text/html", "utf-8", null);
			
			
		}
	}
}
