/*
 * Shows one wish-tree entry, named by the aid extra, as HTML in a web view. onCreate sets up the
 * screen and calls loadWish, which runs LoadWishTask when a network is connected and otherwise
 * shows the no-network image; the retry button repeats loadWish. LoadWishTask fetches the entry's
 * JSON off the UI thread and loads its sHTML field into the web view. onResume and onPause report
 * the screen to StatService.
 */
package cn.taldabex.music.Wish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AdvView;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.ProgressWebView.ProgressWebView;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import okhttp3.FormBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class WishInfoActivity extends Activity {
    private LoadWishTask loadTask;

    private Activity activity;

    private ProgressWebView webView;

    private String wishId;

    private PublicWidgets publicWidgets;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only on API level 26, and only for a translucent or floating activity, the orientation
        // is fixed, and this is done before super.onCreate.
        if (Build.VERSION.SDK_INT == 26 && Utils.isTranslucentOrFloating(this))
            Utils.fixOrientation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wish_info_view);
        Utils.setStatusBar(this, 0);
        activity = this;
        Transceiver apiClient = new Transceiver();
        AdvView activityInitializer = new AdvView(activity);
        activityInitializer.addAdv();
        publicWidgets = new PublicWidgets(activity);
        publicWidgets.GoBackAndUnMiniPlay();
        TextView title =(TextView)activity.findViewById(R.id.textTitle1);
        webView = (ProgressWebView) activity.findViewById(R.id.icontent);
        Intent intent = this.getIntent();
        // wishId is read once here; every loadWish call, retries included, reuses it.
        wishId = intent.getStringExtra("aid");
        title.setText("许愿树");
        Button reloadButton = (Button) activity.findViewById(R.id.retryButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadWish();
            }
        });
        loadWish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this.activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this.activity);
    }

    /**
     * 载入许愿树内容的方法
     */
    public void loadWish() {
        // Each call creates a new task, since an AsyncTask instance can execute only once;
        // loadTask keeps the latest one.
        if (isNetworkAvailable(WishInfoActivity.this.activity)) {
            loadTask = new LoadWishTask();
            loadTask.execute("");
        } else {
            Utils.showNetImg(activity,false);
        }
    }

    /**
     * Fetches the wish page HTML and shows it in the web view.
     */
    private class LoadWishTask extends AsyncTask<String, Integer, String> {
        JSONObject jsonObject;
        private AppProgressDialog progressDialog;
        @Override
        protected String doInBackground(String... params) {
            Transceiver client = new Transceiver();
            FormBody.Builder data = null;
            try {
                data = new FormBody.Builder();
                data.add("id", wishId);
                // Any caught exception leaves jsonObject null, which onPostExecute treats as
                // nothing to show.
                jsonObject = client.getMusicJSONObject("wishgetid", data);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.hideWait(progressDialog);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = Utils.showWait(activity);
            // The cache is cleared, including disk files, before every load, so a retry does not
            // reuse resources from an earlier load.
            webView.clearCache(true);
        }

        @Override
        protected void onPostExecute(String data) {
            Utils.hideWait(progressDialog);
            if (jsonObject == null) {
                return;
            }
            // A missing sHTML yields an empty string and so a blank page; JavaScript is enabled
            // just before the HTML is loaded with about:blank as its base URL.
            String html = jsonObject.optString("sHTML");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("about:blank",html, "text/html","utf-8",null);
        }
    }

    /**
     * Returns true only when an active network exists and reports connected; a null active network
     * counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo!=null&&networkInfo.isConnected();
    }
}
