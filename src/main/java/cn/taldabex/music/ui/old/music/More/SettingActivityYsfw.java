/*
 * Shows a web page from Host.YSURL() in a WebView with JavaScript on, under a title read from
 * saved data, with a wait dialog covering each page load. onLoader wires the views, the
 * WebViewClient and the reload and back buttons. The waitdialog field is shared by those handlers,
 * and each new load replaces it. A separate path, disList, checks connectivity and then runs
 * ListTask, which fetches a string through Transceiver into sHtml off the UI thread. The back key
 * opens a dialog that can send the app to the home screen or stop MusicService and end the
 * process.
 */
package cn.taldabex.music.ui.old.music.More;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.music.http.Host;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.service.MusicService;

import cn.taldabex.music.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivityYsfw extends BasicActivity {

    /**
     * Filled by ListTask's background run with LoadAlbumList's result, so it stays null when the
     * send or receive threw.
     */
    private String sHtml;

    private PublicWidgets publicWidgets;
    private Transceiver Transceiver;
    /**
     * Static handle to the live instance, assigned in onLoader.
     */
    public static SettingActivityYsfw mActivity;
    private Activity thisActivity;
    private ListTask listTask;
    /**
     * Wait dialog for the WebView's current load. Every handler that opens a new one hides the old
     * one first, so this field always holds the dialog that onPageFinished must close.
     */
    private AppProgressDialog waitdialog;


    @SuppressLint("ShowToast")
    public void disList() {

        // With no connected network, no task starts, and the user only gets an alert whose single
        // button cancels it.
        boolean isHaveNet = isNetWorkAvailable(this.thisActivity);
        if (isHaveNet) {
            listTask = new ListTask();
            listTask.execute("");
        } else {
            new AlertDialog.Builder(this.thisActivity)
                    .setTitle(this.thisActivity.getResources().getText(R.string.app_name))
                    .setMessage("请将您手机的移动数据或WIFI打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Sends Proc and Par through Transceiver.SendJson and hands the resulting JSON to
     * ReceiveAboutInfo. A JSONException or IOException on either step yields null. Transceiver is
     * only created in onLoader, so this must not run before that.
     */
    public String LoadAlbumList(String Proc, String Par) {

        String json;
        JSONObject ja = null;

        try {
            ja = this.Transceiver.SendJson(Proc, Par);
            json = this.Transceiver.ReceiveAboutInfo(ja);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        } catch (IOException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public class ListTask extends AsyncTask<String, Void, String> {
        /**
         * This dialog belongs to the task, not to the activity's waitdialog, so the WebView
         * handlers never close it.
         */
        public AppProgressDialog waitdialog;

        private ListTask() {
        }

        @Override
        protected void onPreExecute() {
            this.waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            // The result is stored in the field rather than returned, so onPostExecute always
            // receives null.
            sHtml = LoadAlbumList("GetYueSao", "NO");
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so the dialog is closed here as well.
            Utils.hideWait(this.waitdialog);
        }

        @Override
        protected void onPostExecute(String result) {

            Utils.hideWait(this.waitdialog);

        }
    }


    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable, the same as a network that exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public int getLayout() {
        return R.layout.ysfw;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Three choices: the positive button only backgrounds the app, the negative dismisses the
        // dialog, and the neutral one ends the process.
        new AlertDialog.Builder(this)
                .setMessage("是否退出")
                .setPositiveButton("最小化", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An ACTION_MAIN intent with CATEGORY_HOME opens the launcher and leaves
                        // this activity running behind it.
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The static service reference is null when the service is not running. It
                        // is stopped before System.exit so it does not outlive the process.
                        if (MusicService.mService != null) {
                            MusicService.mService.stopSelf();
                        }
                        System.exit(0);
                    }
                })
                .show();
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onLoader() {
        // Both references are set first because the listeners below and ListTask read
        // thisActivity.
        thisActivity = this;

        mActivity = this;
        Transceiver = new Transceiver();
        AdvView advview = new AdvView(this);
        advview.addAdv();
        TextView title = thisActivity.findViewById(R.id.menu_item_title);
        webview = thisActivity.findViewById(R.id.chat_webview);
        String _title = DataSave.getDataSave().Load_String("yuesaoname");
        // "none" is the value Load_String gives when no name is stored, and then the fixed default
        // title is shown.
        if (!_title.equals("none")) {
            title.setText(_title);
        } else {
            title.setText("月嫂服务");
        }
        // This dialog covers the first load of Host.YSURL(). onPageFinished hides it, and so does
        // the reload button before it shows its own.
        waitdialog = Utils.showWait(thisActivity);

        Button B_reload = (Button) thisActivity.findViewById(R.id.chat_reload);
        B_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the previous dialog before opening a new one keeps only one dialog open
                // per reload.
                Utils.hideWait(waitdialog);
                waitdialog = Utils.showWait(thisActivity);
                webview.reload();
            }
        });

        int w =
                SettingActivityYsfw.this.getWindowManager().getDefaultDisplay().getWidth();

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webview.setWebViewClient(new WebViewClient() {
            //重载shouldOverrideUrlLoading方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted navigation opens a fresh wait dialog. Scheme links are passed
                // to ACTION_VIEW and the dialog is closed at once because the WebView loads
                // nothing. Other URLs load in this same WebView, and onPageFinished closes the
                // dialog.
                Utils.hideWait(waitdialog);
                waitdialog = Utils.showWait(thisActivity);
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        SettingActivityYsfw.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this scheme.
                    }
                    Utils.hideWait(waitdialog);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView the host has dealt with the URL, so it does not
                // load it a second time.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.hideWait(waitdialog);
            }
        });
        webview.loadUrl(Host.YSURL());

        publicWidgets = new PublicWidgets(this);
        publicWidgets.GoBackAndUnMiniPlay(webview); //返回键监听

        Button B_back = (Button) thisActivity.findViewById(R.id.item_back);
        B_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.finish();
            }
        });
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    public WebView webview;

}
