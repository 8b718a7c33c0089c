/*
 * Runs a WebView screen refreshed through an XRefreshView, with content from a fixed URL or from
 * JSON. onLoader takes the WebView, URL and refresh view from the subclass, sends both forms of
 * link loading to webViewOnClick, sets up the WebSettings and calls onRefresh. A refresh blanks
 * the page; with a non-empty URL the WebView loads it directly, otherwise a WebTask fetches JSON
 * through getDate in the background. onPostExecute stops the refresh or load-more indicator
 * depending on page, then saves session values, sets infoJSON and total, and passes infoJSON to
 * getWebView. page and total are shared between the listeners and the task.
 */
package cn.taldabex.music.ui.old.framework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import com.andview.refreshview.XRefreshView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebViewPullActivity extends BaseWebViewActivity {

    /**
     * Zero-based page index; onRefresh resets it, onLoadMore raises it, and failures step it back.
     */
    public int page = 0;
    /**
     * Set by getWebViewTotal; while it is 0, every load-more ends at the last-page dialog.
     */
    public int total = 0;

    public WebView webView;
    public XRefreshView xRefreshView;

    public String url, html;
    public JSONObject infoJSON;

    @Override
    public void onLoader() {
        webView = webLoader();
        url = getUrl();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return webViewOnClick(view, url);
            }

            // The request-based overload takes the URL from the request, so both callback forms
            // reach webViewOnClick.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                return webViewOnClick(webView,url);
            }
        });

        // The refresh paths check it for null before use.
        xRefreshView = getPullToRefreshView();

        //网页的一些设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String userAgent = webSettings.getUserAgentString();
        // Appends a token to the default user agent, so served pages can tell requests come from
        // this app.
        userAgent = userAgent + " NXHMusicBox";
        webSettings.setUserAgentString(userAgent);
        webSettings.setLoadWithOverviewMode(true);

        onRefresh();
    }

    public abstract JSONObject getDate(Transceiver transceiver, FormBody.Builder formBuilder, DataSave dataSave)
            throws JSONException, IOException;

    public abstract JSONObject setJSONObject(JSONObject infoJSON);

    public abstract void getWebView(JSONObject infoJSON);

    public abstract int getWebViewTotal(JSONObject infoJSON);

    public abstract String getUrl();

    public abstract XRefreshView getPullToRefreshView();

    public abstract boolean webViewOnClick(WebView wv,String url);

    @Override
    public void onRefresh() {
        // The wait dialog is shown for both branches and closed either here or in onPostExecute.
        waitdialog = Utils.showWait(thisActivity);
        html = null;
        webView.loadDataWithBaseURL("about:blank","","text/html","utf-8",null);
        webView.clearCache(true);
        page = 0;
        // A null or empty URL means the JSON task supplies the content; otherwise the WebView
        // loads the URL and the dialog closes without waiting for the page to finish.
        if (url == null || url.length() == 0){
            if (Utils.isNetWorkAvailable(thisActivity)) {
                new WebTask().execute("");
            }else {
                Utils.hideWait(waitdialog);
                if (xRefreshView != null){
                    xRefreshView.stopRefresh();
                }
            }
        }else {
            webView.loadUrl(url);
            Utils.hideWait(waitdialog);
            if (xRefreshView != null){
                xRefreshView.stopRefresh();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before the check: with total 2 and page 1, page becomes 2, 2 >= 2 ends paging,
        // and the decrement restores 1.
        page++;
        if (page >= total){
            // The dialog is skipped once the activity is finishing, since it has no window left to
            // show in.
            if(!thisActivity.isFinishing()){
                new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页")
                        .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            page--;
            xRefreshView.stopLoadMore();
        }else {
            if (Utils.isNetWorkAvailable(thisActivity)) {
                new WebTask().execute("");
            }else {
                // The increment is undone while offline, so the next attempt asks for the same
                // page again.
                page--;
                if (xRefreshView != null) xRefreshView.stopLoadMore();
            }
        }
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
            // Page 0 means the task came from a refresh, any other page from load-more, so only
            // the matching indicator is stopped.
            if (page == 0) {
                if (xRefreshView != null){
                    xRefreshView.stopRefresh();
                }
            }else {
                xRefreshView.stopLoadMore();
            }
            if (isErr) {
                Utils.showMessageToast(thisActivity, "获取列表数据错误");
            }
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                if (!isErr) Utils.showMessageToast(thisActivity, "获取列表数据错误");
                // A failed load-more steps back to the previous page; a failed refresh stays at 0.
                if (page > 0) page--;
                return;
            }
            // optInt gives 0 for a missing error key, so such responses count as success and
            // update the screen.
            if (jsonObject.optInt("error") == 0) {
                if (isUseAccount) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                }
                // setJSONObject runs first so that getWebView receives its result along with the
                // updated total.
                infoJSON = setJSONObject(jsonObject);
                total = getWebViewTotal(jsonObject);
                getWebView(infoJSON);
            }

        }
    }
}
