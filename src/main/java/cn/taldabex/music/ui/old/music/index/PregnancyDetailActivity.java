/*
 * Shows one reminder as HTML by filling in the hooks of WebViewActivity. webLoader reads the aid
 * extra and returns the web view, and getDate posts that aid as id in the GetRemindByRid request.
 * setJSONObject then takes the info object from the reply, and getWebView renders its f_html
 * field. The other hooks return null, 0 or false, so this screen supplies no URL, pull-to-refresh
 * view, account use or public widgets.
 */
package cn.taldabex.music.ui.old.music.index;

import android.webkit.WebView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.WebViewActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.PullToRefreshView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕期提醒详细
 *
 */
public class PregnancyDetailActivity extends WebViewActivity {
    private String   aid;
    private TopWidget topWidget;

    @Override
    public WebView webLoader() {
        // aid is set only here, so getDate depends on webLoader having run first; a missing extra
        // leaves it null.
        aid = thisActivity.getIntent().getStringExtra("aid");
        return (WebView) findViewById(R.id.remindwebview);
    }

    @Override
    public JSONObject getDate(Transceiver transceiver, FormBody.Builder builder, DataSave dataSave) throws JSONException, IOException {
        builder.add("id", aid);
        return transceiver.getMusicJSONObject("GetRemindByRid", builder);
    }

    @Override
    public JSONObject setJSONObject(JSONObject jsonArray) {
        return jsonArray.optJSONObject("info");
    }

    @Override
    public void getWebView(JSONObject jo) {
        // The HTML is loaded from a string with an about:blank base URL, so relative links in it
        // have no host to resolve against.
        webView.loadDataWithBaseURL("about:blank", jo.optString("f_html"), "text/html", "utf-8", null);
    }
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public PullToRefreshView getPullToRefreshView() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }


    @Override
    public TopWidget getTopWidget() {
        topWidget = new TopWidget(this);
        topWidget.setTitle("孕期提醒");
        topWidget.hidePostInvidition();
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pregnancy_detail;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public int getWebViewTotal(JSONObject jo) {
        return 0;
    }

    @Override
    public boolean webViewOnClick(WebView webView, String url) {
        return false;
    }
}
