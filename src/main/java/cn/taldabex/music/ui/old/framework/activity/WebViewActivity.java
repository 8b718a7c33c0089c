/*
 * Runs a pull-to-refresh WebView screen whose content comes either from a fixed URL or from JSON.
 * onLoader takes the WebView and URL from the subclass, sends link loads to webViewOnClick, wires
 * the header and footer listeners and refreshes. A header refresh blanks the page; with a
 * non-empty URL the WebView loads it directly, otherwise a WebTask fetches JSON through getDate in
 * the background. On the UI thread the task saves session values, sets infoJSON and total, and
 * hands infoJSON to getWebView. Footer pulls move page forward and step it back when the end is
 * reached, the device is offline or the fetch fails.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.PullToRefreshView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class WebViewActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Zero-based page index; raised by onFooterRefresh, reset by onHeaderRefresh. The form built
     * in WebTask has no page field, so getDate must read this field itself.
     */
    public int page = 0;
    /**
     * Set by getWebViewTotal; while it is 0, every footer pull ends at the last-page dialog, since
     * 1 >= 0.
     */
    public int total = 0;

    public WebView webView;
    public PullToRefreshView mPullToRefreshView;

    public String url, html;
    /**
     * Holds what setJSONObject returned for the last successful response.
     */
    public JSONObject infoJSON;

    @Override
    public void onLoader() {
        webView = webLoader();
        url = getUrl();

        // Returning true from webViewOnClick stops the WebView from loading that URL itself; false
        // lets it load.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webViewOnClick(view, url);
            }
        });

        mPullToRefreshView = getPullToRefreshView();
        // The pull view is optional; each use of it in this class checks it for null.
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);
        }

        onRefresh();
    }

    /**
     * Runs on the background thread; a thrown exception marks the task as failed, and a null
     * result also shows the error toast.
     */
    public abstract JSONObject getDate(Transceiver transceiver, FormBody.Builder formBuilder,
                                       DataSave dataSave) throws JSONException, IOException;

    public abstract JSONObject setJSONObject(JSONObject infoJSON);

    /**
     * Receives infoJSON on the UI thread after total has been updated.
     */
    public abstract void getWebView(JSONObject infoJSON);

    public abstract WebView webLoader();

    public abstract int getWebViewTotal(JSONObject infoJSON);

    public abstract String getUrl();

    public abstract PullToRefreshView getPullToRefreshView();

    public abstract boolean webViewOnClick(WebView wv,String url);

    //下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        waitdialog = Utils.showWait(thisActivity);
        html = null;
        // The old page is blanked and the cache cleared, so stale content is not shown while the
        // new load runs.
        webView.loadDataWithBaseURL("about:blank","","text/html","utf-8",null);
        webView.clearCache(true);
        page = 0;
        // A null or empty URL means content comes from the JSON task. Otherwise the WebView loads
        // the URL and the wait dialog closes without waiting for the page to finish.
        if (url == null || url.length() == 0){
            if (Utils.isNetWorkAvailable(thisActivity)) {
                new WebTask().execute("");
            }else {
                Utils.hideWait(waitdialog);
                if (mPullToRefreshView != null) mPullToRefreshView.onHeaderRefreshComplete();
            }
        }else {
            webView.loadUrl(url);
            Utils.hideWait(waitdialog);
            if (mPullToRefreshView != null) mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Passes null; the handler never reads its view argument.
        onHeaderRefresh(null);
    }

    //上拉加载更多
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Raised before the check: with total 3 and page 2, page becomes 3, 3 >= 3 shows the
        // dialog, and the decrement restores 2.
        page++;
        if (page >= total){
            new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页")
                    .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            page--;
            if(mPullToRefreshView != null){
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }else {
            if (Utils.isNetWorkAvailable(thisActivity)) {
                new WebTask().execute("");
            }else {
                // The increment is undone while offline, so the next pull asks for the same page
                // again.
                page--;
                if (mPullToRefreshView != null) mPullToRefreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    public void onLoadMore() {
        onFooterRefresh(null);
    }

    public class WebTask extends AsyncTask<String, Integer, String> {

        Boolean isErr = false;
        /**
         * Stays null when getDate throws or returns null.
         */
        JSONObject jsonObject;

        @Override
        public String doInBackground(String... params) {

            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBuilder = transceiver.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();

            if (isUseAccount) {
                formBuilder.add("userid", dataSave.Load_String("uid"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
                formBuilder.add("code", dataSave.Load_String("code"));
                formBuilder.add("btime", dataSave.Load_String("btime"));
                formBuilder.add("sid", dataSave.Load_String("sid"));
            }
            try {
                jsonObject = getDate(transceiver, formBuilder, dataSave);
            } catch (JSONException | IOException e) {
                isErr = true;
            }

            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(String resStr) {
            Utils.hideWait(waitdialog);
            if (page == 0) {
            }
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            }
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                if (!isErr) Utils.showMessageToast(thisActivity, "获取列表数据错误");
                // A failed load-more steps back to the previous page; a failed refresh stays at 0.
                if (page > 0) page--;
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.onFooterRefreshComplete();
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
                return;
            }
            // optInt gives 0 for a missing error key, so such responses are treated as success.
            if (jsonObject.optInt("error") == 0) {
                if (isUseAccount) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                }
                // setJSONObject runs first so getWebView receives its result.
                infoJSON = setJSONObject(jsonObject);
                total = getWebViewTotal(jsonObject);
                getWebView(infoJSON);
            }
            // Both completions are called because the task does not track which gesture started
            // it.
            if (mPullToRefreshView != null) {
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
            }

        }
    }
}
