/*
 * Shows one reminder article in a web view by filling in the hooks of WebViewActivity. It posts
 * the article id from the "aid" extra to GetRemindByRid, takes the "info" object from the reply
 * and renders its f_html markup. The null, zero and false returns switch off paging, refresh,
 * account use and link handling.
 */
package cn.taldabex.music.index;

import android.webkit.WebView;

import app.data.local.prefs.store.PrefsStore;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.WebViewActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.PullToRefresh.PullToRefreshView;
import cn.taldabex.music.R;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyDetailActivity extends WebViewActivity{
	private TopWidget topWidget;
	private String articleId;
	
	@Override
	public int getLayout() {
		return R.layout.knowledge_webview;
	}


	@Override
	public PullToRefreshView getRefreshView() {
		return null;
	}


	@Override
	public WebView getWebView() {
		// Captures the id as a side effect; requestData reads articleId, so it relies on this hook
		// having run first.
		articleId=thisActivity.getIntent().getStringExtra("aid");
		return (WebView) findViewById(R.id.web_detail);
	}


	@Override
	public String getUrl() {
		return null;
	}


	@Override
	public JSONObject requestData(ApiClient client, MultipartEntity reqEntity,
			PrefsStore prefs) throws ClientProtocolException,
			JSONException, IOException {
		reqEntity.addPart("id",new StringBody(articleId,Charset.forName("UTF-8")));
		return client.post("GetRemindByRid", reqEntity);
	}


	@Override
	public int parsePageCount(JSONObject rootJObject) {
		return 0;
	}


	@Override
	public JSONObject parseData(JSONObject rootJObject) {
		return rootJObject.optJSONObject("info");
	}


	@Override
	public boolean isUseAccount() {
		return false;
	}


	@Override
	public void showData(JSONObject infoJObject) {
		// Loads the HTML string directly with an about:blank base URL, so relative links inside it
		// have no server to resolve against.
		webView.loadDataWithBaseURL("about:blank", infoJObject.optString("f_html"), "text/html", "utf-8", null);
	}


	@Override
	public boolean handleUrl(WebView view, String url) {
		return false;
	}


	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}


	@Override
	public TopWidget getTopWidget() {
		topWidget=new TopWidget(this);
		topWidget.setTitle("孕期提醒");
		topWidget.showBackButton();
		return topWidget;
		
	}

}
