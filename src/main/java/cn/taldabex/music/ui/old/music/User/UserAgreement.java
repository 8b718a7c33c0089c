/*
 * Shows the service terms in a WebView. On create it configures the WebView and, if a network is
 * available, runs DataTask, which fetches the terms JSON off the UI thread and then loads its
 * HTML. The task stores the response in the activity's obj field so onPostExecute can read it.
 * Without a network only a message is shown and nothing is requested.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreement extends AppCompatActivity {

    private Activity thisActivity;
    private JSONObject obj;
    private Transceiver trans;
    private WebView webView;
    private WebSettings setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_user_agreeent);
        thisActivity = this;

        //顶部View
        TopWidget tw = new TopWidget(this);
        tw.setTitle("宝宝地带服务条款");
        tw.hideMusicIcon();
        tw.hidePostInvidition();

        trans = new Transceiver();

        webView = (WebView) findViewById(R.id.webview);
        setting = webView.getSettings();

        // Overview mode together with the wide viewport zooms the page out to fit the screen
        // width.
        setting.setLoadWithOverviewMode(true);
        // 设置此属性，可任意比例缩放
        setting.setUseWideViewPort(true);
        //支持js
        setting.setJavaScriptEnabled(true);

        if (Utils.isNetWorkAvailable(thisActivity)) {
            DataTask task = new DataTask();
            // The argument is ignored by doInBackground.
            task.execute("");
        } else {
            Utils.showMessage(thisActivity,"请先检查您的网络~");
        }

    }

    public class DataTask extends AsyncTask<String, Void, String> {

        public AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                FormBody.Builder data = trans.getFormBodyBuilder();

                // Sends an empty form for the terms request; JSON and IO errors are only printed,
                // which leaves obj null.
                obj = trans.getJSONObjectForUser("terms", data);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An absent or empty response leaves the WebView blank and shows a message; the wait
            // dialog is hidden either way.
            if (obj != null && obj.length()!=0) {

                // optString returns an empty string when sHTML is absent, so a response without it
                // loads a blank page. Each literal overflow:hidden in the markup is replaced
                // before loading.
                String html = obj.optString("sHTML").replace("overflow:hidden", "overflow：auto");

                // With about:blank as the base URL, relative links in the markup do not resolve to
                // any site.
                webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
            } else {
                Utils.showMessageToast(thisActivity, "加载失败，请稍后重试~");
            }

            Utils.hideWait(waitdialog);
        }
    }

}
