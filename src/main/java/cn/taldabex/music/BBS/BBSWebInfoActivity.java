/*
 * Shows one forum topic and its replies in a WebView by filling HTML templates from assets with
 * fields of the JSON that requestData gets from the "GetTopicByIdNew" form post. The inherited
 * nextUrl string is the page buffer: loadHeader starts it from head.html, renderTopic appends the
 * topic body, renderReplies fills or appends reply blocks, and loadRenderedPage closes it and
 * loads it into the WebView. When a later page is fetched without a page change, renderReplies
 * instead injects each finished reply into the shown page through the page's JavaScript function
 * insertCell. The fields page, pageIndex and pageChanged are shared by the page selector,
 * reloadPage, requestData, renderPage and renderReplies, and they decide which of these two paths
 * runs. Menu buttons start AsyncTasks for saving an image, sharing and adding a favorite, or open
 * the login, posting and signup screens.
 */
package cn.taldabex.music.BBS;

import app.storage.PrefsStore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.taldabex.customview.IconTextView;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.WebViewPullActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.PullToRefresh.CustomerFooter;
import cn.taldabex.music.Activities.ActivityViewInfoReg;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import com.andview.refreshview.XRefreshView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛主题查看
 */
public class BBSWebInfoActivity extends WebViewPullActivity {

    /**
     * Set by the author-filter button; requestData sends authorid only while this is true and
     * authorId has been read from a response.
     */
    private boolean onlyAuthor = false;
    /**
     * Static reference set in getWebView; RefreshListener forwards refresh and load-more through
     * it and copyToClipboard shows its toast on it, so it points at the most recent activity whose
     * getWebView ran.
     */
    public static BBSWebInfoActivity instance;
    private RadioGroup pageGroup;
    /**
     * Page labels: entry i holds i + 1, so index 0 shows "1".
     */
    private int[] pageIndexes;
    private TextView firstPageButton, lastPageButton;
    private IconTextView pageButton;
    private ImageView authorFilterButton;
    /**
     * Static, so the value passed to restoreLastRefreshTime is shared by every instance of this
     * activity.
     */
    public static long refreshInterval = 0;
    private LinearLayout menuLayout;
    private IconTextView signupButton, favoriteButton;

    /**
     * authorId is the topic's f_user_id from showData; copyUrl is the response's copy_url, which
     * the copy button puts on the clipboard.
     */
    private String authorId, copyUrl;
    /**
     * When 1, renderTopic replaces the topic template with read3.html filled with activityHtml.
     */
    private int isViewActivity;

    /**
     * Intent extra "aid"; sent as id by requestData and handed to the reply, signup, favorite,
     * share and link handling.
     */
    private String topicId;
    private String forumId;
    private String eid, cateStr;
    private String landlordName, intentTitle;//层主Name，主题Title
    private String title;
    private boolean isTop, isEssence;
    /**
     * True after reloadPage targets any page but the first; it makes renderPage reload the header
     * and renderReplies build a whole page instead of injecting cells, and renderPage resets it
     * after one render.
     */
    private boolean pageChanged = false;

    private WebView webView3;
    /**
     * imageUrl is the image long-pressed in the WebView and the source for SaveImageTask; lzName
     * is the first reply's f_uname on page 0 and is used to mark later replies by the same user.
     */
    private String imageUrl, lzName, activityHtml, isAddress;
    /**
     * f_type of the topic; value 3 makes renderTopic show the signup button.
     */
    private int topicType;

    /**
     * Optional advert with f_picurl and f_url; when it is absent no advert is appended.
     */
    private JSONObject adment;
    /**
     * Page total from the last response's "total"; the last-page button jumps to pageCount2 - 1.
     */
    public int pageCount2;
    /**
     * Zero-based page picked in the UI, copied into the inherited pageIndex before each reload.
     */
    public int page;
    private View pagePanel;

    @Override
    public PublicWidgets getPublicWidgets() {
        PublicWidgets publicWidgets = new PublicWidgets(this);
        publicWidgets.setup();
        return publicWidgets;
    }

