/*
 * Lets a user who already has an account link it to a third-party sign-in. The openid, source and
 * QQ unionid come from the launching intent, and the login button validates the form before
 * LoginTask posts a BindAccount request. On success LoginTask stores the returned session values,
 * calls login on the user page fragment, lets a waiting login screen open its pending target,
 * broadcasts loginOK and closes this screen. A receiver registered in onCreate and removed in
 * onDestroy closes the screen when a region message arrives.
 */
package cn.taldabex.music.ui.old.music.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.index.UserIndexFragment;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定界面  针对已有用户
 */
public class UserBindActivity extends BasicActivity {


    /**
     * These form fields are read both by the click validation and by LoginTask when it builds the
     * request.
     */
    private EditText login_username;
    private EditText login_password;

    private String openid;
    /**
     * Third-party source taken from the intent extra, 0 when absent; only 0 adds the QQ unionid
     * fields to the request.
     */
    private int openfrom;
    private String sQQUnionid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //绑定用户
        openid = getIntent().getStringExtra("openid");
        openfrom = getIntent().getIntExtra("openfrom", 0);//第三方来源：0 QQ 2 微信
        sQQUnionid = getIntent().getStringExtra("qqunionid");

        // These lookups run right after super.onCreate, so the layout must already be set by then.
        login_username = (EditText) thisActivity.findViewById(R.id.login_username);
        login_password = (EditText) thisActivity.findViewById(R.id.login_password);
        //忘记密码
        TextView forgot = (TextView) thisActivity.findViewById(R.id.forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到重置密码界面
                Intent intent = new Intent();
                // The extra's value is the same text as its key; UserRegActivity is opened with it
                // for the password reset.
                intent.putExtra("isGetPassword", "isGetPassword");
                intent.setClass(thisActivity, UserRegActivity.class);
                thisActivity.startActivity(intent);
            }
        });

        Button login_button = (Button) thisActivity.findViewById(R.id.login_button);
        RelativeLayout layout = (RelativeLayout) thisActivity.findViewById(R.id.layout);

        //登陆
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure; for example, a
                // five-character password passes both empty checks and gets the length message.
                if (login_username.getText().length() == 0) {
                    Utils.showMessage(thisActivity, "用户名不能为空");
                    return;
                }

                if (login_password.getText().length() == 0) {
                    Utils.showMessage(thisActivity, "密码不能为空");
                    return;
                }

                if (login_password.getText().length() < 6) {
                    Utils.showMessage(thisActivity, "密码长度低于6位");
                    return;
                }
                // The task starts only when a network is available; otherwise nothing happens.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    LoginTask loginTask = new LoginTask();
                    loginTask.execute("");
                }


            }
        });

        //点击整体布局切换软键盘
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background flips the keyboard between shown and hidden, but only
                // while the input method is active.
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        regReceiver();
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.hideMusicIcon();
        tw.hidePostInvidition();
        tw.setTitle("用户绑定");
        return tw;
    }

    /**
     * The paging, loading and refresh hooks do nothing here.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoader() {

    }

    @Override
    public void onRefresh() {

    }


    @Override
    public int getLayout() {
        return R.layout.user_bind;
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
     * 跳转界面
     */
    public void goActivity(Class<?> Activity) {
        // Forwards this screen's yId, pid, aid and f_type_id extras to the target; missing int
        // extras become 0.
        Intent intent = new Intent();
        intent.putExtra("yId", getIntent().getIntExtra("yId", 0));
        intent.putExtra("pid", getIntent().getIntExtra("pid", 0));
        intent.putExtra("aid", getIntent().getStringExtra("aid"));
        intent.putExtra("f_type_id", getIntent().getIntExtra("f_type_id", 0));
        intent.setClass(thisActivity, Activity);
        thisActivity.startActivity(intent);
    }

    public class LoginTask extends AsyncTask<String, Void, String> {

        /**
         * Response of BindAccount; it stays null when the request threw.
         */
        public JSONObject jsonObject;
        public LinearLayout wait_layout;

        @Override
        protected void onPreExecute() {
            // The wait overlay is part of this screen's layout. It is shown here and hidden at the
            // start of onPostExecute.
            wait_layout = (LinearLayout) thisActivity.findViewById(R.id.wait_layout);
            wait_layout.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... arg0) {

            Transceiver trans = new Transceiver();
            FormBody.Builder builder = trans.getFormBodyBuilder();

            try {
                builder.add("useremail", login_username.getText().toString());
                builder.add("userpwd", login_password.getText().toString());
                // The token comes from the value stored under userId, not from the uid saved after
                // login.
                builder.add("token", DataSave.getDataSave().Load_String("userId"));

                builder.add("openfrom", openfrom + "");
                // Concatenating with an empty string sends the text null when an extra was
                // missing.
                builder.add("openid", openid + "");
                if (openfrom == 0) {
                    builder.add("qqunionid", sQQUnionid + "");
                    builder.add("qqbind", "unionid");//通过unionid来登录
                }
                jsonObject = trans.getBbsJSONObject("BindAccount", builder);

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

            wait_layout.setVisibility(View.GONE);

            // A failed request leaves the screen open with a message.
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "绑定失败，请稍后重试");
                return;
            }

            try {
                // optInt returns 0 when error is absent or not a number, so such a response takes
                // the success path.
                if (jsonObject.optInt("error") == 0) {

                    DataSave db = DataSave.getDataSave();

                    // These are the same keys that DelTask loads to sign its requests, so later
                    // calls use the new session.
                    db.Save_String(jsonObject.optString("sid"), "sid");
                    db.Save_String(jsonObject.optString("uid"), "uid");
                    db.Save_String(jsonObject.optString("code"), "code");
                    db.Save_String(jsonObject.optString("btime"), "btime");
                    db.Save_String(login_username.getText().toString(), "uname");


                    //更新个人中心状态
                    UserIndexFragment mFragment = UserIndexFragment.mFragment;
                    // The fragment is refreshed only when its static reference is set.
                    if (mFragment != null) {
                        mFragment.login();
                    }

                    UserLoginActivity login = UserLoginActivity.UserLoginActivity_2;
                    if (login != null) {
                        // If the waiting login screen recorded a target class name, that screen
                        // opens it; a name that cannot be loaded is only printed.
                        if (login.activityStr != null) {
                            try {
                                login.goActivity(Class.forName(login.activityStr));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //登陆成功，发送广播进行通知
                    Intent intent = new Intent();
                    // Listeners for this action get msg loginOK. This screen's own receiver
                    // listens to a different action, so it does not react to this broadcast.
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(intent);

                    thisActivity.finish();

                } else {
                    // getString throws when msg is missing; the catch below only prints the
                    // exception, so no message appears.
                    Utils.showMessage(thisActivity, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private RefreshReceiver refreshReceiver;

    public void regReceiver() {

        refreshReceiver = new RefreshReceiver();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("cn.taldabex.bbsclient");

        // Registered as not exported, so broadcasts from other apps do not reach this receiver.
        thisActivity.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegReceiver();
    }

    /**
     * The null check covers the case where regReceiver never ran before onDestroy.
     */
    public void unRegReceiver() {
        if (refreshReceiver != null) {
            thisActivity.unregisterReceiver(refreshReceiver);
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

    public class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // Any msg other than region is ignored, and the string comparison is null-safe.
            if ("region".equals(msg)) {
                thisActivity.finish();
            }
        }

    }

}
