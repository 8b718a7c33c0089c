/*
 * Runs a gift-box promotion screen with three tabs: an introduction with recent winners and brand
 * data, an HTML details page, and the user's own submitted application. When the device is online
 * at creation, it chains two requests behind one wait dialog: GetContentTask loads the
 * configuration and then starts GetActTask. Tab changes drive later requests: the details tab
 * fetches HTML, and the form tab checks the stored login and runs ShenQingTask, which fills
 * read-only fields and resolves province and city ids through a local territory table. Every task
 * hands its response from doInBackground to onPostExecute through a field, then writes into the
 * activity's fields and views on the main thread. A broadcast receiver, registered for the
 * activity's lifetime, refreshes the form after an upload message, and mHandler switches back to
 * the introduction tab after the login screen is opened.
 */
package cn.taldabex.music.ui.old.music.Ibox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.ActCity.ActCityActivity;
import cn.taldabex.music.ui.old.music.Knowledge.KnowledgeActivityInfo;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;
import cn.taldabex.music.ui.old.service.MusicService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends ActCityActivity {
    /**
     * Backs the winners list adapter. lucklyUser appends one GiftBean per userlist entry, and
     * nothing in this class clears the list, so each call adds to what is already there.
     */
    List<GiftBean> mList = new ArrayList();
    private GvAdaper mGvAdapter;
    private RadioGroup mRg;
    public RadioButton mRb0;
    public RadioButton mRb1;
    public RadioButton mRb2;
    private WebView wvact;
    private RelativeLayout wv_rl;
    private RelativeLayout formLayout;
    private RelativeLayout introLayout;
    TextView mIbox;
    ImageView getMoreOppBtn;
    ImageView boxContentBtn;
    ImageView chouXuanBtn;
    private Button toShenQingBtn;
    RelativeLayout normalView;
    RelativeLayout disnormalView;
    private ImageView mModifyBtn;
    private ImageView updateBtn;
    private ImageView mSubmitPic;
    GiftListAdapter glAdapter;
    private EditText tv_name;
    private EditText tv_telNum;
    private EditText tv_realAdd;
    private TextView tv_shen;
    private TextView gt_user_yuchan;
    private AppProgressDialog waitdialog;
    private LinearLayout topTab;
    private Activity thisActivity;
    private ScrollView scrollview;
    private String userfId = "";
    private String sId = "";
    private String codeId = "";
    private String btimeId = "";
    private String realNameId = "";
    private String provinceId = "";
    private String phoneId = "";
    private String cityId = "";
    private String addressId = "";
    private String imgTypeId = "";
    private String picUrlId = "";
    private String skipto = "";
    /**
     * Serves both as the request code for the login screen and as the Message.what that mHandler
     * reacts to, so both uses stay in step through this one field.
     */
    private int RSEULTCODE = 273;
    private ViewFlipper vflipper;
    private GridView mGv;
    private ListView mNameLv;
    private WebView wvnot;
    private WebView wvpro;
    private JSONObject actJson;
    /**
     * Holds the "info" object of the latest configuration response. GetContentTask sets it first,
     * and every GetActconTask result overwrites it with the details response.
     */
    private JSONObject ccJson;
    Drawable[] ddpic;
    List<Drawable> gvlist;
    /**
     * names and giftName are parallel arrays sized from the same userlist array, so index i pairs
     * a user name with that user's prize text.
     */
    String[] names;
    String[] giftName;
    /**
     * picname and picUrl are parallel arrays filled from the "brand" array, with one name and one
     * picture URL per index.
     */
    String[] picname;
    String[] picUrl;
    SpannableString iboxSS = null;
    /**
     * The "info" object of the latest ShenQingTask response, or null when that response has none.
     */
    JSONObject userInfo;
    boolean ISGETBOX = false;
    private PackageReveiver packageReveiver;
    private boolean isPush;
    /**
     * Refers to the most recently created instance. It is set in onCreate and cleared in
     * onDestroy while it still refers to that instance.
     */
    public static GiftActivity mActivity;
    /**
     * Written from ShenQingTask's background thread with the stored "uid" value.
     */
    private String userId = "";

    /**
     * Holds the "iboxId" extra. Only whether it is null or empty is checked: a non-empty value
     * shows the top bar and makes back return to a knowledge article.
     */
    private String isFromKnowledge = "";

    private String aid = "";
    private String title = "";
    /**
     * Holds the "adv" extra. A non-empty value shows the top bar, and both back paths then just
     * finish.
     */
    private String isAdv = "";

    ProgressBar waiting_bar;

    /**
     * Reads the launch extras, sets up the back bar, and then either builds the screen and starts
     * the startup request chain or, when offline, swaps in the failure layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftact_main);
        Utils.setStatusBar(GiftActivity.this, 0);
        this.thisActivity = this;
        mActivity = this;

        // A missing extra comes back as null, so each check below treats null and "" alike.
        this.isFromKnowledge = getIntent().getStringExtra("iboxId");
        this.aid = getIntent().getStringExtra("aid");
        this.title = getIntent().getStringExtra("title");
        this.isAdv = getIntent().getStringExtra("adv");

        this.scrollview = (ScrollView) this.thisActivity.findViewById(R.id.ok);

        if (!(this.isFromKnowledge == null || this.isFromKnowledge.equals(""))) {
            this.topTab = (LinearLayout) findViewById(R.id.topTab);
            this.topTab.setVisibility(View.VISIBLE);
            // Back rebuilds the knowledge article screen from the aid and title extras, then
            // closes this one.
            this.topTab.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(GiftActivity.this.thisActivity, KnowledgeActivityInfo.class);
                    intent.putExtra("aid", GiftActivity.this.aid);
                    intent.putExtra("title", GiftActivity.this.title);
                    GiftActivity.this.startActivity(intent);
                    GiftActivity.this.finish();
                }
            });
        }

        // When both extras are set, this listener replaces the one above, so back only finishes.
        if (!(this.isAdv == null || this.isAdv.equals(""))) {
            this.topTab = (LinearLayout) findViewById(R.id.topTab);
            this.topTab.setVisibility(View.VISIBLE);
            this.topTab.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GiftActivity.this.finish();
                }
            });
        }

        // When offline, initView is skipped, so the radio buttons and form views stay null. onStop
        // guards mRb0 for this reason.
        if (Utils.isNetWorkAvailable(this.thisActivity)) {
            initView();

            // This dialog is hidden in GetActTask.onPostExecute, or in GetContentTask when its
            // response is missing or fails to parse.
            this.waitdialog = Utils.showWait(this.thisActivity);
            new GetContentTask().execute(new String[]{""});
        } else {
            setContentView(R.layout.loadfail_main);
        }

        // Registered whether or not the device is online, so the unregister call in onDestroy
        // always has a matching registration.
        regReceiver();

        // A push launch shows the back-and-minimize bar and makes onBackPressed finish without
        // asking.
        this.isPush = getIntent().getBooleanExtra("isPush", false);
        if (this.isPush) {
            ((LinearLayout) findViewById(R.id.page_back_and_minimize)).setVisibility(View.VISIBLE);
            new PublicWidgets(this).GoBackAndUnMiniPlay();
        }

    }

    /**
     * Each time the activity stops, it switches back to the introduction tab, so the next visit
     * starts there. Clicking an already checked rb0 leaves the selection as it is.
     */
    public void onStop() {
        super.onStop();
        if (this.mRb0 != null) {
            this.mRb0.performClick();
        }
    }

    /**
     * Attaches the adapter before the items are added, then refreshes it. The names and giftName
     * arrays must already be filled by GetContentTask; for example, a userlist of 3 entries adds 3
     * beans.
     */
    private void lucklyUser() {
        this.glAdapter = new GiftListAdapter(this.mList, this);
        this.mNameLv.setAdapter(this.glAdapter);
        for (int i = 0; i < this.names.length; i++) {
            this.mList.add(new GiftBean(this.names[i], this.giftName[i]));
        }
        this.glAdapter.notifyDataSetChanged();
    }

    /**
     * Binds every view used by the tasks and listeners, and wires the three tabs and the action
     * buttons. It must run before any task's onPostExecute touches these fields.
     */
    private void initView() {
        this.vflipper = (ViewFlipper) findViewById(R.id.vflipper);
        this.mGv = (GridView) findViewById(R.id.mGv);
        this.mNameLv = (ListView) findViewById(R.id.indiviuallist);
        this.mRg = (RadioGroup) findViewById(R.id.radioGroup);
        this.mRb0 = (RadioButton) findViewById(R.id.rb0);
        this.mRb1 = (RadioButton) findViewById(R.id.rb1);
        this.mRb2 = (RadioButton) findViewById(R.id.rb2);
        this.wvact = (WebView) findViewById(R.id.wv_main);
        this.wv_rl = (RelativeLayout) findViewById(R.id.wv_rl);
        this.formLayout = (RelativeLayout) findViewById(R.id.formLayout);
        this.introLayout = (RelativeLayout) findViewById(R.id.introLayout);
        this.mIbox = (TextView) findViewById(R.id.bot_ibox);
        this.getMoreOppBtn = (ImageView) findViewById(R.id.ibox_get_more_bet_getbox);
        this.boxContentBtn = (ImageView) findViewById(R.id.ibox_get_boxcontent);
        this.chouXuanBtn = (ImageView) findViewById(R.id.ibox_long_ch);
        this.toShenQingBtn = (Button) findViewById(R.id.ibox_gotoget);
        // Inside the form panel, normalView shows the saved application, while disnormalView takes
        // its place when there is no application or the server reports an error.
        this.normalView = (RelativeLayout) this.formLayout.findViewById(R.id.normalView);
        this.disnormalView = (RelativeLayout) this.formLayout.findViewById(R.id.disnormalView);
        this.mModifyBtn = (ImageView) this.normalView.findViewById(R.id.iv_packinfo_modify);
        this.updateBtn = (ImageView) this.normalView.findViewById(R.id.iv_update);
        this.mSubmitPic = (ImageView) this.normalView.findViewById(R.id.iv_pack_submitpic);
        this.tv_name = (EditText) this.normalView.findViewById(R.id.tv_name);
        this.tv_telNum = (EditText) this.normalView.findViewById(R.id.tv_telNum);
        this.tv_realAdd = (EditText) this.normalView.findViewById(R.id.tv_realAdd);
        this.tv_shen = (TextView) this.normalView.findViewById(R.id.tv_shen);
        this.gt_user_yuchan = (TextView) this.normalView.findViewById(R.id.gt_user_yuchan);
        this.waiting_bar = (ProgressBar) this.thisActivity.findViewById(R.id.prog_wait);
        this.gvlist = new ArrayList();
        this.mGvAdapter = new GvAdaper(this.thisActivity, this.gvlist);
        this.mGv.setAdapter(this.mGvAdapter);
        this.toShenQingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Utils.goToActivity(GiftActivity.this.thisActivity, GetIboxActivity.class);
            }
        });

        // Each selection shows exactly one of the three panels and scrolls to the top. The details
        // tab fetches its HTML again every time it is selected, and the form tab reloads through
        // isLogIn.
        this.mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int arg1) {
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.rb0:
                        GiftActivity.this.introLayout.setVisibility(View.VISIBLE);
                        GiftActivity.this.wv_rl.setVisibility(View.GONE);
                        GiftActivity.this.formLayout.setVisibility(View.GONE);
                        GiftActivity.this.scrollview.scrollTo(0, 0);
                        return;
                    case R.id.rb1:
                        GiftActivity.this.introLayout.setVisibility(View.GONE);
                        GiftActivity.this.wv_rl.setVisibility(View.VISIBLE);
                        GiftActivity.this.formLayout.setVisibility(View.GONE);
                        if (Utils.isNetWorkAvailable(GiftActivity.this.thisActivity)) {
                            new GetActconTask().execute(new String[]{""});
                        } else {
                            Utils.showMessageToast(GiftActivity.this.thisActivity, "亲，网络中断啦！");
                        }
                        GiftActivity.this.scrollview.scrollTo(0, 0);
                        return;
                    case R.id.rb2:
                        GiftActivity.this.introLayout.setVisibility(View.GONE);
                        GiftActivity.this.wv_rl.setVisibility(View.GONE);
                        GiftActivity.this.formLayout.setVisibility(View.VISIBLE);
                        if (Utils.isNetWorkAvailable(GiftActivity.this.thisActivity)) {
                            GiftActivity.this.isLogIn();
                        } else {
                            Utils.showMessageToast(GiftActivity.this.thisActivity, "亲，网络中断啦！");
                        }
                        GiftActivity.this.scrollview.scrollTo(0, 0);
                        return;
                    default:
                        return;
                }
            }
        });
        // Starts ShenQingTask and opens GetMoreOppActivity at the same moment, so the task's wait
        // dialog and results land on this activity while the other screen is in front.
        this.getMoreOppBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ShenQingTask().execute(new String[]{""});
                Utils.goToActivity(GiftActivity.this, GetMoreOppActivity.class);
            }
        });
        this.boxContentBtn.setOnClickListener(new View.OnClickListener() {
            // Routes through the tab listener by clicking rb1, so the details panel shows and its
            // HTML is fetched.
            public void onClick(View v) {
                GiftActivity.this.mRb1.performClick();
            }
        });
        // Checks network and login first. GetDetailTask then decides between opening the
        // application screen and showing the existing application.
        this.chouXuanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Utils.isNetWorkAvailable(GiftActivity.this.thisActivity)) {
                    if (Utils.isLogin()) {
                        new GetDetailTask().execute(new String[]{""});
                    } else {
                        Utils.goToActivity(GiftActivity.this.thisActivity, UserLoginActivity.class);
                    }
                } else {
                    Utils.showMessageToast(GiftActivity.this.thisActivity, "亲，网络中断啦！");
                }
            }
        });
    }


    /**
     * The exit dialog appears only when the activity was opened with neither the "adv" nor the
     * "iboxId" extra and not from a push. In every other case back simply finishes.
     */
    public void onBackPressed() {
        if ((this.isAdv == null || this.isAdv.equals("")) && (this.isFromKnowledge == null || this.isFromKnowledge.equals(""))) {
            if (this.isPush) {
                finish();
                return;
            }
            new AlertDialog.Builder(this)
                    .setMessage("是否退出")
                    .setPositiveButton("最小化",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Minimize opens the home screen and leaves this activity alive in the
                            // background.
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            GiftActivity.this.startActivity(home);
                        }
                    })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .setNeutralButton("退出",
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            // Exit stops the music service when it is running, then ends the whole
                            // process.
                            if (MusicService.mService != null) {
                                MusicService.mService.stopSelf();
                            }
                            System.exit(0);
                        }
                    }).show();
            return;
        }
        finish();
    }

    /**
     * Treats the user as logged out when the stored sid is "none" or the stored uid is empty.
     * Otherwise it loads the application for the form tab.
     */
    private void isLogIn() {
        DataSave ds = DataSave.getDataSave();
        if (ds.Load_String("sid").equals("none") || ds.Load_String("uid").equals("")) {
            Intent intent = new Intent(this.thisActivity, UserLoginActivity.class);
            intent.putExtra("SHENQING", "SHENGQING");
            // Opens login for a result with request code 273 and, 2 s later, posts a message with
            // the same code so mHandler returns to the introduction tab rather than leaving the
            // form tab selected.
            this.thisActivity.startActivityForResult(intent, this.RSEULTCODE);
            this.mHandler.sendEmptyMessageDelayed(this.RSEULTCODE, 2000);
            return;
        }
        new ShenQingTask().execute(new String[]{""});
    }

    /**
     * First step of the startup chain. The parameters and the String result are unused; the
     * response travels from doInBackground to onPostExecute through conJsonObject.
     */
    public class GetContentTask extends AsyncTask<String, String, String> {
        public JSONObject conJsonObject;

        private GetContentTask() {
        }

        public String doInBackground(String... arg0) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                // A JSON or IO failure leaves conJsonObject null, which onPostExecute treats as
                // failure.
                this.conJsonObject = transceiver.getBbsJSONObject("iBoxConfig", builder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * Fills the winners list, the introduction text and the brand arrays, then starts
         * GetActTask. The wait dialog opened in onCreate stays up until GetActTask ends, or is
         * hidden here on failure.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (this.conJsonObject == null) {
                Utils.hideWait(GiftActivity.this.waitdialog);
            } else {
                try {
                    GiftActivity.this.ccJson = this.conJsonObject.getJSONObject("info");
                    JSONArray jar = GiftActivity.this.ccJson.getJSONArray("userlist");
                    // Both arrays are sized from userlist before the loop, which keeps them the
                    // same length for lucklyUser.
                    GiftActivity.this.names = new String[jar.length()];
                    GiftActivity.this.giftName = new String[jar.length()];
                    for (int i = 0; i < jar.length(); i++) {
                        JSONObject jo = jar.getJSONObject(i);
                        GiftActivity.this.names[i] = jo.getString("username");
                        GiftActivity.this.giftName[i] = jo.getString("text");
                    }
                    GiftActivity.this.lucklyUser();
                    JSONObject aboutObject = GiftActivity.this.ccJson.getJSONObject("about");
                    // The introduction text is prefixed with two tab characters to indent its
                    // first line.
                    GiftActivity.this.mIbox.setText("\t\t" + aboutObject.getString("text"));
                    JSONArray brArray = GiftActivity.this.ccJson.getJSONArray("brand");
                    GiftActivity.this.picUrl = new String[brArray.length()];
                    GiftActivity.this.picname = new String[brArray.length()];
                    for (int i2 = 0; i2 < brArray.length(); i2++) {
                        JSONObject obj = brArray.getJSONObject(i2);
                        GiftActivity.this.picname[i2] = obj.getString("name");
                        GiftActivity.this.picUrl[i2] = obj.getString("picurl");
                        new ImageView(GiftActivity.this.thisActivity);
                    }
                    // Reached only when every field above parsed, so a parse failure ends the
                    // chain here.
                    new GetActTask().execute(new String[]{""});
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Utils.hideWait(GiftActivity.this.waitdialog);
                }
            }
        }
    }

    /**
     * Loads the logged-in user's application and fills the form tab with it as read-only fields.
     */
    public class ShenQingTask extends AsyncTask<String, String, String> {
        /**
         * This field hides the activity's waitdialog, so this task opens and hides only its own
         * dialog.
         */
        public AppProgressDialog waitdialog;
        public JSONObject sqJsonObject;

        private ShenQingTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            this.waitdialog = Utils.showWait(GiftActivity.this.thisActivity);
        }

        public String doInBackground(String... arg0) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            DataSave ds = DataSave.getDataSave();
            try {
                // The request carries the stored uid, sid, code and btime values as form fields.
                builder.add("userid", ds.Load_String("uid"));
                GiftActivity.this.userId = ds.Load_String("uid");
                builder.add("sid", ds.Load_String("sid"));
                builder.add("code", ds.Load_String("code"));
                builder.add("btime", ds.Load_String("btime"));
                this.sqJsonObject = transceiver.getBbsJSONObject("iBoxGetDetailByUid", builder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return null;
        }

        /**
         * Always hides its dialog first. With no response it returns and leaves the form as it
         * was, and with an error it shows the server message and the empty view.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(this.waitdialog);
            if (this.sqJsonObject == null) {
                return;
            }
            try {
                // getInt throws when "error" is missing; the outer catch then logs it and leaves
                // the views unchanged.
                if (this.sqJsonObject.getInt("error") != 0) {
                    Utils.showMessage(GiftActivity.this.thisActivity, this.sqJsonObject.getString("msg"));
                    GiftActivity.this.normalView.setVisibility(View.GONE);
                    GiftActivity.this.disnormalView.setVisibility(View.VISIBLE);
                    return;
                }
                try {
                    // getJSONObject throws when "info" is missing or not an object, and the catch
                    // then sets userInfo to null so the empty view is shown.
                    GiftActivity.this.userInfo = this.sqJsonObject.getJSONObject("info");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    GiftActivity.this.userInfo = null;
                }
                try {
                    if (GiftActivity.this.userInfo == null || GiftActivity.this.userInfo.equals("")) {
                        GiftActivity.this.normalView.setVisibility(View.GONE);
                        GiftActivity.this.disnormalView.setVisibility(View.VISIBLE);
                        return;
                    }
                    JSONObject infoObj = this.sqJsonObject.getJSONObject("info");
                    GiftActivity.this.normalView.setVisibility(View.VISIBLE);
                    GiftActivity.this.disnormalView.setVisibility(View.GONE);
                    GiftActivity.this.tv_name.setText(infoObj.getString("f_name"));
                    GiftActivity.this.tv_telNum.setText(infoObj.getString("f_phone"));
                    // createDataBase failing with IOException is turned into an Error, which is
                    // not caught here and ends the app.
                    DataBase dataBase = new DataBase();
                    try {
                        dataBase.createDataBase();
                    } catch (IOException e) {
                        throw new Error("Unable to create database");
                    }
                    try {
                        SQLiteDatabase mDataBase = dataBase.openDataBase();
                        try {
                            // Resolves province and city ids to their names for the address line
                            Cursor mCursor = mDataBase.rawQuery("select f_id,f_description from em_territory where f_id = ?", new String[]{infoObj.optString("f_province")});
                            // When no row matches, moveToFirst returns false and getString throws.
                            // The catch below then logs it and leaves the address field with its
                            // earlier text.
                            mCursor.moveToFirst();
                            String provinceName = mCursor.getString(mCursor.getColumnIndex("f_description")) + " ";
                            mCursor.close();
                            Cursor cursor = mDataBase.rawQuery("select f_id,f_description from em_territory where f_id = ?", new String[]{infoObj.optString("f_city")});
                            cursor.moveToFirst();
                            // Joins the names with single spaces; for example, province "A", city
                            // "B" and address "C" give "A B C".
                            GiftActivity.this.tv_realAdd.setText(((provinceName + cursor.getString(cursor.getColumnIndex("f_description")) + " ") + infoObj.optString("f_address")));
                            cursor.close();
                        } catch (Exception e12) {
                            e12.printStackTrace();
                        }
                        // Runs whether or not the lookups succeeded.
                        dataBase.close();
                        GiftActivity.this.tv_shen.setText(infoObj.getString("f_status"));
                        GiftActivity.this.gt_user_yuchan.setText(infoObj.getString("f_yuchanqi"));
                        // These cached values feed the modify button's intent. Province and city
                        // are kept as ids, not names.
                        GiftActivity.this.imgTypeId = infoObj.getString("f_imgtype");
                        GiftActivity.this.realNameId = infoObj.getString("f_name");
                        GiftActivity.this.phoneId = infoObj.getString("f_phone");
                        GiftActivity.this.addressId = infoObj.getString("f_address");
                        GiftActivity.this.provinceId = infoObj.getString("f_province");
                        GiftActivity.this.cityId = infoObj.getString("f_city");
                        // optString returns "" for a missing key, so the length check below skips
                        // the image load.
                        String picUrl = infoObj.optString("picurl");

                        // The bar is shown only when there is a picture to load. The Glide
                        // listener below hides it again.
                        if (picUrl != null && picUrl.length() > 0) {
                            GiftActivity.this.waiting_bar.setVisibility(View.VISIBLE);
                            Glide.with(GiftActivity.this.thisActivity)
                                 .load(picUrl)
                                 .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model,
                                                                Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        if (GiftActivity.this.waiting_bar != null) {
                                            GiftActivity.this.waiting_bar.setVisibility(View.GONE);
                                        }
                                        // Returning false lets Glide carry on with its normal
                                        // failure handling on the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource,
                                                                   Object model,
                                                                   Target<Drawable> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        if (GiftActivity.this.waiting_bar != null) {
                                            GiftActivity.this.waiting_bar.setVisibility(View.GONE);
                                            GiftActivity.this.mSubmitPic.setVisibility(View.VISIBLE);
                                        }
                                        // Returning false lets Glide set the loaded drawable into
                                        // mSubmitPic as usual.
                                        return false;
                                    }
                                 })
                                 .into(GiftActivity.this.mSubmitPic);
                        }
                        // The fields only display the stored values; changes go through the modify
                        // button.
                        editLoseFouse(new EditText[]{GiftActivity.this.tv_name, GiftActivity.this.tv_telNum, GiftActivity.this.tv_realAdd});
                        // Set again on every successful load, which replaces the earlier listener.
                        // It passes the cached values to GetIboxActivity in update mode, then
                        // returns this screen to the introduction tab.
                        GiftActivity.this.mModifyBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(GiftActivity.this.thisActivity, GetIboxActivity.class);
                                intent.putExtra("UPDATEINFO", "INFO");
                                intent.putExtra("NAME", GiftActivity.this.realNameId);
                                intent.putExtra("TEL", GiftActivity.this.phoneId);
                                intent.putExtra("province", GiftActivity.this.provinceId);
                                intent.putExtra("city", GiftActivity.this.cityId);
                                intent.putExtra("ADD", GiftActivity.this.addressId);
                                intent.putExtra("picSubType", GiftActivity.this.imgTypeId);
                                GiftActivity.this.thisActivity.startActivity(intent);
                                GiftActivity.this.mRb0.performClick();
                            }
                        });
                    } catch (SQLException sQLException) {
                        // Database errors are rethrown rather than logged, unlike the JSON errors
                        // below.
                        throw sQLException;
                    }
                } catch (JSONException e14) {
                    // A missing key stops filling at that point; views set before it keep their
                    // new values.
                    e14.printStackTrace();
                }
            } catch (JSONException e15) {
                e15.printStackTrace();
            }
        }

        /**
         * Makes each given field non-focusable in both normal and touch mode, so it can't be
         * edited.
         */
        public final void editLoseFouse(EditText[] et) {
            for (EditText editText : et) {
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Listens for the "cn.taldabex.music" action and expects a "msg" string extra on every
     * broadcast. Only "uploadpackage" is acted on.
     */
    public class PackageReveiver extends BroadcastReceiver {
        public PackageReveiver() {
        }

        public void onReceive(Context arg0, Intent intent) {
            // On an upload message it shows the progress bar and picture view, then after 2 s
            // reloads the application so the new picture appears.
            if (intent.getExtras().getString("msg").equals("uploadpackage")) {
                GiftActivity.this.waiting_bar.setVisibility(View.VISIBLE);
                GiftActivity.this.mSubmitPic.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    // Starts at 1, so the first run starts ShenQingTask and sets it to 0; a second
                    // run of this same Runnable would only set it back to 1. It is posted once
                    // here, so one request is made.
                    public int i = 1;

                    public void run() {
                        if (this.i == 1) {
                            new ShenQingTask().execute(new String[]{""});
                            this.i = 0;
                            return;
                        }
                        this.i = 1;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this instance, so a newer
        // instance keeps its own reference.
        if (mActivity == this) {
            mActivity = null;
        }
        // Matches the registration made in onCreate through regReceiver.
        unregisterReceiver(this.packageReveiver);
    }

    /**
     * Creates the receiver and registers it for the app's own "cn.taldabex.music" action.
     */
    public void regReceiver() {
        this.packageReveiver = new PackageReveiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.taldabex.music");
        // Since API 34, runtime receivers must declare an export flag. NOT_EXPORTED accepts this
        // action only when this app sends it.
        registerReceiver(this.packageReveiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Fetches the details HTML each time the details tab is selected and renders it in wvact.
     */
    public class GetActconTask extends AsyncTask<String, String, String> {
        public AppProgressDialog waitdialog;
        public JSONObject gJsonObject;

        private GetActconTask() {
        }

        public void onPreExecute() {
            this.waitdialog = Utils.showWait(GiftActivity.this.thisActivity);
        }

        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                this.gJsonObject = transceiver.getBbsJSONObject("iBoxConfigDetail", builder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e12) {
                e12.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(this.waitdialog);
            if (this.gJsonObject == null) {
                return;
            }
            try {
                // Overwrites the configuration object set by GetContentTask with the details
                // response.
                GiftActivity.this.ccJson = this.gJsonObject.getJSONObject("info");
                // Renders the HTML from a string, so relative URLs in it resolve against
                // about:blank.
                GiftActivity.this.wvact.loadDataWithBaseURL("about:blank", GiftActivity.this.ccJson.getString("sHTML"), "text/html", "utf-8", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step of the startup chain. It calls the same endpoint as GetActconTask but stores the
     * result in actJson.
     */
    public class GetActTask extends AsyncTask<String, String, String> {
        public JSONObject actJsonObject;

        private GetActTask() {
        }

        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            try {
                this.actJsonObject = transceiver.getBbsJSONObject("iBoxConfigDetail", builder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e12) {
                e12.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the activity-level dialog opened in onCreate even when the request failed,
            // which ends the startup wait.
            Utils.hideWait(GiftActivity.this.waitdialog);
            if (this.actJsonObject == null) {
                return;
            }
            try {
                GiftActivity.this.actJson = this.actJsonObject.getJSONObject("info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the user already has an application before the application screen opens.
     */
    public class GetDetailTask extends AsyncTask<String, String, String> {
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        private GetDetailTask() {
        }

        public void onPreExecute() {
            this.waitdialog = Utils.showWait(GiftActivity.this.thisActivity);
        }

        public String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder builder = transceiver.getFormBodyBuilder();
            DataSave ds = DataSave.getDataSave();
            try {
                builder.add("userid", ds.Load_String("uid"));
                builder.add("sid", ds.Load_String("sid"));
                builder.add("code", ds.Load_String("code"));
                builder.add("btime", ds.Load_String("btime"));
                // Adds the sid field a second time from the same stored value.
                builder.add("sid", ds.Load_String("sid"));
                this.jsonObject = transceiver.getBbsJSONObject("iBoxGetDetailByUid", builder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e12) {
                e12.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.hideWait(this.waitdialog);
            if (this.jsonObject == null) {
                return;
            }
            // optJSONObject returns null when "info" is missing or not an object, and such a
            // response opens the application screen. Otherwise it selects the form tab, whose
            // listener runs isLogIn when the selection changes, and tells the user they have
            // already applied.
            if (this.jsonObject.optJSONObject("info") == null) {
                Utils.goToActivity(GiftActivity.this, GetIboxActivity.class);
            } else {
                GiftActivity.this.mRb2.setChecked(true);
                Utils.showMessage(GiftActivity.this.thisActivity, "您已申请过活动，无法再次申请");
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there. It acts
     * only on the 273 message that isLogIn posts, and switches back to the introduction tab.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == GiftActivity.this.RSEULTCODE) {
                GiftActivity.this.mRb0.performClick();
            }
        }
    };
}