    /**
     * Offers a single "保存到手机" item, only when the long-pressed point of a WebView is an image or
     * an image link; the hit result's extra is kept in imageUrl so SaveImageTask knows what to
     * download.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        OnMenuItemClickListener listener = new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the click as handled; any other item returns false and is
                // left to default handling.
                if (item.getTitle() == "保存到手机") {
                    //保存图片到手机
                    new SaveImageTask().execute();
                    return true;
                }
                return false;
            }
        }; //创建菜单响应侦听器
        // getWebView registers this activity as the WebView's context-menu listener, so v is that
        // WebView here.
        if (v instanceof WebView) //判断是否是 WebView 组件
        {
            WebView webView = (WebView) v;
            HitTestResult result = null; //得到触点测试结果
            result = webView.getHitTestResult();
            if (result != null) {
                int i = result.getType();
                if (i == HitTestResult.IMAGE_TYPE || i == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    imageUrl = result.getExtra();
                    menu.setHeaderTitle("提示");
                    menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(listener);
                }
            }
        }
    }

    /**
     * Downloads imageUrl into the app image directory on a background thread and returns a message
     * that onPostExecute shows as a toast; any exception during the download becomes the failure
     * message with its text.
     */
    private class SaveImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String message;
            try {
                File saveDir = new File(AppUtils.getImageDir(thisActivity));
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // The suffix is everything from the last dot, so ".../pic/a.jpg" gives ".jpg"; a
                // URL with no dot makes substring(-1) throw and the task reports failure.
                int name_index = imageUrl.lastIndexOf(".");
                String suffix = imageUrl.substring(name_index);
                Date date = new Date();
                // The file name is the current time in milliseconds plus the suffix, e.g.
                // "<millis>.jpg", so repeated saves of the same URL land in separate files.
                File savePath = new File(AppUtils.getImageDir(thisActivity) + date.getTime() + suffix);
                URL url = new URL(imageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connect timeout of 20000 ms, i.e. 20 s; no read timeout is set here.
                conn.setConnectTimeout(20000);
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                    }
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;
                    fos = new FileOutputStream(savePath);
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } finally {
                    if (fos != null) {
                        try { fos.close(); } catch (IOException ignored) { }
                    }
                    if (inputStream != null) {
                        try { inputStream.close(); } catch (IOException ignored) { }
                    }
                    conn.disconnect();
                }
                message = "图片已保存至：SD卡的DCIM的exampleapp目录中";
            } catch (Exception e) {
                message = "保存失败！" + e.getLocalizedMessage();
            }
            return message;
        }

        /**
         * Runs on the UI thread, where the toast can be shown.
         */
        @Override
        protected void onPostExecute(String message) {
            AppUtils.showToast(thisActivity, message);
        }
    }

    /**
     * Rebuilds the page selector with one radio button per page, ids 0 to max - 1, so a checked id
     * equals the zero-based page index; e.g. max 3 gives buttons "1", "2", "3" with ids 0, 1, 2,
     * and max 0 leaves the group empty.
     */
    private void initPageButtons(int max) {
        pageGroup = (RadioGroup) findViewById(R.id.rg_list_page);
        pageIndexes = new int[max];

        for (int i = 0; i < pageIndexes.length; i++) {
            pageIndexes[i] = i + 1;
        }

        Resources resources = this.getResources();
        float scale = resources.getDisplayMetrics().density;

        // Old buttons are removed because this runs again each time parsePageCount reads a
        // response.
        if (pageGroup.getChildCount() > 0) {
            pageGroup.removeAllViews();
        }
        for (int index = 0; index < pageIndexes.length; index++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_item, null);
            radioButton.setId(index);
            radioButton.setText("" + pageIndexes[index]);//显示页数
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(this, null);
            // 5 dp converted to pixels by screen density, e.g. density 2.0 gives 10 px on each
            // side.
            int margin = (int) (5 * scale);
            params.setMargins(margin, 0, margin, 0);
            radioButton.setLayoutParams(params);
            pageGroup.addView(radioButton);
        }
        //默认选中首页
        if (pageGroup.getChildCount() > 0) {
            // Only sets the selected state of the first button; it does not check it, so no change
            // event fires here.
            pageGroup.getChildAt(0).setSelected(true);
        }

        // Checking a button copies its id into page and pageIndex and reloads; setting the
        // listener again replaces the one from an earlier call.
        pageGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                page = checkedId;
                pageIndex = page;
                reloadPage();
            }
        });
    }

    /**
     * Wires the reply button: it passes topic id and title, going to BBSPostingActivity when
     * logged in, otherwise to UserLoginActivity with the posting activity's name in the "activity"
     * extra.
     */
    private void initReplyButton() {
        IconTextView replyButton = (IconTextView) thisActivity.findViewById(R.id.btn_parise_or_reply);
        replyButton.setImageResource(R.drawable.reply);
        replyButton.setText("回帖");
        replyButton.setIconPadding(0, 10, 0, 0);

        replyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("aid", topicId);
                intent.putExtra("title", title);
                if (AppUtils.isLoggedIn(thisActivity)) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                thisActivity.startActivity(intent);
            }
        });

    }

    /**
     * Starts a fresh fetch of the page in pageIndex: blanks the WebView, drops its cache and
     * clears the nextUrl buffer, then runs the inherited PullListTask if the network is up, or
     * just closes the wait dialog otherwise.
     */
    private void reloadPage() {
        // Any page but the first counts as a page change, e.g. page 2 sets pageChanged so
        // renderPage rebuilds the header; page 0 clears it because renderPage always rebuilds page
        // 0.
        if (page != 0) {
            pageChanged = true;
        } else {
            pageChanged = false;
        }
        waitdialog = AppUtils.showWaitDialog(thisActivity);
        nextUrl = null;
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
        webView.clearCache(true);
        if (AppUtils.isNetworkAvailable(thisActivity)) {
            new PullListTask().execute("");
        } else {
            AppUtils.dismissWaitDialog(thisActivity, waitdialog);
        }
        // The page panel is hidden whether or not a fetch started.
        pagePanel.setVisibility(View.GONE);
    }

    /* Load HTML */
    @SuppressWarnings("deprecation")
    public void loadHtml(String nURL) {
        // nURL carries the whole HTML document, not an address; it is loaded as data with base
        // about:blank in UTF-8.
        getWindowManager().getDefaultDisplay().getWidth();
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadDataWithBaseURL("about:blank", nURL, "text/html", "utf-8", null);
    }

    /**
     * 输入帖子内容
     **/
    public void renderTopic(JSONObject topic) throws JSONException {
        // Fills read.html with the title, user id, reply and view counts and the top and essence
        // icons, then appends the result and an optional advert to nextUrl; loadHeader must have
        // run first, as the body is appended to the buffer it starts. forumId and eid are
        // overwritten with the server values.
        forumId = topic.optString("f_forum_id");
        eid = topic.optString("f_eid");
        String topbody = readAsset("bbsHtml/read.html");

        String title0 = topic.getString("f_title");
        title = topic.getString("f_title");
        // A title passed in the intent wins over the server title, both for display and for the
        // reply and signup screens.
        if (intentTitle != null) {
            title0 = intentTitle;
            title = intentTitle;
        }
        // Titles over 30 chars are cut to 28 plus "……", e.g. a 35-char title becomes 28 + 2 = 30
        // chars.
        if (title0.length() > 30) {
            title0 = title0.substring(0, 28) + "……";
        }

        // getInt throws JSONException when a count is missing or not numeric; renderPage catches
        // it and loadRenderedPage is never reached.
        topbody = topbody.replace("{title}", title0).replace("{uid}", "" + topic.getInt("f_user_id")).replace("{reply}", "" + topic.getInt("f_reviews")).replace("{read}", "" + topic.getInt("f_views"));

        //判斷置頂和精帖
        if (isTop == true) {
            topbody = topbody.replace("{isTop}", "<img src='file:///android_asset/bbsHtml/bbs_tz_ico_top.png' width='20' height='20'>");
        } else {
            topbody = topbody.replace("{isTop}", "");
        }
        if (isEssence == true) {
            topbody = topbody.replace("{isJH}", "<img src='file:///android_asset/bbsHtml/bbs_tz_ico_jh.png' width='20' height='20'>");
        } else {
            topbody = topbody.replace("{isJH}", "");
        }

        // The activity template replaces the body built above, so of the placeholders only
        // {hd_content} is filled in this case.
        if (isViewActivity == 1) {
            topbody = readAsset("bbsHtml/read3.html");
            topbody = topbody.replace("{hd_content}", activityHtml);
            signupButton.setVisibility(View.VISIBLE);
        }

        if (topicType == 3) {
            signupButton.setVisibility(View.VISIBLE);
        }

        //广告
        String str_ad = null;
        String url_ad = null;
        // Both a null adment and a missing key throw into the catch, which leaves str_ad null and
        // skips the advert.
        try {
            str_ad = adment.getString("f_picurl");
            url_ad = adment.getString("f_url");
        } catch (Exception e) {
            str_ad = null;
        }
        if (str_ad != null) {
            WindowManager wm = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            // The image width is the screen width in dp, e.g. 1080 px at density 3.0 gives 360.0.
            String ad = "<div style='float:left;border-bottom-width: 1px;border-bottom-style: solid;border-bottom-color: #ede7e9;'><a href=" + url_ad + "><img width='" + (dm.widthPixels / dm.density) + "px' src=" + str_ad + " style='max-width=320px;'></a></div>";
            topbody = topbody + ad;
        }
        // No closing tags yet; loadRenderedPage adds them after the replies are in.
        nextUrl = nextUrl + topbody;
    }

    /**
     * Configures the pull view: load-more enabled, 1000 ms pinned time, custom footer, a
     * RefreshListener that forwards events through instance, and the last refresh time restored
     * from refreshInterval.
     */
    @Override
    public XRefreshView getRefreshView() {
        final XRefreshView refreshView = (XRefreshView) this.thisActivity.findViewById(R.id.refreshview);
        refreshView.setPullLoadEnable(true);
        refreshView.setPinnedTime(1000);
        refreshView.setCustomFooterView(new CustomerFooter(this));//设置自定义footer view
        refreshView.setXRefreshViewListener(new RefreshListener(this, refreshView));
        refreshView.restoreLastRefreshTime(refreshInterval);
        return refreshView;
    }

    /**
     * Sets instance first so RefreshListener and copyToClipboard reach this activity, then sets up
     * the WebView, reads the intent extras and wires every button of the screen.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public WebView getWebView() {
        instance = this;
        webView3 = (WebView) this.thisActivity.findViewById(R.id.read_web_view);
        // JavaScript must be on for the javascript: calls that insertReplyCell sends to the page.
        webView3.getSettings().setJavaScriptEnabled(true);
        webView3.getSettings().setDomStorageEnabled(true);
        // Registering the activity routes long presses on the WebView to onCreateContextMenu.
        webView3.setOnCreateContextMenuListener(thisActivity);
        addJsInterface();
        // Extras: aid is the topic id, cid the forum, isJP the essence flag, and f_uname and
        // f_title override the author name and title shown.
        topicId = getIntent().getStringExtra("aid");
        eid = getIntent().getStringExtra("eid");
        forumId = getIntent().getStringExtra("cid");
        String userId = getIntent().getStringExtra("f_user_id");
        isTop = getIntent().getBooleanExtra("isTop", false);
        isEssence = getIntent().getBooleanExtra("isJP", false);
        cateStr = getIntent().getStringExtra("cateStr");

        landlordName = getIntent().getStringExtra("f_uname");
        intentTitle = getIntent().getStringExtra("f_title");
        initReplyButton();
        HorizontalScrollView pageContainer = (HorizontalScrollView) findViewById(R.id.hsv_replay);
        View pageComplete = findViewById(R.id.fl_complete);

        pagePanel = findViewById(R.id.ll_page);

        menuLayout = (LinearLayout) this.thisActivity.findViewById(R.id.ll_menu);

        //菜单按钮
        Button showMenuBtn = (Button) findViewById(R.id.btn_panel);
        showMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        });

        //关闭按钮
        Button closeMenuBtn = (Button) this.thisActivity.findViewById(R.id.btn_close_panel);
        closeMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);
            }
        });

        //楼主过滤按钮
        authorFilterButton = (ImageView) this.thisActivity.findViewById(R.id.tz_menu_ico_lz);
        // Toggles the filter flag and icon, then onRefresh fetches again so requestData adds or
        // drops authorid.
        authorFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onlyAuthor) {
                    onlyAuthor = false;
                    authorFilterButton.setImageResource(R.drawable.tz_menu_ico_lz);
                } else {
                    onlyAuthor = true;
                    authorFilterButton.setImageResource(R.drawable.tz_menu_ico_lz2);
                }
                onRefresh();
                menuLayout.setVisibility(View.GONE);//隐藏弹出菜单
            }
        });

        IconTextView shareButton = (IconTextView) findViewById(R.id.btn_share);
        shareButton.setImageResource(R.drawable.share);
        shareButton.setText("分享");
        shareButton.setIconPadding(0, 10, 0, 0);


        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareTask().execute("");
            }
        });

        favoriteButton = (IconTextView) findViewById(R.id.btn_collection);
        favoriteButton.setImageResource(R.drawable.favorite);
        favoriteButton.setText("收藏");
        favoriteButton.setIconPadding(0, 10, 0, 0);

        // Adding a favorite needs a login; logged-out users go to the login screen with no return
        // target.
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isLoggedIn(thisActivity)) {
                    new FavoriteTask().execute("");
                } else {
                    AppUtils.openActivity(thisActivity, UserLoginActivity.class);
                }
            }
        });

        signupButton = (IconTextView) findViewById(R.id.btn_reg);
        signupButton.setImageResource(R.drawable.ico_baoming);
        signupButton.setText("报名");
        signupButton.setIconPadding(0, 10, 0, 0);

        // Hands over title, topic id and isAddress; renderTopic makes this button visible only for
        // activity topics or type 3.
        signupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("aid", topicId);
                intent.putExtra("f_is_address", isAddress + "");
                intent.setClass(thisActivity, ActivityViewInfoReg.class);
                thisActivity.startActivity(intent);
            }
        });

        pageButton = (IconTextView) findViewById(R.id.btn_fanye);
        pageButton.setImageResource(R.drawable.chang_page);
        pageButton.setIconPadding(0, 10, 0, 0);
        pageButton.setText("翻页");
        // Toggles the page panel; on opening it highlights the button at pageIndex, so
        // initPageButtons must have run and pageIndex must be below the button count.
        pageButton.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                if (pagePanel.getVisibility() == View.GONE) {
                    pagePanel.setVisibility(View.VISIBLE);
                    pageGroup.getChildAt(pageIndex).setBackgroundResource(R.drawable.chang_page_selected);
                    ((RadioButton) pageGroup.getChildAt(pageIndex)).setTextColor(getResources().getColor(R.color.textColorSecondInverse));
                } else {
                    pagePanel.setVisibility(View.GONE);
                }
            }
        });

        firstPageButton = (TextView) findViewById(R.id.tv_first_page);
        firstPageButton.setOnClickListener(new OnClickListener() {
            // Page 0 makes reloadPage clear pageChanged; renderPage then rebuilds header, topic
            // and replies.
            @Override
            public void onClick(View v) {
                pageIndex = page = 0;
                reloadPage();
            }
        });
        lastPageButton = (TextView) findViewById(R.id.tv_end_page);
        lastPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-based last page, e.g. a total of 5 gives index 4.
                pageIndex = page = pageCount2 - 1;
                reloadPage();
            }
        });

        Button homeBtn = (Button) thisActivity.findViewById(R.id.btn_home);
        homeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLayout.setVisibility(View.GONE);//隐藏弹出菜单
                thisActivity.finish();
            }
        });

        ImageView copyButton = (ImageView) this.findViewById(R.id.tz_menu_ico_cpurl);  //复制按钮监听
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(copyUrl, thisActivity);
                menuLayout.setVisibility(View.GONE);//隐藏弹出菜单
            }
        });

        // Default edit action opens a new post in this forum with forumId, eid and cateStr;
        // showData replaces this listener once a topic is loaded.
        Button editBtn = (Button) thisActivity.findViewById(R.id.btn_edit);
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", "");
                intent.putExtra("cid", forumId);
                intent.putExtra("eid", eid);
                intent.putExtra("cateStr", cateStr);
                if (AppUtils.isLoggedIn(thisActivity)) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                thisActivity.startActivity(intent);
            }
        });

        return webView3;
    }

    public void addJsInterface() {
        // Exposes a JsBridge object to page scripts under the name "imagelistner".
        webView3.addJavascriptInterface(new JsBridge(thisActivity), "imagelistner");
    }

    public class JsBridge {
        public JsBridge(Context context) {
        }
    }

    public void loadRenderedPage() {
        // Closes the document, trims it, removes every CR and LF, picks the stylesheet for {css}
        // (style_pad.css when getDeviceType returns 1, else style.css) and loads it.
        nextUrl += "</body></html>";
        {
            nextUrl = nextUrl.trim();
            nextUrl = nextUrl.replaceAll("\n", "");
            nextUrl = nextUrl.replaceAll("\r", "");
            if (AppUtils.getDeviceType(thisActivity) == 1) {
                nextUrl = nextUrl.replace("{css}", "style_pad.css");
            } else {
                nextUrl = nextUrl.replace("{css}", "style.css");
            }
            loadHtml(nextUrl);
        }
    }

    public void loadHeader() {
        // Starts the buffer with head.html; readAsset gives null if the asset cannot be read.
        nextUrl = readAsset("bbsHtml/head.html");
    }

    /* 复制到剪切板 */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(final String string, final Context con) {
        // Uses the older android.text.ClipboardManager; the toast is shown on instance, not on
        // con.
        final ClipboardManager clip = (ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);

        clip.setText(string.trim());
        AppUtils.showToast(instance, "复制成功！");
    }

    @Override
    public JSONObject requestData(ApiClient client, MultipartEntity entity, PrefsStore store) throws ClientProtocolException, JSONException, IOException {
        // Multipart fields: id is the topic id, page the zero-based pageIndex, userid the stored
        // uid when logged in or "0", and vid a fixed value; authorid is added only while
        // onlyAuthor is on and authorId is known.
        entity.addPart("id", new StringBody("" + topicId, Charset.forName("UTF-8")));
        entity.addPart("page", new StringBody("" + pageIndex, Charset.forName("UTF-8")));

        if (onlyAuthor && authorId != null) {
            entity.addPart("authorid", new StringBody("" + authorId, Charset.forName("UTF-8")));
        }

        if (AppUtils.isLoggedIn(thisActivity)) {
            entity.addPart("userid", new StringBody(store.getString("uid"), Charset.forName("UTF-8")));
        } else {
            entity.addPart("userid", new StringBody("0", Charset.forName("UTF-8")));
        }

        entity.addPart("vid", new StringBody("301", Charset.forName("UTF-8")));

        return client.postForm("GetTopicByIdNew", entity);
    }

    @Override
    public int parsePageCount(JSONObject response) {
        // A missing total reads as 0, which leaves the page selector empty; every call rebuilds
        // the buttons.
        pageCount2 = response.optInt("total");
        initPageButtons(pageCount2);
        return response.optInt("total");
    }

    /**
     * Sends one finished reply block to the shown page by calling its insertCell function; used
     * for replies of a later page that was not a page change. Backslashes are doubled before
     * quotes and line breaks are escaped, so the escape backslashes added later are not doubled
     * again; e.g. a'b arrives as a\'b.
     */
    public void insertReplyCell(String content) {
        // 转义后放入 JS 单引号字符串
        String escaped = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        webView.loadUrl("javascript:insertCell('" + escaped + "')");
        // Nudges the view 8 px down after the insert.
        webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 8);
    }

    @Override
    public void showData(JSONObject result) {
        // Reads topic, review and copy_url; a missing topic stops here with a message, and the
        // other topic fields are kept for renderTopic, requestData and the signup button.
        final JSONObject forum = result.optJSONObject("topic");
        JSONArray review = result.optJSONArray("review");
        copyUrl = result.optString("copy_url");
        if (forum == null) {
            AppUtils.showMessage(thisActivity, "无效的帖子数据");
            return;
        }
        authorId = forum.optString("f_user_id");
        isViewActivity = forum.optInt("isViewActivity");
        activityHtml = result.optString("sActivityHtml");
        topicType = forum.optInt("f_type");
        isAddress = forum.optInt("f_is_address") + "";
        adment = result.optJSONObject("adment");
        final String user_id = forum.optString("f_user_id");

        Button editButton = (Button) thisActivity.findViewById(R.id.btn_edit);
        PrefsStore prefsStore = new PrefsStore(thisActivity);
        // When the viewer's stored uid equals the topic author, the edit button also passes the
        // topic's f_id; otherwise it keeps the extras of the default listener.
        if (user_id.equals(prefsStore.getString("uid"))) {
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("f_id", forum.optString("f_id"));
                    intent.putExtra("title", "");
                    intent.putExtra("cid", forumId);
                    intent.putExtra("eid", eid);
                    intent.putExtra("cateStr", cateStr);
                    if (AppUtils.isLoggedIn(thisActivity)) {
                        intent.setClass(thisActivity, BBSPostingActivity.class);
                    } else {
                        intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                        intent.setClass(thisActivity, UserLoginActivity.class);
                    }
                    thisActivity.startActivity(intent);
                }
            });
        } else {
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "");
                    intent.putExtra("cid", forumId);
                    intent.putExtra("eid", eid);
                    intent.putExtra("cateStr", cateStr);
                    if (AppUtils.isLoggedIn(thisActivity)) {
                        intent.setClass(thisActivity, BBSPostingActivity.class);
                    } else {
                        intent.putExtra("activity", "cn.taldabex.musicbox.BBS.BBSPostingActivity");
                        intent.setClass(thisActivity, UserLoginActivity.class);
                    }
                    thisActivity.startActivity(intent);
                }
            });
        }


        // A missing review array shows the same message and renders nothing.
        if (forum != null && review != null) {
            renderPage(forum, review);
        } else {
            AppUtils.showMessage(thisActivity, "无效的帖子数据");
        }
    }

    /**
     * Link clicks in the page go to AppUtils.handleWebLink with the topic id, and its return value
     * is passed back.
     */
    @Override
    public boolean handleUrl(WebView view, String url) {
        return AppUtils.handleWebLink(thisActivity, (WebView) null, url, topicId, (String) null);
    }

    /**
     * Page 0 always rebuilds header, topic and replies; a later page reloads the header only after
     * a page change, otherwise its replies are injected. pageChanged is reset after renderReplies
     * because renderReplies reads it to choose the full-page path. A JSONException is only printed
     * and nothing new is loaded.
     */
    public void renderPage(JSONObject forum, JSONArray review) {
        if (pageIndex == 0) {
            try {
                loadHeader();
                renderTopic(forum);
                renderReplies(review);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (pageChanged) {
                    loadHeader();
                }
                renderReplies(review);
                pageChanged = false;//重置
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On page 0 the first reply is the topic's own post, which fills placeholders already in
     * nextUrl; replies of a full page (page 0 or a page change) are appended to nextUrl, and
     * replies of a later page without a change are built alone and injected with insertReplyCell.
     * Floor numbers are pageIndex * 10 + i + 1, e.g. pageIndex 2, i 3 gives floor 24.
     */
    public void renderReplies(JSONArray review) throws JSONException {

        for (int i = 0; i < review.length(); i++) {
            JSONObject reply = review.getJSONObject(i);

            // Fills the topic post's avatar, name, time and content in the buffer; the name from
            // the intent wins over f_uname.
            if (pageIndex == 0 && i == 0) {
                //楼层,用户名,时间,内容
                nextUrl = nextUrl.replace("{faceImg}", reply.getString("f_avatar"));

                if (landlordName != null) {
                    nextUrl = nextUrl.replace("{username}", landlordName);
                } else {
                    nextUrl = nextUrl.replace("{username}", reply.getString("f_uname"));
                }

                nextUrl = nextUrl.replace("{sendTime}", AppUtils.formatTime(reply.getString("timefield")));
                nextUrl = nextUrl.replace("{content}", reply.getString("f_content"));

                // lzName is set only here, so the branches below rely on page 0 having been
                // rendered earlier in this activity.
                lzName = reply.getString("f_uname");//楼主名字

                // Points list: one jf.html block per entry, wrapped in jfdiv.html with the count;
                // time and record each fill two placeholders. An empty or missing list removes
                // {jfdiv}.
                JSONArray point = reply.optJSONArray("f_point");
                if (point != null && point.length() != 0) {
                    String jfdiv = readAsset("bbsHtml/jfdiv.html");
                    String jflist = "";
                    for (int j = 0; j < point.length(); j++) {
                        String jf = readAsset("bbsHtml/jf.html");
                        JSONObject point_replay = point.optJSONObject(j);
                        jf = jf.replace("{juser}", point_replay.getString("f_username"));
                        jf = jf.replace("{jfnum}", point_replay.getString("f_point"));
                        jf = jf.replace("{hhnum}", point_replay.getString("f_prestige"));
                        jf = jf.replace("{sendtime1}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{sendtime2}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{context1}", point_replay.getString("f_record"));
                        jf = jf.replace("{context2}", point_replay.getString("f_record"));
                        jflist += jf;
                    }
                    jfdiv = jfdiv.replace("{jflist}", jflist);
                    jfdiv = jfdiv.replace("{jnum}", point.length() + "");
                    nextUrl = nextUrl.replace("{jfdiv}", jfdiv + "");
                } else {
                    nextUrl = nextUrl.replace("{jfdiv}", "");
                }
            } else if ((pageIndex == 0 && i == 1) || pageChanged) {
                // Covers the second reply of page 0 and every reply of a changed page; the first
                // reply of a changed page also lands here, since the branch above needs pageIndex
                // 0.
                String hf = readAsset("bbsHtml/hf.html");
                // Replies by the same user name as lzName show the landlord mark.
                if (lzName.equals(reply.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }
                hf = hf.replace("{uid}", reply.getString("f_user_id"));
                hf = hf.replace("{faceImg}", reply.getString("f_avatar"));
                hf = hf.replace("{username}", reply.getString("f_uname"));
                hf = hf.replace("{sendTime}", AppUtils.formatTime(reply.getString("timefield")));
                hf = hf.replace("{content}", reply.getString("f_content"));
                hf = hf.replace("{yhf}", reply.getInt("f_id") + "");
                hf = hf.replace("{level}", reply.getString("f_level"));
                hf = hf.replace("{lou}", (pageIndex * 10 + i + 1) + "");
                // The block is appended before its remaining placeholders are filled; replace
                // works on the whole buffer, and earlier blocks already had theirs filled, so only
                // this new block changes.
                nextUrl = nextUrl + hf;

                //回复内容重回
                JSONArray hf_nei = reply.optJSONArray("f_replay");
                String hf_neis = "";
                // Each hf_nei.html copy is appended and then filled, so each replace hits only the
                // newest copy; a missing array leaves the nested list empty and hidden.
                for (int j = 0; hf_nei != null && j < hf_nei.length(); j++) {
                    String hf_nei_replay = readAsset("bbsHtml/hf_nei.html");
                    JSONObject hfnei = hf_nei.optJSONObject(j);
                    hf_neis += hf_nei_replay;
                    hf_neis = hf_neis.replace("{username}", hfnei.getString("name"));
                    hf_neis = hf_neis.replace("{content}", hfnei.getString("replay"));
                    hf_neis = hf_neis.replace("{sendTime}", AppUtils.formatTime(hfnei.getString("time")));
                }
                // {isShowNei} hides the nested-reply area when there are none.
                if (hf_neis.length() == 0) {
                    nextUrl = nextUrl.replace("{isShowNei}", "none");
                } else {
                    nextUrl = nextUrl.replace("{isShowNei}", "visible");
                }
                nextUrl = nextUrl.replace("{hf-nei}", hf_neis);

                //积分信息
                JSONArray point = reply.optJSONArray("f_point");
                if (point != null && point.length() != 0) {
                    String jfdiv = readAsset("bbsHtml/jfdiv.html");
                    String jflist = "";
                    for (int j = 0; j < point.length(); j++) {
                        String jf = readAsset("bbsHtml/jf.html");
                        JSONObject point_replay = point.optJSONObject(j);
                        jf = jf.replace("{juser}", point_replay.getString("f_username"));
                        jf = jf.replace("{jfnum}", point_replay.getString("f_point"));
                        jf = jf.replace("{hhnum}", point_replay.getString("f_prestige"));
                        jf = jf.replace("{sendtime1}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{sendtime2}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{context1}", point_replay.getString("f_record"));
                        jf = jf.replace("{context2}", point_replay.getString("f_record"));
                        jflist += jf;
                    }
                    jfdiv = jfdiv.replace("{jflist}", jflist);
                    jfdiv = jfdiv.replace("{jnum}", point.length() + "");
                    nextUrl = nextUrl.replace("{jfdiv}", jfdiv + "");
                } else {
                    nextUrl = nextUrl.replace("{jfdiv}", "");
                }
            } else if (pageIndex == 0) {
                // Remaining replies of page 0, with the same steps as above and a null check
                // around the nested loop.
                String hf = readAsset("bbsHtml/hf.html");
                if (lzName.equals(reply.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }
                hf = hf.replace("{uid}", reply.getString("f_user_id"));
                hf = hf.replace("{faceImg}", reply.getString("f_avatar"));
                hf = hf.replace("{username}", reply.getString("f_uname"));
                hf = hf.replace("{sendTime}", AppUtils.formatTime(reply.getString("timefield")));
                hf = hf.replace("{content}", reply.getString("f_content"));
                hf = hf.replace("{yhf}", reply.getInt("f_id") + "");
                hf = hf.replace("{level}", reply.getString("f_level"));
                hf = hf.replace("{lou}", (pageIndex * 10 + i + 1) + "");
                nextUrl = nextUrl + hf;

                //回复内容重回
                JSONArray hf_nei = reply.optJSONArray("f_replay");
                String hf_neis = "";
                if (hf_nei != null) {
                    for (int j = 0; j < hf_nei.length(); j++) {
                        String hf_nei_replay = readAsset("bbsHtml/hf_nei.html");
                        JSONObject hfnei = hf_nei.optJSONObject(j);
                        hf_neis += hf_nei_replay;
                        hf_neis = hf_neis.replace("{username}", hfnei.getString("name"));
                        hf_neis = hf_neis.replace("{content}", hfnei.getString("replay"));
                        hf_neis = hf_neis.replace("{sendTime}", AppUtils.formatTime(hfnei.getString("time")));
                    }
                }

                if (hf_neis.length() == 0) {
                    nextUrl = nextUrl.replace("{isShowNei}", "none");
                } else {
                    nextUrl = nextUrl.replace("{isShowNei}", "visible");
                }
                nextUrl = nextUrl.replace("{hf-nei}", hf_neis);

                //积分信息
                JSONArray point = reply.optJSONArray("f_point");
                if (point != null && point.length() != 0) {
                    String jfdiv = readAsset("bbsHtml/jfdiv.html");
                    String jflist = "";
                    for (int j = 0; j < point.length(); j++) {
                        String jf = readAsset("bbsHtml/jf.html");
                        JSONObject point_replay = point.optJSONObject(j);
                        jf = jf.replace("{juser}", point_replay.getString("f_username"));
                        jf = jf.replace("{jfnum}", point_replay.getString("f_point"));
                        jf = jf.replace("{hhnum}", point_replay.getString("f_prestige"));
                        jf = jf.replace("{sendtime1}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{sendtime2}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{context1}", point_replay.getString("f_record"));
                        jf = jf.replace("{context2}", point_replay.getString("f_record"));
                        jflist += jf;
                    }
                    jfdiv = jfdiv.replace("{jflist}", jflist);
                    jfdiv = jfdiv.replace("{jnum}", point.length() + "");
                    nextUrl = nextUrl.replace("{jfdiv}", jfdiv + "");
                } else {
                    nextUrl = nextUrl.replace("{jfdiv}", "");
                }
            } else {
                // Later page reached by load-more: the block is completed on its own, including
                // {isShowNei}, {hf-nei} and {jfdiv}, then injected, since nextUrl is not reloaded
                // for this page.
                String hf = readAsset("bbsHtml/hf.html");
                if (lzName.equals(reply.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }
                hf = hf.replace("{uid}", reply.getString("f_user_id"));
                hf = hf.replace("{faceImg}", reply.getString("f_avatar"));
                hf = hf.replace("{username}", reply.getString("f_uname"));
                hf = hf.replace("{sendTime}", AppUtils.formatTime(reply.getString("timefield")));
                hf = hf.replace("{content}", reply.getString("f_content"));
                hf = hf.replace("{yhf}", reply.getInt("f_id") + "");
                hf = hf.replace("{level}", reply.getString("f_level"));
                hf = hf.replace("{lou}", (pageIndex * 10 + i + 1) + "");

                //回复内容重回
                JSONArray hf_nei = reply.optJSONArray("f_replay");
                String hf_neis = "";
                for (int j = 0; hf_nei != null && j < hf_nei.length(); j++) {
                    String hf_nei_replay = readAsset("bbsHtml/hf_nei.html");
                    JSONObject hfnei = hf_nei.optJSONObject(j);
                    hf_neis += hf_nei_replay;
                    hf_neis = hf_neis.replace("{username}", hfnei.getString("name"));
                    hf_neis = hf_neis.replace("{content}", hfnei.getString("replay"));
                    hf_neis = hf_neis.replace("{sendTime}", AppUtils.formatTime(hfnei.getString("time")));
                }
                if (hf_neis.length() == 0) {
                    hf = hf.replace("{isShowNei}", "none");
                } else {
                    hf = hf.replace("{isShowNei}", "visible");
                }
                hf = hf.replace("{hf-nei}", hf_neis);

                //积分信息
                JSONArray point = reply.optJSONArray("f_point");
                if (point != null && point.length() != 0) {
                    String jfdiv = readAsset("bbsHtml/jfdiv.html");
                    String jflist = "";
                    for (int j = 0; j < point.length(); j++) {
                        String jf = readAsset("bbsHtml/jf.html");
                        JSONObject point_replay = point.optJSONObject(j);
                        jf = jf.replace("{juser}", point_replay.getString("f_username"));
                        jf = jf.replace("{jfnum}", point_replay.getString("f_point"));
                        jf = jf.replace("{hhnum}", point_replay.getString("f_prestige"));
                        jf = jf.replace("{sendtime1}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{sendtime2}", AppUtils.formatTime(point_replay.getString("f_timefield")));
                        jf = jf.replace("{context1}", point_replay.getString("f_record"));
                        jf = jf.replace("{context2}", point_replay.getString("f_record"));
                        jflist += jf;
                    }
                    jfdiv = jfdiv.replace("{jflist}", jflist);
                    jfdiv = jfdiv.replace("{jnum}", point.length() + "");
                    hf = hf.replace("{jfdiv}", jfdiv + "");
                } else {
                    hf = hf.replace("{jfdiv}", "");
                }

                insertReplyCell(hf);
            }
        }

        // A full page is loaded only for page 0 or a page change; otherwise the injected cells are
        // already showing.
        if (pageIndex == 0 || pageChanged) {
            loadRenderedPage();
        }
    }

    /**
     * Reads an asset as one string with its line breaks dropped, since readLine strips them; any
     * error is printed and gives null.
     */
    public String readAsset(String fileName) {
        String readContent = "";
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            readContent = result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufReader != null) {
                try { bufReader.close(); } catch (IOException ignored) { }
            }
        }
        return readContent;
    }

    /**
     * Sends SetFavoriteBy with the stored userId as token, uid and the topic id, then toasts:
     * success when error is 0, the server msg for other errors, and a fixed message when no result
     * came back.
     */
    private class FavoriteTask extends AsyncTask<String, Integer, String> {
        JSONObject result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            PrefsStore prefsStore = new PrefsStore(thisActivity);
            ApiClient client = new ApiClient(thisActivity);
            try {
                if (!prefsStore.getString("uid").equals("none") || "".equals(prefsStore.getString("uid"))) {
                    result = client.getJson("SetFavoriteBy&token=" + prefsStore.getString("userId") + "&userid=" + prefsStore.getString("uid") + "&from=T&aid=" + topicId);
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
        protected void onPostExecute(String rs) {
            // result stays null when the request threw or was not sent.
            if (result != null) {
                if (result.optInt("error") == 0) {
                    AppUtils.showToast(thisActivity, "\u6dfb\u52a0\u6536\u85cf\u6210\u529f");
                } else {
                    AppUtils.showToast(thisActivity, result.optString("msg"));
                }
            } else {
                AppUtils.showToast(thisActivity, "\u5df2\u7ecf\u6536\u85cf\u8fc7\u6b64\u7bc7\u5e16\u5b50");
            }

        }

    }

    /**
     * Shows a wait dialog, stores share values in prefs, fetches GetShareInfo for the topic and,
     * when error is 0, opens the share UI with title, content, url and picurl from info; a null
     * result or other error gives a toast.
     */
    private class ShareTask extends AsyncTask<String, Integer, String> {
        JSONObject result;
        private LoadingDialog waitdialog;

        @Override
        protected void onPreExecute() {
            waitdialog = AppUtils.showWaitDialog(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient(thisActivity);
            PrefsStore prefsStore = MusicApplication.getInstance().getPrefs(thisActivity);
            prefsStore.putString("T", "sharefrom");
            prefsStore.putString(topicId, "shareid");
            try {
                result = client.getJson("GetShareInfo&from=T&id=" + topicId);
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
        protected void onPostExecute(String rs) {
            // The dialog is closed first, on every outcome.
            AppUtils.dismissWaitDialog(thisActivity, waitdialog);
            if (result == null) {
                AppUtils.showToast(thisActivity, "\u5206\u4eab\u5931\u8d25\u60a8\u7684\u7f51\u7edc\u72b6\u6001\u4f3c\u4e4e\u4e0d\u592a\u597d");
            } else if (result.optInt("error") == 0) {
                JSONObject info = result.optJSONObject("info");
                AppUtils.showShare(thisActivity, info.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));
            } else {
                AppUtils.showToast(thisActivity, result.optString("msg"));
            }

        }

    }

    /**
     * The response is used as it is.
     */
    @Override
    public JSONObject parseData(JSONObject paramJSONObject) {
        return paramJSONObject;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bbs_web_info_define_head;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
