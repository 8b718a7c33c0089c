/*
 * Shows one forum thread in a WebView and lets the reader page through it, reply, share,
 * favourite, copy its link or sign up. getDate builds the request for the thread id and the
 * inherited page, getWebViewTotal builds one page button per page, and getWebView hands the topic
 * and reply array to initWebView. initWebView fills HTML templates read from assets into the
 * shared html string. Page 0, or a page picked alone from the pager, is loaded as a whole
 * document. Any other page is pushed row by row into the already loaded page through a JavaScript
 * call.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.WebViewPullActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.PullToRefresh.CustomerFooter;
import cn.taldabex.music.ui.old.music.Activities.ActivityViewInfoReg;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import com.andview.refreshview.XRefreshView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the hooks of WebViewPullActivity. The inherited fields page, html, webView, waitdialog
 * and thisActivity are shared by every step below, so the order in which the hooks run decides
 * what html holds at each point.
 */
public class BBSWebInfoActivity extends WebViewPullActivity {
    /**
     * Points to the newest instance; it is set in webLoader and cleared in onDestroy only when it
     * still points to the instance being destroyed.
     */
    public static BBSWebInfoActivity mActivity;
    /**
     * Static, so every instance restores the same value into the pull view in
     * getPullToRefreshView; nothing in this class writes it.
     */
    public static long lastRefreshTime;
    /**
     * Zero-based index of the page picked in the pager. Any non-zero value makes runPaging treat
     * the fetch as a lone page, not as an appended one.
     */
    public int mCurrentCheckedID;

    /**
     * When true and authorid is known, getDate asks only for the thread author's posts. Toggled by
     * the landlord icon.
     */
    private boolean isOnlyLz = false;
    /**
     * Marks a fetch of one chosen page that must be rendered as a full document with its own head.
     * initWebView resets it after rendering.
     */
    private boolean isOnlyPage = false;
    /**
     * Page count from the last response's total. The last-page button uses totalpage - 1 as the
     * index.
     */
    public int totalpage;

    private String cid;
    private String eid;
    private String cateStr;
    private String f_title;
    /**
     * Activity HTML from the response, used in place of the normal topic template when
     * isViewActivity is 1.
     */
    private String sActivityHtml;

    private RadioGroup rgroup;

    private LinearLayout layout_box;

    private ImageView img_landlord;
    private TextView txt_home_page;
    private TextView txt_last_page;

    private String aid;
    /**
     * Topic author's user id from the last response; getDate sends it only in author-only mode.
     */
    private String authorid;
    /**
     * Link returned by the server and copied to the clipboard by the copy-link icon.
     */
    private String copy_url;
    private String f_uname;
    private String f_user_id;
    /**
     * Username of the first post on page 0. Later rows compare against it to show or hide their
     * author mark.
     */
    private String f_is_address;
    private String lzUsername;
    /**
     * Optional ad block. setTopic turns it into a banner only when it has both f_picurl and f_url.
     */
    private JSONObject admentObject;
    private boolean isTop;
    private boolean isJP;
    private String title;
    private IconTextView it_detail_collect;
    private IconTextView it_detail_bm;
    /**
     * 1 swaps the topic template for the activity template and shows the sign-up button.
     */
    private int isViewActivity;
    /**
     * Value 3 also shows the sign-up button, without changing the template.
     */
    private int f_type;
    private View fatie_view;
    private  HorizontalScrollView hscroll;
    private WebView webview;
    private String imgurl;
    private IconTextView txt_paging;
    private View rl_paging;
    private View bwi_bottom;

    @Override
    public String getUrl(){
        return null;
    }

    @Override
    public void onDestroy() {
        // Compared by identity so that destroying an older instance does not clear a newer one
        // that already took the static slot.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Bridge object that checkManJS exposes to page scripts under the name imagelistner.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Empty body, so a page call to imagelistner.openImage has no effect.
         */
        public void openImage(String img) {
        }

    }

