/*
 * Shows one knowledge or weekly article as HTML in a WebView and turns taps on links inside it
 * into navigation. onLoader reads the intent extras, wires the bottom share, favorite and cancel
 * buttons, then calls disList. disList checks the network and starts ListTask, which fetches the
 * article JSON by id, loads its HTML and installs a WebViewClient that routes each tapped URL by
 * its parent path segment. Links can open other screens, start AdvGoTask, or reload this page with
 * a new id. FXTask and SCJTask handle sharing and adding to favorites, and each request names the
 * article through the aid field or the saved "share_aid" value.
 */
package cn.taldabex.music.ui.old.music.Knowledge;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BaseWebViewActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.BBS.BBSWebInfoActivity;
import cn.taldabex.music.ui.old.music.Ibox.GiftActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.ui.old.service.DownAppService;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its layout through getLayout and its WebView through webLoader to BaseWebViewActivity;
 * the refresh, load-more and widget hooks are left empty or return null.
 */
public class YunKnowledgeActivityInfo
        extends BaseWebViewActivity {

    /**
     * Only the most recent page fetch is kept here, so onDestroy can cancel it; each disList call
     * replaces the reference.
     */
    private ListTask listTask;
    /**
     * Id of the article on screen; ListTask and SCJTask read it, and a tapped weekly link or a
     * plain article link overwrites it before reloading.
     */
    private String aid;
    private int pre;
    private int next;
    private LinearLayout layout_box;
    private String imgurl;
    private String shareUrl;
    private Transceiver Transceiver;
    private DataSave datasave;
    private boolean isFirst = false;
    /**
     * Picks both the request name (GetWeeklyById or GetZSInfoByIdNew) and the JSON key that holds
     * the HTML ("html" or "sHTML"); link handling can switch it in either direction.
     */
    private boolean isWeekly;
    private WebView webview;
    /**
     * Passed on unchanged to GiftActivity when an ibox link is tapped.
     */
    private String title;

    @Override
    public int getLayout() {
        return R.layout.knowledge_activity_info;
    }

    @Override
    public void onLoader() {
        // The extras are read before disList runs, because ListTask sends aid and branches on
        // isWeekly.
        datasave = DataSave.getDataSave();
        aid = getIntent().getStringExtra("aid");

        // share_aid is written here and again before each share, as FXTask clears it after
        // every attempt.
        datasave.Save_String(aid, "share_aid");
        // A caller that omits the extra gets the non-weekly request.
        isWeekly = getIntent().getBooleanExtra("isWeekly", false);
        title = getIntent().getStringExtra("title");
        // This shared instance is used only by ListTask; the other tasks create their own
        // Transceiver.
        Transceiver = new Transceiver();

        webview = thisActivity.findViewById(R.id.KnowledgeActivityInfoConWebview);
        webview.setOnCreateContextMenuListener(thisActivity);
        layout_box = thisActivity.findViewById(R.id.zsdetail_layoutbox);

        // This button only reveals the share/favorite box; the share request itself starts from
        // zs_btn_fx.
        Button btn_share = findViewById(R.id.KnowledgeActivityInfoBottomShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.VISIBLE);
            }
        });

        ImageView btn_back = thisActivity.findViewById(R.id.KnowledgeActivityInfoTopButtonBack);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivity.finish();
            }
        });

        // hides the share/favorite box without leaving the page
        Button zs_btn_hide = thisActivity.findViewById(R.id.btn_hide);
        zs_btn_hide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.GONE);
            }
        });

        Button zs_btn_fx = thisActivity.findViewById(R.id.zsdetail_main_bottombox_fx);
        zs_btn_fx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FXTask reads share_aid, not the aid field, in its onPreExecute and blanks it
                // afterwards, so the current aid is copied in just before every share.
                datasave.Save_String(aid, "share_aid");
                new FXTask().execute("");
            }
        });
        Button zs_btn_scj = thisActivity.findViewById(R.id.zsdetail_main_bottombox_scj);
        zs_btn_scj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SCJTask reads the aid field when its background step runs, so it names whatever
                // article is loaded at that moment.
                new SCJTask().execute("");
            }
        });
        Button zs_btn_quxiao = thisActivity.findViewById(R.id.zsdetail_main_bottombox_quxiao);
        zs_btn_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the box and also closes the activity.
                layout_box.setVisibility(View.GONE);
                thisActivity.finish();
            }
        });

        disList();
    }


    /**
     * Starts a fetch only when a connection is up; otherwise it shows a toast and the WebView
     * keeps whatever it last showed.
     */
    public void disList() {

        if (isNetWorkAvailable(thisActivity) == true) {

            listTask = new ListTask();
            listTask.execute("");
        } else {
            Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
        }
    }


    @NonNull
    @Override
    public WebView webLoader() {
        // Returns the WebView looked up in onLoader, so this is null until onLoader has run.
        return webview;
    }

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

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }



    /**
     * Fetches the article on a background thread and renders it on the UI thread, passing the
     * response through the obj field rather than the String result.
     */
    public class ListTask
            extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;// 等待提示框

        /**
         * Stays null when the request throws; onPostExecute then skips rendering but still
         * installs the link handler.
         */
        public JSONObject obj;

        @Override
        protected void onPreExecute() {

            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... p) {

            // A plain new builder is used here, whereas the other tasks start from
            // Transceiver.getFormBodyBuilder().
            FormBody.Builder builder = new FormBody.Builder();


            // Every exception is printed and swallowed, and the method always returns null.
            try {
                builder.add("id", aid);
                if (isWeekly) {
                    obj = Transceiver.getMusicJSONObject("GetWeeklyById", builder);
                } else {
                    obj = Transceiver.getMusicJSONObject(

                            "GetZSInfoByIdNew", builder);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
            // AsyncTask does not call onPostExecute after a cancel, so the wait dialog has to be
            // dismissed here.
            Utils.hideWait(waitdialog);
        }

        @Override
        protected void onPostExecute(String result) {

            Utils.hideWait(waitdialog);
            // An empty JSON object is treated the same as no response: nothing is loaded.
            if (obj != null && obj.length() != 0) {
                if (isWeekly) {
                    webview.loadDataWithBaseURL("about:blank",
                            obj.optString("html"), "text/html", "utf-8",
                            null);
                    if (isFirst == true) {
                        shareUrl = obj.optString("html");
                        isFirst = false;
                    }
                } else {

                    webview.loadDataWithBaseURL("about:blank",
                            obj.optString("sHTML"), "text/html", "utf-8",
                            null);
                    if (isFirst == true) {
                        shareUrl = obj.optString("html");
                        isFirst = false;

                    }

                    // pre and next are read only in the non-weekly branch, and optInt yields 0
                    // when a key is absent.
                    pre = obj.optInt("pre");
                    next = obj.optInt("next");
                }
            }

            // A new client is installed after every load, even a failed one, so tapped links are
            // handled the same way each time; every branch returns true, so the WebView never
            // navigates on its own.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    int end_0 = url.lastIndexOf("/");
                    String id = url.substring(end_0 + 1, url.length());

                    // A URL with no slash gives end_0 = -1, so id is the whole URL, parent is ""
                    // and con is "".
                    String parent = end_0 >= 0 ? url.substring(0, end_0) : "";
                    end_0 = parent.lastIndexOf("/");

                    String con = parent.substring(end_0 + 1, parent.length());
                    // The segment checks run in this order and the first match returns.
                    if (con.equals("module")) {
                        Intent intent = new Intent();
                        // Only module 1 has a target class; other ids start nothing.
                        if ("1".equals(id)) {
                            intent.setClass(
                                    thisActivity,
                                    ToolActivityBuyCate.class);
                            thisActivity.startActivity(intent);
                        }
                        return true;
                    }
                    // Opens a new copy of this activity with an empty title. isWeekly is not
                    // passed, so the new copy uses the non-weekly request.
                    if (con.equals("article")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity,

                                YunKnowledgeActivityInfo.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    // Forum activity links open BBSWebInfoActivity with the same id and empty
                    // title extras.
                    if (con.equals("activity")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity,

                                BBSWebInfoActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    if (con.equals("adment3g")) {
                        Intent intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", id);
                        intent.setClass(thisActivity,

                                AdvActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    }
                    // The target address is not in the link, so AdvGoTask looks it up by id before
                    // opening it.
                    if (con.equals("adment")) {

                        AdvGoTask advGoTask = new AdvGoTask();
                        advGoTask
                                .execute(id);
                        return true;
                    }
                    // Asks for confirmation first; confirming starts DownAppService only if
                    // Utils.isWorked reports it is not running, then broadcasts the DOWNLOAD
                    // message with the id in either case.
                    if (con.equals("appdown")) {

                        final View views = Utils.showMsgBox(
                                thisActivity, "软件下载",
                                "是否开始下载应用软件？", false);
                        Button btnCreate = (Button) views
                                .findViewById(

                                        R.id.msgbox_1_btn_1);
                        btnCreate
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (Utils
                                                .isWorked(

                                                        thisActivity,

                                                        DownAppService.class.getName()) == false) {
                                            Intent intent = new Intent();
                                            intent.setClass(

                                                    thisActivity,

                                                    DownAppService.class);
                                            startService(intent);
                                        }

                                        Intent intent = new Intent();
                                        intent.setAction("cn.taldabex.music");
                                        intent.putExtra("msg", "DOWNLOAD");
                                        intent.putExtra("id", id);

                                        thisActivity.sendBroadcast(intent);

                                        Utils.hideMsgBox(

                                                thisActivity, views);
                                    }
                                });

                        Button btnExit = (Button) views
                                .findViewById(

                                        R.id.msgbox_1_btn_2);
                        btnExit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Utils.hideMsgBox(thisActivity, views);
                            }
                        });

                        return true;
                    }
                    // Passes the gift id together with this page's aid and title, then finishes
                    // this activity so it leaves the back stack.
                    if (con.equals("ibox")) {
                        final Intent intent = new Intent(thisActivity,
                                GiftActivity.class);
                        intent.putExtra("iboxId", id);
                        intent.putExtra("aid", aid);
                        intent.putExtra("title", title);
                        thisActivity.startActivity(intent);
                        finish();
                        return true;
                    }
                    // Reloads in place as a weekly issue. The WebView is blanked first so the old
                    // article is not visible while the fetch runs.
                    if (con.equals("weekly")) {

                        isWeekly = true;
                        aid = id;
                        webview.loadDataWithBaseURL("about:blank", " ",
                                "text/html", "utf-8", null);
                        disList();
                        return true;
                    }

                    // A length change after removing "musicbox:share" means the marker appears
                    // anywhere in the URL. For example, "x?musicbox:share" shrinks from 16 to 2
                    // characters. The saved sharefrom and shareid are cleared before the whole URL
                    // is handed to the share screen.
                    if (url.length() != url.replace("musicbox:share", "").length()) {
                        final DataSave datasave_share = DataSave.getDataSave();
                        datasave_share.Save_String("", "sharefrom");
                        datasave_share.Save_String("", "shareid");
                        Utils.gotoShareActivity(thisActivity, "分享", url);
                        return true;
                    }

                    // Uses the same containment test for "tel:" and hands the URL to the system
                    // VIEW intent, which normally opens the dialer.
                    if (url.length() != url.replace("tel:", "").length()) {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        thisActivity.startActivity(intent);
                        return true;
                    } else {

                        isWeekly = false;
                        aid = id;
                        webview.loadDataWithBaseURL("about:blank", " ",
                                "text/html", "utf-8", null);
                        disList();
                        return true;
                    }
                }
            });

        }
    }

    /**
     * Resolves an ad id to its address and opens it outside the app. It does nothing when the
     * response or its info object is missing, or when f_url is empty.
     */
    public class AdvGoTask
            extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;// 等待提示框

        public JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver Transceiver = new Transceiver();

            FormBody.Builder builder = Transceiver
                    .getFormBodyBuilder();
            try {

                // params[0] is the id passed to execute by the adment link branch.
                builder.add("id", params[0]);
                jsonObject = Transceiver.getMusicJSONObject(

                        "GetAdById", builder);

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.hideWait(waitdialog);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // The wait dialog is hidden before these early returns, so a failed lookup ends
            // silently.
            if (jsonObject == null)
                return;
            JSONObject jsonObject_1 = jsonObject.optJSONObject("info");
            if (jsonObject_1 == null)
                return;
            String url = jsonObject_1.optString("f_url");
            if (url.length() != 0) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                thisActivity.startActivity(intent);
            }

        }

    }

    /**
     * Adds the current article to favorites without a wait dialog; the result arrives only as a
     * toast.
     */
    public class SCJTask extends AsyncTask<String, String, String> {

        public JSONObject jsonObject;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            DataSave save = DataSave.getDataSave();
            Transceiver trans = new Transceiver();

            trans.getFormBodyBuilder();
            try {
                // A stored uid of "none" or "" means no user id, so the request omits the userid
                // parameter. In both branches the token comes from the saved "userId" value.
                if (save.Load_String("uid").equals("none") == true || "".equals(save.Load_String("uid"))) {
                    jsonObject = trans.SendJson("SetFavoriteBy&token="
                            + save.Load_String("userId") + "&from=Z&aid=" + aid);
                } else {
                    jsonObject = trans.SendJson("SetFavoriteBy&token="
                            + save.Load_String("userId") + "&userid=" + save.Load_String("uid") + "&from=Z&aid=" + aid);
                }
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
            layout_box.setVisibility(View.GONE);
            if (jsonObject != null) {
                // An error code of 0 means success; any other code shows the server's msg text.
                if (jsonObject.optInt("error") == 0) {
                    Utils.showMessageToast(thisActivity, "添加收藏成功");
                } else {
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }
            } else {
                // A null response covers both a thrown exception and an empty result from
                // SendJson.
                Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");
            }
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    @Override
    public void onDestroy() {
        // Cancelling the page fetch lets its onCancelled dismiss the wait dialog.
        if (listTask != null) listTask.cancel(true);
        super.onDestroy();

    }

    public class FXTask extends AsyncTask<String, String, String> {

        public AppProgressDialog waitdialog;// 等待提示框
        public DataSave dataSave;
        public JSONObject obj;
        public Transceiver trans;
        /**
         * Shadows the activity's aid field. It is filled from the saved share_aid, not from the
         * field.
         */
        public String aid;

        @Override
        protected void onPreExecute() {

            waitdialog = Utils.showWait(thisActivity);
            dataSave = DataSave.getDataSave();
            trans = new Transceiver();
            // Read on the UI thread before the background step starts, so a later change to
            // share_aid does not affect this request.
            aid = dataSave.Load_String("share_aid");

        }

        @Override
        protected String doInBackground(String... p) {
            try {
                FormBody.Builder builder = trans.getFormBodyBuilder();
                builder.add("from", "Z");
                builder.add("id", aid);// share_aid
                obj = trans.getMusicJSONObject("GetShareInfo", builder);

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
        protected void onPostExecute(String result) {
            if (waitdialog != null) {
                Utils.hideWait(waitdialog);
            }
            // share_aid is blanked after every attempt, whether it succeeded or failed, which is
            // why the share button saves it again each time.
            dataSave.Save_String("", "share_aid");
            layout_box.setVisibility(View.GONE);
            if (obj != null) {
                if (obj.optInt("error") == 0) {
                    try {

                        // getJSONObject throws when info is missing; the catch below prints the
                        // error and no share screen opens.
                        JSONObject jsonObject = obj.getJSONObject("info");
                        Utils.gotoShareActivity(thisActivity, jsonObject.optString("title"),
                                jsonObject.optString("content"), jsonObject.optString("url"), jsonObject.optString("picurl"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-zero error shows the server's msg, and the box has already been
                    // hidden.
                    Utils.showMessageToast(thisActivity, obj.optString("msg"));
                }
            } else {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
            }
        }
    }
}
