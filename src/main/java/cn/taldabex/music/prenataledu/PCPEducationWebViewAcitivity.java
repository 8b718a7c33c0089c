/*
 * Shows one article as server-supplied HTML in a WebView, with four icon buttons under it that
 * like, favorite or share the article, or open its comments. onLoader reads the article id, a
 * second id and the title from the launching intent and builds the shared ApiClient. It then calls
 * loadContent, which runs LoadContentTask to post articleId and render the returned HTML. Links
 * tapped in the page are handled by the WebViewClient installed after each load, and every branch
 * of it returns true. The last two path segments of a link choose another screen, an ad lookup, a
 * download, a share, a dial, or a fresh in-page load that rewrites articleId. Each network action
 * runs in its own AsyncTask that fills a JSONObject off the main thread and reports through toasts
 * or dialogs.
 */
package cn.taldabex.music.prenataledu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.taldabex.customview.IconTextView;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Activities.ActivityViewInfo;
import cn.taldabex.music.Adv.AdvActivity;
import cn.taldabex.music.Ibox.GiftActivity;
import cn.taldabex.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.service.DownAppService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import base.app.data.prefs.store.PrefsStore;

public class PCPEducationWebViewAcitivity extends BasicActivity {
    /**
     * Set to this activity in onLoader and used as the Context by every task and intent, so no
     * task may run before onLoader.
     */
    private Activity activity;
    private WebView webView;
    private ApiClient netClient;
    /**
     * The id sent to the article, share and favorite requests; link handling overwrites it when
     * another article is loaded in place.
     */
    private String articleId;
    private LoadContentTask contentTask;
    private TopWidget topWidget;
    private LinearLayout contentLayout;
    /**
     * Read from the "id" extra and kept apart from articleId: only LikeTask and the comment screen
     * use it.
     */
    private String id;
    private boolean weeklyMode;
    private String title;
    private PrefsStore prefs;

    /**
     * Dispatches clicks by view id. The four ids are the same ones setupIconButtons labels as
     * like, favorite, share and comment. Each click starts a fresh task instance, because an
     * AsyncTask can be executed only once. A click on any other id falls through and does nothing.
     */
    public void AllTouch(View v) {
        switch (v.getId()) {
        case 2131232069:
            ShareTask task = new ShareTask();
            task.execute("");
            break;
        case 2131231051:
            FavoriteTask task_fav = new FavoriteTask();
            task_fav.execute("");
            break;
        case 2131231830:
            LikeTask task_like = new LikeTask();
            task_like.execute("");
            break;
        case 2131231055:
            // The comment screen receives the list and review action names together with both ids,
            // id and aid.
            Intent intent_comm = new Intent();
            intent_comm.putExtra("ListAction", "GetParentingReviews");
            intent_comm.putExtra("action", "ReviewParenting");
            intent_comm.putExtra("id", id);
            intent_comm.putExtra("aid", articleId);
            intent_comm.setClass(activity, PCHMCommentAcitivity.class);
            startActivity(intent_comm);
            break;
        }
    }

