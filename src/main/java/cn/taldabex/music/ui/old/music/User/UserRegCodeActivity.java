/*
 * Shows a captcha web page for the phone number in the "mobile" extra and hands the page's result
 * back to the activity that started it. onLoader configures the WebView, exposes NxhCodeInterface
 * to page script and loads the page. When the script calls getVerifyResult, the raw string is
 * returned as the "SlideCodeResult" extra with RESULT_OK and the screen closes. UserRegActivity
 * reads that extra in onActivityResult and starts its resend countdown.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BaseWebViewActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.ProgressWebView.ProgressWebView;

public class UserRegCodeActivity extends BaseWebViewActivity {
    private ProgressWebView webview;
    private String url;
    /**
     * Holds the latest instance. It is assigned in onLoader and cleared in onDestroy.
     */
    public static UserRegCodeActivity mActivity;

    @NonNull
    @Override
    public WebView webLoader() {
        return webview;
    }

    @Override
    public void onLoader() {
        mActivity = this;
        final String mobile = getIntent().getStringExtra("mobile");
        // The value from Host.server is followed directly by the phone number as the query's last
        // parameter.
        url = cn.taldabex.music.http.Host.server("https://api.example/comm/captcha/index?source=h5&phone=") + mobile;
        Button btnMusicTopBack = (Button) thisActivity
                .findViewById(R.id.music_top_widget_btn_back);
        // finish without setResult returns RESULT_CANCELED, which makes UserRegActivity re-enable
        // its code button.
        btnMusicTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.finish();
            }
        });
        TextView music_top_widget_title = (TextView) thisActivity
                .findViewById(R.id.music_top_widget_title);

        webview = (ProgressWebView) thisActivity.findViewById(R.id.wv_content);
        WebSettings webSettings = webview.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String ua = webSettings.getUserAgentString();// 获取WebView的User Agent
        webSettings.setUserAgentString(ua + " NXHMusicBox");
        webSettings.setLoadWithOverviewMode(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;
        // Maps screen density to a default zoom: 240, xhigh and tv get FAR, 160 gets MEDIUM, 120
        // gets CLOSE. Any other value, such as 480, falls back to MEDIUM.
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);

        // The bridge works only because JavaScript is enabled above; page script reaches it as
        // NxhCodeInterface.
        webview.addJavascriptInterface(new NxhCodeInterface(), "NxhCodeInterface");

        webview.setOnCreateContextMenuListener(thisActivity);

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);

        publicWidgets = new PublicWidgets(this);

        publicWidgets.GoBackAndUnMiniPlay(webview);

        webview.loadUrl(url);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance's
        // reference survives this one's destruction.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.user_activity_reg_code;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    public final class NxhCodeInterface {
        @JavascriptInterface
        public void getVerifyResult(String rsp_data) {
            // Reuses the launching intent as the result, so the "mobile" extra is sent back with
            // SlideCodeResult.
            Intent intent = getIntent();
            intent.putExtra("SlideCodeResult", rsp_data);
            setResult(RESULT_OK, intent);
            UserRegCodeActivity.this.finish();
        }
    }
}
