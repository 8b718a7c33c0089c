/*
 * Shows one knowledge or weekly article as server-supplied HTML in a WebView, with bottom buttons
 * to favourite, share and step to the previous or next article. onLoader reads the article id and
 * weekly flag from the launching intent and calls disList, which starts a ListTask that fetches
 * the article JSON, loads its HTML and records the neighbour ids. ListTask also installs a
 * WebViewClient that routes every link click by the last two path segments: it opens other
 * screens, starts a download or reloads this page with a new id. The fields aid, isWeekly, pre and
 * next are shared state: clicks and link handlers change them, and the background tasks read them.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.service.DownAppService;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeActivityInfo extends BaseWebViewActivity {
    /**
     * Named like its type; created in onLoader and used only by ListTask, while the other tasks
     * each build their own Transceiver.
     */
    private Transceiver Transceiver;
    /**
     * Id of the article on screen, taken from the intent and replaced by prev/next clicks and
     * in-page links; the fetch, share and favourite requests all send it.
     */
    private String aid;
    private String imgurl;
    /**
     * Chooses the GetWeeklyById endpoint and "html" key when true, or GetZSInfoByIdNew and "sHTML"
     * otherwise.
     */
    private boolean isWeekly;
    private LinearLayout layout_box;
    private ListTask listTask;
    /**
     * Neighbour ids from the last non-weekly response, where 0 means there is none; a weekly load
     * leaves both unchanged.
     */
    private int next;
    private int pre;
    private String title;
    private WebView webview;
    private TopWidget widget;

    /**
     * Resolves an ad id to an external URL and opens it with a VIEW intent; started for links
     * whose parent segment is "adment".
     */
    public class AdvGoTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        private AdvGoTask() {
        }

        public void onPreExecute() {
            this.waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                builder.add("id", params[0]);
                // If the request throws, jsonObject stays null and onPostExecute just hides the
                // dialog.
                this.jsonObject = transceiver.getMusicJSONObject("GetAdById", builder);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
            Utils.hideWait(this.waitdialog);
        }

        public void onPostExecute(String str) {
            Utils.hideWait(this.waitdialog);
            if (this.jsonObject == null) {
                return;
            }
            JSONObject info = this.jsonObject.optJSONObject("info");
            if (info == null) {
                return;
            }
            str = info.optString("f_url");
            // optString yields an empty string when f_url is missing, so no intent is sent in that
            // case.
            if (str.length() > 0) {
                Uri parse = Uri.parse(str);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                KnowledgeActivityInfo.this.thisActivity.startActivity(intent);
            }
        }
    }

    /**
     * Asks the server for share text for the current article and opens the share screen with it.
     */
    public class FXTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        private FXTask() {
        }

        public void onPreExecute() {
            this.waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();
            DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
            // Records "A" and the article id under the keys "sharefrom" and "shareid"; the
            // musicbox:share link branch stores empty strings under the same keys.
            dataSave.Save_String("A", "sharefrom");
            dataSave.Save_String(aid, "shareid");
            try {
                // Parameters travel inside the command string, not in a form body.
                this.jsonObject = transceiver.SendJson("GetShareInfo&from=A&id=" + aid);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
        }

        public void onPostExecute(String str) {
            Utils.hideWait(this.waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
                if (layout_box != null) {
                    layout_box.setVisibility(View.GONE);
                }
                return;
            }
            // Error 0 means success and the info object's title, content, url and picurl go to the
            // share screen; any other code shows the server's msg.
            if (jsonObject.optInt("error") == 0) {
                JSONObject optJSONObject = jsonObject.optJSONObject("info");
                if (optJSONObject != null)
                    Utils.gotoShareActivity(thisActivity, optJSONObject.optString("title"), optJSONObject.optString("content"), optJSONObject.optString("url"), optJSONObject.optString("picurl"));
            } else {
                Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
            }
        }
    }

    /**
     * Fetches the current article (by aid and isWeekly), shows it, and sets up link handling for
     * the loaded page.
     */
    public class ListTask extends AsyncTask<String, Integer, String> {
        public JSONObject obj;
        public AppProgressDialog waitdialog;

        private ListTask() {
        }

        public void onPreExecute() {
            this.waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... params) {
            FormBody.Builder build = new FormBody.Builder();
            try {
                build.add("id", aid);
                if (isWeekly) {
                    this.obj = Transceiver.getMusicJSONObject("GetWeeklyById", build);
                } else {
                    this.obj = Transceiver.getMusicJSONObject("GetZSInfoByIdNew", build);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
            Utils.hideWait(this.waitdialog);
        }

        public void onPostExecute(String str) {
            Utils.hideWait(this.waitdialog);
            // A null or empty reply closes the activity with an "article does not exist" toast; a
            // non-zero error closes it with the server's message.
            if (this.obj == null || this.obj.length() == 0) {
                Utils.showMessageToast(thisActivity, "该文章不存在");
                thisActivity.finish();
            } else if (this.obj.optInt("error") != 0) {
                Utils.showMessageToast(thisActivity, this.obj.optString("msg"));
                thisActivity.finish();
            } else if (isWeekly) {
                webview.loadDataWithBaseURL("about:blank", this.obj.optString("html"), "text/html", "utf-8", null);
            } else {
                webview.loadDataWithBaseURL("about:blank", this.obj.optString("sHTML"), "text/html", "utf-8", null);
                pre = this.obj.optInt("pre");
                next = this.obj.optInt("next");
            }
            // A fresh client is installed after every load. Each one returns true from every
            // branch, so the WebView never navigates by itself.
            webview.setWebViewClient(new WebViewClient() {
 
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String str) {
                    int lastIndexOf = str.lastIndexOf("/");
                    String substring = str.substring(lastIndexOf + 1, str.length());
                    String substring2 = lastIndexOf >= 0 ? str.substring(0, lastIndexOf) : "";
                    // When there is only one slash, lastIndexOf gives -1 and the whole prefix is
                    // kept, e.g. "a/b" yields "a".
                    substring2 = substring2.substring(substring2.lastIndexOf("/") + 1, substring2.length());
                    Intent intent;
                    // Module links are always consumed, even when the id matches no screen.
                    if (substring2.equals("module")) {
                        intent = new Intent();
                        // Only 1 selects a target screen; any other id is ignored.
                        if ("1".equals(substring)) {
                            intent.setClass(thisActivity, ToolActivityBuyCate.class);
                            thisActivity.startActivity(intent);
                        }
                        return true;
                    } else if (substring2.equals("article")) {
                        intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", substring);
                        intent.setClass(thisActivity, KnowledgeActivityInfo.class);
                        thisActivity.startActivity(intent);
                        return true;
                    } else if (substring2.equals("activity")) {
                        intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", substring);
                        intent.setClass(thisActivity, BBSWebInfoActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    } else if (substring2.equals("adment3g")) {
                        intent = new Intent();
                        intent.putExtra("title", "");
                        intent.putExtra("aid", substring);
                        intent.setClass(thisActivity, AdvActivity.class);
                        thisActivity.startActivity(intent);
                        return true;
                    } else if (substring2.equals("adment")) {
                        new AdvGoTask().execute(new String[]{substring});
                        return true;
                    } else if (substring2.equals("appdown")) {
                        // Asks for confirmation first; nothing is downloaded unless the OK button
                        // is pressed.
                        final View msgBox = Utils.showMsgBox(thisActivity, "软件下载", "是否开始下载应用软件？", false);
                        ((Button) msgBox.findViewById(R.id.msgBox_ok)).setOnClickListener(new View.OnClickListener() {
 
                            public void onClick(View v) {
                                // Starts DownAppService only if it is not already running, then
                                // broadcasts a DOWNLOAD message carrying the linked app id.
                                if (!Utils.isWorked(thisActivity, DownAppService.class.getName())) {
                                    Intent intent = new Intent();
                                    intent.setClass(thisActivity, DownAppService.class);
                                    startService(intent);
                                }
                                Intent intent2 = new Intent();
                                intent2.setAction("cn.taldabex.music");
                                intent2.putExtra("msg", "DOWNLOAD");
                                intent2.putExtra("id", substring);
                                thisActivity.sendBroadcast(intent2);
                                Utils.hideMsgBox(thisActivity, msgBox);
                            }
                        });
                        ((Button) msgBox.findViewById(R.id.msgBox_no)).setOnClickListener(new View.OnClickListener() {
 
                            public void onClick(View v) {
                                Utils.hideMsgBox(thisActivity, msgBox);
                            }
                        });
                        return true;
                    } else if (substring2.equals("ibox")) {
                        // Passes the gift box id plus this article's id and title to the gift
                        // screen, then closes this screen.
                        Intent intent3 = new Intent(thisActivity, GiftActivity.class);
                        intent3.putExtra("iboxId", substring);
                        intent3.putExtra("aid", aid);
                        intent3.putExtra("title", title);
                        thisActivity.startActivity(intent3);
                        finish();
                        return true;
                    }
                    // These checks run after the segment branches. They are reached for weekly
                    // links and share or tel URLs.
                    if (substring2.equals("weekly")) {
                        isWeekly = true;
                        aid = substring;
                        // The blank page replaces the old article while the new request runs.
                        webview.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
                        disList();
                        return true;
                    }
                    // Comparing lengths before and after removing the marker tests whether the URL
                    // contains "musicbox:share".
                    if (str.length() != str.replace("musicbox:share", "").length()) {
                        DataSave dataSave = DataSave.getDataSave();
                        dataSave.Save_String("", "sharefrom");
                        dataSave.Save_String("", "shareid");
                        Utils.gotoShareActivity(thisActivity, "分享", str);
                        return true;
                    }
                    if (str.length() != str.replace("tel:", "").length()) {
                        thisActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                        return true;
                    }
                    // Every other URL is taken as an ordinary article whose id is the last path
                    // segment, and it is loaded in place.
                    isWeekly = false;
                    aid = substring;
                    webview.loadDataWithBaseURL("about:blank", " ", "text/html", "utf-8", null);
                    disList();
                    return true;
                }
            });
        }
    }

    /**
     * Adds the current article to the user's favourites; it shows no wait dialog, only a toast
     * with the result.
     */
    public class SCJTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;

        private SCJTask() {
        }

        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            DataSave dataSave = DataSave.getDataSave();
            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();

            try {
                // With no stored uid (empty or "none") the userid parameter is left out. With uid
                // "42" the command becomes "SetFavoriteBy&token=<userId>&from=A&aid=<aid>" with
                // "&userid=42" inserted after the token.
                if (dataSave.Load_String("uid").equals("none") || "".equals(dataSave.Load_String("uid"))) {
                    this.jsonObject = transceiver.SendJson(("SetFavoriteBy&token=" + dataSave.Load_String("userId")) + "&from=A&aid=" + aid);
                } else {
                    this.jsonObject = transceiver.SendJson((("SetFavoriteBy&token=" + dataSave.Load_String("userId")) + "&userid=" + dataSave.Load_String("uid")) + "&from=A&aid=" + aid);
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
        }

        public void onPostExecute(String str) {
            if (this.jsonObject != null) {
                if (this.jsonObject.optInt("error") == 0) {
                    Utils.showMessageToast(thisActivity, "添加收藏成功");
                } else {
                    Utils.showMessageToast(thisActivity, this.jsonObject.optString("msg"));
                }
            } else {
                Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");
            }
        }
    }

    /**
     * Builds the title bar and keeps it in widget, which onLoader later retitles; so this must run
     * before onLoader.
     */
    public TopWidget getTopWidget() {
        this.widget = new TopWidget(this.thisActivity);
        this.widget.hidePostInvidition();
        this.widget.setTitle("知识");
        this.widget.showSearchBtn(0);
        return this.widget;
    }

    /**
     * Transceiver and webview are assigned before disList because the ListTask it starts uses
     * both.
     */
    public void onLoader() {
        this.Transceiver = new Transceiver();
        this.webview = (WebView) this.thisActivity.findViewById(R.id.webview);
        this.webview.setOnCreateContextMenuListener(this.thisActivity);
        this.aid = getIntent().getStringExtra("aid");
        this.isWeekly = getIntent().getBooleanExtra("isWeekly", false);
        this.title = getIntent().getStringExtra("title");
        // Only the presence of "newtitle" matters; its value is ignored, and any non-null value
        // switches the title to the weekly heading.
        if (getIntent().getStringExtra("newtitle") != null) {
            this.widget.setTitle("每周变化");
        }
        disList();
        TextView shoucang = (TextView) findViewById(R.id.shoucang);
        TextView fenxiang = (TextView) findViewById(R.id.fenxiang);
        TextView preView = (TextView) findViewById(R.id.pre);
        TextView nextView = (TextView) findViewById(R.id.next);
        shoucang.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Favouriting needs a login; otherwise the login screen opens and nothing is
                // saved.
                if (Utils.isLogin()) {
                    new SCJTask().execute(new String[]{""});
                    return;
                }
                Intent intent = new Intent(thisActivity, UserLoginActivity.class);
                startActivity(intent);
            }
        });
        fenxiang.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new FXTask().execute(new String[]{""});
            }
        });
        preView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // pre is 0 both before any article has loaded and when the server reports no
                // earlier article.
                if (pre == 0) {
                    Utils.showMessageToast(thisActivity, "没有上一篇了");
                    return;
                }
                // Neighbours are ordinary articles, so moving to one clears isWeekly, swaps aid
                // and reloads.
                isWeekly = false;
                aid = "" + pre;
                disList();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (next == 0) {
                    Utils.showMessageToast(thisActivity, "没有下一篇了");
                    return;
                }
                isWeekly = false;
                aid = "" + next;
                disList();
            }
        });
    }

    /**
     * Each call starts a new ListTask; with no connected network it only shows a toast and the
     * current page stays.
     */
    public void disList() {
        if (isNetWorkAvailable(this.thisActivity)) {
            this.listTask = new ListTask();
            this.listTask.execute(new String[]{""});
            return;
        }
        Utils.showMessageToast(this.thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
    }

    /**
     * Supplies the WebView found in onLoader to the base class.
     */
    @NonNull
    public WebView webLoader() {
        return this.webview;
    }

    public void onLoadMore() {
    }

    public void onRefresh() {
    }

    public static boolean isNetWorkAvailable(Context context) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; getActiveNetworkInfo
        // returns null when there is no default network, which counts as unavailable.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isUseAccount() {
        return false;
    }

    public PublicWidgets getPublicWidgets() {
        return null;
    }

    /**
     * The layout must contain the webview, shoucang, fenxiang, pre and next views looked up in
     * onLoader.
     */
    public int getLayout() {
        return R.layout.module_info_small;
    }
}