    /**
     * Fetches share text, link and picture for the current article and opens the share dialog. A
     * loading dialog is shown from onPreExecute until onPostExecute.
     */
    private class ShareTask extends AsyncTask<String, Integer, String> {
        JSONObject result;
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... arg0) {
            ApiClient netClient = new ApiClient(activity);
            PrefsStore prefsStore = MusicApplication.getInstance().getPrefsStore(activity);
            // Records "A" and the current articleId in the app-wide prefs store under the share
            // keys before the request is made. The musicbox:share link branch later resets both to
            // empty.
            prefsStore.putValue("A", "sharefrom");
            prefsStore.putValue(articleId, "shareid");
            try {
                // If any of the three caught exceptions is thrown, result stays null, and
                // onPostExecute treats null as a network failure.
                result = netClient.requestGet("GetShareInfo" + "&from=A" + "&id=" + articleId);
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
        protected void onPostExecute(String result) {
            AppUtils.dismissLoading(activity, progressDialog);

            // Three outcomes: a null result gives a network-failure toast, error 0 opens the share
            // dialog from the "info" object, and any other error code shows the server's msg.
            if (this.result == null) {
                AppUtils.showToast(activity, "分享失败您的网络状态似乎不太好");
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
            } else if (this.result.optInt("error") == 0) {
                JSONObject jsonObj = this.result.optJSONObject("info");
                AppUtils.showShareDialog(activity, jsonObj.optString("content"), jsonObj.optString("url"), jsonObj.optString("picurl"));
            } else {
                AppUtils.showToast(activity, this.result.optString("msg"));
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(activity);
        }
    }

    /**
     * Adds the article to favorites. It shows no loading dialog, only a toast when the request
     * finishes.
     */
    private class FavoriteTask extends AsyncTask<String, Integer, String> {
        JSONObject result;

        @Override
        protected String doInBackground(String... arg0) {
            PrefsStore prefs = new PrefsStore(activity);
            ApiClient netClient = new ApiClient(activity);
            try {
                // The request leaves out the userid parameter when the stored uid is "none" or
                // empty, and includes it otherwise. The token comes from the userId pref in both
                // cases.
                if (prefs.getValue("uid").equals("none") || "".equals(prefs.getValue("uid")))
                    result = netClient.requestGet("SetFavoriteBy" + "&token=" + prefs.getValue("userId") + "&from=A" + "&aid=" + articleId);
                else
                    result = netClient.requestGet("SetFavoriteBy" + "&token=" + prefs.getValue("userId") + "&userid=" + prefs.getValue("uid") + "&from=A" + "&aid=" + articleId);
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
        protected void onPostExecute(String result) {
            if (this.result != null) {
                if (this.result.optInt("error") == 0) {
                    AppUtils.showToast(activity, "添加收藏成功");
                } else {
                    AppUtils.showToast(activity, this.result.optString("msg"));
                }
            } else {
                AppUtils.showToast(activity, "收藏失败您的网络状态似乎不太好");
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Looks up an ad by the id taken from a tapped "adment" link and opens its f_url with an
     * ACTION_VIEW intent. It fails silently when the result, "info" or f_url is missing or empty.
     */
    private class AdTask extends AsyncTask<String, Integer, String> {

        JSONObject result;
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... arg0) {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            ApiClient netClient = new ApiClient(activity);
            try {
                // arg0[0] is the aid that shouldOverrideUrlLoading passes to execute.
                entity.addPart("id", new StringBody(arg0[0]));
                result = netClient.requestPost("GetAdById", entity);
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
            AppUtils.dismissLoading(activity, progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissLoading(activity, progressDialog);
            if (this.result == null)
                return;
            JSONObject info = this.result.optJSONObject("info");
            if (info == null)
                return;
            String AdLink = info.optString("f_url");
            if (AdLink != null && AdLink.length() > 0) {
                Uri uri = Uri.parse(AdLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(activity);
        }
    }

    /**
     * Loads the HTML for articleId and reinstalls the link handler. It uses the shared netClient
     * field, so onLoader must have created that field first.
     */
    private class LoadContentTask extends AsyncTask<String, Integer, String> {

        JSONObject result;
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... arg0) {

            MultipartEntity entity = new MultipartEntity();
            try {
                entity.addPart("id", new StringBody(articleId));
                result = netClient.requestPost("GetZSInfoByIdNew", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissLoading(activity, progressDialog);
            // A null result, or a JSON object with no keys, leaves the WebView as it was. A result
            // without sHTML loads optString's empty default instead.
            if (this.result == null || this.result.length() == 0)
                ;
            else
                webView.loadDataWithBaseURL("about:blank", this.result.optString("sHTML"), "text/html", "utf-8", null);
            // A new client replaces the old one after every load, including failed ones. Links
            // therefore keep working in the blank page shown during an in-place reload.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links are of the form .../<action>/<id>
                    int lastPre = url.lastIndexOf("/");
                    // Example: for ".../x/article/42", lastPre points at the final slash, aid is
                    // "42", path is ".../x/article" and action is "article". With no slash at all,
                    // lastPre is -1, aid is the whole URL and path and action are empty.
                    String aid = url.substring(lastPre + 1, url.length());
                    String path = lastPre >= 0 ? url.substring(0, lastPre) : "";
                    lastPre = path.lastIndexOf("/");
                    String action = path.substring(lastPre + 1, path.length());
                    // Actions are tested before the share and tel checks, so a link whose
                    // second-to-last segment matches an action is routed by that action even if it
                    // contains "tel:" or "musicbox:share".
                    if (action.equals("article")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", aid);
                        intent.setClass(activity, KnowledgeActivityInfo.class);
                        activity.startActivity(intent);
                        return true;
                    } else if (action.equals("activity")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", aid);
                        intent.setClass(activity, ActivityViewInfo.class);
                        activity.startActivity(intent);
                        return true;
                    } else if (action.equals("adment3g")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", aid);
                        intent.setClass(activity, AdvActivity.class);
                        activity.startActivity(intent);
                        return true;
                    } else if (action.equals("adment")) {
                        AdTask adTask = new AdTask();
                        adTask.execute(aid);
                        return true;
                    } else if (action.equals("appdown")) {
                        // Asks the user to confirm. On OK, the download service is started if it
                        // is not running, then the DOWNLOAD broadcast carrying aid is sent either
                        // way, and the dialog is closed.
                        final View dialog = AppUtils.showConfirmDialog(activity, "软件下载", "是否开始下载应用软件？", false);
                        Button download = (Button) dialog.findViewById(R.id.DialogOKBtn);
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isServiceRunning(activity, "cn.taldabex.service.DownAppService") == false) {
                                    Intent downloadIntent = new Intent();
                                    downloadIntent.setClass(activity, DownAppService.class);
                                    startService(downloadIntent);
                                }
                                Intent intent = new Intent();
                                intent.setAction("cn.taldabex.music");
                                intent.putExtra("msg", "DOWNLOAD");
                                intent.putExtra("id", aid);
                                activity.sendBroadcast(intent);
                                AppUtils.dismissDialog(activity, dialog);
                            }
                        });

                        Button cancel = (Button) dialog.findViewById(R.id.DialogNoBtn);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.dismissDialog(activity, dialog);
                            }
                        });
                        return true;
                    } else if (action.equals("ibox")) {
                        Intent intent = new Intent(activity, GiftActivity.class);
                        intent.putExtra("iboxId", aid);
                        // GiftActivity receives the box id from the link and also the current
                        // article id and title. This activity then finishes, so Back does not
                        // return to it.
                        intent.putExtra("aid", articleId);
                        intent.putExtra("title", title);
                        activity.startActivity(intent);
                        finish();
                        return true;
                    }
                    // "weekly" and the final fallback both switch to article aid, blank the page
                    // and reload. They differ only in the weeklyMode flag they set.
                    if (action.equals("weekly")) {
                        weeklyMode = true;
                        articleId = aid;
                        webView.loadDataWithBaseURL("about:blank", " " + "", "text/html", "utf-8", null);
                        loadContent();
                        return true;
                    }
                    // The length changes under replace only if the substring appears somewhere in
                    // the URL, so this is a contains test on "musicbox:share".
                    if (url.length() != url.replace("musicbox:share", "").length()) {
                        PrefsStore ps = MusicApplication.getInstance().getPrefsStore(activity);
                        // Clearing the share keys sets this share apart from the article share
                        // done in ShareTask, which stores "A" and the article id.
                        ps.putValue("", "sharefrom");
                        ps.putValue("", "shareid");

                        String shareUrl = url;
                        AppUtils.shareLink(activity, "分享", shareUrl);
                        return true;
                    } else if (url.length() != url.replace("tel:", "").length()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } else {
                        // Any other link is treated as another article: its last segment becomes
                        // articleId, and the content is fetched again into this same WebView.
                        weeklyMode = false;
                        articleId = aid;
                        webView.loadDataWithBaseURL("about:blank", " " + "", "text/html", "utf-8", null);
                        loadContent();
                        return true;
                    }
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.dismissLoading(activity, progressDialog);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(activity);
        }
    }

    /**
     * Posts a like for the current article, using the token from the userId pref and the id field
     * rather than articleId.
     */
    private class LikeTask extends AsyncTask<String, Integer, String> {
        private JSONObject result;
        private LoadingDialog progressDialog;

        protected String doInBackground(String... arg0) {

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            ApiClient netClient = new ApiClient(activity);
            try {
                entity.addPart("token", new StringBody(prefs.getValue("userId"), Charset.forName("UTF-8")));
                entity.addPart("id", new StringBody(id, Charset.forName("UTF-8")));
                entity.addPart("from", new StringBody("A", Charset.forName("UTF-8")));
                result = netClient.requestPost("SetLike", entity);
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
            AppUtils.dismissLoading(activity, progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissLoading(activity, progressDialog);
            // A null result ends quietly after the loading dialog closes. Otherwise the server's
            // msg is shown whatever the error code is.
            if (this.result == null)
                return;
            this.result.optInt("error");
            AppUtils.showToast(activity, this.result.optString("msg"));
        }

        @Override
        protected void onPreExecute() {
            progressDialog = AppUtils.showLoading(activity);
        }

    }

    @Override
    public TopWidget getTopWidget() {
        // Keeps the widget in a field because onDestroy later reads its musicReceiver.
        this.topWidget = new TopWidget(this);
        topWidget.setTitle("详情");
        topWidget.showBackButton();

        return topWidget;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the top widget's music receiver if it exists. Any exception is swallowed,
        // including the IllegalArgumentException that unregisterReceiver throws for a receiver
        // that is not registered.
        TopWidget.musicPlayReceiver musicPlayReceiver = topWidget.musicReceiver;
        if (musicPlayReceiver != null) {
            try {
                unregisterReceiver(musicPlayReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    /**
     * Setup that has to run in order: fields, then the WebView, then the buttons, and loadContent
     * last, because the tasks read activity, articleId, netClient and webView.
     */
    @Override
    public void onLoader() {
        activity = this;
        articleId = getIntent().getStringExtra("aid");
        id = getIntent().getStringExtra("id");
        netClient = new ApiClient(activity);
        webView = (WebView) activity.findViewById(R.id.webView);
        // Registers this activity as the context-menu listener for the WebView.
        webView.setOnCreateContextMenuListener(activity);
        getIntent().getBooleanExtra("isWeekly", false);
        title = getIntent().getStringExtra("title");
        prefs = new PrefsStore(activity);
        setupIconButtons();
        loadContent();
    }

    /**
     * Sets the label and icon of each action button. The view ids here match the cases in
     * AllTouch.
     */
    private void setupIconButtons() {
        IconTextView ivLike = (IconTextView) this.findViewById(2131231830);
        ivLike.setText("喜欢");
        ivLike.setImageResource(2131165903);

        ivLike = (IconTextView) this.findViewById(2131231051);
        ivLike.setText("收藏");
        ivLike.setImageResource(2131165317);

        ivLike = (IconTextView) this.findViewById(2131232069);
        ivLike.setText("分享");
        ivLike.setImageResource(2131165320);

        ivLike = (IconTextView) this.findViewById(2131231055);
        ivLike.setText("评论");
        ivLike.setImageResource(2131165319);
    }

    /**
     * Each call makes a new LoadContentTask, so contentTask holds only the latest one. Without a
     * network connection nothing is fetched, and the network error view is shown instead.
     */
    public void loadContent() {
        if (AppUtils.isNetworkAvailable(activity)) {
            contentTask = new LoadContentTask();
            contentTask.execute("");
        } else {
            AppUtils.showNetworkError(activity, false);
        }
    }

    @Override
    public int getLayout() {
        return 2131362037;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

}
