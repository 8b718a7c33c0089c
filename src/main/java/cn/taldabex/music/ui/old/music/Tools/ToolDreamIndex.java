/*
 * Shows one record picked by the integer "id" extra of the launching intent. onLoader checks that
 * id and the network, then starts LoadTask. LoadTask shows a wait dialog, sends the id under the
 * action "DreamGet" through a Transceiver on a background thread, and keeps the reply in its obj
 * field. Back on the UI thread it either shows a toast or fills a title, a rating image and two
 * HTML WebViews. The id field is written before the task starts and read by the worker thread.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.R;

import okhttp3.FormBody;

import org.json.JSONObject;

public class ToolDreamIndex extends BasicActivity {
    /**
     * Filled by LoadData from the intent before LoadTask runs; 0 means the extra was absent or
     * invalid, and then no request is made.
     */
    private int id;

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("胎梦解析");
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.tool_dream_index;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoader() {
        // The only load path here, because onRefresh and onLoadMore are empty.
        LoadData();
    }

    private void LoadData() {
        // getIntExtra returns 0 when the extra is missing, so a missing id and an explicit 0 are
        // rejected the same way.
        id = getIntent().getIntExtra("id", 0);
        if (id == 0) {
            Utils.showMessage(thisActivity, "无效的类型！", true);
            return;
        }
        if (!Utils.isNetWorkAvailable(thisActivity)) {
            Utils.showMessageToast(thisActivity, "请先检查您的网络");
            return;
        }
        // The empty-string argument is never read by doInBackground, which takes its input from
        // the outer id field.
        new LoadTask().execute("");
    }

    public class LoadTask extends AsyncTask<String, Void, String> {
        public AppProgressDialog wait;
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs only after
         * doInBackground returns.
         */
        public JSONObject obj;
        public Transceiver trans;

        private LoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(thisActivity);
            trans = new Transceiver();
        }

        @Override
        public String doInBackground(String... params) {
            FormBody.Builder builder = trans.getFormBodyBuilder();
            try {
                // The id goes in as a decimal string, for example 42 becomes "42".
                builder.add("id", id + "");
                obj = trans.getMusicJSONObject("DreamGet", builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String content) {
            super.onPostExecute(content);
            // Hidden before any branch, so the dialog closes on failure as well as on success.
            Utils.hideWait(wait);
            if (null == obj) {
                Utils.showMessageToast(thisActivity, "获取数据失败");
                return;
            }
            // optInt gives 0 when "error" is absent, so such a reply is treated as success; any
            // nonzero value shows the server's "msg" instead.
            if (obj.optInt("error") != 0) {
                Utils.showMessageToast(thisActivity, obj.optString("msg"));
                return;
            }
            setData();
        }

        public final void setData() {
            JSONObject info = obj.optJSONObject("info");
            ((TextView) findViewById(R.id.dream_title)).setText(info.optString("f_name") + " ");
            WebView webView = (WebView) findViewById(R.id.dream_text_web);
            ImageView level = (ImageView) findViewById(R.id.dream_level);
            // 0 picks the level1 image, 1 picks level2 and 2 picks level0; any other value leaves
            // the layout's image unchanged, and a missing key reads as 0.
            int is_good = info.optInt("f_is_good");
            if (is_good == 0) {
                level.setImageResource(R.drawable.tool_i09_dream_level1);
            } else if (is_good == 1) {
                level.setImageResource(R.drawable.tool_i10_dream_level2);
            } else if (is_good == 2) {
                level.setImageResource(R.drawable.tool_i08_dream_level0);
            }
            webView.loadDataWithBaseURL(null, info.optString("f_summary"), "text/html", "utf-8", null);
            ((TextView) findViewById(R.id.dream_subtitle)).setText(info.optString("f_subtitle"));
            // The local named subtitle actually holds f_description, while f_subtitle goes to the
            // TextView above.
            String subtitle = info.optString("f_description");
            WebView subtitleWebView = (WebView) findViewById(R.id.dream_content_sub);
            subtitleWebView.loadDataWithBaseURL(null, subtitle, "text/html", "utf-8", null);
        }
    }
}
