/*
 * Base activity that shows one of two things in a WebView: a fixed URL, or data that a subclass
 * fetches one page at a time. Subclasses supply the view, the URL, the request and the parsing.
 * onLoader wires the WebView client and the pull-to-refresh listeners, then triggers the first
 * refresh; onRefresh and onLoadMore route to the header and footer callbacks. If getUrl gives a
 * non-empty URL, that page is simply loaded. Otherwise ListTask runs requestData off the main
 * thread and, back on the main thread, stores the parsed data and page count and calls showData.
 * pageIndex and pageCount are shared by the refresh callbacks and ListTask, and pageIndex is
 * rolled back whenever a page cannot be fetched.
 */
package cn.taldabex.framework.activity;

import app.base.data.store.prefs.PrefsStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.PullToRefresh.PullToRefreshView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	public WebView webView;
	public PullToRefreshView refreshView;
	public String url;
	/**
	 * pageIndex is the zero-based current page and pageCount is set by parsePageCount after each
	 * successful response. With pageCount still 0, any footer refresh takes the last-page branch.
	 */
	public int pageIndex = 0,pageCount = 0;
    public JSONObject data;
    public WebViewActivity() {
		super();
	}

    @Override
    public void onLoader() {
		webView = this.getWebView();
		url = this.getUrl();
        // Every link navigation goes to handleUrl; returning true keeps the WebView from loading
        // that URL itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView wb, String s) {
                return handleUrl(wb,s);
            }
        });
		// The refresh view is optional; when it is null, pull gestures are never wired and every
		// completion call below is guarded.
		refreshView = this.getRefreshView();
		if(refreshView!=null) {
            refreshView.setOnHeaderRefreshListener(this);
			refreshView.setOnFooterRefreshListener(this);	
		}
		// This must run after the fields above are set, because onHeaderRefresh reads webView and
		// url.
		this.onRefresh();
	}
    @Override
    public void onLoadMore() {
    	this.onFooterRefresh(null);
    }
    @Override
    public void onRefresh() {
    	this.onHeaderRefresh(null);
    }
    @Override
	public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced first and undone on every path that fetches nothing. Example:
        // pageCount 3, pageIndex 2 becomes 3, 3 >= 3, so the dialog shows and pageIndex goes back
        // to 2.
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
            if(refreshView!=null) {
				refreshView.onFooterRefreshComplete();
			}
			return;
		}
		if(AppUtils.isNetworkAvailable(thisActivity))
			new ListTask().execute("");
		else {
			// When offline, the increment is undone so the next attempt asks for the same page
			// again.
			pageIndex--;
			if(refreshView!=null) refreshView.onFooterRefreshComplete();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		waitdialog = AppUtils.showWaitDialog(thisActivity);
        // Loading an empty page and clearing the cache first keeps the previous content from
        // showing while the new load runs.
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8",null);
        webView.clearCache(true);
		pageIndex = 0;  
        // A fixed URL takes priority and no request task runs. The wait dialog is dismissed as
        // soon as loadUrl starts, not when the page finishes.
        if(url!=null&&url.length()!=0) {
        	webView.loadUrl(url);
        	AppUtils.dismissWaitDialog(thisActivity,waitdialog);
        	if(refreshView!=null) refreshView.onHeaderRefreshComplete();
        }else {
        	// Without a URL, the data comes from requestData, and ListTask's onPostExecute
        	// dismisses the dialog and completes the refresh.
        	if(AppUtils.isNetworkAvailable(thisActivity))
        		new ListTask().execute("");
        	else {
        		AppUtils.dismissWaitDialog(thisActivity,waitdialog);
        		if(refreshView!=null) refreshView.onHeaderRefreshComplete();
        	}
         }
	}
	/**
	 * doInBackground runs off the UI thread and only fills result and failed; onPostExecute reads
	 * them on the UI thread.
	 */
	public class ListTask extends AsyncTask<String, Integer, String> {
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
			// When isUseAccount is set, the stored session values are sent as multipart form parts
			// before requestData adds its own.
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
				// Any network or JSON exception leaves result null and sets failed.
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
			//加载错误
			if(failed) {
				AppUtils.showMessage(thisActivity, "获取列表数据错误");
			}
			AppUtils.dismissWaitDialog(thisActivity,waitdialog);
			//数据错误
			if(result==null) {
				AppUtils.showMessage(thisActivity,"获取列表数据错误");
				if(pageIndex>0) pageIndex--;
				if(refreshView!=null) {
					refreshView.onFooterRefreshComplete();
					refreshView.onHeaderRefreshComplete();
				}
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
				data = parseData(result);
                pageCount = parsePageCount(result);
                showData(data);
			}
			if(refreshView!=null) {
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
		}  
	} 
	public abstract WebView getWebView();
	public abstract String getUrl();
	public abstract PullToRefreshView getRefreshView();
    public abstract JSONObject parseData(JSONObject data);
    public abstract int parsePageCount(JSONObject data);
    public abstract boolean handleUrl(WebView wb,String url);
    public abstract void showData(JSONObject data);
	/**
	 * Called on the background thread, so it must not touch views; it receives the client, the
	 * prefilled form parts and the preferences store.
	 */
	public abstract JSONObject requestData(ApiClient client,MultipartEntity pamter,PrefsStore store) throws ClientProtocolException, JSONException, IOException; 
}
