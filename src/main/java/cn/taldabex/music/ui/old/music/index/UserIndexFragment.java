/*
 * Builds the user-center screen: a pull-to-refresh list with a single header holding the profile,
 * points, sign-in and message rows, plus a separate login/register panel shown while no user is
 * logged in. initView wires the views and click handlers and registers a broadcast receiver on the
 * host activity. initData then calls login, which either shows the logged-out panel or starts
 * UserTask. UserTask posts the saved session fields (uid, sid, code, btime) to the server, stores
 * the returned session and profile JSON through DataSave and fills the header. MessageTask
 * refreshes the message text and runs a sign-in check, and RefreshReceiver routes app broadcasts
 * to these paths by their "msg" extra.
 */
package cn.taldabex.music.ui.old.music.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.base.BaseLazyFragment;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.data.FileUtils;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.ActCity.ActCityActivity;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.More.SettingActivityFanKui;
import cn.taldabex.music.ui.old.music.More.SettingActivitySCJ;
import cn.taldabex.music.ui.old.music.User.UserDynamicActivity;
import cn.taldabex.music.ui.old.music.User.UserEditActivity;
import cn.taldabex.music.ui.old.music.User.UserFocusAndFans;
import cn.taldabex.music.ui.old.music.User.UserIntegral;
import cn.taldabex.music.ui.old.music.User.UserIntegralBuy;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.music.User.UserMessageListsActivity;
import cn.taldabex.music.ui.old.music.User.UserMyHD;
import cn.taldabex.music.ui.old.music.User.UserMyTopic;
import cn.taldabex.music.ui.old.music.User.UserRegActivity;
import cn.taldabex.music.ui.old.music.User.UserSetting;
import cn.taldabex.music.ui.old.music.User.UserSignInActivity;
import cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener so a pull-down on the list calls onRefresh; pull-up loading is
 * switched off in initXlistView, so onLoadMore has nothing to do.
 */
public class UserIndexFragment extends BaseLazyFragment implements XListView.IXListViewListener {

    private Button btn_login;
    private Button btn_regis;
    private RelativeLayout rLayout_noLogin;
    private RelativeLayout rLayout_usercenter;//登录成功之后
    /**
     * Becomes true the first time login() runs and is not reset by this class.
     */
    public boolean isInit = false;

    private RelativeLayout rl_yuchanqi;//修改城市
    private RelativeLayout rl_jifen;
    private RelativeLayout rl_idea;

    //我的
    private TextView nick_name;
    private TextView range_name;
    private TextView range_num;
    private TextView birthday;
    private MyCircleImageView user_imgicon;
    private TextView ll_jifen_textdescrip;
    private TextView rl_msg_textdescrip;
    private TextView ll_qiandao_textdescrip;
    private TextView rl_sysmsg_new;
    private ImageView ll_qiandao_new;

    private RelativeLayout rl_setting;

    /**
     * Label text for the last accepted refresh; onRefresh shows it on the next pull and then
     * replaces it with the new time.
     */
    private String strTimeLastResh;
    /**
     * Time in milliseconds of view setup or the last accepted refresh; pulls within 5 seconds of
     * it are dropped.
     */
    private long lastTime;
    private RotateAnimation animation;
    private Activity thisActivity;
    /**
     * Stays 0 until a failed UserTask or MessageTask clears the session and opens login, then
     * becomes 1 and is never reset, so the clear-and-redirect happens at most once per fragment
     * instance.
     */
    private int type = 0;

    private DataSave dataSave;
    private XListView xlistview;
    /**
     * Avatar URL from the last successful UserTask; delHeadFace derives the cached file name from
     * it.
     */
    private String pic;

    /**
     * Points to the latest instance, set both in the constructor and again in initView.
     */
    public static UserIndexFragment mFragment;
    /**
     * Filled from userinfo.f_user_id on a successful UserTask and passed to UserIntegral; it stays
     * null before that.
     */
    private String userid;
    private boolean isTop;
    private View topview;

