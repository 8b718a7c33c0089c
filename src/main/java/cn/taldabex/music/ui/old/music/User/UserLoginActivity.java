/*
 * Runs the app's login screen, which supports username and password login and third-party login
 * through UMShareAPI for the SINA, QQ and WEIXIN platforms. Password login goes through LoginTask.
 * A third-party authorization callback fills shared fields (userId, regname, openfrom, the union
 * ids, profileImage), and DSFLoginTask then reads those fields from a background thread. A
 * successful login stores session values in DataSave and broadcasts "loginOK" on the app's action;
 * this activity's own RefreshReceiver also hears that broadcast and finishes. A failed third-party
 * login opens a bind dialog that carries the same account fields.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.Ibox.GetIboxActivity;
import cn.taldabex.music.utils.AgreementUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BasicActivity implements TopWidget.ClickBack {
    /**
     * Holds the running instance from onCreate until finish() clears it, so it is null whenever no
     * login screen is alive.
     */
    public static UserLoginActivity UserLoginActivity_2;
    /**
     * Fully qualified class name from the "activity" extra; after a successful password login,
     * goActivity opens it through Class.forName.
     */
    public String activityStr;
    private EditText login_password;
    private EditText login_username;
    private UMShareAPI shareAPI;
    /**
     * WEIXIN union id, which is sent as wxunionid and passed to the bind dialog only when openfrom
     * is 2.
     */
    private String wxunionid;
    private AppProgressDialog progressDialog;
    private RefreshReceiver refreshReceiver;
    /**
     * Third-party account id (uid for SINA, openid for QQ, unionid for WEIXIN); inside both tasks
     * a local "userId" loaded from DataSave shadows it.
     */
    private String userId;
    private String regname;
    /**
     * Assigned only in the SINA callback.
     */
    private String profileImage;
    /**
     * Platform code set by the auth callbacks: 0 for QQ, 1 for SINA, 2 for WEIXIN; it decides
     * which union id goes to the server and the bind screens.
     */
    private int openfrom;
    /**
     * QQ union id, sent as qqunionid and forwarded to bind or registration screens only when
     * openfrom is 0.
     */
    private String sQQUnionid;
    private String shengqing;
    /**
     * Copied from the "GETIBOX" extra; LoginTask compares it with "IBOX" to decide whether to
     * continue to GetIboxActivity.
     */
    private String getIbox;

    /**
     * Gates every login button; it is assigned near the end of onCreate, which is enough because
     * only click listeners read it, and those run after onCreate returns.
     */
    private CheckBox agreementCheckBox;

    @Override
    public int getLayout() {
        return R.layout.f_reg_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareAPI = UMShareAPI.get(this);
        UserLoginActivity_2 = this;
        getIbox = getIntent().getStringExtra("GETIBOX");
        activityStr = getIntent().getStringExtra("activity");
        shengqing = getIntent().getStringExtra("SHENQING");
        // Any of the QQ, WX or SA extras being non-null starts that platform's login at once,
        // before the views are wired and without the agreement check; several can start if several
        // are present.
        if (getIntent().getStringExtra("QQ") != null) {
            startQQWeibo();
        }
        if (getIntent().getStringExtra("WX") != null) {
            startWeiXin();
        }
        if (getIntent().getStringExtra("SA") != null) {
            startSinaWeiboLogin();
        }

        login_username = (EditText) thisActivity.findViewById(R.id.login_username);
        login_password = (EditText) thisActivity.findViewById(R.id.login_password);
        Button btn_login = (Button) thisActivity.findViewById(R.id.btn_login);
        Button btn_reg = (Button) thisActivity.findViewById(R.id.btn_reg);
        TextView btn_reg_get = (TextView) thisActivity.findViewById(R.id.btn_reg_get);
        View login1 = thisActivity.findViewById(R.id.login1);
        View login2 = thisActivity.findViewById(R.id.login2);
        View login3 = thisActivity.findViewById(R.id.login3);
        RelativeLayout background = (RelativeLayout) thisActivity.findViewById(R.id.login_layout);

        // Checks run in order: agreement box, empty username, empty password, then minimum length,
        // so a 5-character password such as "abc12" stops at the length message and no request is
        // sent.
        btn_login.setOnClickListener((View v) -> {
            if (agreementCheckBox.isChecked()){
                if (login_username.getText().length() == 0) {
                    Utils.showMessage(thisActivity, "用户名不能为空");
                    return;
                }
                if (login_password.getText().length() == 0) {
                    Utils.showMessage(thisActivity, "密码不能为空");
                    return;
                }
                if (login_password.getText().length() < 6) {
                    Utils.showMessage(thisActivity, "密码不能少于6个字符");
                    return;
                }

                if (Utils.isNetWorkAvailable(thisActivity)) {
                    // The task only starts when Utils.isNetWorkAvailable returns true; the ""
                    // argument is not read, because doInBackground reads the text fields directly.
                    new LoginTask().execute("");
                }
            }else {
                Toast.makeText(thisActivity,"请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            }

        });

        //注册
        btn_reg.setOnClickListener((View v) -> {
            Intent intent = new Intent();
            intent.setClass(thisActivity, UserRegActivity.class);
            thisActivity.startActivity(intent);
        });
        //找回
        btn_reg_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same registration screen, marked with an isGetPassword extra.
                Intent intent = new Intent();
                intent.putExtra("isGetPassword","isGetPassword");
                intent.setClass(thisActivity, UserRegActivity.class);
                thisActivity.startActivity(intent);
            }
        });

        //设置第三方登录
        login1.setOnClickListener((View v) -> {
            if(agreementCheckBox.isChecked()) {
                startSinaWeiboLogin();
            }else {
                Toast.makeText(thisActivity,"请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            }
        });

        login2.setOnClickListener((View v) -> {
            if(agreementCheckBox.isChecked()) {
                startQQWeibo();
            }else {
                Toast.makeText(thisActivity,"请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
            }
        });

        login3.setOnClickListener((View v) -> {
           if(agreementCheckBox.isChecked()) {
               startWeiXin();
           }else {
               Toast.makeText(thisActivity,"请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
           }

        });

        //点击背景隐藏键盘
        background.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard while the input method reports itself active, so a tap
                // on the background never pops it open.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        RelativeLayout privacyLayout = (RelativeLayout)thisActivity.findViewById(R.id.privacy);
        TextView agreement = (TextView)thisActivity.findViewById(R.id.agreement);
        agreementCheckBox = (CheckBox)thisActivity.findViewById(R.id.agreementCheckBox);
        // LinkMovementMethod is what lets the clickable spans returned by AgreementUtils react to
        // taps inside the TextView.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setText("勾选即同意");
        // The text is built as prefix, user agreement link, joiner, privacy policy link, full
        // stop; the numbers 1 and 2 choose which document skipAgreement opens.
        agreement.append(AgreementUtils.getAgreement(thisActivity, "《用户协议》", () -> AgreementUtils.skipAgreement(thisActivity, 1)));
        agreement.append("和");
        agreement.append(AgreementUtils.getAgreement(thisActivity, "《隐私政策》", () -> AgreementUtils.skipAgreement(thisActivity, 2)));
        agreement.append("。");

        // Registered last and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        regReceiver();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(this);
        topWidget.hideMusicIcon();
        topWidget.hidePostInvidition();
        topWidget.setTitle("登录");
        // The back arrow routes to clickBack, so it behaves like the back key and also sends the
        // cancel broadcast.
        topWidget.setBackListener(this::clickBack);
        return topWidget;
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
          * 返回键
     */
    @Override
    public void clickBack() {
        // Broadcasts "loginCancel" on the app action before finishing, so receivers know the login
        // was abandoned; this activity's own RefreshReceiver ignores it because it acts only on
        // "loginOK".
        Intent sendIntent = new Intent();
        sendIntent.setAction("cn.taldabex.music");
        sendIntent.putExtra("msg","loginCancel");
        thisActivity.sendBroadcast(sendIntent);
        thisActivity.finish();
    }
    /**
          * 新浪微博登录
     */
    public void startSinaWeiboLogin(){
        // Shows a wait indicator before asking the SDK for the SINA account; QQ login does not
        // call initWait.
        Utils.initWait(thisActivity);
        SHARE_MEDIA platform = SHARE_MEDIA.SINA;
        shareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Fills the shared fields that DSFLoginTask reads, then starts the task and clears
                // the SDK's stored SINA authorization; the task needs nothing more from the SDK
                // because it reads the fields.
                userId = data.get("uid").toString();
                regname = data.get("screen_name").toString();
                profileImage = data.get("profile_image_url").toString();
                openfrom = 1;
                new DSFLoginTask().execute("");
                shareAPI.deleteOauth(thisActivity, SHARE_MEDIA.SINA, null);
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }
        });
    }
    /**
          * QQ登录
     */
    public void startQQWeibo(){
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        shareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // QQ supplies both openid and unionid; openid becomes the account id and unionid
                // is kept separately for the qqunionid parameter.
                sQQUnionid = data.get("unionid");
                userId = data.get("openid");
                regname = data.get("name");
                openfrom = 0;
                new DSFLoginTask().execute("");
                shareAPI.deleteOauth(thisActivity, SHARE_MEDIA.QQ, null);
            }
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }

        });

    }
 /**
       * 微信登录
  */
    public void startWeiXin() {
        Utils.initWait(thisActivity);
        //传入platform，获得授权用户信息
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        shareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
            //授权完成的回调
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // For WEIXIN the unionid serves as both the account id and wxunionid, so both
                // server parameters carry the same value.
                userId = data.get("unionid");
                wxunionid = data.get("unionid");
                regname = data.get("name");
                openfrom = 2;

                new DSFLoginTask().execute("");
                shareAPI.deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
            }
            //授权错误的回调
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI, which completes the authorization flows started by
        // getPlatformInfo above and calls their listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers three choices for an unbound third-party account: bind to an existing account
     * (UserBindActivity), cancel, or register (UserRegActivity); both screens receive openid and
     * openfrom, plus qqunionid only for QQ.
     */
    public void showDialog() {
        new AlertDialog.Builder(thisActivity)
                .setMessage("您的第三方账户尚未与乐贝账号绑定")
                .setPositiveButton("与现有账户绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("openid", userId);
                        intent.putExtra("openfrom", openfrom);
                        if (openfrom == 0) {
                            intent.putExtra("qqunionid", sQQUnionid);
                        }
                        intent.setClass(thisActivity, UserBindActivity.class);
                        thisActivity.startActivity(intent);
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("注册乐贝账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("openid", userId);
                        intent.putExtra("openfrom", openfrom);
                        if (openfrom == 0) {
                            intent.putExtra("qqunionid", sQQUnionid);
                        }
                        intent.setClass(thisActivity, UserRegActivity.class);
                        thisActivity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Copies yId, pid and f_type_id (ints defaulting to 0) and aid (a string) from this screen's
     * intent to the target, so the screen opened after login gets the same context.
     */
    public void goActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.putExtra("yId", this.getIntent().getIntExtra("yId", 0));
        intent.putExtra("pid", this.getIntent().getIntExtra("pid", 0));
        intent.putExtra("aid", this.getIntent().getStringExtra("aid"));
        intent.putExtra("f_type_id", this.getIntent().getIntExtra("f_type_id", 0));
        intent.setClass(thisActivity, cls);
        thisActivity.startActivity(intent);
    }

    public void regReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.taldabex.music");
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting this action from other apps, which
        // fits because the app itself sends both "loginOK" and "loginCancel".
        thisActivity.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unRegReceiver() {
        // The null check covers a destroy that happens before regReceiver ran.
        if (refreshReceiver != null) {
            thisActivity.unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * Also receives the "loginOK" that this activity's own tasks send, so a successful login
     * finishes this screen through the receiver as well as directly.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("loginOK")) {
                thisActivity.finish();
            }
        }
    }

    /**
     * 跳转到个人首页
     */
    public void goUserCenter() {
        // Returns early when thisActivity is null; otherwise it opens the user centre and closes
        // the login screen.
        if (thisActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(thisActivity, UserCenterActivity.class);
        thisActivity.startActivity(intent);
        thisActivity.finish();
    }

    @Override
    public void finish() {
        // Clears the static reference before the superclass finishes, so the static never points
        // at a finishing screen.
        UserLoginActivity_2 = null;
        super.finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegReceiver();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Cancels any held progress dialog when the screen leaves view, so it does not remain
        // attached to a stopped activity.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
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

    /**
     * Password login: onPreExecute shows a wait dialog, doInBackground posts the form to the
     * "login" endpoint and stores the reply in jsonObject instead of returning it, and
     * onPostExecute reads that field on the main thread.
     */
    public class LoginTask extends AsyncTask<String, String, String> {
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        private LoginTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... urls) {
            try {
                Transceiver transceiver = new Transceiver();
                FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
                formBodyBuilder.add("useremail", login_username.getText().toString());
                formBodyBuilder.add("userpwd", login_password.getText().toString());
                // The saved "userId" is sent as a token only when it exists and is not the marker
                // "none"; otherwise the form carries just the email and password.
                String userId = DataSave.getDataSave().Load_String("userId");
                if (userId == null || userId.equals("none")) {
                } else
                    formBodyBuilder.add("token", userId);
                // Any JSONException or IOException leaves jsonObject null, and onPostExecute
                // reports that as a failed login.
                jsonObject = transceiver.getBbsJSONObject("login", formBodyBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            // Null means the request threw and the error was only printed. The wait dialog is
            // hidden and a failure message is shown.
            if (jsonObject == null) {
                Utils.showMessage(thisActivity, "无法登录");
                return;
            }
            try {

                // An "error" of 0 means success; optString returns an empty string for a missing
                // key, so absent sid, uid, code or btime are saved as "" rather than throwing.
                if (jsonObject.getInt("error") == 0) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    // For password login the stored uname is the text typed in the username field.
                    dataSave.Save_String(login_username.getText().toString(), "uname");
                    if (activityStr != null) {
                        try {
                            // A class name that cannot be resolved is only printed; the broadcast
                            // and finish below still run.
                            goActivity(Class.forName(activityStr));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("cn.taldabex.music");
                    sendIntent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(sendIntent);
                    // Only an "IBOX" marker opens GetIboxActivity before finishing; every other
                    // case simply finishes.
                    if (getIbox != null && !getIbox.equals("") && getIbox.equals("IBOX")) {
                        Utils.goToActivity(thisActivity, GetIboxActivity.class);
                        thisActivity.finish();
                    } else if (shengqing != null && !shengqing.equals("") && shengqing.equals("SHENGQING")) {
                        thisActivity.finish();
                    } else {
                        thisActivity.finish();
                    }
                } else {
                    // Any nonzero error shows the server's "msg" text; a reply without "msg"
                    // throws and lands in the catch below.
                    Utils.showMessage(thisActivity, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
          * 第三方登录异步任务
     */

    public class DSFLoginTask extends AsyncTask<String, String, String> {
        public AppProgressDialog waitdialog;
        public JSONObject jsonObject;

        private DSFLoginTask() {
            super();
        }

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... urls) {
            try {
                Transceiver transceiver = new Transceiver();
                FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();
                DataSave dataSave = DataSave.getDataSave();
                String userId = dataSave.Load_String("userId");
                if (userId == null || userId.equals("none")) {
                } else
                    formBodyBuilder.add("token", userId);
                formBodyBuilder.add("openfrom", "" + openfrom);
                // Qualified with UserLoginActivity.this because the local userId above shadows the
                // field; this sends the third-party id, not the saved token.
                formBodyBuilder.add("openid", "" + UserLoginActivity.this.userId);
                int province = dataSave.Load_Int("province");
                int city = dataSave.Load_Int("city");
                formBodyBuilder.add("province", "" + province);
                formBodyBuilder.add("city", "" + city);
                // Birthday fields are sent with bdstatus "2" only when both saved province and
                // city are nonzero; otherwise bdstatus is "4" and no birthday goes out.
                if (dataSave.Load_Int("province") != 0 && dataSave.Load_Int("city") != 0) {
                    String bithday = dataSave.Load_String("bithdayText");
                    if (bithday == null || bithday.equals("")) {
                        // With no saved birthday the default "0000-00-00" splits into
                        // ["0000","00","00"], so bzyear is "0000" and bzmouth and bzday are "00".
                        bithday = "0000-00-00";
                    }
                    String str = bithday;
                    String[] regex_split = str.split("-");

                    formBodyBuilder.add("bzday", "" + regex_split[2]);
                    formBodyBuilder.add("bzmouth", "" + regex_split[1]);
                    formBodyBuilder.add("bzyear", "" + regex_split[0]);
                    formBodyBuilder.add("bdstatus", "2");
                } else {
                    formBodyBuilder.add("bdstatus", "4");
                }
                // QQ adds its unionid with qqbind set to "unionid"; WEIXIN adds wxunionid; SINA
                // adds neither.
                if (openfrom == 0) {
                    formBodyBuilder.add("qqunionid", "" + sQQUnionid);
                    formBodyBuilder.add("qqbind", "unionid");
                }
                if (openfrom == 2) {
                    formBodyBuilder.add("wxunionid", "" + wxunionid);
                }
                // Concatenating with "" turns a null field into the text "null" rather than
                // skipping the parameter.
                formBodyBuilder.add("regname", "" + regname);
                formBodyBuilder.add("profileImage", "" + profileImage);
                jsonObject = transceiver.getBbsJSONObject("LoginByOpen", formBodyBuilder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessage(thisActivity, "无法登录");
                return;
            }
            try {
                if (jsonObject.getInt("error") == 0) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    // Unlike password login, the stored uname is the third-party display name.
                    dataSave.Save_String(regname, "uname");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("cn.taldabex.music");
                    sendIntent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(sendIntent);
                    thisActivity.finish();
                } else {
                    // Any nonzero error is taken to mean the account is not linked; the bind
                    // dialog receives the same fields the request used and is shown through the
                    // support fragment manager with tag "bind".
                    Bundle arguments = new Bundle();
                    arguments.putString("openid", userId);
                    arguments.putInt("openfrom", openfrom);
                    arguments.putString("regname", regname);
                    arguments.putString("profileImage", profileImage);
                    if (openfrom == 2) {
                        arguments.putString("wxunionid", wxunionid);
                    }
                    if (openfrom == 0) {
                        arguments.putString("qqunionid", sQQUnionid);
                    }
                    UserBindDialogActivity userBindDialogActivity = new UserBindDialogActivity();
                    userBindDialogActivity.setArguments(arguments);
                    userBindDialogActivity.show(getSupportFragmentManager(), "bind");
                }
            } catch (JSONException e) {
                // Unlike LoginTask, a malformed reply here shows the failure message instead of
                // only printing the exception.
                Utils.showMessage(thisActivity, "无法登录");
            }
        }
    }
}
