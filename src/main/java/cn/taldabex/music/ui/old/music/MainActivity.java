/*
 * Runs the app's main screen: a ViewPager2 of tab pages driven by a row of icon tabs, a sliding
 * side menu whose entries come from a string array, and a disc image that spins while music plays.
 * onCreate wires the tabs and calls initMain, which builds the menu from saved flags, registers
 * two broadcast receivers and starts background tasks that upload device data, cache category JSON
 * and fetch a remote config. ConfigTask saves that config into DataSave and then rebuilds
 * silde_array. The menu adapter reads that shared array on every redraw, so each rebuild must be
 * followed by invalidating the adapter. The receivers are unregistered in onDestroy or when the
 * user picks exit in the back-press dialog.
 */
package cn.taldabex.music.ui.old.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.index.MainViewPagerAdapter;
import cn.taldabex.music.ui.index.PregnancyIndexFragment;
import cn.taldabex.music.ui.old.customview.AppGoReviewDialog;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.IconTextView;
import cn.taldabex.music.ui.old.customview.ThreeBtnNoTitleDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.AutoUpdate;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Adv.AdvActivity;
import cn.taldabex.music.ui.old.music.More.MoreAPPActivity;
import cn.taldabex.music.ui.old.music.More.MoreSearchActivity;
import cn.taldabex.music.ui.old.music.More.MoreYJTXActivity;
import cn.taldabex.music.ui.old.music.More.SettingActivityAbout;
import cn.taldabex.music.ui.old.music.More.SettingActivityYsfw;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;
import cn.taldabex.music.ui.old.music.weixin.WeiXinActivity;
import cn.taldabex.music.ui.old.service.DownAppService;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.utils.AndroidVirtualBtnHeightFix;
import cn.taldabex.music.utils.StatusBarUtils;
import cn.taldabex.music.view.CustomSlidingPaneLayout;
import cn.jpush.android.api.JPushInterface;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title-bar menu button and as the IbaybyTask listener, so the
 * unread-message request started in getSystemMSG reports back through finishExecute.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, IbaybyTask.IbabyTaskListener {
    // 底部标签未选中时的文字颜色
    private static final int TAB_TEXT_COLOR = 0xFF6E6E6E;
    /**
     * Pager holding the tab pages; initMain also hands it to the slide menu, so it must be created
     * before initMain runs.
     */
    public ViewPager2 vPager_tab;
    /**
     * Bottom tab bar; navigationState hides it for page 1 and shows it again for the other pages.
     */
    public RelativeLayout relativeLayout_tabber;
    private IconTextView iTView_home;
    private IconTextView iTView_bbs;
    private IconTextView iTView_tools;
    private IconTextView iTView_user;
    public View toplayout;
    public View tabbottom;
    private CustomSlidingPaneLayout slideMenu;
    /**
     * Labels of the side menu rows. ListAdapter.getCount, getView and goMenu all index into this
     * array by position, so after it is replaced the adapter must be invalidated. An empty string
     * is drawn as a blank separator row.
     */
    private String[] silde_array;
    private ListAdapter adapter;
    private AppGoReviewDialog mAppGoReviewDialog;
    /**
     * Set in onCreate; used as the context for dialogs, inflaters, the JPush calls and the
     * DownAppService stop intent.
     */
    public static MainActivity mActivity;
    private MainViewPagerAdapter vPagerAdapter;
    private FragmentActivity thisActivity;
    private DataSave dataSave;
    private RefreshReceiver refreshReceiver;
    private musicPlayReceiver musicInfoReceiver;
    public ImageView title_bar_back_btn;
    public ImageView title_bar_refresh_btn;
    public ImageView title_top_share_btn;
    /**
     * Position of the last tapped side-menu row, stored before the list is redrawn.
     */
    public int selected = 0;
    /**
     * Counts ListTask runs on this activity; the upload is sent only while the count is 0, 1 or 2,
     * so only the first three runs send anything.
     */
    private int refreshount = 0;
    private RelativeLayout guide_lay;
    private RelativeLayout guide_bbs;
    private RotateAnimation animation;
    private ImageView music_anim;
    private Intent LogoIntent;
    private int guide2;
    private ImageView top_search;
    private static Runnable runnable;
    /**
     * Value written under "notloginplaynumber" when a logged-out user opens the store page while
     * the config has is_lock set to 1.
     */
    public static final int NOT_SHOW_GOOD_COMMENT_DIALOG = 999;
    public static boolean ISFirstOpen = true;
    /**
     * Splash picture fields, filled from the config response in ConfigTask.onPostExecute.
     */
    private String picFrom;
    private String picId;
    private String picName;
    private String picUrl;
    /**
     * Sets up the tab bar and pager, then runs initMain. The pager has to exist first because
     * initMain passes it to the slide menu, and initMain assigns toplayout, which the status-bar
     * padding call below relies on.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AndroidVirtualBtnHeightFix.assistActivity(findViewById(android.R.id.content));
        this.thisActivity = this;
        // Assigned before initMain, which uses mActivity for the message box, the title and the
        // slide-menu click listener.
        mActivity = this;
        this.dataSave = DataSave.getDataSave();
        iTView_home = findViewById(R.id.iconTV_home);
        iTView_bbs = findViewById(R.id.iconTV_bbs);
        iTView_tools = findViewById(R.id.iconTV_tools);
        iTView_user = findViewById(R.id.iconTV_user);
        relativeLayout_tabber = findViewById(R.id.layoutt_tabber);
        // The home tab starts highlighted to match page 0.
        iTView_home.setImageResource(R.drawable.f0a);
        iTView_home.setText("首页");
        iTView_home.setTextColorSelected();
        iTView_bbs.setImageResource(R.drawable.yjtx_page_bbs_icon);
        iTView_bbs.setText("社区");
        // The community tab is hidden; its click listener still selects page 2, the same page the
        // tools tab selects.
        iTView_bbs.setVisibility(View.GONE);
        iTView_tools.setImageResource(R.drawable.ztree);
        iTView_tools.setText("工具");
        iTView_user.setImageResource(R.drawable.post_from_user);
        iTView_user.setText("我的");
        vPagerAdapter = new MainViewPagerAdapter(thisActivity);
        vPager_tab = findViewById(R.id.vPager_tab);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        vPager_tab.setOffscreenPageLimit(4);
        vPager_tab.setAdapter(vPagerAdapter);
        // Every page change, from a swipe or a tab tap, goes through changeTabHight, which
        // restyles the tabs and shows or hides the bars.
        vPager_tab.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeTabHight(position);
            }
        });
        // Tab-to-page mapping: home selects 0, tools selects 2 and user selects 3. No visible tab
        // selects page 1; it is only reached by swiping.
        iTView_home.setOnClickListener(view -> {
            vPager_tab.setCurrentItem(0);
        });
        iTView_bbs.setOnClickListener(view -> {
            vPager_tab.setCurrentItem(2);
        });
        iTView_tools.setOnClickListener(view -> {
            vPager_tab.setCurrentItem(2);
        });
        iTView_user.setOnClickListener(view -> {
            vPager_tab.setCurrentItem(3);
        });
        // initMain must come after the pager is set up and before the padding calls, because it
        // assigns toplayout through findViews.
        initMain();
        Utils.setTopBtn(thisActivity, 0);
        // Makes the status bar translucent, then pads the top layouts so their content does not
        // sit under it.
        StatusBarUtils.Companion.translucentStatusBar(this);
        StatusBarUtils.Companion.setViewPadding(this, toplayout);
        StatusBarUtils.Companion.setViewPadding(this, findViewById(R.id.layout_top));

        // The review dialog is only created here and is not shown from this screen.
        mAppGoReviewDialog = new AppGoReviewDialog(mActivity);
        MusicApplication.getInstance().regService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    private final int REQUEST_CODE_GPS_PERMISSIONS = 101;
    /**
     * Restyles the tab bar for the page at position. Each case sets the icon and text colour of
     * all four tabs, so no highlight is left over from the previous page. Page 1 keeps the home
     * styling and hides the bottom bar through navigationState(0). A position outside 0 to 3
     * changes nothing.
     */
    public void changeTabHight(int position) {
        switch (position) {
            case 0:
                // navigationState(1) brings back the bar that page 1 hides.
                navigationState(1);
                Utils.setTopBtn(thisActivity, 0);
                iTView_home.setImageResource(R.drawable.f0a);
                iTView_home.setTextColorSelected();
                iTView_bbs.setImageResource(R.drawable.yjtx_page_bbs_icon);
                iTView_bbs.setTextColor(TAB_TEXT_COLOR);
                iTView_tools.setImageResource(R.drawable.ztree);
                iTView_tools.setTextColor(TAB_TEXT_COLOR);
                iTView_user.setImageResource(R.drawable.post_from_user);
                iTView_user.setTextColor(TAB_TEXT_COLOR);
                break;
            case 1:
                // Page 1 uses top-button mode 1, while page 0 uses mode 0.
                Utils.setTopBtn(thisActivity, 1);
                navigationState(0);
                iTView_home.setImageResource(R.drawable.f0a);
                iTView_home.setTextColorSelected();
                iTView_bbs.setImageResource(R.drawable.yjtx_page_bbs_icon);
                iTView_bbs.setTextColor(TAB_TEXT_COLOR);
                iTView_tools.setImageResource(R.drawable.ztree);
                iTView_tools.setTextColor(TAB_TEXT_COLOR);
                iTView_user.setImageResource(R.drawable.post_from_user);
                iTView_user.setTextColor(TAB_TEXT_COLOR);
                break;
            case 2:
                navigationState(1);
                Utils.setTopTitle(thisActivity, "工具");
                // The tools page forces the top layout visible as well as the tab bar.
                toplayout.setVisibility(View.VISIBLE);
                relativeLayout_tabber.setVisibility(View.VISIBLE);
                iTView_home.setImageResource(R.drawable.index_tab_home);
                iTView_home.setTextColor(TAB_TEXT_COLOR);
                iTView_bbs.setImageResource(R.drawable.yjtx_page_bbs_icon);
                iTView_bbs.setTextColor(TAB_TEXT_COLOR);
                iTView_tools.setImageResource(R.drawable.ztree_down);
                iTView_tools.setTextColorSelected();
                iTView_user.setImageResource(R.drawable.post_from_user);
                iTView_user.setTextColor(TAB_TEXT_COLOR);
                break;
            case 3:
                navigationState(1);
                Utils.setTopTitle(thisActivity, "我的");
                relativeLayout_tabber.setVisibility(View.VISIBLE);
                iTView_home.setImageResource(R.drawable.index_tab_home);
                iTView_home.setTextColor(TAB_TEXT_COLOR);
                iTView_bbs.setImageResource(R.drawable.yjtx_page_bbs_icon);
                iTView_bbs.setTextColor(TAB_TEXT_COLOR);
                iTView_tools.setImageResource(R.drawable.ztree);
                iTView_tools.setTextColor(TAB_TEXT_COLOR);
                iTView_user.setImageResource(R.drawable.user_user_pressed);
                iTView_user.setTextColorSelected();
                break;
        }
    }

    /**
     * Any value of i other than 0 shows the bar, but only when the bar is GONE; a bar set to
     * INVISIBLE stays invisible.
     */
    private void navigationState(int i) {
        if (i == 0) {
            relativeLayout_tabber.setVisibility(View.GONE);
        } else {
            if (relativeLayout_tabber.getVisibility() == View.GONE){
                relativeLayout_tabber.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finishes startup. It finds views, shows the first-run guide, checks the installed package
     * name and builds and attaches the side menu. It then starts the receivers, the disc animation
     * and the background tasks. The order matters: the menu array is filtered before the adapter
     * is created, and the animation exists before it is started.
     */
    private void initMain() {
        getIntent().getBooleanExtra("isfromlogin", false);
        Utils.setTopOnclick(this);
        findViews();
        this.guide_lay = (RelativeLayout)this.thisActivity.findViewById(R.id.guide_lay);
        this.guide_bbs = (RelativeLayout)this.thisActivity.findViewById(R.id.guide_bbs);
        // Any stored value other than 1 shows the guide overlay; tapping getIt_guide saves 1, so
        // the overlay does not return on later launches.
        this.guide2 = this.dataSave.Load_Int("guide2");
        if (this.guide2 != 1) {
            guide_lay.setVisibility(View.VISIBLE);
        }
        //判断版本是否是仿冒版本
        PackageManager manager;
        // Reads this app's own PackageInfo and compares its package name with the expected one. On
        // a mismatch it shows a message box whose two buttons both open a download page in a
        // browser and then end the process.
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(!info.packageName.equals("cn.taldabex.music"))
        {
            // showMsgBox returns the box's view, and the two buttons are looked up inside that
            // view.
            View iftView = Utils.showMsgBox(mActivity,"系统提示","应用为仿冒，请下载正版!",false);
            final Button cancelBtn = (Button) iftView.findViewById(R.id.msgbox_btn_right);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse("http://download.example/soft/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // System.exit ends the process as soon as the browser intent has been sent.
                    System.exit(0);
                    Utils.hideMsgBox(mActivity, iftView);
                }
            });

            final Button cancelBtn2 = (Button) iftView.findViewById(R.id.btn_cancel);
            cancelBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Uri uri = Uri.parse("http://download.example/soft/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    System.exit(0);

                    Utils.hideMsgBox(mActivity, iftView);
                }
            });
        }
        ((ImageView)this.thisActivity.findViewById(R.id.getIt_guide)).setOnClickListener(view -> {
            guide_lay.setVisibility(View.GONE);
            dataSave.Save_Int(1, "guide2");
        });
        ((ImageView)this.thisActivity.findViewById(R.id.getIt_bbs)).setOnClickListener(view -> {
            guide_bbs.setVisibility(View.GONE);
            dataSave.Save_Int(1, "guideBBS");
        });
        adv();
        // The slide menu gets the pager; a fade colour of 0 is fully transparent, so the content
        // is not dimmed while the pane is open.
        slideMenu = (CustomSlidingPaneLayout) findViewById(R.id.slide_me);
        slideMenu.setViewPage(vPager_tab);
        slideMenu.setSliderFadeColor(0);
        ImageView top_slidemenu = (ImageView) findViewById(R.id.title_bar_left_menu);
        top_search = (ImageView) findViewById(R.id.title_bar_right_menu);
        // The search icon opens MoreSearchActivity with CODE set to 1; the "搜索" menu row opens the
        // same screen without that extra.
        top_search.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("CODE",1);
            intent.setClass(thisActivity, MoreSearchActivity.class);
            thisActivity.startActivity(intent);
        });
        // The left title icon is handled by onClick, which toggles the pane open or closed.
        top_slidemenu.setOnClickListener(mActivity);
        Utils.setTopTitle(mActivity, "首页");

        // Default menu of nine entries; the empty string at index 6 becomes a blank separator row.
        // judgeShowWhat then trims or extends this array from saved flags before listItem builds
        // the adapter.
        silde_array = new String[]{"搜索", "系统消息", "月嫂服务", "分享好友", "给个好评吧", "应用推荐",
                "", "星芽微信", "关于我们"};
        //判断应用商的
        judgeShowWhat();
        listItem();
        sendToken();
        regReceiver();
        discIntAnim();
        // If the music service is already playing when this screen is created, the disc starts
        // spinning at once; discIntAnim above must run first, because discStartAnim does nothing
        // while animation is null.
        if(null != MusicService.mService && MusicService.mService.isPlaying)
        {
            discStartAnim();
        }
        // The category fetch runs whether or not a network is available.
        new TypeTask().execute("");
        // The remote config and the update check run only with a network; otherwise only a toast
        // is shown, and the menu keeps the flags saved from earlier runs.
        if(Utils.isNetWorkAvailable(this))
        {
            CheckConfigAndAdv();
            new AutoUpdate(this).check_auto();
        }
        else
        {
            Utils.showMessageToast(this, "无法访问网络，请检查wifi或移动数据是否打开");
        }
    }

    /**
     * Adjusts silde_array from flags saved by an earlier ConfigTask. A "yuesao" value of 0 removes
     * "月嫂服务", and a "viewapp" value of 0 removes "应用推荐". A "viewpage" value of 1 inserts pagename
     * before "月嫂服务", or appends it at the end when that entry is gone. Example: with the nine
     * defaults, yuesao 0 and viewapp 0 leave seven entries, and viewpage 1 then gives eight with
     * pagename last.
     */
    private void judgeShowWhat()
    {
        int yuesao = dataSave.Load_Int("yuesao");
        int dj = dataSave.Load_Int("400view");
        int sxb = dataSave.Load_Int("viewibox");
        int viewApp = dataSave.Load_Int("viewapp");
        int viewPage = dataSave.Load_Int("viewpage");

        int pageid = dataSave.Load_Int("pageid");
        String pagefrom = dataSave.Load_String("pagefrom");
        String pagename = dataSave.Load_String("pagename");

        if (yuesao == 0) {
            // The new array is sized one shorter because the default list holds exactly one "月嫂服务"
            // entry, so the copy fills it exactly.
            String[] new_silde_array = new String[silde_array.length - 1];
            int nNewposition = 0;
            for (int i = 0; i < this.silde_array.length; i++) {
                if (! this.silde_array[i].equals("月嫂服务")) {
                    new_silde_array[nNewposition] = this.silde_array[i];
                    nNewposition++;
                }
            }
            silde_array = new_silde_array;
        }
        if (viewApp == 0) {
            String[] new_silde_array = new String[silde_array.length - 1];
            int nNewposition = 0;
            for (int i = 0; i < this.silde_array.length; i++) {
                if (! this.silde_array[i].equals("应用推荐")) {
                    new_silde_array[nNewposition] = this.silde_array[i];
                    nNewposition++;
                }
            }
            silde_array = new_silde_array;
        }
        if (viewPage == 1) {

            // Insertion is skipped when pageid is 0 or pagefrom is "none", both treated as no
            // configured page.
            if (pageid == 0)
                return;

            if (pagefrom.equals("none"))
                return;

            // The new array is one longer. When "月嫂服务" is present, pagename is written just before
            // it and the array fills; when it was removed, the loop leaves the last slot empty and
            // the check below puts pagename there.
            String[] new_silde_array = new String[silde_array.length + 1];
            int nNewposition = 0;
            for (int i = 0; i < this.silde_array.length; i++) {
                if (this.silde_array[i].equals("月嫂服务")) {
                    new_silde_array[nNewposition] = pagename;
                    nNewposition++;
                    new_silde_array[nNewposition] = this.silde_array[i];
                    nNewposition++;
                }
                else
                {
                    new_silde_array[nNewposition] = this.silde_array[i];
                    nNewposition++;
                }
            }
            if (nNewposition < new_silde_array.length) {
                new_silde_array[nNewposition] = pagename;
            }
            silde_array = new_silde_array;
        }
    }

    private void findViews() {
        toplayout = findViewById(R.id.toplayout1);
        music_anim = (ImageView) findViewById(R.id.music_anim);
    }

    //菜单初始化
    public void listItem() {
        // Attaches the menu adapter. Each tap stores the position, invalidates the list so every
        // row is inflated again, and then dispatches by label through goMenu.
        ListView lv = (ListView) findViewById(R.id.listview1);
        adapter = new ListAdapter(thisActivity, lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view,
                                    int position, long id) {
                selected = position;
                adapter.notifyDataSetInvalidated();
                goMenu(position);
            }
        });
    }

    //获取配置
    public void CheckConfigAndAdv()
    {
        // ConfigTask saves the config and then rebuilds the menu on the main thread.
        new ConfigTask().execute("");
    }
    /******************广告*****************/
    public void adv()
    {
        LayoutInflater factory = LayoutInflater.from(mActivity);
        View advView = factory.inflate(R.layout.activity_adv, null);
        final ImageView img = (ImageView) advView.findViewById(R.id.adv_img);
        ProgressBar progressBar = advView.findViewById(R.id.adv_pbar);
    }
    /*
     * ListViewAdapter,菜单列表处理
     */
    public class ListAdapter extends ArrayAdapter<Object> {
        public ListAdapter(Activity context, ListView listView) {
            super(context, 0);
        }
        int count = 0;
        public int getCount() {
            return silde_array.length;
        }

        /**
         * Inflates a fresh row on every call without reusing the old view. A null or empty label
         * gets the blank layout; any other label gets the standard row, with its icon chosen by
         * comparing the text. The checks run in order, so a config pagename that matches before a
         * later fixed label gets the first matching icon.
         */
        public View getView(int pos, View view, ViewGroup group) {
            LayoutInflater layout = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v;
            if (pos < silde_array.length
                    && (silde_array[pos] == null || silde_array[pos].equals("")))
                v = layout.inflate(R.layout.listitem_black, null);
            else {
                v = layout.inflate(R.layout.slideitem, null);
                ImageView icon = (ImageView) v.findViewById(R.id.sliditem_icon);
                TextView name = (TextView) v.findViewById(R.id.slidetextView_name);
                name.setText(silde_array[pos]);
                // Both names are read from DataSave for every row, so a new config takes effect on
                // the next redraw.
                String YueSaoName = dataSave.Load_String("yuesaoname");
                String pagename = dataSave.Load_String("pagename");
                //基本功能
                if (silde_array[pos].equals("搜索")) {
                       icon.setImageResource(R.drawable.search_orange);
                    name.setTextColor(Color.parseColor("#f26585"));
                } else if (silde_array[pos].equals("孕检提醒")) {
                    icon.setImageResource(R.drawable.yjtx);
                } else if (silde_array[pos].equals("孕期必备")) {
                    icon.setImageResource(R.drawable.daifrank);
                } else if (silde_array[pos].equals("每日抽奖")) {
                    icon.setImageResource(R.drawable.cj);
                } else if (silde_array[pos].equals(pagename)) {
                    icon.setImageResource(R.drawable.cj);
                } else if (silde_array[pos].equals("应用推荐")) {
                    icon.setImageResource( R.drawable.setting);
                } else if (silde_array[pos].equals("分享好友")) {
                    icon.setImageResource(R.drawable.fxhy);
                } else if (silde_array[pos].equals("月嫂服务") || silde_array[pos].equals(YueSaoName)) {
                    icon.setImageResource(R.drawable.slide_naikong);
                    if (!YueSaoName.equals("none"))
                    name.setText(YueSaoName);
                } else if (silde_array[pos].equals("给个好评吧")) {
                    icon.setImageResource(R.drawable.favor);
                } else if (silde_array[pos].equals("星芽微信")) {
                    icon.setImageResource(R.drawable.wechat_orgin);
                } else if (silde_array[pos].equals(pagename)) {
                    icon.setImageResource(R.drawable.side_current_page);
                } else if (silde_array[pos].equals("关于我们")) {
                    icon.setImageResource(R.drawable.about);
                } else if (silde_array[pos].equals("系统消息")) {
                    icon.setImageResource(R.drawable.system_info);
                }
            }
            return v;
        }
    }//adapter结束

    //点击响应
    public void goMenu(int pos) {
        slideMenu.close();
        //基本功能
        final String  yskt = dataSave.Load_String("yuesaoname");
        final String  pagename = dataSave.Load_String("pagename");
        // A null label returns early; the blank separator's "" matches no branch, so tapping it
        // does nothing.
        if (silde_array[pos] == null) return;
        if (silde_array[pos].equals("搜索")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, MoreSearchActivity.class);
            thisActivity.startActivity(intent);
        } else if (silde_array[pos].equals("孕检提醒")) {
            Intent intent = new Intent();
            // Logged-out users are sent to the login screen instead.
            if (Utils.isLogin()) {
                intent.setClass(thisActivity, MoreYJTXActivity.class);
            } else {
                intent.setClass(thisActivity, UserLoginActivity.class);
            }
            thisActivity.startActivity(intent);
        } else if (silde_array[pos].equals("孕期必备")) {
            // 无操作
        } else if (silde_array[pos].equals("星芽3G")) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://mobile.example");
            intent.setClass(thisActivity, AdvActivity.class);
            thisActivity.startActivity(intent);
        }   else if (silde_array[pos].equals(pagename)) {
            // Opens the config-driven page using the saved pagefrom and the saved pageid converted
            // to a string.
            Utils.checkGoto(thisActivity
                    ,dataSave.Load_String("pagefrom")
                    ,dataSave.Load_Int("pageid")+""
                    ,null);
        } else if (silde_array[pos].equals("应用推荐")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, MoreAPPActivity.class);
            thisActivity.startActivity(intent);
        }  else if (silde_array[pos].equals("分享好友")) {
            // 分享任务
            new FXTask().execute("");
        } else if (silde_array[pos].equals("给个好评吧")) {
            try {
                // When the user is logged out and the config's is_lock is 1,
                // NOT_SHOW_GOOD_COMMENT_DIALOG is saved before the store page is opened.
                int is_lock = dataSave.Load_Int("is_lock");
                if (!Utils.isLogin() && is_lock == 1) {
                    dataSave.Save_Int(NOT_SHOW_GOOD_COMMENT_DIALOG, "notloginplaynumber");
                }
                    String val = "market://details?id=cn.taldabex.music";
                    Uri uri = Uri.parse(val);
                    // The market: URI needs an installed store app; without one, startActivity
                    // throws ActivityNotFoundException, which is caught below and shown as a
                    // toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException anfe) {
                Utils.showMessageToast( thisActivity,"亲，您的应用商店暂时不支持胎教盒子的好评！~");
            }
        }  else if (silde_array[pos].equals("星芽微信")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, WeiXinActivity.class);
            startActivity(intent);
        } else if (silde_array[pos].equals("关于我们")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, SettingActivityAbout.class);
            thisActivity.startActivity(intent);
        }  else if (silde_array[pos].equals("月嫂服务") || silde_array[pos].equals(yskt)) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, SettingActivityYsfw.class);
            thisActivity.startActivity(intent);
        } else if (silde_array[pos].equals("系统消息")) {
            Intent intent = new Intent();
            if (Utils.isLogin()) {
                intent.setClass(thisActivity, UserSystemMsgListActivity.class);
            } else {
                // The login screen receives the message screen's class name in the "activity"
                // extra.
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity");
                intent.setClass(thisActivity, UserLoginActivity.class);
            }
            thisActivity.startActivity(intent);
        }
    }

    // 响应菜单点击
    public void onClick(View v) {
        // Only the left title-bar icon is routed here; any other view does nothing.
        if (v.getId() == R.id.title_bar_left_menu) {
            if (slideMenu.isOpen()) {
                slideMenu.close();
            } else {
                slideMenu.open();
            }
        }
    }

    //发送设备token给服务器
    public void sendToken()
    {
        // ListTask starts only while "isPush" is 0 and a userId is saved; it saves isPush as 1
        // when it finishes, so later calls skip it. CodeTask runs on every call.
        if(dataSave.Load_Int("isPush") == 0 && !dataSave.Load_String("userId").equals("none"))
        {
            new ListTask().execute("");
        }
        new CodeTask().execute("");
    }

    /**
     * Fetches share content from "GetShareInfo" and opens the share screen. A wait dialog appears
     * in onPreExecute and is hidden in onPostExecute or onCancelled. The constructor is private,
     * so only this activity creates the task.
     */
    public class FXTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject = null;
        public AppProgressDialog waitdialog;

        private FXTask() {}

        public void onCancelled() {
            super.onCancelled();
            if (waitdialog != null) {
                Utils.hideWait(waitdialog);
            }
        }

        protected void onPostExecute(String result) {
            if (waitdialog != null) {
                Utils.hideWait(waitdialog);
            }
            // jsonObject stays null when the request threw, so a network-failure toast is shown.
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "无法访问网络，请检查wifi或移动数据是否打开");
                return;
            }
            // An error of 0 means the "info" object holds title, content, url and picurl for the
            // share screen; any other value shows the server's "msg" text.
            int error = jsonObject.optInt("error");
            if (error == 0) {
                JSONObject info = jsonObject.optJSONObject("info");
                if (info == null) {
                    return;
                }
                String title = info.optString("title");
                String content = info.optString("content");
                String url = info.optString("url");
                String picurl = info.optString("picurl");
                Utils.gotoShareActivity(thisActivity, title, content, url, picurl);
            } else {
                Utils.showMessageToast( thisActivity,jsonObject.optString("msg"));
            }
        }

        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        protected String doInBackground(String... values) {
            Transceiver Tran = new Transceiver();
            FormBody.Builder bodyBuilder = Tran.getFormBodyBuilder();
            DataSave dataSave = DataSave.getDataSave();
            // Both share keys are reset to empty strings before the request.
            dataSave.Save_String("", "sharefrom");
            dataSave.Save_String("", "shareid");
            try {
                jsonObject = Tran.SendJson("GetShareInfo");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Posts the saved profile, channel and, when available, location to "lastupdate" on every
     * sendToken call; the result is ignored.
     */
    public class CodeTask extends AsyncTask<String, Void, String> {
        private CodeTask() {}

        protected void onPostExecute(String result) {

        }

        protected void onPreExecute() {

        }

        protected String doInBackground(String... values) {
            Transceiver Tran = new Transceiver();
            FormBody.Builder bodyBuilder = Tran.getFormBodyBuilder();
            String code = dataSave.Load_String("userId");
            String channelId = dataSave.Load_String("channelId");
            int province = dataSave.Load_Int("province");
            int city = dataSave.Load_Int("city");
            String yuchan = dataSave.Load_String("bithdayText");
            String nSex =  dataSave.Load_String("sex");
            // A userId of "none" is sent as an empty code.
            if (code.equals("none"))
                code = "";
            try {

                bodyBuilder.add("jpush", "" + 1 + "");
                bodyBuilder.add("type", "" + 1 + "");
                bodyBuilder.add("code", "" + code + "");
                bodyBuilder.add("province", "" + province + "");
                bodyBuilder.add("city", "" + city + "");
                bodyBuilder.add("yuchan", "" + yuchan + "");
                bodyBuilder.add("channel_id", "" + channelId + "");
                bodyBuilder.add("nSex", "" + nSex + "");

                String nLongitude = ""+dataSave.Load_String("nLongitude");
                String nLatitude = ""+ dataSave.Load_String("nLatitude");
                String nAddress = ""+ dataSave.Load_String("nAddress");
                // Location is added only when all three saved values are set, meaning none of them
                // is "none".
                if (!nLongitude.equals("none") && !nLatitude.equals("none") && !nAddress.equals("none")) {
                    bodyBuilder.add("nLongitude", "" + nLongitude + "");
                    bodyBuilder.add("nLatitude", "" + nLatitude + "");
                    bodyBuilder.add("nAddress", "" + nAddress + "");
                }
                Tran.SendIDEJson("lastupdate", bodyBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
        }
    }

    //发送数据给服务器
    public class ListTask extends AsyncTask<String, Void, String> {
        private ListTask() {}

        protected void onPostExecute(String result) {
            dataSave.Save_Int(1, "isPush");
        }

        protected void onPreExecute() {

        }

        protected String doInBackground(String... values) {
            Transceiver Tran = new Transceiver();
            FormBody.Builder bodyBuilder = Tran.getFormBodyBuilder();

            {
                String code = dataSave.Load_String("userId");
                int province = dataSave.Load_Int("province");
                int city = dataSave.Load_Int("city");
                String yuchan = dataSave.Load_String("bithdayText");
                String nSex =  dataSave.Load_String("sex");
                String channelId = dataSave.Load_String("channelId");
                try {

                    bodyBuilder.add("jpush", "" + 1 + "");
                    bodyBuilder.add("type", "" + 1 + "");
                    bodyBuilder.add("code", "" + code + "");
                    bodyBuilder.add("province", "" + province + "");
                    bodyBuilder.add("city", "" + city + "");
                    bodyBuilder.add("yuchan", "" + yuchan + "");
                    bodyBuilder.add("channel_id", "" + channelId + "");
                    bodyBuilder.add("nSex", "" + nSex + "");

                    String nLongitude = ""+dataSave.Load_String("nLongitude");
                    String nLatitude = ""+ dataSave.Load_String("nLatitude");
                    String nAddress = ""+ dataSave.Load_String("nAddress");
                    if (!nLongitude.equals("none") && !nLatitude.equals("none") && !nAddress.equals("none")) {
                        bodyBuilder.add("nLongitude", "" + nLongitude + "");
                        bodyBuilder.add("nLatitude", "" + nLatitude + "");
                        bodyBuilder.add("nAddress", "" + nAddress + "");
                    }
                    // Counts 0, 1 and 2 send the request; the counter still rises on every run.
                    if (refreshount <= 2) {
                        Tran.SendIDEJson("idformBodyBuilder", bodyBuilder);
                    }
                    refreshount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Runs only for a logged-in user. It posts the saved ids to "GetMyMessages" through IbaybyTask
     * with request code SYSTEM_MSG, and the result comes back in finishExecute. onResume calls it,
     * so the unread marker is refreshed each time this screen returns to the front.
     */
    private void getSystemMSG(){
        if(Utils.isLogin()){
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userid", dataSave.Load_String("uid"));
            builder.add("sid", dataSave.Load_String("sid"));
            builder.add("code", dataSave.Load_String("code"));
            builder.add("btime", dataSave.Load_String("btime"));
            builder.add("sid", dataSave.Load_String("sid"));
            IbaybyTask task = new IbaybyTask(thisActivity,"GetMyMessages", builder,SYSTEM_MSG);
            task.setListener(MainActivity.this);
            task.execute();
        }
    }

    //获取下面相关分类目录
    public class TypeTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;
        public JSONObject top;
        public JSONObject childs;

        private TypeTask() {}

        protected void onPostExecute(String result) {

        }

        protected void onPreExecute() {

        }

        protected String doInBackground(String... values) {
            Transceiver Tran = new Transceiver();
            FormBody.Builder bodyBuilder = Tran.getFormBodyBuilder();

            {
                try {
                    jsonObject = Tran.getMusicJSONObject("GetMusicTopicCategory", null);
                    top = jsonObject.getJSONObject("top");
                    childs = jsonObject.getJSONObject("childs");
                    DataSave save = DataSave.getDataSave();
                    save.SaveJson(top, "top");
                    save.SaveJson(childs, "childs");

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();

        }
    }

    /**
     * doInBackground posts province, city, the manifest channel and Utils.isPad to "config".
     * onPostExecute, on the main thread, saves each field under its own key, updates the splash
     * picture keys and rebuilds the side menu.
     */
    public class ConfigTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;

        private ConfigTask() {}

        protected void onPostExecute(String result) {
            // A null result means the request failed, so the saved config and the menu stay as
            // they were.
            if (jsonObject == null) {
                return;
            }
            // optInt returns 0 for a missing key, so a flag absent from the response saves 0,
            // which hides the related menu entry.
            int yuesao = jsonObject.optInt("yuesao");
            dataSave.Save_Int(yuesao, "yuesao");
            int dj = jsonObject.optInt("400view");
            dataSave.Save_Int(dj, "400view");
            int sxb = jsonObject.optInt("viewibox");
            dataSave.Save_Int(sxb, "viewibox");
            int dcb = jsonObject.optInt("daichanba");
            dataSave.Save_Int(dcb, "daichanba");
            int adbottom = jsonObject.optInt("adbottom");
            dataSave.Save_Int(adbottom, "adbottom");
            String yuesaoname = jsonObject.optString("yuesaoname");
            dataSave.Save_String(yuesaoname, "yuesaoname");
            int viewApp = jsonObject.optInt("viewapp");
            dataSave.Save_Int(viewApp, "viewapp");
            int viewPage = jsonObject.optInt("viewpage");
            dataSave.Save_Int(viewPage, "viewpage");
            String pagename = jsonObject.optString("pagename");
            dataSave.Save_String(pagename, "pagename");
            String page_url = jsonObject.optString("page_url");
            dataSave.Save_String(page_url, "page_url");
            int pageid = jsonObject.optInt("pageid");
            dataSave.Save_Int(pageid, "pageid");
            String pagefrom = jsonObject.optString("pagefrom");
            dataSave.Save_String(pagefrom, "pagefrom");
            int is_lock = jsonObject.optInt("is_lock");
            dataSave.Save_Int(is_lock, "is_lock");
            int  dj_val =  jsonObject.optInt("dj");
            dataSave.Save_Int(dj_val, "dj");

            // 启动屏图片
            picFrom = jsonObject.optString("screen_from");
            picId = jsonObject.optString("screen_art_id");
            picName = jsonObject.optString("screen_name");
            picUrl = jsonObject.optString("screen_picurl");
            if (picName != null) {
                String oldPicName = dataSave.Load_String("picName");
                dataSave.Save_String(picName, "picName");
                dataSave.Save_String(picUrl, "picUrl");
                // A splash name of "default.png" clears the stored picName and picId. Any other
                // name saves picId and picFrom, plus screen_redirect when picFrom ends with "W".
                if (picName.equals("default.png")) {
                    dataSave.ClearJson("picName");
                    dataSave.ClearJson("picId");
                } else {
                    dataSave.Save_String(picId, "picId");
                    dataSave.Save_String(picFrom, "picFrom");
                    if (picFrom.endsWith("W")) {
                        String screenRedirect =  jsonObject.optString("screen_redirect");
                        dataSave.Save_String(screenRedirect, "screen_redirect");
                    }
                    if (!picName.equals(oldPicName)) {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("url", picUrl);
                        msg.setData(b);
                        msg.what = 1;
                    }
                }
            }

            //判断应用商的
            int yuesao1 = dataSave.Load_Int("yuesao");
            int dj1 = dataSave.Load_Int("400view");
            int sxb1 = dataSave.Load_Int("viewibox");
            int viewApp1 = dataSave.Load_Int("viewapp");
            int viewPage1 = dataSave.Load_Int("viewpage");
            String pagename1 = dataSave.Load_String("pagename");
            // The menu is rebuilt from fresh defaults, so repeated config results do not remove or
            // insert entries twice. Unlike judgeShowWhat, this version does not check pageid or
            // pagefrom before inserting pagename.
            silde_array = new String[]{"搜索", "系统消息", "月嫂服务", "分享好友", "给个好评吧", "应用推荐",
                    "", "星芽微信", "关于我们"};

            if (yuesao1 == 0) {
                String[] new_silde_array = new String[silde_array.length - 1];
                int nNewposition = 0;
                for (int i = 0; i < silde_array.length; i++) {
                    if (!silde_array[i].equals("月嫂服务")) {
                        new_silde_array[nNewposition] = silde_array[i];
                        nNewposition++;
                    }
                }
                silde_array = new_silde_array;
            }
            if (viewApp1 == 0) {
                String[] new_silde_array = new String[silde_array.length - 1];
                int nNewposition = 0;
                for (int i = 0; i < silde_array.length; i++) {
                    if (!silde_array[i].equals("应用推荐")) {
                        new_silde_array[nNewposition] = silde_array[i];
                        nNewposition++;
                    }
                }
                silde_array = new_silde_array;
            }
            if (viewPage1 == 1) {
                String[] new_silde_array = new String[silde_array.length + 1];
                int nNewposition = 0;
                for (int i = 0; i < silde_array.length; i++) {
                    if (silde_array[i].equals("月嫂服务")) {
                        new_silde_array[nNewposition] = pagename1;
                        nNewposition++;
                        new_silde_array[nNewposition] = silde_array[i];
                        nNewposition++;
                    }
                    else
                    {
                        new_silde_array[nNewposition] = silde_array[i];
                        nNewposition++;
                    }
                }
                if (nNewposition < new_silde_array.length) {
                    new_silde_array[nNewposition] = pagename1;
                }
                silde_array = new_silde_array;
            }

            // Redraws the list so getCount and getView read the new array.
            adapter.notifyDataSetInvalidated();
        }

        protected void onPreExecute() {

        }

        protected String doInBackground(String... values) {
            Transceiver Tran = new Transceiver();
            FormBody.Builder bodyBuilder = Tran.getFormBodyBuilder();

            {
                int province = dataSave.Load_Int("province");
                int city = dataSave.Load_Int("city");
                try {

                    bodyBuilder.add("province", "" + province + "");
                    bodyBuilder.add("city", "" + city + "");
                    PackageManager localPackageManager = thisActivity.getPackageManager();
                    ApplicationInfo localApplicationInfo = null;
                    try
                    {
                        localApplicationInfo = localPackageManager.getApplicationInfo(
                                getPackageName(), PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The channel is read from the manifest meta-data entry "BaiduMobAd_CHANNEL".
                    String channel = localApplicationInfo.metaData.getString("BaiduMobAd_CHANNEL");

                    bodyBuilder.add("channel", "" + channel + "");//渠道
                    bodyBuilder.add("os", "" + Utils.isPad(mActivity) + "");

                    jsonObject = Tran.getMusicJSONObject("config", bodyBuilder);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        public void onCancelled() {
            super.onCancelled();

        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private static final int SYSTEM_MSG = 123;
    @Override
    public void finishExecute(JSONObject jsonObject, int requestCode) {
        switch (requestCode){
            case SYSTEM_MSG:
                if(jsonObject.optInt("error") == 0){
                    int system_msg_sum = jsonObject.optInt("system");
                    if(system_msg_sum>0){
                        iTView_user.setPointVisible();
                    }else {
                        iTView_user.setPoinGone();
                    }
                    if (UserIndexFragment.mFragment!=null){
                        UserIndexFragment.mFragment.setSystemmsg(system_msg_sum);
                    }
                }
                break;
        }
    }

    /*
     * 注册广播
     */
    public void regReceiver() {
        // The null checks let regReceiver run more than once without registering a receiver twice.
        // Both receivers listen for the same action string, and refreshReceiver also listens for a
        // second one.
        if (refreshReceiver==null){
            refreshReceiver = new RefreshReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.taldabex.music");
            intentFilter.addAction("cn.taldabex.bbsclient");
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        if (musicInfoReceiver==null){
            musicInfoReceiver = new musicPlayReceiver();
            IntentFilter musicIntentFilter = new IntentFilter();
            musicIntentFilter.addAction("cn.taldabex.music");
            // Context.RECEIVER_NOT_EXPORTED 当安卓大于12的时候，因为限制对外适配，必须需要这个参数
            registerReceiver(musicInfoReceiver, musicIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /*
     * 撤销广播
     */
    public void unRegReceiver() {
        // Each field is reset to null after unregistering, so a second call does nothing;
        // unregistering the same receiver twice would throw IllegalArgumentException.
        if (refreshReceiver != null) {
            this.unregisterReceiver(refreshReceiver);
            refreshReceiver=null;
        }
        if (musicInfoReceiver!= null) {
            this.unregisterReceiver(musicInfoReceiver);
            musicInfoReceiver= null;
        }
    }

    /*
     * refreshReceiver
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored; the "msg" extra selects the action.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String action = bundle.getString("msg");

            // On "province", the page fragment is refreshed and the device upload and the config
            // fetch run again for the new location.
            if ("province".equals(action)) {

                // ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, so
                // this finds the fragment with id 1, if it has been created.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("f1");
                if (fragment instanceof PregnancyIndexFragment) {
                    ((PregnancyIndexFragment) fragment).refresh();
                }

                if (dataSave.Load_Int("isPush") == 0 && !dataSave.Load_String("userId").equals("none")) {
                    new ListTask().execute("");
                }

                new ConfigTask().execute("");
            }
        }
    }

    /*
     *根据播放状态控制唱片动画
     */
    public class musicPlayReceiver extends BroadcastReceiver {
        /**
         * PLAY and PAUSE start and stop the disc directly. "refresh" and "addAndPlayMusic" instead
         * read the service's isPlaying state, and other messages are ignored.
         */
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String action = bundle.getString("msg");
            if (action == null) {
                return;
            }
            if(action.equals("PLAY")) {
                discStartAnim();

            }else if(action.equals("PAUSE")) {
                discStopAnim();

            }else if(action.equals("refresh")) {
                if (MusicService.mService!=null&&MusicService.mService.isPlaying) {
                    discStartAnim();

                } else {
                    discStopAnim();
                }
            }else if(action.equals("addAndPlayMusic")) {
                if (MusicService.mService!=null&&MusicService.mService.isPlaying) {
                    discStartAnim();

                } else {
                    discStopAnim();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers are removed before the activity is torn down.
        unRegReceiver();
        super.onDestroy();
    }

    /*
     * 设置唱片图片动画
     */
    public void discIntAnim(){
        // One full turn about the image centre every 10000 ms, at constant speed because of the
        // linear interpolator, repeated 9999 times (about 27.8 hours).
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(9999);
        animation.setFillAfter(true);
        animation.setDuration(10000);
    }
    /*
     * 开始动画
     */
    public void discStartAnim(){
        if(animation!=null){//动画开始
            // Calling startAnimation again restarts the rotation from 0 degrees.
            music_anim.startAnimation(animation);
        }
    }
    /*
     * 停止动画
     */
    public void discStopAnim(){
        if(animation!=null){
            // clearAnimation removes the rotation, so the disc returns to its unrotated position.
            music_anim.clearAnimation();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Each return to this screen re-checks unread system messages and tells JPush the page has
        // resumed; onPause below makes the matching JPush call.
        super.onResume();

        getSystemMSG();

        //JPush
        JPushInterface.onResume(mActivity);
    }
    @Override
    protected void onPause() {
        super.onPause();

        //JPush
        JPushInterface.onPause(mActivity);
    }
    @Override
    public void onBackPressed() {
        // An open side pane is closed first. Otherwise a three-button dialog offers minimise, exit
        // or cancel, and cancel does nothing.
        if (slideMenu.isOpen()) {
            slideMenu.close();
        }else{
            new ThreeBtnNoTitleDialog(thisActivity, "是否退出?", "最小化", "退出", "取消", new ThreeBtnNoTitleDialog.CallBack() {
                @Override
                public void LeftListener() {
                    // The home intent is posted 300 ms later on the main thread, then sent with
                    // FLAG_ACTIVITY_NEW_TASK, which leaves this activity running in the
                    // background.
                    new Handler().postDelayed(() -> {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
                    }, 300);
                }
                @Override
                public void MiddleListener() {
                    // Exit stops the music service if one exists, removes the receivers, stops
                    // DownAppService and finishes. The later unRegReceiver call in onDestroy then
                    // finds null fields and does nothing.
                    if(null != MusicService.mService){
                        MusicService.mService.stopSelf();
                    }
                    unRegReceiver();

                    Intent stopIntent = new Intent(MainActivity.mActivity, DownAppService.class);
                    stopService(stopIntent);

                    finish();
                }

                @Override
                public void RightListener() {

                }
            }).show();
        }
    }

}
