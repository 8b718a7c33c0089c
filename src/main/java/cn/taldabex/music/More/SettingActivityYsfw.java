/*
 * Shows a server-provided web page in a WebView. The page title comes from a stored preference,
 * and top-bar buttons reload the page or close the screen. Each navigation shows a loading dialog,
 * which onPageFinished dismisses. Mail, map and phone links open in other apps, and all other
 * links stay inside this WebView. Pressing back asks whether to send the app to the home screen,
 * stay, or stop the music service and end the process. Pause and resume are reported to Baidu
 * StatService.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ServerConfig;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.service.MusicService;

import app.common.data.local.prefs.PrefsStore;

import com.baidu.mobstat.StatService;

public class SettingActivityYsfw extends BasicActivity {
    private Activity activity;
    private PublicWidgets webWidgets;
    public WebView webView;
    private LoadingDialog loadingDialog;

    @Override
    public void onBackPressed() {
        // Back press never simply finishes this activity. It always opens a three-button dialog
        // instead.
        new AlertDialog.Builder(this).setMessage("\u662f\u5426\u9000\u51fa").setPositiveButton("\u6700\u5c0f\u5316",
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Minimise launches the home screen with ACTION_MAIN plus CATEGORY_HOME,
                        // so this activity and the process keep running in the background.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    }
                }).setNegativeButton("\u53d6\u6d88", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNeutralButton("\u9000\u51fa", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit stops the static MusicService instance if one exists. System.exit(0) then
                // ends the whole process, not just this screen.
                Service service = MusicService.instance;
                if (service != null) {
                    service.stopSelf();
                }
                System.exit(0);
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoader() {
        activity = SettingActivityYsfw.this;
        new ApiClient(this);
        new ActivityInitializer(this).init();
        TextView titleText = (TextView) activity.findViewById(R.id.app_title);
        webView = (WebView) activity.findViewById(R.id.simpleWebView);
        PrefsStore prefs = new PrefsStore(this);
        // The stored value "none" means no name is saved, and the fixed default title is used. Any
        // other value becomes the title as it is.
        String titleStr = prefs.getString("yuesaoname");
        if (!titleStr.equals("none")) {
            titleText.setText(titleStr);
        } else {
            titleText.setText("\u6708\u5ac2\u670d\u52a1");
        }
        // This dialog covers the first page load. onPageFinished dismisses it.
        loadingDialog = AppUtils.showLoading(activity);
        Button refreshBtn = (Button) activity.findViewById(R.id.top_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh replaces the loadingDialog field. onPageFinished dismisses whichever
                // dialog the field holds at that moment.
                loadingDialog = AppUtils.showLoading(activity);
                webView.reload();
            }
        });
        getWindowManager().getDefaultDisplay().getWidth();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.dismissLoading(activity, loadingDialog);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A dialog is shown for every intercepted link before its scheme is checked. For
                // external schemes it is dismissed just below, and for all others onPageFinished
                // dismisses it.
                loadingDialog = AppUtils.showLoading(activity);
                // mail, map and phone links are handed to other apps
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme.
                    }
                    AppUtils.dismissLoading(activity, loadingDialog);
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView's default handling. Ordinary links are loaded
                // explicitly by view.loadUrl above, so they stay inside this view.
                return true;
            }
        });
        // The initial page comes from ServerConfig, so changing the server changes this screen's
        // content.
        webView.loadUrl(ServerConfig.getServiceUrl());
        webWidgets = new PublicWidgets(this);
        webWidgets.bindWebView(webView);
        Button backBtn = (Button) activity.findViewById(R.id.top_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top back button finishes the activity directly, unlike the hardware back
                // key, which shows the exit dialog.
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // StatService.onPause and onResume are called in pairs with the same activity so Baidu can
        // measure time spent on this page.
        StatService.onPause(this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this.activity);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.app_ysfw;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }
}