    private boolean isFirst = true;
    /**
     * Page labels 1..len built by initPageHSV. Index i holds i + 1.
     */
    private int[] pageSize;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public WebView webLoader() {
        // Runs first among the hooks here: it claims the static slot, sets up the WebView and its
        // JS bridge, reads the intent and wires every button.
        mActivity = this;
        webview = (WebView) thisActivity.findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setOnCreateContextMenuListener(thisActivity);
        // Must come after webview is assigned, because checkManJS registers the bridge on that
        // field.
        checkManJS();

        // Missing string extras stay null and the two flags default to false. A non-null f_title
        // or f_uname later overrides the topic title or first-floor username from the server.
        aid = this.getIntent().getStringExtra("aid");
        eid = this.getIntent().getStringExtra("eid");
        cid = this.getIntent().getStringExtra("cid");
        f_user_id = this.getIntent().getStringExtra("f_user_id");
        isTop = this.getIntent().getBooleanExtra("isTop", false);
        isJP = this.getIntent().getBooleanExtra("isJP", false);
        cateStr = this.getIntent().getStringExtra("cateStr");
        f_uname = this.getIntent().getStringExtra("f_uname");
        f_title = this.getIntent().getStringExtra("f_title");
        // Wires the reply icon. Its listener reads title when clicked, so it sends whatever
        // setTopic has stored by then.
        actButton();

        hscroll = (HorizontalScrollView) findViewById(R.id.hscroll);
        fatie_view = findViewById(R.id.fatie_view);
        rl_paging = findViewById(R.id.rl_paging);
        layout_box = (LinearLayout) thisActivity.findViewById(R.id.layout_box);

        ((Button) this.findViewById(R.id.btn_about)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.VISIBLE);
            }
        });
        ((Button) thisActivity.findViewById(R.id.layout_box_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.GONE);
            }
        });
        this.img_landlord = (ImageView) thisActivity.findViewById(R.id.img_landlord);
        this.img_landlord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips author-only mode and its icon, then reloads through the inherited
                // onRefresh so getDate sends or drops authorid.
                if (isOnlyLz) {
                    isOnlyLz = false;
                    img_landlord.setImageResource(R.drawable.more_bbstime);
                } else {
                    isOnlyLz = true;
                    img_landlord.setImageResource(R.drawable.more_bbslandlord);
                }
                onRefresh();
                layout_box.setVisibility(View.GONE);
            }
        });

        IconTextView txt_share = (IconTextView) this.findViewById(R.id.txt_share);
        txt_share.setImageResource(R.drawable.more_forum);
        txt_share.setText("分享");
        txt_share.setMargins(0, 10, 0, 0);
        txt_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share data comes from the server, so each tap starts a new FXTask.
                new FXTask().execute("");
            }
        });
        it_detail_collect = (IconTextView) this.findViewById(R.id.it_detail_collect);
        it_detail_collect.setImageResource(R.drawable.more_forumcollet);
        it_detail_collect.setText("收藏");
        it_detail_collect.setMargins(0, 10, 0, 0);
        it_detail_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Favouriting needs a logged-in user; otherwise the login screen opens instead of
                // the task.
                if (Utils.isLogin()) {
                    new SCJTask().execute("");
                } else {
                    Utils.goToActivity(thisActivity, UserLoginActivity.class);
                }
            }
        });
        this.it_detail_bm = (IconTextView) this.findViewById(R.id.it_detail_bm);
        it_detail_bm.setImageResource(R.drawable.more_formpossting);
        it_detail_bm.setText("报名");
        it_detail_bm.setMargins(0, 10, 0, 0);
        it_detail_bm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sign-up screen receives the stored title, the thread id and f_is_address.
                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("aid", aid);
                // Concatenation turns a field that is still null before the first load into the
                // text "null".
                intent.putExtra("f_is_address", "" + f_is_address);
                intent.setClass(thisActivity, ActivityViewInfoReg.class);
                thisActivity.startActivity(intent);
            }
        });

        txt_paging = (IconTextView) this.findViewById(R.id.txt_paging);
        txt_paging.setImageResource(R.drawable.more_formturnpage);
        txt_paging.setMargins(0, 10, 0, 0);
        txt_paging.setText("翻页");
        txt_paging.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the pager panel. When opening, it paints the button at index page as
                // selected, so page must be below the number of buttons initPageHSV made.
                if (rl_paging.getVisibility() == View.GONE) {
                    rl_paging.setVisibility(View.VISIBLE);
                    if (rgroup != null) {
                        rgroup.getChildAt(page).setBackgroundResource(R.drawable.paging_selected);
                        ((RadioButton) rgroup.getChildAt(page)).setTextColor(getResources().getColor(R.color.white));
                    }
                }else {
                    rl_paging.setVisibility(View.GONE);
                }

            }
        });

        txt_home_page = (TextView) this.findViewById(R.id.txt_home_page);
        txt_home_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to index 0. Since mCurrentCheckedID is 0, runPaging treats this as a
                // normal first-page load.
                mCurrentCheckedID = 0;
                page = 0;
                runPaging();
            }
        });

        txt_last_page = (TextView) this.findViewById(R.id.txt_last_page);
        txt_last_page.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps to index totalpage - 1; for example, with 7 pages it loads index 6 as a
                // lone page.
                mCurrentCheckedID = totalpage - 1;
                page = totalpage - 1;
                runPaging();
            }
        });

        ((Button) thisActivity.findViewById(R.id.layout_box_2)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                layout_box.setVisibility(View.GONE);
                // Closes the thread screen from the menu box.
                thisActivity.finish();

            }
        });

        ((ImageView) this.findViewById(R.id.bwi_copyurl)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // copy trims copy_url, so a null link from a response without copy_url would fail
                // there.
                copy(copy_url,thisActivity);
                layout_box.setVisibility(View.GONE);
            }
        });

        ((Button) thisActivity.findViewById(R.id.btn_bbs_pull_to_fatie)).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Default new-post intent with the board ids from the intent. getWebView replaces
                // this listener once the thread has loaded.
                Intent intent = new Intent();
                intent.putExtra("title", "");
                intent.putExtra("cid", cid);
                intent.putExtra("eid", eid);
                intent.putExtra("cateStr", cateStr);
                if (Utils.isLogin()) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    // When not logged in, the login screen gets the posting screen's class name in
                    // the activity extra, so it can open that screen afterwards.
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                thisActivity.startActivity(intent);
            }
        });

        return webview;
    }

    /**
     * Puts the trimmed text on the system clipboard and confirms with a toast; it is static, so it
     * uses the given context, not this activity.
     */
    public static void copy(String content, Context context){
        ClipboardManager clipboardManager= (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(content.trim());
        Utils.showMessageToast(context,"复制成功！");
    }

    /**
     * Rebuilds the pager with len buttons. It runs on every response through getWebViewTotal, so
     * old buttons are removed first.
     */
    private void initPageHSV(int len) {
        rgroup = (RadioGroup) this.findViewById(R.id.rgroup);
        // For len 3 the labels are {1, 2, 3}; len 0 gives an empty pager.
        pageSize = new int[len];
        for (int i = 0; i < pageSize.length; i++) {
        	pageSize[i] = i+1;
        }
        
        float density = getResources().getDisplayMetrics().density;  
   
        if (rgroup.getChildCount() > 0) {
            rgroup.removeAllViews();
        }
        for (int i = 0; i < pageSize.length; i++) {

            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(
                    R.layout.bbs_paging, null);
            // The view id equals the zero-based page index, which lets the checked-change listener
            // use checkedId directly as the page.
            radioButton.setId(i);
            radioButton.setText(""+pageSize[i]);
            // 设置RadioButton的左右间距
            android.widget.RadioGroup.LayoutParams params = new android.widget.RadioGroup.LayoutParams(this,null);
            // Five density-independent pixels each side; on a density of 3.0 this is 15 px.
            int margin = (int)(5*density);
            params.setMargins(margin, 0, margin, 0);
            radioButton.setLayoutParams(params);

            rgroup.addView(radioButton);
        }

        if (rgroup.getChildCount() > 0) {
            // Marks the first button as selected for drawing only; it is not checked, so the
            // change listener does not fire here.
            rgroup.getChildAt(0).setSelected(true);
        }
        
        // Each pick stores the index as both mCurrentCheckedID and page, then fetches that page on
        // its own.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCurrentCheckedID = checkedId;
                page = checkedId;
                runPaging();
            }
        });
        
    }

    /**
     * Loads the page now in page as a fresh document: it clears the buffer, blanks the view and
     * starts the inherited WebTask.
     */
    private void runPaging() {
        // Any index other than 0 is a lone page; index 0 goes through the normal page-0 path that
        // also renders the topic.
        if (mCurrentCheckedID != 0) {
            isOnlyPage = true;
        } else {
            isOnlyPage = false;
        }

        waitdialog = Utils.showWait(thisActivity);
        // html is rebuilt from the head template by setHead, so the old buffer is dropped before
        // the fetch.
        html = null;
        // Blanks the view and clears its cache so the previous page does not stay visible while
        // the new one loads.
        webView.loadDataWithBaseURL("about:blank", "", "text/html", "utf-8", null);
        webView.clearCache(true);

        // Without a network the wait dialog is closed at once and the view stays blank.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new WebTask().execute("");
        } else {
            Utils.hideWait(waitdialog);
        }
        // The pager panel is hidden whether or not the fetch started.
        rl_paging.setVisibility(View.GONE);
    }

    @Override
    public JSONObject getDate(Transceiver Transceiver, FormBody.Builder fb, DataSave DataSave) throws JSONException, IOException {
        fb.add("id", "" + aid);
        fb.add("page", "" + page);

        // The filter needs both the author-only flag and an author id. Before the first response
        // authorid is null, so the first load is never filtered.
        if (isOnlyLz && authorid != null) {
            fb.add("authorid", "" + authorid);
        }

        // Logged-out readers are sent as user 0.
        if (Utils.isLogin()) {
            fb.add("userid", DataSave.Load_String("uid"));
        } else {
            fb.add("userid", "0");
        }
        fb.add("vid", "301");
        JSONObject jsonObject = Transceiver.getBbsJSONObject("GetTopicByIdNew", fb);
        return jsonObject;
    }

    @Override
    public int getWebViewTotal(JSONObject obj) {
        totalpage = obj.optInt("total");
        initPageHSV(totalpage);
        return obj.optInt("total");
    }

    @Override
    public void getWebView(final JSONObject jsonObject) {
        final JSONObject topic = jsonObject.optJSONObject("topic");
        JSONArray parray = jsonObject.optJSONArray("review");
        copy_url = jsonObject.optString("copy_url");
        // Stored so that author-only mode can filter by this id on the next request.
        authorid = topic.optString("f_user_id");
        isViewActivity = topic.optInt("isViewActivity");
        sActivityHtml = jsonObject.optString("sActivityHtml");
        f_type = topic.optInt("f_type");
        f_is_address = "" + topic.optInt("f_is_address");
        admentObject = jsonObject.optJSONObject("adment");


        String authorId = topic.optString("f_user_id");

        Button btn_detail_reply = (Button) thisActivity.findViewById(R.id.btn_bbs_pull_to_fatie);
        String userId = DataSave.getDataSave().Load_String("uid");
        // When the saved uid matches the topic author, the post button also carries the topic's
        // f_id. Otherwise it sends the same intent without it.
        if (authorId.equals(userId)) {
            btn_detail_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("f_id",topic.optString("f_id"));
                    intent.putExtra("title", "");
                    intent.putExtra("cid", cid);
                    intent.putExtra("eid", eid);
                    intent.putExtra("cateStr", cateStr);
                    if (Utils.isLogin()) {
                        intent.setClass(thisActivity, BBSPostingActivity.class);
                    } else {
                        intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                        intent.setClass(thisActivity, UserLoginActivity.class);
                    }
                    thisActivity.startActivity(intent);
                }
            });

        } else {
            btn_detail_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "");
                    intent.putExtra("cid", cid);
                    intent.putExtra("eid", eid);
                    intent.putExtra("cateStr", cateStr);
                    if (Utils.isLogin()) {
                        intent.setClass(thisActivity, BBSPostingActivity.class);
                    } else {
                        intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                        intent.setClass(thisActivity, UserLoginActivity.class);
                    }
                    thisActivity.startActivity(intent);
                }
            });
        }

        // Without a review array nothing is rendered and only an error message is shown.
        if (parray != null) {
            initWebView(topic, parray);
        } else {
            Utils.showMessage(thisActivity, "无效的帖子数据");
        }

    }

    @Override
    public boolean webViewOnClick(WebView view, String url) {
        return Utils.urlGOTO(thisActivity,null, url, aid, null);
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        PublicWidgets pw = new PublicWidgets(this);
        pw.GoBackAndUnMiniPlay();
        return pw;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    /**
     * Chooses how much HTML to rebuild from page and isOnlyPage. JSON errors from the templates
     * are printed and leave the view as it was.
     */
    public void initWebView(JSONObject topic, JSONArray review) {
        // Page 0 always starts a new document: head, then topic, then replies.
        if (page == 0) {
            try {
                setHead();
                setTopic(topic);
                SetReview(review);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {

                // A lone later page gets a fresh head. Plain load-more pages keep the loaded
                // document and only have rows injected.
                if (isOnlyPage) {
                    setHead();
                }
                SetReview(review);
                // Cleared after SetReview, because SetReview reads the flag to pick its branch and
                // to decide whether to load a full document.
                isOnlyPage = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    public void setHead() {
        // Replaces html outright, so anything built before is lost; getFromAssets returns null if
        // the asset cannot be read.
        html = getFromAssets("bbsHtml/head.html");

    }

    /**
     * Appends the topic block and an optional ad banner to html. It leaves the first-post
     * placeholders for SetReview to fill.
     */
    public void setTopic(JSONObject jsonobj) throws JSONException {

    	// The board ids from the response replace the ones from the intent, so later post intents
    	// use the thread's real board.
    	cid = jsonobj.optString("f_forum_id");
    	eid = jsonobj.optString("f_eid");
        String readhtml = getFromAssets("bbsHtml/read.html");
        String title1 = jsonobj.getString("f_title");
        title = jsonobj.getString("f_title");
        // A title passed in the intent wins over the server title, for both the stored title and
        // the display text.
        if (f_title != null)
            title = title1 = f_title;
        // Only the display copy is shortened. A 35-character title becomes its first 28 characters
        // plus the two-character ellipsis, 30 in all, while title keeps the full text.
        if (title1.length() > 30) {
            title1 = title1.substring(0, 28) + "……";
        }
        // getInt throws when a count is missing. The JSONException goes back to initWebView and
        // stops this render.
        readhtml = readhtml.replace("{title}", title1).replace("{uid}", "" + jsonobj.getInt("f_user_id")).replace("{reply}", "" + jsonobj.getInt("f_reviews")).replace("{read}", "" + jsonobj.getInt("f_views"));
        if (isTop) {
            readhtml = readhtml.replace("{isTop}", "<img src='file:///android_asset/bbsHtml/bbs_tz_ico_top.png' width='20' height='20'>");
        } else {
            readhtml = readhtml.replace("{isTop}", "");
        }
        if (isJP) {
            readhtml = readhtml.replace("{isJH}", "<img src='file:///android_asset/bbsHtml/bbs_tz_ico_jh.png' width='20' height='20'>");
        } else {
            readhtml = readhtml.replace("{isJH}", "");
        }
        // Discards the filled read.html and uses read3.html with the activity HTML, so the title
        // and count substitutions above do not appear in this case.
        if (isViewActivity == 1) {
            readhtml = getFromAssets("bbsHtml/read3.html").replace("{hd_content}", sActivityHtml);
            it_detail_bm.setVisibility(View.VISIBLE);
        }
        if (f_type == 3) {
            it_detail_bm.setVisibility(View.VISIBLE);
        }
        // Appended to the head from setHead; page 0 always calls setHead first, so html is not
        // null here.
        html = html + readhtml;

        String imgUrl = null;
        String hrefUrl = null;
        // A missing ad object or a missing key throws and lands in the catch. imgUrl then stays
        // null and no banner is added.
        try {
            imgUrl = admentObject.getString("f_picurl");
            hrefUrl = admentObject.getString("f_url");
        } catch (Exception e) {
            imgUrl = null;
        }
        if (imgUrl != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int scrWidth = dm.widthPixels;
            float scale = dm.density;
            // The image width is the screen width in density-independent pixels; for example, 1080
            // px at density 3.0 gives 360.0px.
            String admenthtml = "<div style='float:left;border-bottom-width: 1px;border-bottom-style: solid;border-bottom-color: #ede7e9;'><a href=" + hrefUrl + "><img width='" + scrWidth / scale + "px' src=" + imgUrl + " style='max-width=320px;'></a></div>";
            html = html + admenthtml;
        }

    }

    /**
     * Renders the reply rows. Rows are either added to html, to be loaded in full at the end, or
     * injected one by one into the live page.
     */
    public void SetReview(JSONArray jsarr) throws JSONException {
        for (int i = 0; i < jsarr.length(); ++i) {
            JSONObject js = jsarr.getJSONObject(i);
            // On page 0 the first row is the thread's own opening post. Its values fill the
            // placeholders that read.html left in html.
            if (page == 0 && i == 0) {

                html = html.replace("{faceImg}", js.getString("f_avatar"));
                // A username passed in the intent replaces the server's name for the opening post
                // only.
                if(f_uname!=null){
                	html =  html.replace("{username}",f_uname);
                }else{
                	html = html.replace("{username}", js.getString("f_uname"));
                }
                
                html = html.replace("{sendTime}", Utils.getStandardDate(js.getString("timefield")));
                html = html.replace("{content}", js.getString("f_content"));
                // Only set here, so the author mark on rows of later pages relies on page 0 having
                // rendered first.
                lzUsername = js.getString("f_uname");
                JSONArray pointArray = js.optJSONArray("f_point");
                // No point records removes the placeholder entirely.
                if (pointArray == null || pointArray.length() == 0) {
                    html = html.replace("{jfdiv}", "");

                } else {
                    String jfdivhtml = getFromAssets("bbsHtml/jfdiv.html");
                    String jfhtml = "";
                    for (int j = 0; j < pointArray.length(); j++) {

                        String point = getFromAssets("bbsHtml/jf.html");
                        JSONObject pointObject = pointArray.optJSONObject(j);
                        // Each record fills its own copy of jf.html. The same time and record text
                        // go into both of their placeholders.
                        point = point.replace("{juser}", pointObject.getString("f_username")).replace("{jfnum}", pointObject.getString("f_point")).replace("{hhnum}", pointObject.getString("f_prestige")).replace("{sendtime1}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{sendtime2}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{context1}", pointObject.getString("f_record")).replace("{context2}", pointObject.getString("f_record"));
                        jfhtml += point;

                    }
                    // jnum is the record count; with 3 records it becomes 3 beneath the list of
                    // three entries.
                    jfdivhtml = jfdivhtml.replace("{jflist}", jfhtml).replace("{jnum}", "" + pointArray.length());
                    html = html.replace("{jfdiv}", "" + jfdivhtml);
                }

            } else if ((page == 0 && i == 1) || isOnlyPage) {
                // Page 0 row 1, or any row of a lone page, is appended to html. The replace calls
                // below then fill its remaining placeholders across the whole buffer.
                String hf = getFromAssets("bbsHtml/hf.html");
                // Shows the author mark when this row's poster is the opening post's author.
                if (lzUsername.equals(js.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }
                
                hf = hf.replace("{uid}", js.getString("f_user_id"));
                hf = hf.replace("{faceImg}", js.getString("f_avatar"));
                hf = hf.replace("{username}", js.getString("f_uname"));
                hf = hf.replace("{sendTime}", Utils.getStandardDate(js.getString("timefield")));
                hf = hf.replace("{content}", js.getString("f_content"));
                hf = hf.replace("{yhf}", "" + js.getInt("f_id"));
                hf = hf.replace("{level}", js.getString("f_level"));
                // Floor number assumes ten rows per page: page 2, row 3 gives 2 × 10 + 3 + 1 = 24.
                hf = hf.replace("{lou}", "" + (this.page * 10 + i + 1));

                // Appended before its nested-reply and point placeholders are filled. Those are
                // replaced in html afterwards, where earlier rows have already used theirs up.
                html += hf;

                JSONArray keyArray = js.optJSONArray("f_replay");
                String neihtml = "";
                // Each new copy of hf_nei.html is filled right after it is appended, so the
                // replace only finds the placeholders still open in that copy.
                for (int j = 0; keyArray != null && j < keyArray.length(); j++) {

                    String nei = getFromAssets("bbsHtml/hf_nei.html");
                    JSONObject keyObject = keyArray.optJSONObject(j);
                    neihtml += nei;
                    neihtml = neihtml.replace("{username}", keyObject.getString("name")).replace("{content}", keyObject.getString("replay")).replace("{sendTime}", Utils.getStandardDate(keyObject.getString("time")));

                }
                // Hides the nested-reply box when this row has no nested replies.
                if (neihtml.length()==0){
                    html = html.replace("{isShowNei}","none");
                }else {
                    html = html.replace("{isShowNei}","visible");
                }

                html = html.replace("{hf-nei}", neihtml);

                JSONArray pointArray = js.optJSONArray("f_point");
                if (pointArray == null || pointArray.length() == 0) {
                    html = html.replace("{jfdiv}", "");

                } else {
                    String jfdivhtml = getFromAssets("bbsHtml/jfdiv.html");
                    String jfhtml = "";
                    for (int j = 0; j < pointArray.length(); j++) {

                        String point = getFromAssets("bbsHtml/jf.html");
                        JSONObject pointObject = pointArray.optJSONObject(j);
                        point = point.replace("{juser}", pointObject.getString("f_username")).replace("{jfnum}", pointObject.getString("f_point")).replace("{hhnum}", pointObject.getString("f_prestige")).replace("{sendtime1}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{sendtime2}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{context1}", pointObject.getString("f_record")).replace("{context2}", pointObject.getString("f_record"));
                        jfhtml += point;

                    }
                    jfdivhtml = jfdivhtml.replace("{jflist}", jfhtml).replace("{jnum}", "" + pointArray.length());
                    html = html.replace("{jfdiv}", "" + jfdivhtml);
                }

            } else if (page == 0) {
                // The rest of page 0's rows, built the same way as the branch above and appended
                // to html.
                String hf = getFromAssets("bbsHtml/hf.html");
                if (lzUsername.equals(js.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }
                hf = hf.replace("{uid}", js.getString("f_user_id"));
                hf = hf.replace("{faceImg}", js.getString("f_avatar"));
                hf = hf.replace("{username}", js.getString("f_uname"));
                hf = hf.replace("{sendTime}", Utils.getStandardDate(js.getString("timefield")));
                hf = hf.replace("{content}", js.getString("f_content"));
                hf = hf.replace("{yhf}", "" + js.getInt("f_id"));
                hf = hf.replace("{level}", js.getString("f_level"));
                hf = hf.replace("{lou}", "" + (this.page * 10 + i + 1));

                html += hf;

                JSONArray keyArray = js.optJSONArray("f_replay");
                String neihtml = "";
                if (keyArray != null) {
                    for (int j = 0; j < keyArray.length(); j++) {

                        String nei = getFromAssets("bbsHtml/hf_nei.html");
                        JSONObject keyObject = keyArray.optJSONObject(j);
                        neihtml += nei;
                        neihtml = neihtml.replace("{username}", keyObject.getString("name")).replace("{content}", keyObject.getString("replay")).replace("{sendTime}", Utils.getStandardDate(keyObject.getString("time")));

                    }
                }
                if (neihtml.length()==0){
                    html = html.replace("{isShowNei}","none");
                }else {
                    html = html.replace("{isShowNei}","visible");
                }
                html = html.replace("{hf-nei}", neihtml);

                JSONArray pointArray = js.optJSONArray("f_point");
                if (pointArray == null || pointArray.length() == 0) {
                    html = html.replace("{jfdiv}", "");

                } else {
                    String jfdivhtml = getFromAssets("bbsHtml/jfdiv.html");
                    String jfhtml = "";
                    for (int j = 0; j < pointArray.length(); j++) {

                        String point = getFromAssets("bbsHtml/jf.html");
                        JSONObject pointObject = pointArray.optJSONObject(j);
                        point = point.replace("{juser}", pointObject.getString("f_username")).replace("{jfnum}", pointObject.getString("f_point")).replace("{hhnum}", pointObject.getString("f_prestige")).replace("{sendtime1}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{sendtime2}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{context1}", pointObject.getString("f_record")).replace("{context2}", pointObject.getString("f_record"));
                        jfhtml += point;

                    }
                    jfdivhtml = jfdivhtml.replace("{jflist}", jfhtml).replace("{jnum}", "" + pointArray.length());
                    html = html.replace("{jfdiv}", "" + jfdivhtml);
                }


            } else {
                // Load-more rows of a later page are built alone in hf and sent to the live page,
                // so every replace below works on hf and not on html.
                String hf = getFromAssets("bbsHtml/hf.html");
                if (lzUsername.equals(js.getString("f_uname"))) {
                    hf = hf.replace("{isLZ}", "visible");
                } else {
                    hf = hf.replace("{isLZ}", "none");
                }

                hf = hf.replace("{uid}", js.getString("f_user_id"));
                hf = hf.replace("{faceImg}", js.getString("f_avatar"));
                hf = hf.replace("{username}", js.getString("f_uname"));
                hf = hf.replace("{sendTime}", Utils.getStandardDate(js.getString("timefield")));
                hf = hf.replace("{content}", js.getString("f_content"));
                hf = hf.replace("{yhf}", "" + js.getInt("f_id"));
                hf = hf.replace("{level}", js.getString("f_level"));
                hf = hf.replace("{lou}", "" + (this.page * 10 + i + 1));

                JSONArray keyArray = js.optJSONArray("f_replay");
                String neihtml = "";
                for (int j = 0; keyArray != null && j < keyArray.length(); j++) {

                    String nei = getFromAssets("bbsHtml/hf_nei.html");
                    JSONObject keyObject = keyArray.optJSONObject(j);
                    neihtml += nei;
                    neihtml = neihtml.replace("{username}", keyObject.getString("name")).replace("{content}", keyObject.getString("replay")).replace("{sendTime}", Utils.getStandardDate(keyObject.getString("time")));

                }
                // Same show or hide rule as above, applied to this row's own fragment.
                if (neihtml.length()==0){
                    hf = hf.replace("{isShowNei}","none");
                }else {
                    hf = hf.replace("{isShowNei}","visible");
                }
                hf = hf.replace("{hf-nei}", neihtml);

                JSONArray pointArray = js.optJSONArray("f_point");
                if (pointArray == null || pointArray.length() == 0) {
                    hf = hf.replace("{jfdiv}", "");

                } else {
                    String jfdivhtml = getFromAssets("bbsHtml/jfdiv.html");
                    String jfhtml = "";
                    for (int j = 0; j < pointArray.length(); j++) {

                        String point = getFromAssets("bbsHtml/jf.html");
                        JSONObject pointObject = pointArray.optJSONObject(j);
                        point = point.replace("{juser}", pointObject.getString("f_username")).replace("{jfnum}", pointObject.getString("f_point")).replace("{hhnum}", pointObject.getString("f_prestige")).replace("{sendtime1}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{sendtime2}", Utils.getStandardDate(pointObject.getString("f_timefield"))).replace("{context1}", pointObject.getString("f_record")).replace("{context2}", pointObject.getString("f_record"));
                        jfhtml += point;

                    }
                    jfdivhtml = jfdivhtml.replace("{jflist}", jfhtml).replace("{jnum}", "" + pointArray.length());
                    hf = hf.replace("{jfdiv}", "" + jfdivhtml);
                }
                String newHTML = hf;
                // Injected right away, one row per call, instead of being added to html.
                insertHtml(newHTML);

            }

        }
        // A document is loaded only when html holds a complete page. Load-more rows were already
        // injected.
        if (this.page == 0 || isOnlyPage) {
            loadWebView();
        }
    }

    public void insertHtml(String newHTML) {
        // 转义后放入JS字符串字面量
        String escaped = newHTML == null ? null : newHTML.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
        // Escaping keeps the fragment inside the single-quoted argument of insertCell; for
        // example, it's becomes it\'s and a newline becomes \n.
        webView.loadUrl("javascript:insertCell('" + escaped + "')");
        // Nudges the view down 8 px after each inserted row.
        webView.scrollTo(webView.getScrollX(),webView.getScrollY() + 8);
    }


    /**
     * Closes the document, removes line breaks and picks the stylesheet, then shows it.
     */
    public void loadWebView() {
        html += "</body></html>";
        html = html.trim();
        // Line breaks are removed after trimming, so the loaded HTML is one line.
        html = html.replaceAll("\n", "");
        html = html.replaceAll("\r", "");
        // Tablets get style_pad.css; other devices get style.css through the {css} placeholder.
        if (Utils.isPad(thisActivity)==1){
            html = html.replace("{css}", "style_pad.css");
        }else {
            html = html.replace("{css}", "style.css");
        }

        webWebDis(html);
    }

    //调用WebView的展示方法
    public void webWebDis(String html) {

        getWindowManager().getDefaultDisplay().getWidth();

        webView.setHorizontalScrollBarEnabled(false);//水平不显示scrool
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
    }


    /**
     * 从assets读取HTML文件
     */
    public String getFromAssets(String path) {
        // Joins the asset's lines without separators, so the template comes back as one line. Any
        // read error prints the trace and returns null instead of a partial string.
        String Result = "";
        try (BufferedReader bufReader = new BufferedReader(
                new InputStreamReader(getResources().getAssets().open(path)))) {
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Result;
    }

    public void checkManJS() {

        // Exposes the bridge to page scripts as window.imagelistner; it must be registered before
        // the page loads to be visible to it.
        webview.addJavascriptInterface(new JavascriptInterface(thisActivity), "imagelistner");
    }

    private void addImageClickListner() {
        // 给id为btn的元素绑定一个空的点击函数
        webview.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsById(\"btn\");     "
                + "objs.onclick=function()      "
                + " {"
                + " "
                + " }"
                + "  })()");
    }

    @Override
    public XRefreshView getPullToRefreshView() {
        // Sets up the pull view: pull-down calls the inherited onRefresh, and pull-up calls
        // onLoadMore.
        final XRefreshView pullToRefreshView = (XRefreshView) thisActivity.findViewById(R.id.bwi_PullToRefresh);

        pullToRefreshView.setPullLoadEnable(true);
        // Keeps the refresh header pinned for 1000 ms after a refresh ends.
        pullToRefreshView.setPinnedTime(1000);
        pullToRefreshView.setCustomFooterView(new CustomerFooter(this));
        pullToRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                BBSWebInfoActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                BBSWebInfoActivity.this.onLoadMore();
                // The footer is closed after a fixed 2000 ms whether or not the next page has
                // arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });

        pullToRefreshView.restoreLastRefreshTime(lastRefreshTime);

        return pullToRefreshView;
    }

    /**
     * Sets up the reply icon; unlike the post button, it sends the thread id and title so the
     * posting screen replies to this thread.
     */
    private void actButton() {
        IconTextView vj = (IconTextView) thisActivity.findViewById(R.id.it_detail_hf);
        vj.setImageResource(R.drawable.more_forumreply);
        vj.setText("回帖");
        vj.setMargins(0, 10, 0, 0);
        vj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("aid", aid);
                // title is set by setTopic; before the first page-0 render this sends null.
                intent.putExtra("title", title);
                if (Utils.isLogin()) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                thisActivity.startActivity(intent);

            }
        });
    }


    /**
     * Fetches share data for the thread on a background thread, then opens the share screen on the
     * main thread.
     */
    public class FXTask extends AsyncTask<String, Integer, String> {
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        private FXTask() {
        }

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();
            // Stores the share source and the thread id in DataSave before the request.
            DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
            dataSave.Save_String("T", "sharefrom");
            dataSave.Save_String(aid, "shareid");
            try {
                // A JSON or IO failure leaves jsonObject null, and onPostExecute shows the network
                // message for it.
                jsonObject = transceiver.SendJson("GetShareInfo&from=T&id=" + aid);
            } catch (JSONException | IOException e) {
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
            Utils.hideWait(waitdialog);
            if (jsonObject != null) {
                int error = jsonObject.optInt("error");
                // error 0 means success; the info object's title, content, url and picurl go to
                // the share screen.
                if (error == 0) {
                    JSONObject info = jsonObject.optJSONObject("info");
                    Utils.gotoShareActivity(thisActivity, info.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));

                } else {
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }
            } else {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
            }
        }
    }

    /**
     * Adds the thread to the user's favourites on a background thread and reports the result in a
     * toast.
     */
    public class SCJTask extends AsyncTask<String, Integer, String> {

        public JSONObject jsonObject;

        private SCJTask() {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            DataSave dataSave = DataSave.getDataSave();

            Transceiver transceiver = new Transceiver();
            transceiver.getFormBodyBuilder();
            try {
                // The request is sent unless the saved uid is "none". The token is the value saved
                // under userId.
                if (!dataSave.Load_String("uid").equals("none") || "".equals(dataSave.Load_String("uid"))) {
                    jsonObject = transceiver.SendJson("SetFavoriteBy&token=" + dataSave.Load_String("userId") + "&userid=" + dataSave.Load_String("uid") + "&from=T&aid=" + aid);
                }
            } catch (JSONException | IOException e) {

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

            if (jsonObject != null) {
                int error = jsonObject.optInt("error");
                if (error == 0) {
                    Utils.showMessageToast(thisActivity, "添加收藏成功");

                } else {
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }
            } else {
                // Any null result shows the already-favourited toast, including when no request
                // was sent or it threw.
                Utils.showMessageToast(thisActivity, "已经收藏过此篇帖子");
            }

        }
    }

    @Override
    public int getLayout() {
        // Layout that holds the WebView, the pull view, the pager and the bottom icons found in
        // webLoader.
        return R.layout.bbs_webinfo;
    }

    @Override
    public boolean isUseAccount() {
        // Returns false for the account hook.
        return false;
    }

    @Override
    public JSONObject setJSONObject(JSONObject obj) {
        // Passes the response on unchanged.
        return obj;
    }
}
