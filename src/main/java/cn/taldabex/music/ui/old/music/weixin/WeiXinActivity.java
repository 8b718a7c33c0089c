/*
 * Shows a page whose HTML comes from the server rather than from a URL. getDate fetches a JSON
 * object through the Transceiver with the GetWechat call, and getWebView loads its sHTML field
 * into the WebView that webLoader sets up. The base pull activity drives these hooks. This class
 * returns null for the URL, the pull-to-refresh view and the top widget, zero for the total, and
 * false for link interception and account use. The back image closes the activity, and the refresh
 * image calls the inherited onRefresh.
 */
package cn.taldabex.music.ui.old.music.weixin;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.WebViewPullActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

import com.andview.refreshview.XRefreshView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinActivity extends WebViewPullActivity {
    @Override
    public WebView webLoader() {
        ImageView webview_go_back = thisActivity.findViewById(R.id.webview_go_back);
        webview_go_back.setOnClickListener(view1 -> {
            thisActivity.finish();
        });
        WebView mWebView = thisActivity.findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        mWebView.setOnCreateContextMenuListener(thisActivity);
        ImageView refresh = thisActivity.findViewById(R.id.refresh);
        refresh.setOnClickListener(view -> onRefresh());
        return mWebView;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.weixin_activity;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        PublicWidgets publicWidgets = new PublicWidgets(this);
        publicWidgets.GoBackAndUnMiniPlay(webView);
        return null;
    }

    @Override
    public JSONObject setJSONObject(JSONObject jsonObject) {
        return jsonObject;
    }

    @Override
    public XRefreshView getPullToRefreshView() {
        return null;
    }

    @Override
    public JSONObject getDate(Transceiver transceiver, FormBody.Builder formBodyBuilder,DataSave dataSave) throws JSONException, IOException {
        return transceiver.getMusicJSONObject("GetWechat",formBodyBuilder);
    }

    @Override
    public void getWebView(JSONObject jsonObject) {
        // optString gives an empty string when sHTML is absent, so a missing field loads a blank
        // page instead of throwing. With about:blank as the base, relative links in the HTML have
        // no host to resolve against.
        String sHTML = jsonObject.optString("sHTML");
        webView.loadDataWithBaseURL("about:blank",sHTML,"text/html", "utf-8",null);
    }

    @Override
    public int getWebViewTotal(JSONObject jsonObject) {
        return 0;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean webViewOnClick(WebView view, String url) {
        return false;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
