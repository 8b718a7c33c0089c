/*
 * Shows one album, chosen by the f_id intent extra, as a header, a song list and a paged review
 * list under a two-tab bar that pins to the top while scrolling. onCreate wires the views, then
 * starts MusicInfoTask and MusicPing. Both fetch GetSpecialById and fill shared fields
 * (titleArray, MCArray, PingArray, total, reviewStar), and the adapters read those fields live.
 * FLAG records which tab is visible, while page and total drive LoadMorePing, which appends
 * further review pages. Song actions, the album menu and the play-all task send broadcasts with
 * action "cn.taldabex.music" whose msg extra names the command; sharing and collecting run their
 * own requests.
 */
package cn.taldabex.music.ui.old.music.Album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackActivityHelper;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureBackListener;
import cn.taldabex.music.ui.old.framework.activity.gesture.GestureUtils;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView.IXListViewListener;
import cn.taldabex.music.ui.old.music.Album.MyScrollView.OnScrollListener;
import cn.taldabex.music.ui.old.music.Music.MusicPost;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll callback that pins the tab bar, and the gesture-back callbacks, which all
 * forward to mHelper.
 */
public class AlbumInfoActivity extends BasicFragmentAcitivity implements
        OnScrollListener, GestureBackListener {

    /**
     * Container pinned at the top of the screen; onScroll moves menuView into it once the page
     * scrolls past searchLayoutTop.
     */
    private LinearLayout topView;
    /**
     * In-page home of menuView. findbyId adds the tab bar here, and onScroll returns it here when
     * the user scrolls back up.
     */
    private LinearLayout middleView;
    /**
     * menuView is the inflated tab bar that moves between middleView and topView. itemView is the
     * song row whose second menu is open, or null when none is; every row shares it, so opening
     * one row closes the last.
     */
    private View menuView, itemView;
    private RelativeLayout rlayout, vPagerTitle_pingjia, vPagerTitle_music,
            zhuanjiPressed1, zhuanjiPressed2, zhuanjiNoPressed1,
            zhuanjiNoPressed2;
    private MyScrollView myScrollView;
    /**
     * Bottom edge of rlayout in pixels, taken in onWindowFocusChanged after layout; any scroll
     * position at or beyond it pins the tab bar.
     */
    private int searchLayoutTop;
    private TextView music_text, pingjia_text, album_collect, music_item_numId,
            music_item_titleId, music_item_contentId, music_item_scoreId;
    private RatingBar music_item_starId;
    private ImageView music_item_imgId, empty_img;
    private TopWidget topWidget;
    /**
     * Launching intent. albumMenu reuses this same object, extras included, to open the login
     * screen.
     */
    private Intent intent;
    private String musicName;
    /**
     * Album id from the launching intent. initTotalView requires it to parse as an int, and every
     * album request sends it.
     */
    private String f_id;
    /**
     * Id of the song whose share button was tapped last. FXDQTask reads it in the background; it
     * is written on the UI thread just before the task starts.
     */
    private String aid;
    /**
     * Parts of the GetSpecialById reply. share gates the album share button, info fills the header
     * and review counts, and reviewStar holds one percentage string per star level.
     */
    private JSONObject shareArray, titleArray, reviewStar;
    /**
     * Song list and review list from the reply. PingAdapter reads PingArray directly rather than a
     * copy, so replacing or appending to it and then calling notifyDataSetChanged changes what the
     * review list shows.
     */
    public JSONArray PingArray, MCArray;
    private ListView infoListView;
    private RelativeLayout pingfenView;
    private TextView pingfen_renshu, pingfe_fenshu, one, two, three, four, five;
    private ProgressBar bar1, bar2, bar3, bar4, bar5;
    private View pingView;
    /**
     * One task object per request: an AsyncTask instance can be executed only once, so each
     * request builds a new one.
     */
    private SCJTask task;
    private FXTask fxTask;

    private Transceiver trans;
    private DataSave save;
    /**
     * FLAG is 1 while the song tab shows and 2 while the review tab shows. page is the zero-based
     * review page last requested. total is taken from the reply, and onLoadMore treats it as a
     * page count.
     */
    private int FLAG = 1, page = 0, total = 0;
    /**
     * When MusicPing finishes on the song tab, MCNULL chooses the empty image over the song list;
     * the song tab click resets it to false.
     */
    private boolean ISFIRST = true, MCNULL = false;
    private PingAdapter pAdapter;
    private XListView pingListView;
    private MusicInfoTask infoTask;
    private MusicPing infoPing, mPing;
    private LoadMorePing loadMorePing;
    private LinearLayout.LayoutParams params;
    private LinearLayout adment_layout;
    private ImageView adment_img;
    private TextView adment_title;
    /**
     * Ad object from the reply. The click listener reads this field when tapped, so it sees
     * whichever reply set it last.
     */
    private JSONObject adment;
    /**
     * mHelper owns the swipe-to-close layout; getGestureBackLayout and the other gesture callbacks
     * all delegate to it.
     */
    public GestureBackLayout mGestureBackLayout;
    public GestureBackActivityHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 侧滑关闭 begin
        mHelper = new GestureBackActivityHelper(this);
        // mHelper has to exist before getGestureBackLayout runs two lines below, because that
        // method returns the helper's layout.
        mHelper.onActivityCreate();
        super.onCreate(savedInstanceState);
        mGestureBackLayout = getGestureBackLayout();
        // track the left edge
        mGestureBackLayout
                .setEdgeTrackingEnabled(1);
        // 侧滑关闭 end
        trans = new Transceiver();
        save = DataSave.getDataSave();
        intent = getIntent();
        // Order matters here. findbyId creates the views and menuView that initTotalView,
        // changeList and both tasks use. The score panel starts hidden until the review tab is
        // chosen.
        findbyId();
        pingfenView.setVisibility(View.GONE);
        initTotalView();
        changeList();

        // The song tab starts selected (FLAG is 1), so its label gets the highlight color that
        // marks the active item throughout the screen.
        music_text.setTextColor(Color.rgb(242, 102, 133));

        // Both tasks call GetSpecialById and may finish in either order. MusicInfoTask shows the
        // wait dialog and builds the adapters, while MusicPing only refreshes review data. Neither
        // runs without a network connection.
        doList();
        doPingList();
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards to the helper once the base class has finished post-creation.
        mHelper.onPostCreate();
    }

    @Override
    public GestureBackLayout getGestureBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setGestureBackEnable(boolean enable) {
        getGestureBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        GestureUtils.convertActivityToTranslucent(this);
        getGestureBackLayout().scrollToFinishActivity();
    }

    /**
     * Wires the two tabs. While a tab is selected its own click is disabled and the other tab's is
     * enabled, so a tap always switches tabs. FLAG follows the visible tab so that MusicPing can
     * choose visibility later.
     */
    private void changeList() {
        // 菜单监听
        vPagerTitle_pingjia.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pingjiaList();
            }
        });
        vPagerTitle_music.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the pressed and unpressed backgrounds: the song tab shows pressed and the
                // review tab unpressed.
                zhuanjiPressed2.setVisibility(View.INVISIBLE);
                zhuanjiNoPressed2.setVisibility(View.VISIBLE);
                zhuanjiPressed1.setVisibility(View.VISIBLE);
                zhuanjiNoPressed1.setVisibility(View.INVISIBLE);
                vPagerTitle_music.setClickable(false);
                vPagerTitle_pingjia.setClickable(true);
                FLAG = 1;
                pingfenView.setVisibility(View.GONE);
                infoListView.setVisibility(View.VISIBLE);
                pingListView.setVisibility(View.GONE);

                // The empty image shows only when no song array arrived at all; a non-null but
                // empty array hides it on this path.
                if (MCArray == null) {
                    empty_img.setVisibility(View.VISIBLE);
                } else {
                    MCNULL = false;
                    empty_img.setVisibility(View.GONE);
                }
                music_text.setTextColor(Color.rgb(242, 102, 133));
                pingjia_text.setTextColor(Color.rgb(51, 51, 51));
            }
        });
    }

    /**
     * Switches to the review tab. The review list and score panel become visible only when
     * PingArray has entries. With null or empty data only the empty image shows, and pingListView
     * keeps its previous visibility.
     */
    private void pingjiaList() {
        zhuanjiPressed2.setVisibility(View.VISIBLE);
        zhuanjiNoPressed2.setVisibility(View.GONE);
        zhuanjiPressed1.setVisibility(View.GONE);
        zhuanjiNoPressed1.setVisibility(View.VISIBLE);
        vPagerTitle_music.setClickable(true);
        vPagerTitle_pingjia.setClickable(false);
        FLAG = 2;
        pingjia_text.setTextColor(Color.rgb(242, 102, 133));
        music_text.setTextColor(Color.rgb(51, 51, 51));
        infoListView.setVisibility(View.GONE);

        if (PingArray == null) {
            empty_img.setVisibility(View.VISIBLE);
        } else if (PingArray.length() == 0) {
            empty_img.setVisibility(View.VISIBLE);
        } else {
            empty_img.setVisibility(View.GONE);
            pingListView.setVisibility(View.VISIBLE);
            pingfenView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a network connection nothing is fetched and the current review data stays.
     * onActivityResult also calls this after a review is posted.
     */
    private void doPingList() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            infoPing = new MusicPing();
            infoPing.execute("");
        }
    }

    private void doList() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            infoTask = new MusicInfoTask();
            infoTask.execute("");
        }
    }

    /**
     * Looks up every view and inflates the tab bar (menuView) and the score panel content
     * (pingView) without a parent. Only menuView is added now; pingView joins pingfenView once
     * MusicInfoTask receives star data.
     */
    private void findbyId() {
        album_collect = (TextView) findViewById(R.id.album_collect);
        empty_img = (ImageView) findViewById(R.id.empty_img);
        pingfenView = (RelativeLayout) findViewById(R.id.pingfen);
        middleView = (LinearLayout) findViewById(R.id.middleView);
        menuView = LayoutInflater.from(thisActivity).inflate(
                R.layout.musicinfo_item_body, null);
        pingView = LayoutInflater.from(thisActivity).inflate(
                R.layout.musicinfo_item_pingfen, null);
        pingfe_fenshu = (TextView) pingView.findViewById(R.id.pingfe_fenshu);
        pingfen_renshu = (TextView) pingView.findViewById(R.id.pingfen_renshu);
        one = (TextView) pingView.findViewById(R.id.one);
        two = (TextView) pingView.findViewById(R.id.two);
        three = (TextView) pingView.findViewById(R.id.three);
        four = (TextView) pingView.findViewById(R.id.four);
        five = (TextView) pingView.findViewById(R.id.five);

        bar1 = (ProgressBar) pingView.findViewById(R.id.progressBar1);
        bar2 = (ProgressBar) pingView.findViewById(R.id.progressBar2);
        bar3 = (ProgressBar) pingView.findViewById(R.id.progressBar3);
        bar4 = (ProgressBar) pingView.findViewById(R.id.progressBar4);
        bar5 = (ProgressBar) pingView.findViewById(R.id.progressBar5);

        adment_layout = (LinearLayout) findViewById(R.id.adment_layout);
        adment_img = (ImageView) findViewById(R.id.adment_img);
        adment_title = (TextView) findViewById(R.id.adment_title);

        topView = (LinearLayout) findViewById(R.id.searchView);
        // Brought to the front so the pinned tab bar draws over the scrolling content.
        topView.bringToFront();
        rlayout = (RelativeLayout) findViewById(R.id.rlayout);
        rlayout.setFocusable(true);
        rlayout.setFocusableInTouchMode(true);
        rlayout.requestFocus();
        myScrollView = (MyScrollView) findViewById(R.id.myScrollView1);
        myScrollView.setOnScrollListener(this);
        vPagerTitle_music = (RelativeLayout) menuView
                .findViewById(R.id.ll_RadioGroupId);
        vPagerTitle_pingjia = (RelativeLayout) menuView
                .findViewById(R.id.ll_RadioGroupId2);
        zhuanjiPressed1 = (RelativeLayout) menuView
                .findViewById(R.id.zhuanjiPressed1);
        zhuanjiPressed2 = (RelativeLayout) menuView
                .findViewById(R.id.zhuanjiPressed2);
        zhuanjiNoPressed1 = (RelativeLayout) menuView
                .findViewById(R.id.zhuanjiNoPressed1);
        zhuanjiNoPressed2 = (RelativeLayout) menuView
                .findViewById(R.id.zhuanjiNoPressed2);
        music_text = (TextView) menuView.findViewById(R.id.music_text);
        pingjia_text = (TextView) menuView.findViewById(R.id.pingjia_text);
        vPagerTitle_music.setClickable(false);
        vPagerTitle_music.setClickable(true);
        middleView.addView(menuView);
        infoListView = (ListView) findViewById(R.id.music_info_list);
        pingListView = (XListView) findViewById(R.id.pinglun_info_list);
        // Pull-to-refresh is switched off and load-more is on, so users page forward through
        // onLoadMore.
        pingListView.setDividerHeight(0);
        pingListView.setPullRefreshEnable(false);
        pingListView.setPullLoadEnable(true);
        // 设置监听器
        pingListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                mPing = new MusicPing();
                // Resets to the first page. stopRefresh is called at once rather than when the
                // task finishes.
                page = 0;
                mPing.execute("");
                pingListView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // page + 1 < total guards the next page. With total 3, page 0 and page 1 advance,
                // and page 2 stops with a last-page toast. The increment happens before the
                // request; LoadMorePing rolls it back if the request fails.
                if (page + 1 < total) {
                    page++;
                    loadMorePing = new LoadMorePing();
                    loadMorePing.execute("");
                } else {
                    Utils.showMessageToast(thisActivity, "已经是最后一页了");
                    pingListView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Reads f_id and binds the header views. Integer.valueOf throws NumberFormatException on a
     * missing or non-numeric extra, so the screen needs a numeric f_id. Ids 1001 through 1010 hide
     * the collect button.
     */
    private void initTotalView() {
        f_id = intent.getStringExtra("f_id");
        int id = Integer.valueOf(f_id);
        if (id >= 1001 && id <= 1010) {
            album_collect.setVisibility(View.GONE);
        }
        // Keeps f_id in DataSave under the name pingjiaId.
        save.Save_String(f_id, "pingjiaId");
        music_item_titleId = (TextView) findViewById(R.id.music_item_titleId);
        music_item_numId = (TextView) findViewById(R.id.music_item_numId);
        music_item_contentId = (TextView) findViewById(R.id.music_item_contentId);
        music_item_scoreId = (TextView) findViewById(R.id.music_item_scoreId);
        music_item_imgId = (ImageView) findViewById(R.id.music_item_imgId);
        music_item_starId = (RatingBar) findViewById(R.id.music_item_starId);
    }

    public void addPlay(JSONObject object) {
        Intent intent = new Intent();
        // Commands leave this screen as broadcasts with action "cn.taldabex.music". The msg extra
        // names the operation, and f_file is always empty here. addPlay adds isOnline, which
        // addList leaves out.
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "addAndPlayMusic");
        intent.putExtra("f_id", object.optString("f_id"));
        intent.putExtra("f_name", object.optString("f_name"));
        intent.putExtra("f_music_size", object.optString("f_music_size"));
        intent.putExtra("f_file", "");
        intent.putExtra("isOnline", true);
        thisActivity.sendBroadcast(intent);
    }

    /**
     * Queues one song without playing it. The add button sends one of these per tap, and
     * AllPlayTask sends one per song.
     */
    public void addList(JSONObject object) {
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "addMusic");
        intent.putExtra("f_id", object.optString("f_id"));
        intent.putExtra("f_name", object.optString("f_name"));
        intent.putExtra("f_music_size", object.optString("f_music_size"));
        intent.putExtra("f_file", "");
        thisActivity.sendBroadcast(intent);
    }


    /**
     * Sends a download command for one song. Off Wi-Fi it first asks in a message box: only the OK
     * button sends the broadcast and the success toast, and Cancel just closes the box. On Wi-Fi
     * the same broadcast and toast go out at once.
     */
    public void download(final JSONObject json) {
        if (!Utils.isWifi(thisActivity)) {
            final View msgBox = Utils.showMsgBox(thisActivity, "提示", "当前网络处在非wifi环境，"
                    + json.optString("f_name") + "是否允许下载？", false);
            Button ok = (Button) msgBox.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "download");
                    intent.putExtra("f_id", json.optString("f_id"));
                    intent.putExtra("f_name", json.optString("f_name"));
                    intent.putExtra("f_music_size", json.optString("f_music_size"));
                    intent.putExtra("f_file", "");
                    thisActivity.sendBroadcast(intent);
                    showMessageToast(thisActivity,
                            json.optString("f_name") + " 添加离线播放列表成功");
                    Utils.hideMsgBox(thisActivity, msgBox);
                }
            });
            Button cancel = (Button) msgBox.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.hideMsgBox(thisActivity, msgBox);
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setAction("cn.taldabex.music");
            intent.putExtra("msg", "download");
            intent.putExtra("f_id", json.optString("f_id"));
            intent.putExtra("f_name", json.optString("f_name"));
            intent.putExtra("f_music_size", json.optString("f_music_size"));
            intent.putExtra("f_file", "");
            thisActivity.sendBroadcast(intent);
            showMessageToast(thisActivity,
                    json.optString("f_name") + " 添加离线播放列表成功");
        }

    }


    /**
     * Unregisters the receiver held by the top widget built in getTopWidget. Any exception, such
     * as IllegalArgumentException for a receiver that is not registered, is ignored so teardown
     * continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topWidget.musicInfoReceiver != null) {
            try {
                this.unregisterReceiver(topWidget.musicInfoReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Short toast on the given activity; the review and song code uses the Utils variant instead.
     */
    public static void showMessageToast(Activity act, String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts a fresh adapter over the given array, then sizes the list to its full content height so
     * it grows with its rows instead of scrolling on its own.
     */
    private void setList(JSONArray array) {
        MCAdapter mcAdapter = new MCAdapter(thisActivity, array);
        infoListView.setAdapter(mcAdapter);
        infoListView.setDividerHeight(0);
        setHight(infoListView, thisActivity);
    }

    /**
     * Fills the header and score text from titleArray. The cover comes from a bundled drawable
     * named special_ plus f_picurl when one exists. Otherwise, off Wi-Fi with the saved isWifi
     * setting equal to 1, a placeholder shows; failing both, the image loads asynchronously from
     * f_picurl.
     */
    private void initTitleInfo() {
        music_item_titleId.setText(titleArray.optString("f_name"));
        music_item_numId.setText(titleArray.optString("f_num") + "首");
        music_item_contentId.setText(titleArray.optString("f_desc"));
        music_item_scoreId.setText(titleArray.optString("f_mark"));
        pingfe_fenshu.setText(titleArray.optString("f_mark"));
        pingfen_renshu.setText(titleArray.optString("f_reviews") + "人评论");
        pingjia_text.setText("评价(" + titleArray.optString("f_reviews") + ")");
        int isWifi = save.Load_Int("isWifi");
        String img_s = "special_" + titleArray.optString("f_picurl");
        // getIdentifier returns 0 when no drawable has that name, which sends the cover to the
        // placeholder or network paths below.
        int id = getResources().getIdentifier(img_s, "drawable",
                getPackageName());
        if (id != 0) {
            music_item_imgId.setImageResource(id);
        } else {
            if (!Utils.isWifi(thisActivity) && (isWifi == 1)) {
                music_item_imgId.setImageResource(R.drawable.ls_bg2);
            } else {
                if (titleArray != null) {
                    if (music_item_imgId != null) {
                        Utils.asyncImageLoad(titleArray.optString("f_picurl"), music_item_imgId, null,
                                0);
                    }
                }
            }
        }

        // f_mark must parse as a float. An empty or non-numeric value throws NumberFormatException
        // here, after the texts above are already set.
        music_item_starId.setRating(Float.parseFloat(titleArray
                .optString("f_mark")));
    }

    /**
     * The window has focus only after layout, so getBottom gives the real threshold here. Before
     * the first focus searchLayoutTop is 0, so any scroll, even at 0, pins the bar.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            searchLayoutTop = rlayout.getBottom();
        }
    }

    /**
     * Makes the tab bar sticky. With searchLayoutTop at 400, scrollY 450 moves menuView into
     * topView, and scrollY 300 moves it back. The parent checks skip the move when the bar is
     * already in place, since adding a view that still has a parent throws IllegalStateException.
     */
    @Override
    public void onScroll(int scrollY) {
        if (scrollY >= searchLayoutTop) {
            if (menuView.getParent() != topView) {
                middleView.removeView(menuView);
                topView.addView(menuView);
            }
        } else {
            if (menuView.getParent() != middleView) {
                topView.removeView(menuView);
                middleView.addView(menuView);
            }
        }
    }

    /**
     * Sizes the review list to the sum of its rows' natural heights so every row shows. After the
     * first page 100 extra pixels are added. With 150 px rows, 10 rows on page 0 give 1500 px, and
     * 20 rows on page 1 give 3000 + 100 = 3100 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // 计算子项View 的宽高
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
            // natural height. Every row is created fresh for measuring rather than recycled.
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = listView
                .getLayoutParams();
        if (page == 0) {
            params.height = totalHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(params);
        } else {
            params.height = totalHeight + 100;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Static variant used for the song list. It sums row heights the same way and adds 50 dp
     * converted with the screen density. For example, 4 rows of 120 px at density 2.0 give 480 +
     * 100 = 580 px. A list without an adapter is left unchanged.
     */
    public static void setHight(ListView listView, Activity activity) {
        android.widget.ListAdapter listadp = listView.getAdapter();
        if (listadp == null) {
            // pre-condition
            return;
        }
        // 获取屏幕的像素密度 start
        DisplayMetrics m = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        float density = m.density;
        // 获取屏幕的像素密度 end

        int totalHeight = 0;
        for (int i = 0, len = listadp.getCount(); i < len; i++) {
            View listItem = listadp.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) (totalHeight + (density * 50));
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        listView.setLayoutParams(params);
    }

    /**
     * Request code 0 comes from the comment button, which opens MusicPost. ISTRUE defaults to 1,
     * so only an explicit 0 in the result reloads reviews from page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            int ISTRUE = data.getIntExtra("ISTRUE", 1);
            if (ISTRUE == 0) {
                page = 0;
                doPingList();
            }
        }
    }

    /**
     * Dispatches the album action buttons by view id.
     */
    public void albumMenu(View view) {
        switch (view.getId()) {
            case R.id.album_collect:
                if (Utils.isLogin()) {
                    task = new SCJTask();
                    task.execute("");
                } else {
                    // Reuses the activity's own launching intent, with its extras, retargeted to
                    // the login screen.
                    intent.setClass(thisActivity, UserLoginActivity.class);
                    thisActivity.startActivity(intent);
                }
                break;
            case R.id.album_add:
                // Queues every song and then plays the first one; the work runs in AllPlayTask.
                new AllPlayTask().execute("");
                break;
            case R.id.album_comment: {
                Intent intent = new Intent();
                intent.putExtra("f_id", f_id);
                intent.setClass(thisActivity, MusicPost.class);
                startActivityForResult(intent, 0);
                break;
            }
            case R.id.album_share:
                // Only a share object that arrived and is empty blocks sharing. A null one, for
                // example before MusicInfoTask finishes, still lets FXTask run.
                if (shareArray != null && shareArray.length() == 0) {
                    Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
                    break;
                }
                fxTask = new FXTask();
                fxTask.execute("");
                break;
            default:
                break;
        }
    }

    /**
     * Loads the whole album once behind a wait dialog: header, songs, first review page, page
     * total, star breakdown and an optional ad. It is the only place that creates pAdapter and
     * adds pingView to the score panel.
     */
    public class MusicInfoTask extends AsyncTask<String, Object, String> {
        private AppProgressDialog waitdialog;
        /**
         * Starts as an empty object. If the request throws before assigning it, onPostExecute sees
         * length 0 and only hides the dialog.
         */
        private JSONObject obj = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                FormBody.Builder body = trans.getFormBodyBuilder();
                body.add("id", f_id);
                // Exceptions are only logged, and obj then keeps its initial empty value.
                obj = trans.getMusicJSONObject("GetSpecialById", body);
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
            if (obj != null) {
                if (obj.length() != 0) {
                    shareArray = obj.optJSONObject("share");
                    titleArray = obj.optJSONObject("info");
                    MCArray = obj.optJSONArray("arrMusicList");
                    PingArray = obj.optJSONArray("reviews");
                    total = obj.optInt("total");
                    adment = obj.optJSONObject("adment");
                    // The ad row shows only for a non-empty adment object. Its click passes f_from
                    // and f_art_id to Utils.checkGoto.
                    if (adment != null && adment.length() != 0) {
                        adment_layout.setVisibility(View.VISIBLE);
                        adment_img.setImageResource(R.drawable.adment);
                        adment_title.setText(adment.optString("f_title"));
                        adment_layout
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Utils.checkGoto(thisActivity,
                                                adment.optString("f_from"),
                                                adment.optString("f_art_id"),
                                                null);
                                    }
                                });
                    } else {
                        adment_layout.setVisibility(View.GONE);
                    }
                    reviewStar = obj.optJSONObject("reviewStar");
                    if (reviewStar != null) {
                        if (reviewStar.length() != 0) {
                            // pingView is attached only here. MusicPing updates the same text
                            // views and bars without adding it again.
                            pingfenView.addView(pingView);
                            String one_count = reviewStar.optString("oneStar");
                            String two_count = reviewStar.optString("twoStar");
                            String three_count = reviewStar
                                    .optString("threeStar");
                            String four_count = reviewStar.optString("fourStar");
                            String five_count = reviewStar.optString("fiveStar");
                            // The rows are filled in reverse order: the first row (one, bar1) gets
                            // fiveStar and the fifth row (five, bar5) gets oneStar.
                            one.setText(five_count);
                            two.setText(four_count);
                            three.setText(three_count);
                            four.setText(two_count);
                            five.setText(one_count);
                            // Values arrive as percentage strings, and removing % gives the bar
                            // progress, so "35%" becomes 35. A non-numeric value throws
                            // NumberFormatException.
                            int one_ps = Integer
                                    .parseInt(one_count.replace("%", ""));
                            int two_ps = Integer
                                    .parseInt(two_count.replace("%", ""));
                            int three_ps = Integer.parseInt(three_count.replace(
                                    "%", ""));
                            int four_ps = Integer
                                    .parseInt(four_count.replace("%", ""));
                            int five_ps = Integer
                                    .parseInt(five_count.replace("%", ""));
                            bar1.setProgress(five_ps);
                            bar2.setProgress(four_ps);
                            bar3.setProgress(three_ps);
                            bar4.setProgress(two_ps);
                            bar5.setProgress(one_ps);
                        }
                    }
                    // initTitleInfo reads titleArray, which is assigned above from the same reply.
                    initTitleInfo();
                    if (MCArray != null) {
                        if (MCArray.length() != 0) {
                            setList(MCArray);
                        } else {
                            empty_img.setVisibility(View.VISIBLE);
                        }
                    } else {
                        empty_img.setVisibility(View.VISIBLE);
                    }

                    // Every branch ends with an adapter on the review list. A null or empty reply
                    // is replaced by a new empty array so that PingAdapter.getCount never reads
                    // null.
                    if (PingArray != null) {
                        if (PingArray.length() != 0) {
                            pAdapter = new PingAdapter(thisActivity);
                            pingListView.setAdapter(pAdapter);
                            setListViewHeightBasedOnChildren(pingListView);
                        } else {
                            PingArray = new JSONArray();
                            pAdapter = new PingAdapter(thisActivity);
                            pingListView.setAdapter(pAdapter);
                            setListViewHeightBasedOnChildren(pingListView);
                        }
                    } else {
                        PingArray = new JSONArray();
                        pAdapter = new PingAdapter(thisActivity);
                        pingListView.setAdapter(pAdapter);
                        setListViewHeightBasedOnChildren(pingListView);
                    }
                }
            }
            // The dialog is hidden whatever the reply, including a null or empty one.
            Utils.hideWait(waitdialog);
        }
    }

    /**
     * Renders reviews straight from the activity's PingArray, so the list always reflects the
     * current array. getItem and getItemId carry no data.
     */
    public class PingAdapter extends BaseAdapter {
        Activity thisActivity;

        public PingAdapter(Activity act) {
            this.thisActivity = act;
        }

        @Override
        public int getCount() {
            return PingArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the tag, so the lookups happen only when a row is
            // first inflated.
            PingHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(thisActivity).inflate(
                        R.layout.musicinfo_item_pinglun, null);
                holder = new PingHolder();
                holder.f_uname = (TextView) convertView
                        .findViewById(R.id.f_uname);
                holder.f_comment = (TextView) convertView
                        .findViewById(R.id.f_comment);
                holder.f_timefield = (TextView) convertView
                        .findViewById(R.id.f_timefield);
                holder.bar = (RatingBar) convertView.findViewById(R.id.mylbar);
                convertView.setTag(holder);
            } else {
                holder = (PingHolder) convertView.getTag();
            }
            holder.f_uname.setText(PingArray.optJSONObject(position)
                    .optString("f_uname"));
            String comment = PingArray.optJSONObject(position).optString(
                    "f_comment");
            // A comment longer than 17 characters gets one line break after the 17th character; 20
            // characters become 17, a newline, then 3. Only one break is inserted, however long
            // the text is.
            if (comment.length() > 17) {
                String comment_s = comment.substring(0, 17) + "\n";
                String comment_e = comment.substring(17, comment.length());
                comment = comment_s + comment_e;
            }
            holder.f_comment.setText(comment);
            String time = PingArray.optJSONObject(position).optString(
                    "f_timefield");
            String format_time = Utils.getStrTimeYearAndDay(time);
            holder.f_timefield.setText(format_time);
            // f_mark must parse as a float; the rating bar shows that review's own score.
            float mark = Float.parseFloat(PingArray.optJSONObject(position)
                    .optString("f_mark"));
            holder.bar.setRating(mark);
            return convertView;
        }
    }

    public class PingHolder {
        public TextView f_uname, f_comment, f_timefield;
        public RatingBar bar;
    }

    /**
     * Shares the album. It records source M and f_id in DataSave under sharefrom and shareid, then
     * requests GetShareInfo. On error 0 it opens the share screen with the info object's title,
     * content, url and picurl.
     */
    public class FXTask extends AsyncTask<String, Object, String> {
        private JSONObject jsonObject;
        private AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver trans = new Transceiver();
            trans.getFormBodyBuilder();
            DataSave save = DataSave.getDataSave();
            save.Save_String("M", "sharefrom");
            save.Save_String(f_id, "shareid");
            try {
                jsonObject = trans
                        .SendJson("GetShareInfo&from=M&id="
                                + f_id);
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

            Utils.hideWait(waitdialog);
            // jsonObject is null when the request threw or returned nothing. A nonzero error shows
            // the server's msg, and error 0 without an info object does nothing.
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
            } else {
                if (jsonObject.optInt("error") == 0) {
                    JSONObject object = jsonObject.optJSONObject("info");
                    if (object != null)
                        Utils.gotoShareActivity(thisActivity,
                                object.optString("title"),
                                object.optString("content"),
                                object.optString("url"), object.optString("picurl"));
                } else {
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }

            }
        }
    }

    /**
     * Same flow as FXTask but for a single song: source Y, and the song id taken from aid, which
     * the row's share button sets just before execution.
     */
    public class FXDQTask extends AsyncTask<String, Object, String> {
        private JSONObject jsonObject;
        private AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver trans = new Transceiver();
            trans.getFormBodyBuilder();
            DataSave save = DataSave.getDataSave();
            save.Save_String("Y", "sharefrom");
            save.Save_String(aid, "shareid");
            try {
                jsonObject = trans
                        .SendJson("GetShareInfo&from=Y&id=" + aid);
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
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
            } else {
                if (jsonObject.optInt("error") == 0) {
                    JSONObject object = jsonObject.optJSONObject("info");
                    if (object != null)
                        Utils.gotoShareActivity(thisActivity,
                                object.optString("title"),
                                object.optString("content"),
                                object.optString("url"), object.optString("picurl"));
                } else {
                    Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
                }
            }
        }
    }

    /**
     * Adds the album to favorites through SetFavoriteBy with from=S and aid set to f_id. No wait
     * dialog is shown.
     */
    public class SCJTask extends AsyncTask<String, Object, String> {
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver trans = new Transceiver();
            trans.getFormBodyBuilder();
            DataSave save = DataSave.getDataSave();
            try {
                // A stored uid that is neither "none" nor empty sends token=sid plus userid=uid.
                // Otherwise the stored userId alone goes as the token.
                if (!save.Load_String("uid").equals("none") && !"".equals(save.Load_String("uid"))) {
                    jsonObject = trans.SendJson("SetFavoriteBy"
                            + "&"
                            + "token="
                            + save.Load_String("sid")
                            + "&userid="
                            + save.Load_String("uid")
                            + "&from=S" + "&aid=" + f_id);
                } else {
                    jsonObject = trans.SendJson("SetFavoriteBy"
                            + "&"
                            + "token="
                            + save.Load_String("userId")
                            + "&from=S"
                            + "&aid="
                            + f_id);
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
            // jsonObject stays null when the request throws. That case shows a network failure
            // message.
            if (jsonObject != null) {
                if (jsonObject.optInt("error") == 0) {
                    Utils.showMessageToast(thisActivity, "添加收藏成功");
                } else {
                    Utils.showMessageToast(thisActivity,
                            jsonObject.optString("msg"));
                }
            } else {
                Utils.showMessageToast(thisActivity, "收藏失败您的网络状态似乎不太好");
            }
        }
    }

    /**
     * Renders songs from its own array reference; this field shadows the activity's MCArray. Each
     * row has a title area that expands a second menu with download, share and add buttons. Only
     * one row is expanded at a time, tracked through the activity's itemView.
     */
    public class MCAdapter extends BaseAdapter {
        Activity thisActivity;
        JSONArray MCArray;
        View view;

        public MCAdapter(Activity act, JSONArray array) {
            this.thisActivity = act;
            this.MCArray = array;
        }

        @Override
        public int getCount() {
            return MCArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // view holds the row returned for this call; the final local copy below is what the
            // click listeners capture.
            view = null;
            final ViewHolder vHolder;
            if (convertView == null) {

                view = LayoutInflater.from(thisActivity).inflate(
                        R.layout.musicinfo_item_group, null);
                vHolder = new ViewHolder();
                vHolder.music_name = (TextView) view
                        .findViewById(R.id.music_name);
                vHolder.music_imgId = (ImageView) view
                        .findViewById(R.id.music_imgId);
                vHolder.music_item_xiazai = (ImageView) view
                        .findViewById(R.id.music_item_xiazai);
                vHolder.music_item_fenxiang = (ImageView) view
                        .findViewById(R.id.music_item_fenxiang);
                vHolder.music_item_tianjia = (ImageView) view
                        .findViewById(R.id.music_item_tianjia);
                vHolder.music_secondMenu = (LinearLayout) view
                        .findViewById(R.id.music_secondMenu);
                vHolder.music_rlayoutId = (RelativeLayout) view
                        .findViewById(R.id.music_rlayoutId);
                // The tag holds the same holder object, so layout_music, assigned just after
                // setTag, still reaches it.
                view.setTag(vHolder);
                vHolder.layout_music = (LinearLayout) view
                        .findViewById(R.id.layout_music);
            } else {
                view = convertView;
                vHolder = (ViewHolder) convertView.getTag();
            }
            final View view = this.view;
            // Listeners are set on every call, not only when the row is created, because a
            // recycled row now shows a different position.
            vHolder.music_item_xiazai
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            download(MCArray.optJSONObject(position));
                        }
                    });
            vHolder.music_rlayoutId
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opening a row first collapses the previously opened one, through the
                            // holder stored as its tag, and then records this row as itemView.
                            // Tapping an open row collapses it and clears itemView.
                            if (vHolder.music_secondMenu.getVisibility() == View.GONE) {
                                if (itemView != null) {
                                    if (itemView.getTag() != null) {
                                        ViewHolder vHolder = (ViewHolder) itemView
                                                .getTag();
                                        vHolder.music_secondMenu
                                                .setVisibility(View.GONE);
                                        ViewGroup.LayoutParams lastParams = itemView
                                                .getLayoutParams();
                                        itemView.setLayoutParams(lastParams);
                                        vHolder.music_imgId
                                                .setImageResource(R.drawable.list_icon_n);
                                        vHolder.music_name.setTextColor(Color
                                                .rgb(119, 119, 119));
                                    }
                                }
                                vHolder.music_secondMenu
                                        .setVisibility(View.VISIBLE);
                                vHolder.music_imgId
                                        .setImageResource(R.drawable.list_icon_p);
                                vHolder.music_name.setTextColor(Color.rgb(242,
                                        102, 133));
                                // Setting the unchanged layout params again makes the row request
                                // a new layout after its second menu changed visibility.
                                ViewGroup.LayoutParams layoutParams = view
                                        .getLayoutParams();
                                view.setLayoutParams(layoutParams);
                                itemView = view;
                                itemView.setTag(vHolder);
                            } else if (vHolder.music_secondMenu
                                    .getVisibility() == View.VISIBLE) {
                                vHolder.music_secondMenu
                                        .setVisibility(View.GONE);
                                ViewGroup.LayoutParams layoutParams = view
                                        .getLayoutParams();
                                view.setLayoutParams(layoutParams);
                                vHolder.music_imgId
                                        .setImageResource(R.drawable.list_icon_n);
                                vHolder.music_name.setTextColor(Color.rgb(119,
                                        119, 119));
                                itemView = null;
                            }
                        }
                    });

            // 分享
            vHolder.music_item_fenxiang
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // aid must be set before FXDQTask starts, because the task reads it in
                            // the background.
                            aid = MCArray.optJSONObject(position).optString(
                                    "f_id");
                            FXDQTask fxdqTask = new FXDQTask();
                            fxdqTask.execute("");
                        }
                    });
            // music_item_tianjia
            vHolder.music_item_tianjia
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            addList(MCArray.optJSONObject(position));
                            Utils.showMessageToast(
                                    thisActivity,
                                    MCArray.optJSONObject(position).optString(
                                            "f_name") + "已添加到播放列表");
                        }
                    });
            vHolder.music_name.setText(MCArray.optJSONObject(position)
                    .optString("f_name"));
            // Same expand and collapse logic as the title area. Opening also sends addAndPlayMusic
            // with isOnline true and shows a now-playing toast; collapsing sends nothing.
            vHolder.layout_music.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vHolder.music_secondMenu.getVisibility() == View.GONE) {
                        if (itemView != null) {
                            if (itemView.getTag() != null) {
                                ViewHolder vHolder = (ViewHolder) itemView
                                        .getTag();
                                vHolder.music_secondMenu
                                        .setVisibility(View.GONE);
                                ViewGroup.LayoutParams lastParams = itemView
                                        .getLayoutParams();
                                itemView.setLayoutParams(lastParams);
                                vHolder.music_imgId
                                        .setImageResource(R.drawable.list_icon_n);
                                vHolder.music_name.setTextColor(Color.rgb(119,
                                        119, 119));
                            }
                        }
                        vHolder.music_secondMenu.setVisibility(View.VISIBLE);
                        vHolder.music_imgId
                                .setImageResource(R.drawable.list_icon_p);
                        vHolder.music_name.setTextColor(Color.rgb(242, 102,
                                133));
                        ViewGroup.LayoutParams layoutParams = view
                                .getLayoutParams();
                        view.setLayoutParams(layoutParams);
                        itemView = view;
                        itemView.setTag(vHolder);

                        JSONObject object = MCArray.optJSONObject(position);
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "addAndPlayMusic");
                        intent.putExtra("f_id", object.optString("f_id"));
                        intent.putExtra("f_name", object.optString("f_name"));
                        intent.putExtra("f_music_size",
                                object.optString("f_music_size"));
                        intent.putExtra("f_file", "");
                        intent.putExtra("isOnline", true);
                        thisActivity.sendBroadcast(intent);
                        Utils.showMessageToast(thisActivity, "正在播放《"
                                + object.optString("f_name") + "》");
                    } else if (vHolder.music_secondMenu.getVisibility() == View.VISIBLE) {
                        vHolder.music_secondMenu.setVisibility(View.GONE);
                        ViewGroup.LayoutParams layoutParams = view
                                .getLayoutParams();
                        view.setLayoutParams(layoutParams);
                        vHolder.music_imgId
                                .setImageResource(R.drawable.list_icon_n);
                        vHolder.music_name.setTextColor(Color.rgb(119, 119,
                                119));
                        itemView = null;
                    }
                }
            });
            return view;
        }
    }

    /**
     * Row views cached in each row's tag. The same holder is what itemView's tag returns when
     * another row collapses this one.
     */
    public class ViewHolder {
        TextView music_name;
        ImageView music_imgId, music_item_xiazai, music_item_fenxiang,
                music_item_tianjia;
        LinearLayout music_secondMenu;
        RelativeLayout music_rlayoutId;
        LinearLayout layout_music;
    }

    @Override
    public int getLayout() {
        return R.layout.musicinfo_body;
    }

    public void setInfo(JSONObject object) {
    }

    /**
     * Builds the header bar and keeps it in topWidget, whose receiver onDestroy unregisters.
     */
    @Override
    public TopWidget getTopWidget() {

        topWidget = new TopWidget(this);
        topWidget.setTitle("专辑详情");
        topWidget.hidePostInvidition();
        topWidget.showSearchBtn(2);
        return topWidget;
    }

    /**
     * Review paging runs through the listener set on pingListView in findbyId; these hooks do
     * nothing on this screen.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onLoader() {
    }


    /**
     * 播放列表异步类
     */
    public class AllPlayTask extends AsyncTask<String, Object, String> {
        /**
         * Shown for the whole run and hidden both on finish and on cancel.
         */
        private AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        /**
         * Sends one addMusic broadcast per non-null song, then playZDMusicById with the first
         * song's f_id. For example, 5 songs give 5 add commands followed by one play command for
         * index 0. A null or empty MCArray sends nothing.
         */
        @Override
        protected String doInBackground(String... params) {
            if (MCArray != null) {
                for (int i = 0; i < MCArray.length(); i++) {
                    JSONObject obj = MCArray.optJSONObject(i);
                    if (obj != null) {
                        addList(obj);
                    }
                }
                if (MCArray.length() > 0) {
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "playZDMusicById");
                    // Only the first song's id is sent here; the rest were queued by the loop
                    // above.
                    intent.putExtra("id", MCArray.optJSONObject(0).optString("f_id"));
                    thisActivity.sendBroadcast(intent);
                }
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
            // The success toast appears only when there were songs to queue.
            if (MCArray != null && MCArray.length() > 0) {
                showMessageToast(thisActivity, "添加播放列表成功，正在准备播放");
            }
        }
    }

    /**
     * Refetches the album through GetSpecialById to refresh reviews only: PingArray, total, star
     * percentages and review counts. It never creates pAdapter or attaches pingView, relying on
     * MusicInfoTask for both, and it shows no dialog.
     */
    public class MusicPing extends AsyncTask<String, Object, String> {
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                FormBody.Builder body = trans.getFormBodyBuilder();
                body.add("id", f_id);
                obj = trans.getMusicJSONObject("GetSpecialById", body);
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
            if (obj != null) {
                if (obj.length() != 0) {
                    titleArray = obj.optJSONObject("info");
                    PingArray = obj.optJSONArray("reviews");
                    // A missing reviews array becomes an empty one so that PingAdapter can still
                    // count it.
                    if (PingArray == null) {
                        PingArray = new JSONArray();
                    }
                    total = obj.optInt("total");
                    reviewStar = obj.optJSONObject("reviewStar");
                    if (reviewStar != null) {
                        if (reviewStar.length() != 0) {
                            String one_count = reviewStar.optString("oneStar");
                            String two_count = reviewStar.optString("twoStar");
                            String three_count = reviewStar
                                    .optString("threeStar");
                            String four_count = reviewStar.optString("fourStar");
                            String five_count = reviewStar.optString("fiveStar");
                            one.setText(five_count);
                            two.setText(four_count);
                            three.setText(three_count);
                            four.setText(two_count);
                            five.setText(one_count);
                            int one_ps = Integer
                                    .parseInt(one_count.replace("%", ""));
                            int two_ps = Integer
                                    .parseInt(two_count.replace("%", ""));
                            int three_ps = Integer.parseInt(three_count.replace(
                                    "%", ""));
                            int four_ps = Integer
                                    .parseInt(four_count.replace("%", ""));
                            int five_ps = Integer
                                    .parseInt(five_count.replace("%", ""));
                            bar1.setProgress(five_ps);
                            bar2.setProgress(four_ps);
                            bar3.setProgress(three_ps);
                            bar4.setProgress(two_ps);
                            bar5.setProgress(one_ps);
                        }
                    }
                    // The counts come from the info object of this reply and replace what
                    // MusicInfoTask set.
                    pingfen_renshu.setText(titleArray.optString("f_reviews") + "人评论");
                    pingjia_text.setText("评价("
                            + titleArray.optString("f_reviews") + ")");
                    if (PingArray != null) {
                        if (PingArray != null) {
                            if (PingArray.length() != 0) {
                                // pAdapter is still null if MusicInfoTask has not finished; in
                                // that case only the resize runs.
                                if (pAdapter != null) {
                                    pAdapter.notifyDataSetChanged();
                                }
                                setListViewHeightBasedOnChildren(pingListView);

                                // Visibility follows the current tab. On the review tab the list
                                // and score panel show; on the song tab the song list shows unless
                                // MCNULL asks for the empty image. An empty review array leaves
                                // visibility unchanged.
                                if (FLAG == 2) {
                                    empty_img.setVisibility(View.GONE);
                                    infoListView.setVisibility(View.GONE);
                                    pingListView.setVisibility(View.VISIBLE);
                                    pingfenView.setVisibility(View.VISIBLE);
                                } else if (FLAG == 1) {
                                    if (MCNULL) {
                                        empty_img.setVisibility(View.VISIBLE);
                                        infoListView.setVisibility(View.GONE);
                                        pingListView.setVisibility(View.GONE);
                                        pingfenView.setVisibility(View.GONE);
                                    } else {
                                        empty_img.setVisibility(View.GONE);
                                        infoListView.setVisibility(View.VISIBLE);
                                        pingListView.setVisibility(View.GONE);
                                        pingfenView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches review page number page from GetSpecialReviews and appends it to PingArray.
     */
    public class LoadMorePing extends AsyncTask<String, Object, String> {
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                FormBody.Builder body = trans.getFormBodyBuilder();
                body.add("id", f_id);
                body.add("page", page + "");
                obj = trans.getMusicJSONObject("GetSpecialReviews", body);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (obj == null || obj.length() == 0) {
                // Undoes the increment made in onLoadMore so the next swipe asks for the same page
                // again; a failed page 2 returns page to 1.
                page--;
                Utils.showMessageToast(thisActivity, "加载失败您的网络状态似乎不太好");
                pingListView.stopLoadMore();
                return;
            }
            if (obj != null) {
                if (obj.length() != 0) {
                    JSONArray jArray = obj.optJSONArray("reviews");
                    int len = PingArray.length();
                    for (int i = 0; i < jArray.length(); i++) {
                        try {
                            // New reviews go after the existing ones: with 10 already loaded, 10
                            // received reviews fill indices 10 to 19. A put that fails is logged
                            // and skipped.
                            PingArray.put(len + i, jArray.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Refreshes the list, then resizes it (page is above 0 here, so 100 px are
                    // added) and ends the loading footer.
                    pAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(pingListView);
                    pingListView.stopLoadMore();
                }
            }
        }
    }
}
