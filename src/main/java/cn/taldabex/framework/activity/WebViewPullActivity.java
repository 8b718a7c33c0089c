/*
 * Base activity that shows either a fixed URL or page-by-page data in a WebView, with an
 * XRefreshView whose refresh and load-more events arrive through onRefresh and onLoadMore.
 * onLoader installs a WebViewClient that sends every navigation to handleUrl, sets up the WebView
 * and starts the first refresh. Without a fixed URL, PullListTask calls the subclass's requestData
 * off the main thread. Back on the main thread, it saves the session fields, keeps the response
 * and page count, and calls showData. pageIndex and pageCount are shared by the refresh handlers
 * and the task.
 */
package cn.taldabex.framework.activity;

import app.base.data.store.prefs.PrefsStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;

import com.andview.refreshview.XRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewPullActivity extends BasicActivity {
	public WebView webView;
	public XRefreshView refreshView;
	/**
	 * nextUrl is set back to null on every full refresh.
	 */
	public String url,nextUrl;
	public int pageIndex = 0,pageCount = 0;
    public JSONObject data;
    public WebViewPullActivity() {
		super();
	}

    @Override
    public void onLoader() {
		webView = this.getWebView();
		url = this.getUrl();
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(view,url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					url = request.getUrl().toString();
				else
					url = request.toString();
				return handleUrl(view,url);
			}
        });
		refreshView = this.getRefreshView();
		WebSettings ws = webView.getSettings();
		// Pages may run JavaScript and open windows, form data and passwords are not saved, and
		// zooming is off.
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // A suffix is appended to the default user agent rather than replacing it, so server pages
        // can recognise the app.
        ws.setUserAgentString(ws.getUserAgentString()+" NXHMusicBox");
        ws.setLoadWithOverviewMode(true);
		this.onRefresh();
	}
    @Override
    public void onLoadMore() {
		// Example: pageCount 2, pageIndex 1 becomes 2, 2 >= 2, so the dialog shows and pageIndex
		// goes back to 1.
		pageIndex++;
		if(pageIndex >= pageCount) {
			new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).show();
			pageIndex--;
		}else {
			if(AppUtils.isNetworkAvailable(thisActivity))
				new PullListTask().execute("");
			else {
				// When offline, the advance is undone and the refresh view gets the same h() call
				// that onPostExecute makes after a load-more.
				pageIndex--;
				refreshView.h();
			}
		}
	}
    @Override
    public void onRefresh() {
		waitdialog = AppUtils.showWaitDialog(thisActivity);
		nextUrl = null;
        // Blanking the page and clearing the cache keeps old content from showing during the
        // reload.
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8",null);
        webView.clearCache(true);
		pageIndex = 0;
        // On the fixed-URL path no task runs and the refresh view gets no completion call here.
        if(url!=null&&url.length()!=0) {
        	webView.loadUrl(url);
        	AppUtils.dismissWaitDialog(thisActivity,waitdialog);
        }else {
        	if(AppUtils.isNetworkAvailable(thisActivity))
        		new PullListTask().execute("");
        	else AppUtils.dismissWaitDialog(thisActivity,waitdialog);
         }
	}
	public class PullListTask extends AsyncTask<String, Integer, String> {
		Boolean failed = false;
		JSONObject result;
		@Override
		protected void onCancelled() {
			super.onCancelled();
		} 
		@Override
		protected void onPreExecute() {
		} 
		@Override
		protected String doInBackground(String... params) {
			/** 头 */
            ApiClient client = new ApiClient(thisActivity);
            MultipartEntity pamter = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            PrefsStore store = new PrefsStore(thisActivity);
			if(isUseAccount){
				try {
					pamter.addPart("userid", new StringBody(store.getValue("uid")));
					pamter.addPart("sid", new StringBody(store.getValue("sid")));
					pamter.addPart("code", new StringBody(store.getValue("code")));
					pamter.addPart("btime", new StringBody(store.getValue("btime")));
					pamter.addPart("sid", new StringBody(store.getValue("sid")));
				} catch (UnsupportedEncodingException e) {
				}
			}
			/** 具体实现 */
			try {
				result = requestData(client,pamter,store);
			} catch (JSONException e) {
				failed = true;
			} catch (ClientProtocolException e) {
				failed = true;
			} catch (IOException e) {
				failed = true;
			}
			return null;
		} 
		@Override
		protected void onPostExecute(String s) {
			AppUtils.dismissWaitDialog(thisActivity,waitdialog);
			// pageIndex 0 means the task came from onRefresh, otherwise from onLoadMore, so each
			// gets its own refresh-view call. This runs before the error checks, so it happens on
			// failure too.
			if(pageIndex==0) {
				//页面初始化
				if(refreshView!=null)
					refreshView.i();
			}else  {
				refreshView.h();
			}
			//加载错误
			if(failed) {
				AppUtils.showMessage(thisActivity, "获取列表数据错误");
			}
			AppUtils.dismissWaitDialog(thisActivity,waitdialog);
			//数据错误
			if(result==null) {
				AppUtils.showMessage(thisActivity,"获取列表数据错误");
				// A failed load-more undoes its page advance so the same page is asked for again.
				if(pageIndex>0)
					pageIndex--;
				return; 
			}
            //成功
			if(result.optInt("error")==0) {
				if(isUseAccount){
					/** 记录账户 */
					PrefsStore store = new PrefsStore(thisActivity);
					store.putValue(result.optString("sid"),"sid");
					store.putValue(result.optString("uid"),"uid");
					store.putValue(result.optString("code"),"code");
					store.putValue(result.optString("btime"),"btime");
				}
				// parseData's return value is discarded and data holds the raw response, so
				// showData receives the whole object, unlike WebViewActivity.
				parseData(result);
				data = result;
                pageCount = parsePageCount(result);
                showData(data);
			}
		}  
	} 
	public abstract WebView getWebView();
	public abstract String getUrl();
	public abstract XRefreshView getRefreshView();
    public abstract JSONObject parseData(JSONObject data);
    public abstract int parsePageCount(JSONObject data);
    public abstract boolean handleUrl(WebView wb,String url);
    public abstract void showData(JSONObject data);
	/**
	 * Called on the background thread with the client, the prefilled form parts and the
	 * preferences store; any exception it throws leaves result null.
	 */
	public abstract JSONObject requestData(ApiClient client,MultipartEntity pamter,PrefsStore store) throws ClientProtocolException, JSONException, IOException;
}