    private View user_center_view;

    private RefreshReceiver refreshReceiver;
    /**
     * Result of the signcheck request; MessageTask nulls it before each run so a stale result is
     * never reused.
     */
    private JSONObject isSignObject;

    private RelativeLayout layout_top;


    /**
     * Takes the host activity from MainActivity's static field rather than from getActivity();
     * initView reads it again so a view created later uses the current value.
     */
    public UserIndexFragment() {
        mFragment = this;
        this.thisActivity = MainActivity.mActivity;
    }

    public static UserIndexFragment newInstance() {
        return new UserIndexFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_userindex;
    }

    @Override
    public void initView(@NonNull View view) {
        mFragment = this;
        this.thisActivity = MainActivity.mActivity;

        dataSave = DataSave.getDataSave();
        // The host activity's "isTop" extra (default false) decides whether layout_top is made
        // visible below.
        isTop = thisActivity.getIntent().getBooleanExtra("isTop", false);

        rLayout_noLogin = view.findViewById(R.id.rLayout_noLogin);
        rLayout_usercenter = view.findViewById(R.id.rLayout_usercenter);
        btn_login = view.findViewById(R.id.btn_login);
        btn_regis = view.findViewById(R.id.btn_regis);
        rl_yuchanqi = view.findViewById(R.id.rl_yuchanqi);
        rl_jifen = view.findViewById(R.id.rl_jifen);
        rl_setting = view.findViewById(R.id.rl_setting);
        rl_idea = view.findViewById(R.id.rl_idea);

        rLayout_noLogin = view.findViewById(R.id.rLayout_noLogin);
        rLayout_usercenter = view.findViewById(R.id.rLayout_usercenter);

        xlistview = view.findViewById(R.id.list);
        layout_top = view.findViewById(R.id.layout_top);

        // required: 必须设置此参数，才能进行下拉刷新控制
        initXlistView(xlistview);
        // The listener must be set after initXlistView so that pull-down gestures reach onRefresh.
        xlistview.setXListViewListener(this);

        // The header is inflated and added once per view; onDestroyView drops it. Setting a null
        // adapter afterwards lets the list show just its header rows.
        if (user_center_view == null) {
            user_center_view = LayoutInflater.from(thisActivity).inflate(R.layout.raw_userindex, null);
            xlistview.addHeaderView(user_center_view);
            xlistview.setAdapter(null);
        }
        // Tapping this text opens a fixed web address through an ACTION_VIEW intent, handled by
        // whichever app accepts it.
        TextView miitTV = view.findViewById(R.id.miitTV);
        miitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://beian.miit.gov.cn/");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        // These views live in the inflated header, so they are looked up in user_center_view, not
        // in the fragment root.
        nick_name = user_center_view.findViewById(R.id.nick_name);
        range_name = user_center_view.findViewById(R.id.range_name);
        birthday = user_center_view.findViewById(R.id.birthday);
        user_imgicon = user_center_view.findViewById(R.id.user_imgicon);
        ll_jifen_textdescrip = user_center_view.findViewById(R.id.ll_jifen_textdescrip);
        rl_msg_textdescrip = user_center_view.findViewById(R.id.rl_msg_textdescrip);
        ll_qiandao_textdescrip = user_center_view.findViewById(R.id.ll_qiandao_textdescrip);
        ll_qiandao_new = user_center_view.findViewById(R.id.ll_qiandao_new);
        rl_sysmsg_new = user_center_view.findViewById(R.id.rl_sysmsg_new);
        range_num = user_center_view.findViewById(R.id.range_num);
        topview = user_center_view.findViewById(R.id.topview);

        if (isTop) {
            layout_top.setVisibility(View.VISIBLE);
        }
        // rl_idea and rl_setting here come from the fragment layout; initListHead binds rows with
        // the same ids inside the header separately.
        rl_idea.setOnClickListener(v -> startActivity(new Intent(thisActivity, SettingActivityFanKui.class)));

        rl_yuchanqi.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity, ActCityActivity.class);
            intent.putExtra("isFirst", false);
            startActivity(intent);
        });

        btn_login.setOnClickListener(v -> Utils.goToActivity(thisActivity, UserLoginActivity.class));

        btn_regis.setOnClickListener(v -> Utils.goToActivity(thisActivity, UserRegActivity.class));

        rl_jifen.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserIntegralBuy.class))); //积分兑换


        rl_setting.setOnClickListener(v -> {
            //setting
            Intent intent = new Intent(thisActivity, UserSetting.class);
            intent.putExtra("back", true);
            startActivity(intent);
        });
        // Must run after the header is inflated, since every lookup it makes goes through
        // user_center_view.
        initListHead();

        // Sets the first panel from the local login state alone, before any network call; login()
        // in initData applies the same choice again.
        if (Utils.isLogin()) {
            rLayout_noLogin.setVisibility(View.GONE);
            rLayout_usercenter.setVisibility(View.VISIBLE);
        } else {
            rLayout_noLogin.setVisibility(View.VISIBLE);
            rLayout_usercenter.setVisibility(View.GONE);
        }
        // Registered on each initView and undone in onDestroyView, so each view lifetime has one
        // registration.
        regReceiver();
    }

    /**
     * Binds each header row to its target screen; it is called only after user_center_view exists.
     */
    private void initListHead() {

        RelativeLayout rl_person = user_center_view.findViewById(R.id.rl_person);
        RelativeLayout rl_qiandao = user_center_view.findViewById(R.id.rl_qiandao);
        RelativeLayout ll_jifen = user_center_view.findViewById(R.id.ll_jifen);
        RelativeLayout rl_jifen_j = user_center_view.findViewById(R.id.rl_jifen);
        RelativeLayout rl_sysmsg = user_center_view.findViewById(R.id.rl_sysmsg);
        RelativeLayout rl_dynamic = user_center_view.findViewById(R.id.rl_dynamic);
        RelativeLayout rl_topic = user_center_view.findViewById(R.id.rl_topic);
        RelativeLayout rl_active = user_center_view.findViewById(R.id.rl_active);
        RelativeLayout rl_product_manage = user_center_view.findViewById(R.id.rl_product_manage);
        RelativeLayout rl_fancy = user_center_view.findViewById(R.id.rl_fancy);
        RelativeLayout rl_msg = user_center_view.findViewById(R.id.rl_msg);

        RelativeLayout rl_setting = user_center_view.findViewById(R.id.rl_setting);
        RelativeLayout rl_idea = user_center_view.findViewById(R.id.rl_idea);

        RelativeLayout rl_city = user_center_view.findViewById(R.id.rl_city);

        //改变城市
        rl_city.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity, ActCityActivity.class);
            intent.putExtra("isFirst", false);
            startActivity(intent);
        });

        //信息
        rl_person.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserEditActivity.class)));

        //每日签到
        rl_qiandao.setOnClickListener(v -> {
            // Relies on the badge visibility that UserTask sets from sign.isview: a hidden badge
            // means today's sign-in is done, so a toast is shown instead of opening the sign-in
            // screen.
            if (ll_qiandao_new.getVisibility() == View.GONE) {
                Utils.showMessageToast(thisActivity, "您今天已经签到过了!");
            } else {
                startActivity(new Intent(thisActivity, UserSignInActivity.class));
            }
        });

        //我的积分
        ll_jifen.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity, UserIntegral.class);
            // userid is null until a UserTask has succeeded, so the extra may be null.
            intent.putExtra("userid", userid);
            startActivity(intent);
        });

        //积分兑换
        rl_jifen_j.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserIntegralBuy.class)));

        //系统消息
        rl_sysmsg.setOnClickListener(v -> {
            // When logged out, the login screen is opened and gets the system-message screen's
            // class name in the "activity" extra.
            Intent intent = new Intent();
            if (Utils.isLogin()) {
                intent.setClass(thisActivity, UserSystemMsgListActivity.class);
            } else {
                intent.putExtra("activity", "cn.taldabex.music.ui.old.music.User.UserSystemMsgListActivity");
                intent.setClass(thisActivity, UserLoginActivity.class);
            }
            startActivity(intent);
        });

        //动态
        rl_dynamic.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserDynamicActivity.class)));

        //我的微话题
        rl_topic.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserMyTopic.class)));

        //我的活动
        rl_active.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserMyHD.class)));

        //我的商城
        rl_product_manage.setOnClickListener(v -> startActivity(new Intent(thisActivity, SettingActivitySCJ.class)));

        //关注与粉丝
        rl_fancy.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserFocusAndFans.class)));

        //我的消息
        rl_msg.setOnClickListener(v -> startActivity(new Intent(thisActivity, UserMessageListsActivity.class)));

        //setting
        rl_setting.setOnClickListener(v -> {
            Intent intent = new Intent(thisActivity, UserSetting.class);
            intent.putExtra("back", true);
            startActivity(intent);
        });

        //意见反馈
        rl_idea.setOnClickListener(v -> startActivity(new Intent(thisActivity, SettingActivityFanKui.class)));

    }

    @Override
    public void initData() {
        login();
    }

    /**
     * Entry point used by initData; the local login flag decides between loading the profile and
     * showing the logged-out panel.
     */
    public void login() {
        isInit = true;
        if (Utils.isLogin()) {
            loginMain();
        } else {
            unLoginMain();
        }
    }

    private void unLoginMain() {
        rLayout_noLogin.setVisibility(View.VISIBLE);
        rLayout_usercenter.setVisibility(View.GONE);
    }

    public void goLogin() {
        Utils.goToActivity(thisActivity, UserLoginActivity.class);
    }


    /**
     * Does nothing without a network, leaving both panels as they were; otherwise it starts
     * UserTask and switches to the user-center panel before the response arrives.
     */
    public void loginMain() {
        //异步加载网络任务
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new UserTask().execute("");
            rLayout_noLogin.setVisibility(View.GONE);
            rLayout_usercenter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the profile for the stored session; its fields are public and hold the parsed parts of
     * the last response.
     */
    public class UserTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;
        public JSONObject userinfo;
        public JSONObject baby;
        public JSONObject contact;
        public JSONObject userconfig;
        public AppProgressDialog waitdialog;

        private UserTask() {
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog is created on the UI thread and is hidden first thing in
            // onPostExecute, whether or not the request worked.
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... p) {
            final Transceiver transceiver = new Transceiver();
            FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
            DataSave dataSave;
            try {
                dataSave = DataSave.getDataSave();
                // These session values come from the previous successful response; after a failed
                // session they are empty strings.
                String userid = dataSave.Load_String("uid");
                String sid = dataSave.Load_String("sid");
                String btime = dataSave.Load_String("btime");
                String code = dataSave.Load_String("code");

                formBodyBuilder.add("userid", userid);
                formBodyBuilder.add("sid", sid);
                formBodyBuilder.add("code", code);
                formBodyBuilder.add("btime", btime);
                formBodyBuilder.add("v", "312");
                // A JSONException or IOException is only printed, leaving jsonObject null, so
                // onPostExecute just hides the dialog and stops the refresh.
                jsonObject = transceiver.getBbsJSONObject("GetUserInfoByUid", formBodyBuilder);
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
            }
            // The result is carried in the jsonObject field, not in the return value.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String r) {
            Utils.hideWait(waitdialog);
            // Closes the pull-to-refresh header for both the first load and later pulls.
            xlistview.stopRefresh();
            if (this.jsonObject == null) {
                return;
            }

            //失败时跳转到登陆页面
            if (jsonObject.optInt("error") == 0) {
                DataSave dataSave = DataSave.getDataSave();
                // Save_String takes the value first and the key second; the session values
                // returned by the server replace the stored ones for the next request.
                dataSave.Save_String(jsonObject.optString("sid"), "sid");
                dataSave.Save_String(jsonObject.optString("uid"), "uid");
                dataSave.Save_String(jsonObject.optString("code"), "code");
                dataSave.Save_String(jsonObject.optString("btime"), "btime");

                topview.setVisibility(View.VISIBLE);

                // The response must contain userinfo, sign and msg objects, because the lines
                // below read them without null checks.
                userinfo = jsonObject.optJSONObject("userinfo");
                userid = userinfo.optString("f_user_id");
                baby = jsonObject.optJSONObject("baby");
                contact = jsonObject.optJSONObject("contact");
                userconfig = jsonObject.optJSONObject("userconfig");

                dataSave.SaveJson(userinfo, "userinfo");
                dataSave.SaveJson(baby, "baby");
                dataSave.SaveJson(contact, "contact");
                dataSave.SaveJson(userconfig, "userconfig");

                nick_name.setText(userinfo.optString("f_loginname"));
                range_name.setText(userinfo.optString("f_level"));
                // Example: f_level_num "3" gives "LV.3"; if the key is missing, optString gives ""
                // and the label reads "LV.".
                range_num.setText("LV." + userinfo.optString("f_level_num"));
                // A birthday that is not the zero date and not empty is shown after the 预产期 label.
                String bithdayText = userinfo.optString("f_babybirth");
                // A zero or empty birthday leaves the due-date label blank.
                if (bithdayText.equals("0000-00-00") || bithdayText.length() == 0) {
                    birthday.setText("");
                } else {
                    if (TextUtils.isEmpty(bithdayText) || bithdayText.equals("none")) {
                        birthday.setText("预产期：" + userinfo.optString("f_babybirth"));
                    } else {
                        birthday.setText("预产期：" + bithdayText);
                    }
                }
                pic = userinfo.optString("f_avatar");
                // An empty avatar URL skips the load, so the previous image stays.
                if (pic.length() != 0) Utils.asyncImageLoad(pic, user_imgicon, null, 0);

                ll_jifen_textdescrip.setText(userinfo.optString("f_fortune"));

                //每天首次登录签到
                JSONObject qiandao = jsonObject.optJSONObject("sign");
                ll_qiandao_textdescrip.setText(qiandao.optString("text"));
                // isview 0, or a missing key, hides the new-sign-in badge; any other value shows
                // it.
                if (qiandao.optInt("isview") == 0) {
                    ll_qiandao_new.setVisibility(View.GONE);
                } else {
                    ll_qiandao_new.setVisibility(View.VISIBLE);
                }
                //获取系统消息个数
                JSONObject msgTemp = jsonObject.optJSONObject("msg");
                // The system-message count drives the badge through setSystemmsg.
                setSystemmsg(msgTemp.optInt("system"));
                rl_msg_textdescrip.setText(msgTemp.optString("message"));
            } else {
                // On the first failure only, the four session keys are cleared to empty strings
                // and the login screen is opened.
                if (type == 0) {
                    type = 1;
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String("", "sid");
                    dataSave.Save_String("", "uid");
                    dataSave.Save_String("", "code");
                    dataSave.Save_String("", "btime");
                    goLogin();
                }
            }
        }

    }

    /**
     * The null check covers calls made before initView has found the badge. Example: 3 shows the
     * badge with "3"; 0 or a negative count hides it.
     */
    public void setSystemmsg(int SystemNum) {
        if (rl_sysmsg_new == null) return;
        if (SystemNum > 0) {
            rl_sysmsg_new.setVisibility(View.VISIBLE);
            rl_sysmsg_new.setText(SystemNum + "");
        } else {
            rl_sysmsg_new.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the database through DataBase on each call and returns f_description for the matching
     * em_territory row. The id must exist: with no row, the cursor has no current row and
     * getString throws. An IOException while creating the database is rethrown as an Error.
     */
    public String getTerritory(String id) {
        String Temp = "";
        DataBase mDataBase = new DataBase();
        try {
            mDataBase.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        SQLiteDatabase db = mDataBase.openDataBase();

        Cursor cursor = db.rawQuery("select f_id,f_description from em_territory where f_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        Temp = cursor.getString(cursor.getColumnIndex("f_description"));

        //释放资源
        cursor.close();
        // Both cursor and database are closed before returning, since each call opens its own.
        db.close();
        return Temp;
    }

    //注册地域改变刷新fragment的接收器
    public void regReceiver() {
        // Listens for the app's own "cn.taldabex.music" action; a new receiver object is made for
        // each registration.
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.taldabex.music");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // registered on the host activity, so it has to be unregistered in onDestroyView.
        thisActivity.registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    //注销地域改变刷新fragment的接收器
    public void unRegReceiver() {
        // The null check and reset make this safe to call twice, as onDestroyView and then
        // onDestroy both do.
        if (refreshReceiver != null) {
            thisActivity.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    //更改头像删除原来的头像缓存
    public void delHeadFace() {
        // Keeps the file name after the last "/" and drops its last four characters. For example
        // "a/b/face.jpg" becomes "face", and "album/face" is then deleted. The rule only holds for
        // a three-letter extension after a dot. Nothing is deleted while pic is unset or too short.
        if (pic == null || pic.lastIndexOf("/") + 1 > pic.length() - 4) return;
        String picName = pic.substring(pic.lastIndexOf("/") + 1, pic.length() - 4);
        FileUtils fU = new FileUtils();
        fU.delFile("album/" + picName);
    }

    /**
     * Loads the given URL into the avatar only once the view has been found.
     */
    public void setHead(String url) {
        if (user_imgicon != null) {
            Utils.asyncImageLoad(url, user_imgicon, null, 0);
        }
    }

    /**
     * Starts MessageTask directly, without the network and login checks used by the receiver's
     * "messageNum" path.
     */
    public void refreshMsg() {
        new MessageTask().execute("");
    }

    /**
     * Refreshes the message summary and checks whether the user may sign in, using two requests in
     * one background run.
     */
    public class MessageTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;

        private MessageTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... p) {
            final Transceiver transceiver = new Transceiver();
            FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
            DataSave dataSave;

            try {
                dataSave = DataSave.getDataSave();
                String userId = dataSave.Load_String("uid");
                String sid = dataSave.Load_String("sid");
                String code = dataSave.Load_String("code");
                String btime = dataSave.Load_String("btime");

                formBodyBuilder.add("userid", userId);
                formBodyBuilder.add("sid", sid);
                formBodyBuilder.add("code", code);
                formBodyBuilder.add("btime", btime);
                formBodyBuilder.add("sid", sid);
                // Cleared before the requests: if either request throws, isSignObject or
                // jsonObject stays null and onPostExecute returns early.
                isSignObject = null;
                jsonObject = transceiver.getBbsJSONObject("GetMyMessages", formBodyBuilder);
                // Reuses the builder already filled for GetMyMessages, so signcheck gets the same
                // session fields.
                isSignObject = transceiver.getBbsJSONObject("signcheck", formBodyBuilder);
            } catch (JSONException | IOException e1) {
                e1.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String r) {
            // 请求失败时没有结果
            if (jsonObject == null || isSignObject == null) {
                return;
            }
            try {
                // getInt throws when "error" is missing; the catch below then skips every UI
                // update.
                int code = jsonObject.getInt("error");
                int code1 = isSignObject.getInt("error");
                if (code == 0) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    rl_msg_textdescrip.setText(jsonObject.optString("message"));
                } else {
                    if (type == 0) {
                        type = 1;
                        DataSave dataSave = DataSave.getDataSave();
                        dataSave.Save_String("", "sid");
                        dataSave.Save_String("", "uid");
                        dataSave.Save_String("", "code");
                        dataSave.Save_String("", "btime");
                        goLogin();
                    }
                }
                // The sign-in result is handled apart from the message result; a non-zero error
                // only shows the "cannot sign in" message.
                if (code1 != 0) {
                    Utils.showMessage(thisActivity, "您不可以签到哦！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each known "msg" value is checked in its own if, so one intent runs at most the branch for
     * its value. The intent must carry extras with a "msg" string, which is read without null
     * checks.
     */
    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("login")) {
                unLoginMain();
                goLogin();
            }
            // "region" and "loginOK" rebroadcast on the same action with msg "province". This
            // receiver gets that too, but no branch matches "province", so it does not loop.
            if (intent.getExtras().getString("msg").equals("region")) {
                Intent intent1 = new Intent();
                intent1.setAction("cn.taldabex.music");
                intent1.putExtra("msg", "province");
                thisActivity.sendBroadcast(intent1);
                loginMain();
            }
            if (intent.getExtras().getString("msg").equals("loginOK")) {
                Intent intent1 = new Intent();
                intent1.setAction("cn.taldabex.music");
                intent1.putExtra("msg", "province");
                thisActivity.sendBroadcast(intent1);
                loginMain();
            }
            if (intent.getExtras().getString("msg").equals("userInfoUpdata")) {
                loginMain();
            }
            if (intent.getExtras().getString("msg").equals("headfaceUpdate")) {
                // An avatar change deletes the cached file derived from the current pic.
                delHeadFace();
            }
            if (intent.getExtras().getString("msg").equals("messageNum")) {
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    DataSave dataSave = DataSave.getDataSave();
                    String userid = dataSave.Load_String("uid");
                    // A non-empty stored uid counts as logged in here; only then is MessageTask
                    // started.
                    if (!userid.equals("")) {//已经登录则刷新消息
                        new MessageTask().execute("");
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver and drops the header so the next initView inflates a new one and
     * adds it to the new list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegReceiver();
        user_center_view = null;
    }

    /**
     * By now onDestroyView has usually nulled the receiver, so this call only acts if that step
     * did not run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegReceiver();
    }

    /**
     * Turns off dividers and pull-up loading and turns on pull-down. Setting lastTime to now means
     * a pull within 5 seconds of view setup is ignored.
     */
    private void initXlistView(XListView listView) {
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        listView.setRefreshTime(strTimeLastResh);
    }

    @Override
    public void onRefresh() {
        {
            // Reads the stored "bithdayText" value and rewrites the label only when it is set, is
            // not "none" or the zero date, and the label is already non-empty.
            String bithdayText = dataSave.Load_String("bithdayText");
            if (!TextUtils.isEmpty(bithdayText) && !bithdayText.equals("none") && birthday != null) {
                if (birthday.getText().length() > 0 && !bithdayText.equals("0000-00-00")) {
                    birthday.setText("预产期：" + bithdayText);
                }
            }
        }

        long nowTime = System.currentTimeMillis();
        // 5 * 1000 = 5000 ms. Example: lastTime 10000 and a pull at 13000 gives 3000 < 5000, so
        // the header closes with no request; a pull at 16000 goes on.
        if (nowTime - lastTime < 5 * 1000) {
            xlistview.stopRefresh();
            return;
        }
        if (null != xlistview) {
            // Shows the previous refresh time while loading, then records now for the next pull;
            // with no network the header closes right away.
            xlistview.setRefreshTime(strTimeLastResh);
            lastTime = System.currentTimeMillis();
            strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
            if (Utils.isNetWorkAvailable(thisActivity))
                new UserTask().execute("");
            else
                xlistview.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Builds a linear rotation around the view's center, one full turn every 8000 ms, repeated
     * 9999 times and kept at its end state; it is stored in animation but not started here.
     */
    public void discIntAnim() {
        animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        animation.setRepeatCount(9999);//设置重复次数
        animation.setFillAfter(true);
        animation.setDuration(8000);
    }
}
