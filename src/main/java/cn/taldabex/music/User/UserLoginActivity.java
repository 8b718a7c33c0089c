/*
 * Runs the login screen, which signs the user in either by posting the typed username and password
 * to the "login" endpoint or by fetching a third-party profile through UMShareAPI and posting it
 * to "LoginByOpen". The platform callbacks fill the shared fields openFrom, openId, nickname,
 * avatarUrl and the union IDs, and OpenLoginTask reads them afterwards, so they must be set before
 * that task starts. On success both tasks save the session values in PrefsStore, broadcast
 * "loginOK" on the "cn.taldabex.music" action and finish. The activity's own LoginReceiver listens
 * on that action too. Intent extras from the caller can start a third-party login at once, or
 * choose the screen opened after a password login.
 */
package cn.taldabex.music.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.Ibox.GetIboxActivity;
import cn.taldabex.music.R;
import cn.taldabex.music.dialog.AgreementDialog;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.data.local.prefs.PrefsStore;

/**
 * Implements TopWidget.BackListener so the title bar's back button goes to onBack, which
 * broadcasts a cancel before closing.
 */
public class UserLoginActivity extends BasicActivity implements TopWidget.BackListener {
    /**
     * Set in onCreate and cleared in finish, so it refers to this screen only while it is open.
     */
    public static UserLoginActivity instance;
    private EditText usernameInput;
    private EditText passwordInput;

    /**
     * Created in registerLoginReceiver and unregistered in onDestroy; while it is null,
     * unregisterLoginReceiver does nothing.
     */
    LoginReceiver loginReceiver;
    /**
     * Fully qualified class name from the "activity" extra; after a password login it is loaded
     * with Class.forName and started by startTargetActivity.
     */
    public String targetActivity;
    /**
     * From the "GETIBOX" extra; only the value "IBOX" makes a password login open GetIboxActivity
     * before finishing.
     */
    private String iboxFlag;
    private String applyFlag;

    /*
     *      openFrom
     * integer: 0 qq, 1 sina, 2 wechat
     * */
    private int openFrom;
    /**
     * Filled only by the QQ callback, and sent as qqunionid only when openFrom is 0.
     */
    private String qqUnionId;
    /**
     * Holds the platform's openid for QQ, the uid for Sina, and the unionid for Weixin.
     */
    private String openId;
    private String nickname;
    /**
     * Set only by the Sina callback; it is sent as avatarUrl + "", which gives the text null when
     * it was never set.
     */
    private String avatarUrl;
    /**
     * Set only by the Weixin callback, and sent only when openFrom is 2.
     */
    private String wxUnionId;
    private UMShareAPI shareApi;
    private LoadingDialog loadingDialog;

