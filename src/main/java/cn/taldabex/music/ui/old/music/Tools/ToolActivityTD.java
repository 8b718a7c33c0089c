/*
 * Runs a one-hour tap-counting session screen. A start tap begins a countdown driven by one
 * Runnable that a Handler reposts every second. Taps on the counter raise a raw count, and at most
 * once every five minutes they also raise an effective count; a session ends on timeout or on the
 * stop button. Ending posts the session through SendTask, and a successful save reloads the
 * history with RecordTask, which pages records into the shared JSONArray that ListAdapter renders.
 * Session start, end, both counts and the last counted tap go into DataSave, so initState can
 * resume a running session when the screen reopens.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog;
import cn.taldabex.music.ui.old.customview.TwoBtnTitleDialog.Callback;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.MyTagHandler;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Album.MyScrollView;
import cn.taldabex.music.ui.old.music.Album.MyScrollView.OnScrollListener;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so onScroll can pin the menu to the top; onRefresh and onLoadMore
 * are left empty.
 */
public class ToolActivityTD extends BasicActivity implements OnScrollListener {
    private MyScrollView myScrollView;
    private RelativeLayout topLay;
    private RelativeLayout midLay;
    /**
     * Inflated once in initView and moved between midLay and topLay by onScroll; it has one parent
     * at a time, so it is removed from one layout before being added to the other.
     */
    private View menuView;
    /**
     * Popup holding TDwarn; td_warn toggles it and swaps its own icon to match whether it is
     * showing.
     */
    private PopupWindow pop;
    private TextView popText;
    /**
     * Scroll offset at which the menu pins, read as the bottom of default_top_Lay once the window
     * gains focus; it stays 0 until then, so any scroll pins the menu.
     */
    private int curTop;
    private RelativeLayout default_top_Lay;
    /**
     * HTML rendered through Html.fromHtml with MyTagHandler into the popup text in initView.
     */
    private final String TDwarn = "<p><font color = black>什么是胎动：</font></p>" +
            "<p>胎动是胎儿在子宫腔的活动冲击到子宫壁的动作。一般怀孕5个月左右母体开始明显的感受到胎儿的活动，胎儿在子宫内伸手、踢腿、冲击子宫壁。胎动的次数多少、快慢强弱等表示胎儿的安危。</p>" +
            "<p><font color = black>为什么要数胎动：</font></p>" +
            "<p>胎动正常，表示胎盘功能良好，输送给胎儿的氧气充足，胎儿在子宫内生长发育健全，很愉快地活动着。观察早期妊娠的胎动，有利于对妊娠预后情况的估计。据报道，妊娠7周时，有胎动者其流产率仅3%；而无胎动者流产率可高达98%。中期和晚期的胎动观察，超声也较敏感。有时较小的胎动未被孕妇所察觉，但超声检查可以看到。</p>" +
            "<p><font color = black>异常胎动：</font></p>" +
            "<p>如果12小时胎动少于20次，则为异常；少于10次，则表明胎儿有危险，在子宫内有缺氧现象。如果在一段时间内胎动超过正常次数，胎动频繁，或无间歇地躁动，也是宫内缺氧的表现。胎动次数明显减少直至停止，是胎儿在宫内重度窒息的信号。异常胎动是因病理情况和功能障碍，如脐带绕颈较紧、胎盘功能障碍，或孕妇不正常用药及外界的不良刺激等，导致胎儿在子宫内缺氧。当胎儿的生命受到威胁时，胎儿便出现异常的胎动，不仅表现在次数上，而且还体现在性质上，如强烈的、持续不停的推扭样的胎动或踢动，甚或是微弱的胎动，这些都是不祥之兆。异常胎动，应及时就诊。在妊娠28周后，胎动部位多在中上腹，很少出现小腹下部。如果小腹下部经常出现胎动，则可视为异常，表明胎位不正常，多为臀位或横位，容易造成分娩困难，应及时就诊。</p>";
    /**
     * Shown in place of the history list when offline or when no records come back.
     */
    private final String TDtips = "<span>Tips:</span>当宝宝动时，可点击开始计数可记录胎动次数在本列表</span>";

