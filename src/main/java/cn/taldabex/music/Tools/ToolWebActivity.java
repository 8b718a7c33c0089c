/*
 * Shows a web page whose address and title arrive as intent extras, inside a progress web view
 * with its own title bar and back button. The base activity drives it through overrides: webLoader
 * reads the extras, wires the view and starts loading, and getUrl and webViewOnClick then use what
 * was stored. Most data-fetch overrides return null or 0; the page itself comes from the loaded
 * address. Download links leave the app through an external viewer.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.WebViewActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.ProgressWebView.ProgressWebView;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.PullToRefreshView;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import okhttp3.FormBody;
import org.json.JSONException;
import org.json.JSONObject;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

public class ToolWebActivity extends WebViewActivity {
    private ImageView backButton;
    private ProgressWebView webView2;
    private TextView titleView;
    /**
     * Filled from the "url" extra only inside webLoader, so getUrl returns null if the base class
     * asks for it before webLoader has run.
     */
    private String url2;
    @Override
    public boolean webViewOnClick(WebView view, String url) {
        // 忽略传入的地址，加载父类保存的页面地址
        view.loadUrl(this.url);
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(ToolWebActivity.this);
        topWidget.setTitle("孕期工具");
        return topWidget;
    }

    @Override
    public JSONObject getDate(Transceiver apiClient, FormBody.Builder multipartEntity, DataSave prefsStore) throws ClientProtocolException, JSONException, IOException {
        return null;
    }

    @Override
    public void getWebView(JSONObject jsonObject) {

    }

    @Override
    public String getUrl() {
        return url2;
    }

    @Override
    public WebView webLoader() {
        AdvView initializer = new AdvView(ToolWebActivity.this);
        initializer.addAdv();
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle(getIntent().getStringExtra("title"));
        webView2 = (ProgressWebView) thisActivity.findViewById(R.id.pregnantToolWebView);
        url2 = getIntent().getStringExtra("url");
        titleView=(TextView) thisActivity.findViewById(R.id.tvTitle);
        // A missing "title" extra makes this read 孕期null, because Java string concatenation turns
        // a null into the text "null".
        titleView.setText("孕期"+getIntent().getStringExtra("title"));
        backButton=(ImageView)thisActivity.findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView2.getSettings().setJavaScriptEnabled(true);
        // 下载链接交给外部浏览器处理
        webView2.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https links are handed to an ACTION_VIEW intent; a null URL or any
                // other scheme is dropped without a message, and no download ever runs inside the
                // app.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same view and returning true keeps navigation inside
                // the web view instead of letting the system hand the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // Loading starts only after the client and download listener are set, so even the first
        // page and its links already go through them.
        webView2.loadUrl(url2);
        return webView2;
    }

    @Override
    public int getWebViewTotal(JSONObject json) {
        return 0;
    }

    @Override
    public JSONObject setJSONObject(JSONObject json) {
        return null;
    }

    @Override
    public PullToRefreshView getPullToRefreshView() {
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_pregnanttool_web;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

}