    /**
     * Clears the static instance first, so every close that goes through finish drops the
     * reference.
     */
    @Override
    public void finish() {
        instance = null;
        super.finish();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(this);
        top.hideRightButton();
        top.showBackButton();
        top.setTitle("登录");
        top.setBackListener(this);
        return top;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    /**
     * UMShareAPI needs this result to finish the authorization started by getPlatformInfo; the
     * listeners in the loginWith methods depend on it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the extra checks below, because each loginWith method calls
        // getPlatformInfo on it.
        shareApi = UMShareAPI.get(UserLoginActivity.this);

        instance = this;
        iboxFlag = getIntent().getStringExtra("GETIBOX");
        targetActivity = getIntent().getStringExtra("activity");
        applyFlag = getIntent().getStringExtra("SHENQING");

        // Each of the QQ, WX and SA extras starts that platform's login before the views are
        // wired; if more than one is present, each is started in turn.
        if (getIntent().getStringExtra("QQ") != null) {
            loginWithQq();
        }

        if (getIntent().getStringExtra("WX") != null) {
            loginWithWeixin();
        }

        if (getIntent().getStringExtra("SA") != null) {
            loginWithSina();
        }

        usernameInput = thisActivity.findViewById(R.id.user_login_uname_edittext);
        passwordInput = thisActivity.findViewById(R.id.user_login_upwd_edittext);

        Button loginButton = thisActivity.findViewById(R.id.user_login_button);
        Button registerButton = thisActivity.findViewById(R.id.user_login_reg_button);
        TextView getPasswordLink = ((TextView) thisActivity.findViewById(R.id.user_login_getpwd_textview));

        //第三方登录
        View sinaLogin = thisActivity.findViewById(R.id.user_login_sina_button);
        View qqLogin = thisActivity.findViewById(R.id.user_login_qq_button);
        View weixinLogin = thisActivity.findViewById(R.id.user_login_weixin_button);

        RelativeLayout rl = (RelativeLayout) thisActivity.findViewById(R.id.layout);

        // Checks run in order: empty username, empty password, then a password under 6 characters.
        // For example, a 5-character password passes the first two and stops at the third. Only
        // when all pass and AppUtils.checkNetwork returns true does LoginTask run.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usernameInput.getText().length() == 0) {
                    AppUtils.showToast(thisActivity, "用户名不能为空");
                } else if (passwordInput.getText().length() == 0) {
                    AppUtils.showToast(thisActivity, "密码不能为空");
                } else if (passwordInput.getText().length() < 6) {
                    AppUtils.showToast(thisActivity, "密码不能少于6个字符");
                } else {
                    if (AppUtils.checkNetwork(thisActivity))
                        new LoginTask().execute("");
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iToUserReg = new Intent();
                iToUserReg.setClass(thisActivity, UserRegActivity.class);
                thisActivity.startActivity(iToUserReg);
            }
        });

        // Opens the same registration screen as the register button, but with the isGetPassword
        // extra set.
        getPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iToUserReg = new Intent();
                iToUserReg.putExtra("isGetPassword", "isGetPassword");
                iToUserReg.setClass(thisActivity, UserRegActivity.class);
                thisActivity.startActivity(iToUserReg);
            }
        });

        sinaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithSina();
            }
        });

        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithQq();
            }
        });

        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWeixin();
            }
        });

        // Tapping the background layout hides the soft keyboard when the input method is active.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        RelativeLayout agreement = (RelativeLayout) thisActivity.findViewById(R.id.user_login_agreement);
        TextView agreement_tv = (TextView) thisActivity.findViewById(R.id.user_login_agreement_tv);
        ImageView agreement_iv = (ImageView) thisActivity.findViewById(R.id.yuesao_check_agreement_icon);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AgreementDialog(thisActivity, 1).show();
            }
        });
        // The HTML font tag colours only the agreement title part of the text.
        agreement_tv.setText(Html.fromHtml("我已阅读并同意<font color = '#1d9fff'>《胎教盒子服务条款&隐私政策》</font>"));

        // Registered at the end of onCreate and paired with the unregister call in onDestroy.
        registerLoginReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null)
            loadingDialog.cancel();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.user_login;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    /**
     * 登录后台任务
     */
    private class LoginTask extends AsyncTask<String, Integer, String> {
        /**
         * Shown in onPreExecute and hidden in onPostExecute; each task run has its own dialog.
         */
        private LoadingDialog loadingDialog;
        /**
         * Written on the background thread and read in onPostExecute. It stays null when the
         * request throws, and that case shows the failed-login toast.
         */
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {
            ApiClient api = new ApiClient(thisActivity);
            try {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                entity.addPart("useremail", new StringBody(usernameInput.getText().toString(), Charset.forName("UTF-8")));
                entity.addPart("userpwd", new StringBody(passwordInput.getText().toString(), Charset.forName("UTF-8")));

                // The stored "userId" value is sent as the token part only when it is present and
                // is not the text "none".
                PrefsStore prefs = new PrefsStore(thisActivity);
                String devicesId = prefs.getString("userId");
                if (devicesId != null && !devicesId.equals("none"))
                    entity.addPart("token", new StringBody(devicesId, Charset.forName("UTF-8")));
                response = api.postMultipart("login", entity);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
            // Always returns null; the result travels through the response field.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.hideLoading(thisActivity, loadingDialog);

            if (response == null) {
                AppUtils.showToast(thisActivity, "无法登录");
                return;
            }
            try {
                // An "error" of 0 means success, and any other value shows the server's "msg". A
                // missing key throws JSONException, which is only logged, so no message is shown.
                if (response.getInt("error") == 0) {
                    PrefsStore prefs = new PrefsStore(thisActivity);
                    // saveString takes the value first and the key second. optString gives an
                    // empty string for a missing field, so the old value is overwritten with empty
                    // text.
                    prefs.saveString(response.optString("sid"), "sid");
                    prefs.saveString(response.optString("uid"), "uid");
                    prefs.saveString(response.optString("code"), "code");
                    prefs.saveString(response.optString("btime"), "btime");
                    prefs.saveString(usernameInput.getText().toString(), "uname");
                    // The target screen starts before the broadcast and the finish. A class name
                    // that cannot be loaded is only logged, and the login still completes.
                    if (targetActivity != null) {
                        try {
                            startTargetActivity(Class.forName(targetActivity));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    //发送登录成功广播
                    Intent broadIntent = new Intent();
                    // Any receiver on this action gets loginOK, including this activity's own
                    // LoginReceiver.
                    broadIntent.setAction("cn.taldabex.music");
                    broadIntent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(broadIntent);

                    // Only the IBOX flag opens another screen; all other branches just finish.
                    if (iboxFlag != null && !iboxFlag.equals("") && iboxFlag.equals("IBOX")) {
                        AppUtils.openActivity(thisActivity, GetIboxActivity.class);
                        thisActivity.finish();
                    } else if (applyFlag != null && !applyFlag.equals("") && applyFlag.equals("SHENGQING")) {
                        thisActivity.finish();
                    } else {
                        thisActivity.finish();
                    }
                } else {
                    AppUtils.showToast(thisActivity, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 注册接受广播
     */
    public void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("cn.taldabex.music");
        // Uses the same action this activity broadcasts on, so its own loginOK and loginCancel
        // messages reach this receiver.
        thisActivity.registerReceiver(loginReceiver, loginFilter);
    }

    /**
     * 用QQ登录
     */
    public void loginWithQq() {
        // The dialog is local and final so the callbacks can hide it; complete, error and cancel
        // all hide it.
        final LoadingDialog loadingDialog = AppUtils.showLoading(thisActivity);
        shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA qq) {

            }

            @Override
            public void onComplete(SHARE_MEDIA qq, int i, Map<String, String> map) {
                AppUtils.hideLoading(thisActivity, loadingDialog);

                // Reads unionid, openid and name from the profile map. openFrom 0 makes
                // OpenLoginTask add the QQ union fields.
                qqUnionId = map.get("unionid").toString();
                openId = map.get("openid").toString();
                nickname = map.get("name").toString();
                openFrom = 0;

                // Starts the server login with the fields set above, then deletes the SDK's saved
                // QQ authorization.
                new OpenLoginTask().execute("");
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.QQ, null);
            }

            @Override
            public void onError(SHARE_MEDIA qq, int i, Throwable throwable) {
                AppUtils.showToast(thisActivity, throwable.getMessage());
                AppUtils.hideLoading(thisActivity, loadingDialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA qq, int i) {
                AppUtils.hideLoading(thisActivity, loadingDialog);

            }
        });
    }

    /**
     * Same flow as loginWithQq for Sina, reading uid, screen_name and profile_image_url; it is the
     * only path that sets avatarUrl.
     */
    public void loginWithSina() {
        final LoadingDialog loadingDialog = AppUtils.showLoading(thisActivity);
        shareApi.getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA sina) {

            }

            @Override
            public void onComplete(SHARE_MEDIA sina, int i, Map<String, String> map) {
                AppUtils.hideLoading(thisActivity, loadingDialog);

                openId = map.get("uid").toString();
                nickname = map.get("screen_name").toString();
                avatarUrl = map.get("profile_image_url").toString();
                openFrom = 1;

                new OpenLoginTask().execute("");
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.SINA, null);
            }

            @Override
            public void onError(SHARE_MEDIA sina, int i, Throwable throwable) {
                AppUtils.showToast(thisActivity, throwable.getMessage());
                AppUtils.hideLoading(thisActivity, loadingDialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA sina, int i) {
                AppUtils.hideLoading(thisActivity, loadingDialog);

            }
        });
    }

    /**
     * Same flow for Weixin. The unionid fills both openId and wxUnionId, so the openid and
     * wxunionid parts carry the same value.
     */
    public void loginWithWeixin() {
        final LoadingDialog loadingDialog = AppUtils.showLoading(thisActivity);
        shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA my) {

            }

            @Override
            public void onComplete(SHARE_MEDIA my, int i, Map<String, String> map) {
                AppUtils.hideLoading(thisActivity, loadingDialog);

                openId = map.get("unionid").toString();
                wxUnionId = map.get("unionid").toString();
                nickname = map.get("name").toString();
                openFrom = 2;
                new OpenLoginTask().execute("");
                shareApi.deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
            }

            @Override
            public void onError(SHARE_MEDIA my, int i, Throwable throwable) {
                AppUtils.showToast(thisActivity, throwable.getMessage());
                AppUtils.hideLoading(thisActivity, loadingDialog);
            }

            @Override
            public void onCancel(SHARE_MEDIA my, int i) {
                AppUtils.hideLoading(thisActivity, loadingDialog);
            }
        });
    }

    /**
     * Posts the third-party identity to "LoginByOpen". On error 0 it saves the session like
     * LoginTask does. Any other error hands the identity to UserBindDialogActivity and closes this
     * screen.
     */
    private class OpenLoginTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;
        JSONObject response;

        @Override
        protected String doInBackground(String... params) {
            ApiClient api = new ApiClient(thisActivity);

            try {
                PrefsStore prefs = new PrefsStore(thisActivity);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                String devicesId = prefs.getString("userId");
                if (devicesId != null && !devicesId.equals("none"))
                    entity.addPart("token", new StringBody(devicesId, Charset.forName("UTF-8")));

                // Both are sent as text; for example, a Sina login sends openfrom "1" and the Sina
                // uid as openid.
                entity.addPart("openfrom", new StringBody(openFrom + "", Charset.forName("UTF-8")));
                entity.addPart("openid", new StringBody(openId + "", Charset.forName("UTF-8")));

                // Province and city are always sent as read. Both must be non-zero for the
                // birth-date parts to be added.
                int province = prefs.getInt("province");
                int city = prefs.getInt("city");
                entity.addPart("province", new StringBody(province + "", Charset.forName("UTF-8")));
                entity.addPart("city", new StringBody(city + "", Charset.forName("UTF-8")));
                if (prefs.getInt("province") != 0 && prefs.getInt("city") != 0) {
                    String birthday = prefs.getString("bithdayText");
                    // An empty or missing birthday falls back to 0000-00-00 so the split yields
                    // three parts. The parts are read as year, month and day at indexes 0, 1 and
                    // 2.
                    if (birthday == null || birthday.equals(""))
                        birthday = "0000-00-00";
                    String[] birthArray = birthday.split("-");
                    entity.addPart("bzday", new StringBody(birthArray[2] + "", Charset.forName("UTF-8")));
                    entity.addPart("bzmouth", new StringBody(birthArray[1] + "", Charset.forName("UTF-8")));
                    entity.addPart("bzyear", new StringBody(birthArray[0] + "", Charset.forName("UTF-8")));
                    // bdstatus is 2 when birth data is sent, and 4 when province or city is 0.
                    entity.addPart("bdstatus", new StringBody("2", Charset.forName("UTF-8")));
                } else {
                    entity.addPart("bdstatus", new StringBody("4", Charset.forName("UTF-8")));
                }

                // QQ adds qqunionid and a fixed qqbind of "unionid", Weixin adds wxunionid, and
                // Sina adds neither.
                if (openFrom == 0) {
                    entity.addPart("qqunionid", new StringBody(qqUnionId + "", Charset.forName("UTF-8")));
                    entity.addPart("qqbind", new StringBody("unionid", Charset.forName("UTF-8")));
                }

                if (openFrom == 2) {
                    entity.addPart("wxunionid", new StringBody(wxUnionId + "", Charset.forName("UTF-8")));
                }

                entity.addPart("regname", new StringBody(nickname + "", Charset.forName("UTF-8")));
                entity.addPart("profileImage", new StringBody(avatarUrl + "", Charset.forName("UTF-8")));
                response = api.postMultipart("LoginByOpen", entity);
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
        protected void onPreExecute() {
            loadingDialog = AppUtils.showLoading(thisActivity);
        }

        @Override
        protected void onPostExecute(String s) {
            AppUtils.hideLoading(thisActivity, loadingDialog);
            if (response == null) {
                AppUtils.showToast(thisActivity, "无法登录");
                return;
            }
            try {
                if (response.getInt("error") == 0) {
                    //登录成功
                    PrefsStore prefs = new PrefsStore(thisActivity);
                    prefs.saveString(response.optString("sid"), "sid");
                    prefs.saveString(response.optString("uid"), "uid");
                    prefs.saveString(response.optString("code"), "code");
                    prefs.saveString(response.optString("btime"), "btime");
                    // For third-party logins the platform nickname is stored as the username
                    // instead of typed text.
                    prefs.saveString(nickname.toString(), "uname");

                    //发送登录成功广播
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("cn.taldabex.music");
                    broadIntent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(broadIntent);

                    thisActivity.finish();
                } else {
                    //跳转到绑定页
                    Intent bindIntent = new Intent(thisActivity, UserBindDialogActivity.class);
                    // Any non-zero error sends all identity fields to the bind screen; the union
                    // ID is added only for its own platform.
                    bindIntent.putExtra("openid", openId);
                    bindIntent.putExtra("openfrom", openFrom);
                    bindIntent.putExtra("regname", nickname);
                    bindIntent.putExtra("profileImage", avatarUrl);
                    if (openFrom == 2) {
                        bindIntent.putExtra("wxunionid", wxUnionId);
                    }
                    if (openFrom == 0) {
                        bindIntent.putExtra("qqunionid", qqUnionId);
                    }
                    startActivity(bindIntent);
                    // Refers to the activity's finish, since AsyncTask has no finish method.
                    finish();
                }
            } catch (JSONException e) {
                // Unlike LoginTask, an unreadable response here shows the failed-login toast.
                AppUtils.showToast(thisActivity, "无法登录");
            }
        }
    }

    /**
     * Does nothing if the receiver was never created.
     */
    public void unregisterLoginReceiver() {
        if (loginReceiver != null)
            thisActivity.unregisterReceiver(loginReceiver);


    }

    /**
     * Broadcasts loginCancel before finishing so listeners can tell a cancel from a login. This
     * activity's LoginReceiver ignores it because it acts only on loginOK.
     */
    @Override
    public void onBack() {

        // 发送取消登录广播
        Intent broadIntent = new Intent();
        broadIntent.setAction("cn.taldabex.music");
        broadIntent.putExtra("msg", "loginCancel");
        thisActivity.sendBroadcast(broadIntent);
        thisActivity.finish();
    }

    /**
     * 登录成功后，启动目标Activity
     */
    public void startTargetActivity(Class<?> targetClass) {
        // Copies the caller's yId, pid and f_type_id (ints, default 0) and aid (a string that may
        // be null) into the new intent.
        Intent yuevuIntent = new Intent();

        yuevuIntent.putExtra("yId", getIntent().getIntExtra("yId", 0));
        yuevuIntent.putExtra("pid", getIntent().getIntExtra("pid", 0));
        yuevuIntent.putExtra("aid", getIntent().getStringExtra("aid"));
        yuevuIntent.putExtra("f_type_id", getIntent().getIntExtra("f_type_id", 0));

        yuevuIntent.setClass(thisActivity, targetClass);
        thisActivity.startActivity(yuevuIntent);
    }

    /**
     * Finishes this screen on any loginOK broadcast on the shared action, including one this
     * activity sent itself; other msg values are ignored.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getExtras();
            String msg = bd.getString("msg");
            if (msg.equals("loginOK")) {
                thisActivity.finish();
            }
        }

    }
}