    private TextView startCount, curCount, look_more, curTime, stop_JL, really_count, td_tips;
    private RelativeLayout td_count_layout;
    private LinearLayout td_JL_Lay;
    private ImageView td_warn, td_animImg;
    /**
     * True while a session runs; initState sets it from the stored start time, and initHandler and
     * onBackPressed read it.
     */
    private boolean isLiving = true;
    /**
     * Elapsed milliseconds of the running session, refreshed each tick as HOUR minus the remaining
     * time and reset to 0 when the session ends; the effective-count rule reads it.
     */
    private double Timed;
    private SimpleDateFormat formatter;
    private DataSave dataSave;
    /**
     * Wall-clock start and planned end in ms; a stored start of 0 means no session, which is how
     * initState tells the two cases apart.
     */
    private long beginTime, endTime;
    /**
     * Session length: 3,600,000 ms.
     */
    private final long HOUR = 60 * 60 * 1000;
    /**
     * 300,000 ms, the spacing the effective count must keep.
     */
    private final long Min_5 = 5 * 60 * 1000;
    private Handler handler = new Handler();
    /**
     * Remaining ms of the session, lowered by 1000 per tick; after a resume whose end time has
     * passed it starts at or below 0.
     */
    private long curHour;
    private Runnable run;
    /**
     * Zero-based page index sent with RecordTask; it is set back to 0 before every full reload.
     */
    private int page = 0;
    private Transceiver trans;
    /**
     * Rows shown by ListAdapter; RecordTask replaces it for page 0 and appends to it for later
     * pages.
     */
    private JSONArray array = new JSONArray();
    /**
     * Static reference set in onLoader and used as the context for RecordTask's wait dialog.
     */
    private static Activity TDActivity;
    private ListAdapter listAdaper;
    /**
     * Effective count and raw tap count; both start at 1 in each session, not 0.
     */
    private int COUNT = 1, ReallyCount = 1;
    private ListView top_list;
    /**
     * Set when the first-run login prompt shows, so the next start tap shows the prompt once more
     * instead of starting a session.
     */
    private boolean isShowDialog = false;


    @Override
    public int getLayout() {
        return R.layout.music_td_layout;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget widget = new TopWidget(thisActivity);
        widget.hidePostInvidition();
        widget.setTitle("胎动计算器");
        return widget;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    /**
     * Order matters. DataSave must be set before initState reads it, and views must be found
     * before initView adds the menu to midLay. The menu must exist before LoadList or RecordTask
     * hides it, and initHandler runs last among the setup steps because it uses that state and
     * those views.
     */
    @Override
    public void onLoader() {
        dataSave = DataSave.getDataSave();
        trans = new Transceiver();
        TDActivity = this;
        initState();
        findbyId();
        initView();
        initDialog();
        LoadList();
        initHandler();
        Lintener();
    }

    /**
     * Reads the persisted session. Example: a stored end 20 minutes ahead gives curHour 1,200,000
     * ms, so the countdown resumes near 20:00; an end already past gives curHour at or below 0,
     * and the first tick ends and saves the session.
     */
    private void initState() {
        beginTime = dataSave.Load_long("TD_BEGIN");
        if (beginTime == 0) {
            isLiving = false;
            curHour = HOUR;
        } else {
            endTime = dataSave.Load_long("TD_END");
            curHour = endTime - System.currentTimeMillis();
            COUNT = dataSave.Load_Int("TD_COUNT");
            ReallyCount = dataSave.Load_Int("TD_REALLY");
            lastClickTime = dataSave.Load_long("TD_lastClickTime");
            isLiving = true;
        }
    }

    /**
     * Shows the login prompt only on the first launch while logged out; the td_first flag saved
     * here keeps it from showing on later launches.
     */
    private void initDialog() {
        if (!Utils.isLogin() && dataSave.Load_Int("td_first") == 0) {
            isShowDialog = true;
            dataSave.Save_Int(1, "td_first");
            TwoBtnTitleDialog dlg = new TwoBtnTitleDialog(thisActivity, "提示", "您好，登录后您的胎动数据可以保存在云服务器，是否登录？", "取消", "去登陆",
                    false, new Callback() {

                @Override
                public void rightBtnListener() {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, UserLoginActivity.class);
                    thisActivity.startActivity(intent);
                }

                @Override
                public void leftBtnListener() {

                }
            });
            dlg.show();
        }
    }

