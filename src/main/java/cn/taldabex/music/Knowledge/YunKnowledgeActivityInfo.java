/*
 * Shows one knowledge article in a WebView and turns taps on its links into app actions. onLoader
 * reads aid, isWeekly and title from the launching intent, wires the bottom panel buttons, and
 * then calls loadData, which starts ArticleLoadTask only when a network is connected.
 * ArticleLoadTask posts the id to the weekly or regular endpoint, renders the returned HTML, and
 * installs a WebViewClient. That client routes each clicked URL by its last two path segments to
 * another screen, an ad lookup, a download broadcast, sharing, dialing, or an in-place reload. The
 * fields aid and isWeekly are shared state: link handling rewrites them before calling loadData
 * again, and the share button copies aid into PrefsStore under "share_aid", where ShareTask reads
 * it back.
 */
package cn.taldabex.music.Knowledge;

import app.common.data.local.prefs.PrefsStore;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Adv.AdvActivity;
import cn.taldabex.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.Ibox.GiftActivity;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.Tools.ToolActivityBuyCate;
import cn.taldabex.service.DownAppService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class YunKnowledgeActivityInfo extends BasicActivity {

    private WebView webView;
    private LinearLayout optionsPanel;
    /**
     * Id of the article on screen. It comes from the intent, is replaced by link handling before
     * each reload, and is sent as "id" by ArticleLoadTask and as "aid" in the FavoriteTask URL.
     */
    private String aid;
    private String title;
    private PrefsStore prefs;
    
    /**
     * Holds only the most recent ArticleLoadTask; loadData overwrites it on each reload, and
     * onDestroy cancels the one held here.
     */
    private ArticleLoadTask loadTask;
    
    private ApiClient api;
    
    /**
     * Written by onCreateContextMenu on the UI thread and read by SaveImageTask on a background
     * thread, so it holds whichever image was long-pressed last.
     */
    private String imageUrl;
    /**
     * Chooses between the GetWeeklyById and GetZSInfoByIdNew endpoints, and between the "html" and
     * "sHTML" response keys. A "weekly" link sets it to true and the fallback link case sets it to
     * false.
     */
    private boolean isWeekly;
    private boolean htmlPending = false;
    private String html;

    /**
     * Filled from "pre" and "next" only for non-weekly results; optInt yields 0 when the key is
     * absent.
     */
    private int nextId;
    private int prevId;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Starts SaveImageTask when the chosen item carries the save title added below. Any other
        // item returns false, so the click is not consumed here.
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle() == "保存到手机") {
                    new SaveImageTask().execute();
                    return true;
                }
                return false;
            }
        };
        if (v instanceof WebView) {
            WebView wv = (WebView) v;
            // The hit-test result describes whatever was under the long-press; with no result, no
            // items are added.
            WebView.HitTestResult result = wv.getHitTestResult();
            if (null == result)
                return;
            int type = result.getType();
            switch (type) {
                // Plain images and images inside links both get the save item. For these types
                // getExtra is the image URL, kept in imageUrl for SaveImageTask; any other hit
                // type adds nothing.
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    imageUrl = result.getExtra();
                    menu.setHeaderTitle("提示");
                    menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(handler);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Calls SetFavoriteBy as a GET with the stored token and the current aid, and reports the
     * outcome in a toast.
     */
    private class FavoriteTask extends AsyncTask<String, Integer, String> {
        JSONObject result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            PrefsStore store = new PrefsStore(thisActivity);
            ApiClient client = new ApiClient(thisActivity);

            try {
                // A "uid" stored as "none" or as an empty string means no user id is known, so the
                // userid parameter is left out of the query.
                if (store.getString("uid").equals("none") || "".equals(store.getString("uid"))) {
                    result = client.getJson("SetFavoriteBy&token=" + store.getString("userId") + "&from=Z&aid=" + aid);
                } else {
                    result = client.getJson("SetFavoriteBy&token=" + store.getString("userId") + "&userid=" + store.getString("uid") + "&from=Z&aid=" + aid);
                }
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
        }

        @Override
        protected void onPostExecute(String s) {
            optionsPanel.setVisibility(View.GONE);
            // Error code 0 counts as success; any other code shows the server's "msg"; a null
            // result from any failure shows the already-favorited toast.
            if (result != null) {
                if (result.optInt("error") == 0) {
                    AppUtils.showToast(thisActivity, "添加收藏成功");
                } else {
                    AppUtils.showToast(thisActivity, result.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "已经收藏过此篇文章");
            }
        }
    }

    /**
     * These fields shadow the activity's prefs, api and aid. The aid here is read back from
     * "share_aid" in onPreExecute rather than taken from the outer field.
     */
    private class ShareTask extends AsyncTask<String, Integer, String> {
        LoadingDialog progressDialog;
        private JSONObject result;
        private PrefsStore prefs;
        private ApiClient api;
        private String aid;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(thisActivity);
            prefs = new PrefsStore(thisActivity);
            api = new ApiClient(thisActivity);
            aid = prefs.getString("share_aid");
        }

        @Override
        protected String doInBackground(String... params) {
            // Posts from=Z and the stored id to GetShareInfo. Any exception, including a null id,
            // leaves result null and produces the network-failure toast.
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                entity.addPart("from", new StringBody("Z"));
                entity.addPart("id", new StringBody(aid));
                result = api.postForm("GetShareInfo", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null) AppUtils.dismissLoading(thisActivity, progressDialog);
            // Clears the stored id whatever the outcome; the share button stores it again before
            // each share.
            prefs.putString("", "share_aid");
            optionsPanel.setVisibility(View.GONE);
            if (result != null) {
                if (result.optInt("error") == 0) {
                    try {
                        // Success needs an "info" object whose title, content, url and picurl go
                        // to AppUtils.share. Without "info", getJSONObject throws and is caught,
                        // so nothing is shown.
                        JSONObject obj = result.getJSONObject("info");
                        AppUtils.share(thisActivity, obj.optString("title"), obj.optString("content"), obj.optString("url"), obj.optString("picurl"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtils.showToast(thisActivity, result.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "分享失败您的网络状态似乎不太好");
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_yknowledgeinfo;
    }

    @Override
    public void onDestroy() {
        // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, and that is where
        // ArticleLoadTask dismisses its loading dialog.
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroy();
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
    public void onLoader() {
        prefs = new PrefsStore(thisActivity);
        aid = getIntent().getStringExtra("aid");
        // Stores the id before any click, so a share started at once already finds it.
        prefs.putString(aid, "share_aid");
        isWeekly = getIntent().getBooleanExtra("isWeekly", false);
        title = getIntent().getStringExtra("title");
        api = new ApiClient(thisActivity);
        webView = (WebView) thisActivity.findViewById(R.id.webview);
        // Registering the activity as listener makes long-presses on the page reach
        // onCreateContextMenu above.
        webView.setOnCreateContextMenuListener(thisActivity);
        optionsPanel = (LinearLayout) thisActivity.findViewById(R.id.y_panel);
        // Despite its id, this button only opens the options panel.
        Button prevButton = (Button) findViewById(R.id.y_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPanel.setVisibility(View.VISIBLE);
            }
        });
        ImageView backButton = (ImageView) thisActivity.findViewById(R.id.y_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.finish();
            }
        });
        // The panel's own button hides the panel again.
        Button panelButton = (Button) thisActivity.findViewById(R.id.y_panel_toggle);
        panelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPanel.setVisibility(View.GONE);
            }
        });
        Button shareButton = (Button) thisActivity.findViewById(R.id.y_panel_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.putString(aid, "share_aid");
                new ShareTask().execute("");
            }
        });
        Button favoriteButton = (Button) thisActivity.findViewById(R.id.y_panel_fav);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FavoriteTask().execute("");
            }
        });
        // Hides the panel and then closes the screen.
        Button earlyButton = (Button) thisActivity.findViewById(R.id.y_panel_early);
        earlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPanel.setVisibility(View.GONE);
                thisActivity.finish();
            }
        });
        // Runs last because ArticleLoadTask reads aid, isWeekly, api and webView, all of which are
        // set above.
        loadData();
    }
    public void loadData()
    {
        // With no connection, a toast is shown, no task starts, and loadTask keeps its previous
        // value.
        if (isNetworkConnected(thisActivity)) {
            loadTask = new ArticleLoadTask();
            loadTask.execute("");
        }
        else {
            AppUtils.showToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }
    /**
     * Downloads imageUrl into the image directory and returns the message that onPostExecute shows
     * as a toast.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                File alubmDir = new File(AppUtils.getImageDir(thisActivity));
                if (!alubmDir.exists()) {
                    alubmDir.mkdirs();
                }
                int begin = imageUrl.lastIndexOf(".");
                String ext = imageUrl.substring(begin);
                // The name is the current time in milliseconds plus the extension, appended
                // directly to the directory string with no separator added.
                File image = new File(AppUtils.getImageDir(thisActivity)+new Date().getTime()+ext);
                HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl)
                        .openConnection();
                conn.setRequestMethod("GET");
                // Only the connect timeout is set, at 20 seconds; reads have no timeout here.
                conn.setConnectTimeout(20 * 1000);
                InputStream inStream = null;
                if (conn.getResponseCode() == 200) {
                    inStream = conn.getInputStream();
                }
                byte[] buffer = new byte[1024 * 4];
                int len = -1;
                FileOutputStream outStream = new FileOutputStream(image);
                try {
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    image.delete();
                    throw e;
                } finally {
                    outStream.close();
                    conn.disconnect();
                }
                return "图片已保存至：SD卡的DCIM的ibabyzone目录中";
            } catch (Exception e) {
                return "保存失败！" + e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.showToast(thisActivity, s);
        }
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network means false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }
    /**
     * Looks up an ad by the id taken from an "adment" link and opens its "f_url" with an
     * ACTION_VIEW intent.
     */
    private class AdLoadTask extends AsyncTask<String, Integer, String> {
        LoadingDialog progressDialog;
        JSONObject result;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            ApiClient api = new ApiClient(thisActivity);
            try {
                // params[0] is the id passed to execute by the link handler.
                entity.addPart("id", new StringBody(params[0]));
                result = api.postForm("GetAdById", entity);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute is skipped after cancellation, so the dialog must be dismissed here too.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.dismissLoading(thisActivity, progressDialog);
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.dismissLoading(thisActivity, progressDialog);
            if (result == null) return;
            JSONObject info = result.optJSONObject("info");
            if (info == null) return;
            String url = info.optString("f_url");
            // optString returns "" for a missing key, so this one length check covers both an
            // absent and an empty URL.
            if (url.length() != 0) {
                Uri uri = Uri.parse(url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                thisActivity.startActivity(browserIntent);
            }
        }
    }
    private class ArticleLoadTask extends AsyncTask<String, Integer, String> {
        LoadingDialog progressDialog;
        JSONObject result;

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            // Unlike the other tasks, this entity is built with the default multipart mode.
            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("id", new StringBody(aid));
                if(isWeekly)
                    result = api.postForm("GetWeeklyById", entity);
                else
                    result = api.postForm("GetZSInfoByIdNew", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.dismissLoading(thisActivity, progressDialog);
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.dismissLoading(thisActivity, progressDialog);
            // A null or empty response renders nothing, but the link handler below is still
            // installed.
            if (result != null && result.length()!=0) {
                if(isWeekly){
                    // Weekly pages take their markup from "html" and regular articles from
                    // "sHTML", both loaded with about:blank as the base URL.
                    webView.loadDataWithBaseURL("about:blank", result.optString("html"), "text/html", "utf-8", null);
                    if (htmlPending) {
                        html = result.optString("html");
                        htmlPending = false;
                    }
                }else{
                    webView.loadDataWithBaseURL("about:blank", result.optString("sHTML"), "text/html", "utf-8", null);
                    if (htmlPending) {
                        html = result.optString("html");
                        htmlPending = false;
                    }
                    prevId = result.optInt("pre");
                    nextId = result.optInt("next");
                }

            }
            // A new client replaces the previous one after every load, so link routing always sees
            // the current fields.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The last path segment is the id, the one before it the link type.
                    int begin = url.lastIndexOf("/");
                    final String id = url.substring(begin + 1, url.length());
                    String segA = url.substring(0, Math.max(begin, 0));
                    begin = segA.lastIndexOf("/");
                    String type = segA.substring(begin + 1, segA.length());
                    // Each handled branch returns true so the WebView never navigates to the URL
                    // itself.
                    if (type.equals("module")) {
                        Intent intent = new Intent();
                        // Only id 1 has a target class; other ids start nothing.
                        if ("1".equals(id)) {
                            intent.setClass(thisActivity, ToolActivityBuyCate.class);
                            thisActivity.startActivity(intent);
                        }
                        return true;
                    }
                    // Opens a new instance of this same screen for the linked article, with an
                    // empty title.
                    if (type.equals("article")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity, YunKnowledgeActivityInfo.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    if (type.equals("activity")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity, BBSWebInfoActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    if (type.equals("adment3g")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity, AdvActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    // Ad links are resolved through the server by AdLoadTask before anything is
                    // opened.
                    if (type.equals("adment")) {
                        new AdLoadTask().execute(id);
                        return true;
                    }
                    if (type.equals("appdown")) {
                        // Asks before downloading. The confirm button starts DownAppService only
                        // if it is not already running, then always sends the DOWNLOAD broadcast
                        // with the link's id.
                        final View dp = AppUtils.showDialog(thisActivity, "软件下载", "是否开始下载应用软件？", false);
                        Button id1 = ((Button) dp.findViewById(R.id.customdialog_button_id1));
                        id1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if(!AppUtils.isServiceRunning(thisActivity, "cn.taldabex.service.DownAppService")){
                                    Intent intent = new Intent();
                                    intent.setClass(thisActivity, DownAppService.class);
                                    startService(intent);
                                }
                                Intent m = new Intent();
                                m.setAction("cn.taldabex.music");
                                m.putExtra("msg", "DOWNLOAD");
                                m.putExtra("id", id);
                                thisActivity.sendBroadcast(m);
                                AppUtils.dismissDialog(thisActivity, dp);
                            }
                        });
                        Button id2 = ((Button) dp.findViewById(R.id.customdialog_button_id2));
                        id2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                AppUtils.dismissDialog(thisActivity, dp);
                            }
                        });
                        return true;
                    }
                    // Passes the gift-box id plus this article's aid and title to GiftActivity,
                    // and then finishes this screen.
                    if (type.equals("ibox")) {
                        Intent intent = new Intent(thisActivity, GiftActivity.class);
                        intent.putExtra("iboxId", id);
                        intent.putExtra("aid", aid);
                        intent.putExtra("title", title);
                        thisActivity.startActivity(intent);
                        finish();
                        return true;
                    }
                    // Switches to weekly mode and reloads in place. The page is first blanked with
                    // a single space so old content doesn't stay visible during the load.
                    if(type.equals("weekly")){
                        isWeekly=true;
                        aid=id;
                        webView.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
                        loadData();
                        return true;
                    }
                    // Comparing lengths after replace detects "musicbox:share" anywhere in the
                    // URL. The stored share source and id are cleared before the whole URL is
                    // shared.
                    if (url.length() != url.replace("musicbox:share", "").length()) {
                        PrefsStore prefsStore = MusicApplication.getInstance().getPrefs(thisActivity);
                        prefsStore.putString("", "sharefrom");
                        prefsStore.putString("", "shareid");
                        AppUtils.shareUrl(thisActivity, "分享", url);
                        return true;
                    }
                    // The same substring test finds "tel:" anywhere in the URL, and the URL is
                    // handed to the system viewer.
                    if (url.length() != url.replace("tel:", "").length()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    isWeekly=false;
                    aid=id;
                    webView.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
                    loadData();
                    return true;
                }
            });
        }
    }

    /**
     * No-op; reloading goes through loadData instead.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }
}