    /**
     * Builds the popup once; it is set not to react to outside touches, so only td_warn opens and
     * closes it.
     */
    private void initView() {
        menuView = LayoutInflater.from(thisActivity).inflate(R.layout.music_td_menu_layout, null);
        midLay.addView(menuView);
        //popUpwindow
        View popView = LayoutInflater.from(thisActivity).inflate(R.layout.music_pop_layout, null);
        popText = (TextView) popView.findViewById(R.id.popText);
        popText.setText(Html.fromHtml(TDwarn, null, new MyTagHandler(thisActivity)));
        pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(false);
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Online, an adapter over the still-empty array is attached and the list height recomputed
     * before RecordTask fills it. Offline, the tips replace the menu, the adapter shows no rows
     * and no request is made.
     */
    private void LoadList() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            listAdaper = new ListAdapter();
            top_list.setAdapter(listAdaper);
            Utils.setListViewHeightBasedOnChildren(top_list);
            new RecordTask().execute("");
        } else {
            td_tips.setText(Html.fromHtml(TDtips, null, new MyTagHandler(thisActivity)));
            td_tips.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.GONE);
            listAdaper = new ListAdapter();
            top_list.setAdapter(listAdaper);
            Utils.showMessageToast(thisActivity, "请检查您的网络连接后重试~");
        }
    }

    /**
     * The formatter uses GMT, so a remaining time in ms prints as a duration: 1,199,000 ms prints
     * as 19:59.
     */
    private void initHandler() {
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        run = new Runnable() {
            @Override
            public void run() {
                // Timeout branch. SendTask is built first so it captures the start time and length
                // before anything resets. The stored start is cleared so a reopened screen opens
                // idle, and the runnable is not reposted, which stops the loop.
                if (curHour <= 0) {
                    isLiving = false;
                    new SendTask().execute("");
                    dataSave.saveLong(0L, "TD_BEGIN");
                    handler.removeCallbacks(this);
                    td_animImg.clearAnimation();
                    curTime.setText("00:00");
                    Timed = 0;
                    startCount.setVisibility(View.VISIBLE);
                    td_count_layout.setVisibility(View.GONE);
                    stop_JL.setVisibility(View.GONE);
                    td_JL_Lay.setVisibility(View.GONE);
                    really_count.setText(ReallyCount + "次");
                } else {
                    // Each tick records the elapsed time before subtracting a second, then reposts
                    // itself. Example: curHour 3,600,000 gives Timed 0 and shows 59:59; at the
                    // 300th tick Timed is 299,000 ms.
                    Timed = (HOUR - curHour);
                    curHour = curHour - 1000;
                    String time = formatter.format(curHour);
                    curTime.setText(time);
                    handler.postDelayed(this, 1000);
                }
            }
        };
        // On resume, rebuilds the running view from the loaded counts and starts ticking again one
        // second later.
        if (isLiving) {
            handler.postDelayed(run, 1000);
            td_JL_Lay.setVisibility(View.VISIBLE);
            really_count.setText(ReallyCount + "次");
            curCount.setText(COUNT + "");
            td_count_layout.setVisibility(View.VISIBLE);
            startCount.setVisibility(View.GONE);
            startRotateAnimi(td_animImg);
            stop_JL.setVisibility(View.VISIBLE);
        }
    }

    private void findbyId() {
        myScrollView = (MyScrollView) thisActivity.findViewById(R.id.myScrollView);
        myScrollView.setOnScrollListener(this);
        topLay = (RelativeLayout) thisActivity.findViewById(R.id.top);
        midLay = (RelativeLayout) thisActivity.findViewById(R.id.mid);
        default_top_Lay = (RelativeLayout) thisActivity.findViewById(R.id.default_topLay);
        default_top_Lay.setFocusable(true);
        default_top_Lay.setFocusableInTouchMode(true);
        default_top_Lay.requestFocus();
        top_list = (ListView) thisActivity.findViewById(R.id.top_list);
        top_list.setDividerHeight(0);
        startCount = (TextView) thisActivity.findViewById(R.id.countStart);
        curTime = (TextView) thisActivity.findViewById(R.id.count_Time);
        curCount = (TextView) thisActivity.findViewById(R.id.current_count);
        stop_JL = (TextView) thisActivity.findViewById(R.id.stopTD);
        td_count_layout = (RelativeLayout) thisActivity.findViewById(R.id.td_count_layout);
        td_warn = (ImageView) thisActivity.findViewById(R.id.count_warn);
        td_animImg = (ImageView) thisActivity.findViewById(R.id.td_animImg);
        td_tips = (TextView) thisActivity.findViewById(R.id.td_tips);
        // Moves the pinned area to the top of its parent's drawing order so the pinned menu draws
        // above sibling views.
        topLay.bringToFront();
        td_JL_Lay = (LinearLayout) thisActivity.findViewById(R.id.td_JL_Lay);
        really_count = (TextView) thisActivity.findViewById(R.id.tdcount);
        look_more = (TextView) thisActivity.findViewById(R.id.td_look_more);
    }

    private void Lintener() {
        startCount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When the first-run prompt was shown at load, the first start tap shows it again
                // and does nothing else; clearing isShowDialog lets later taps start sessions.
                if (isShowDialog && !Utils.isLogin()) {
                    TwoBtnTitleDialog dlg = new TwoBtnTitleDialog(thisActivity, "提示", "您好，登录后您的胎动数据可以保存在云服务器，是否登录？", "取消", "去登陆",
                            false, new Callback() {

                        @Override
                        public void rightBtnListener() {
                            Intent intent = new Intent();
                            intent.setClass(thisActivity, UserLoginActivity.class);
                            thisActivity.startActivity(intent);
                        }

                        @Override
                        public void leftBtnListener() {

                        }
                    });
                    dlg.show();
                    isShowDialog = false;
                    return;
                }
                // Starts a fresh session in memory only. The first tick, one second later,
                // replaces the 01:00:00 text with 59:59.
                isLiving = true;
                curHour = HOUR;
                COUNT = 1;
                ReallyCount = 1;
                beginTime = System.currentTimeMillis();
                // beginTime and endTime are written to storage only in finish().
                endTime = beginTime + HOUR;
                td_JL_Lay.setVisibility(View.VISIBLE);
                really_count.setText(ReallyCount + "次");
                curCount.setText(COUNT + "");
                td_count_layout.setVisibility(View.VISIBLE);
                startCount.setVisibility(View.GONE);
                startRotateAnimi(td_animImg);
                stop_JL.setVisibility(View.VISIBLE);
                curTime.setText("01:00:00");
                handler.postDelayed(run, 1000);
            }
        });
        td_count_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // the effective count grows at most once per five minutes
                if (Timed >= COUNT * Min_5 && System.currentTimeMillis() - lastClickTime >= Min_5) {
                    // Example: with COUNT 1, a tap counts once Timed reaches 300,000 ms and five
                    // minutes have passed since the stored last counted tap; COUNT 2 then needs
                    // Timed of 600,000 ms. Every tap raises ReallyCount either way.
                    COUNT++;
                    lastClickTime = System.currentTimeMillis();
                    dataSave.saveLong(lastClickTime, "TD_lastClickTime");
                    curCount.setText(COUNT + "");
                }
                ReallyCount++;
                really_count.setText(ReallyCount + "次");
            }
        });
        stop_JL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ends the session by hand. As on timeout, SendTask is built before Timed and the
                // view are reset, so it captures the current length and start time; page is reset
                // ahead of the reload that a successful save starts.
                isLiving = false;
                page = 0;
                new SendTask().execute("");
                handler.removeCallbacks(run);
                td_animImg.clearAnimation();
                Timed = 0;
                curTime.setText("00:00");
                startCount.setVisibility(View.VISIBLE);
                td_count_layout.setVisibility(View.GONE);
                stop_JL.setVisibility(View.GONE);
                td_JL_Lay.setVisibility(View.GONE);
                really_count.setText(ReallyCount + "次");
            }
        });
        td_warn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                    td_warn.setImageResource(R.drawable.td_what);
                } else {
                    pop.showAsDropDown(td_warn);
                    td_warn.setImageResource(R.drawable.td_what_down);
                }
            }
        });
        look_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // total is the page count from the last RecordTask. With total 3, taps fetch pages
                // 1 and 2, and a third tap shows the last-page toast; before any load total is 1,
                // so no page is fetched.
                if (page + 1 < total) {
                    page++;
                    new RecordTask().execute("");
                } else {
                    Utils.showMessageToast(thisActivity, "已经是最后一页了~");
                }
            }
        });
    }

    /**
     * A 60-second turn repeated 60 more times runs 61 minutes, which covers the one-hour session;
     * the animation is cleared when the session ends.
     */
    private void startRotateAnimi(ImageView animImg) {
        Animation anim = new RotateAnimation(0.0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 设置动画结束后保留结束状态
        anim.setFillAfter(true);
        // 设置动画执行时间
        anim.setDuration(60 * 1000);
        anim.setRepeatCount(60);
        animImg.startAnimation(anim);
    }

    /**
     * Layout is measured by the time focus arrives, so the pin offset is read here rather than in
     * onLoader.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            curTop = default_top_Lay.getBottom();
    }

    /**
     * Pins the menu into topLay once the scroll reaches curTop and returns it to midLay below
     * that; the parent checks keep it from being added to a layout that already holds it.
     */
    @Override
    public void onScroll(int t) {
        if (t >= curTop) {
            if (menuView.getParent() != topLay) {
                midLay.removeView(menuView);
                topLay.addView(menuView);
            }
        } else {
            if (menuView.getParent() != midLay) {
                topLay.removeView(menuView);
                midLay.addView(menuView);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Removing the runnable stops ticks against a destroyed activity; session state is written in
     * finish, not here.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(run);
        super.onDestroy();

    }

    /**
     * Marks that onBackPressed has run, so finish saves and closes instead of routing back through
     * onBackPressed.
     */
    private boolean TRUEBack = false;

    /**
     * While a session runs, a dialog asks whether to keep it going. The right button keeps
     * beginTime so the stored session resumes next time; the left clears it, so 0 is stored and
     * the screen reopens idle. With no session running, beginTime is cleared directly.
     */
    @Override
    public void onBackPressed() {
        TRUEBack = true;
        if (isLiving) {
            TwoBtnTitleDialog dlg = new TwoBtnTitleDialog(thisActivity, "提示", "是否需要在后台运行？", "取消", "确定", false,
                    new Callback() {
                        @Override
                        public void rightBtnListener() {
                            thisActivity.finish();
                        }

                        @Override
                        public void leftBtnListener() {
                            beginTime = 0L;
                            thisActivity.finish();
                        }
                    });
            dlg.show();
        } else {
            beginTime = 0L;
            thisActivity.finish();
        }
    }

    /**
     * Every close goes through onBackPressed first, so a direct finish call still gets the
     * keep-running question. Only after that are the start, end and both counts written for
     * initState.
     */
    @Override
    public void finish() {
        if (!TRUEBack)
            onBackPressed();
        else {
            dataSave.saveLong(beginTime, "TD_BEGIN");
            dataSave.saveLong(endTime, "TD_END");
            dataSave.Save_Int(COUNT, "TD_COUNT");
            dataSave.Save_Int(ReallyCount, "TD_REALLY");
            super.finish();
        }
    }

    /**
     * Loads one page of saved sessions, sending user id 0 when the stored uid is none; a failed
     * request leaves obj null, which shows the tips.
     */
    public class RecordTask extends AsyncTask<String, Void, String> {
        public JSONObject obj;
        public AppProgressDialog wait;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            wait = Utils.showWait(TDActivity);
        }

        @Override
        public String doInBackground(String... arg0) {
            String uid = dataSave.Load_String("uid");
            String token = dataSave.Load_String("userId");
            if (uid.equals("none"))
                uid = "0";
            try {
                FormBody.Builder params = new FormBody.Builder();
                params.add("userid", "" + uid);
                params.add("token", "" + token);
                params.add("page", page + "");
                obj = trans.getMusicJSONObject("QuickGet", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(wait);
            // A later page with no rows keeps the rows already shown and steps the page back.
            if (page > 0 && (obj == null || obj.optJSONArray("list") == null || obj.optJSONArray("list").length() < 1)) {
                page--;
                return;
            }
            if (obj != null) {
                if (obj.optJSONArray("list") == null || obj.optJSONArray("list").length() < 1) {
                    top_list.setVisibility(View.GONE);
                    td_tips.setText(Html.fromHtml(TDtips, null, new MyTagHandler(thisActivity)));
                    td_tips.setVisibility(View.VISIBLE);
                    menuView.setVisibility(View.GONE);
                    return;
                }
                top_list.setVisibility(View.VISIBLE);
                // A total above 1 reveals load more; this method never hides it again.
                total = obj.optInt("total");
                if (total > 1) {
                    look_more.setVisibility(View.VISIBLE);
                }
                // Page 0 replaces the array with the server list; later pages are appended after
                // the current rows, so rows stay in page order.
                if (page != 0) {
                    JSONArray list = obj.optJSONArray("list");
                    int length = array.length();
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            array.put(length + i, list.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    array = obj.optJSONArray("list");
                listAdaper.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(top_list);
                td_tips.setVisibility(View.GONE);
                menuView.setVisibility(View.VISIBLE);
            } else {
                top_list.setVisibility(View.GONE);
                td_tips.setText(Html.fromHtml(TDtips, null, new MyTagHandler(thisActivity)));
                td_tips.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Page count reported by the server; it starts at 1 before any load.
     */
    private int total = 1;
    /**
     * Time of the last counted tap; each counted tap saves it at once, and initState restores it
     * on resume.
     */
    private long lastClickTime = 0L;

    /**
     * Posts a finished session: the effective and raw counts as they stand when the request runs,
     * plus the start time and length captured at construction.
     */
    public class SendTask extends AsyncTask<String, Void, String> {
        public SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        /**
         * The fields below are set when the task object is built, on the UI thread, so the session
         * length and start time are taken as they stand at the call site, before the caller resets
         * any state. For example, if curHour is 2,700,000 ms, length is 900,000 ms; an hour that ran
         * out while the screen was closed counts as one hour.
         */
        public long length = HOUR - Math.max(curHour, 0);
        /**
         * Only the time of day of the start is sent, formatted in the device's default time zone.
         */
        public String begin = format.format(new Date(beginTime));
        public JSONObject obj;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... arg0) {
            String uid = dataSave.Load_String("uid");
            String token = dataSave.Load_String("userId");
            if (uid.equals("none"))
                uid = "0";
            try {
                FormBody.Builder params = new FormBody.Builder();
                params.add("userid", "" + uid);
                params.add("token", "" + token);
                params.add("click", "" + COUNT);
                params.add("realclick", "" + ReallyCount);
                params.add("start", begin);
                params.add("length", "" + length);
                obj = trans.getMusicJSONObject("QuickSave", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A missing error field counts as failure because the default is 1. On success the
            // counts and remaining time are reset and the history reloads from page 0, so the new
            // record appears.
            if (obj == null || obj.optInt("error", 1) != 0) {
                Utils.showMessageToast(thisActivity, "保存记录失败，请检查您的网络");
            } else {
                Utils.showMessageToast(thisActivity, "保存成功");
                ReallyCount = 1;
                COUNT = 1;
                curHour = HOUR;
                page = 0;
                new RecordTask().execute("");
            }
        }
    }

    /**
     * Renders rows straight from array; getItem and getItemId return null and 0, and getView reads
     * rows from array by position.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag. The date drops its first two
         * characters, so f_date needs at least two, and the length goes through
         * Utils.changeInt2Time. The long-press listener is set again on every bind, so it deletes
         * the row now shown rather than the one the view first held.
         */
        @Override
        public View getView(int pos, View v, ViewGroup arg2) {
            ViewHolder holder = null;
            if (v == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(thisActivity).inflate(R.layout.music_td_list_item_layout, arg2,
                        false);
                holder.date = (TextView) v.findViewById(R.id.td_list_item_date);
                holder.starttime = (TextView) v.findViewById(R.id.start_time);
                holder.taidong_count = (TextView) v.findViewById(R.id.td_count);
                holder.really_count = (TextView) v.findViewById(R.id.really_count);
                holder.keep = (TextView) v.findViewById(R.id.td_keep);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final JSONObject item = array.optJSONObject(pos);
            String str = item.optString("f_date");
            String substring = str.substring(2, str.length());
            holder.date.setText(substring);
            holder.starttime.setText(item.optString("f_time"));
            holder.keep.setText(Utils.changeInt2Time(item.optInt("f_length")));
            holder.taidong_count.setText(item.optInt("f_click") + "次");
            holder.really_count.setText(item.optInt("f_realclick") + "次");
            v.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    TwoBtnTitleDialog twos = new TwoBtnTitleDialog(thisActivity, "提示", "确实要删除这条记录吗？",
                            "取消", "确定", false, new Callback() {

                        @Override
                        public void rightBtnListener() {
                            new DeleteTask(item.optInt("f_id")).execute("");
                        }

                        @Override
                        public void leftBtnListener() {
                        }
                    });
                    twos.show();
                    return true;
                }
            });
            return v;
        }

    }

    /**
     * Holds a row's text views so getView looks them up once per inflated row.
     */
    public class ViewHolder {
        public TextView date, starttime, taidong_count, really_count, keep;
    }

    /**
     * Deletes one saved session by the f_id of the pressed row; optInt gives 0 when that field is
     * missing.
     */
    public class DeleteTask extends AsyncTask<String, Void, String> {
        public int id;
        public JSONObject obj;

        public DeleteTask(int id) {
            this.id = id;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... arg0) {
            String uid = dataSave.Load_String("uid");
            String token = dataSave.Load_String("userId");
            if (uid.equals("none"))
                uid = "0";
            try {
                FormBody.Builder params = new FormBody.Builder();
                params.add("userid", "" + uid);
                params.add("token", "" + token);
                params.add("id", "" + id);
                obj = trans.getMusicJSONObject("QuickDelete", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Here a missing error field reads as 0 and counts as success, unlike in SendTask. Success
         * reloads from page 0, and a server error shows the server's msg text.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (obj != null) {
                int err = obj.optInt("error");
                if (err == 0) {
                    Utils.showMessageToast(thisActivity, "删除成功~");
                    page = 0;
                    new RecordTask().execute("");
                } else {
                    Utils.showMessageToast(thisActivity, obj.optString("msg"));
                }
            } else {
                Utils.showMessageToast(thisActivity, "连接服务器失败，请重试~");
            }
        }
    }

}
