/*
 * Drives phone-number registration and, when started with the recovery flag, password recovery.
 * onLoader reads the intent extras: a non-null openid forwards straight to UserRegAcitivityTwo,
 * and otherwise initView builds the form. Requesting a code chains two background tasks.
 * CheckRegisteredTask asks the server whether the phone is registered and then either starts
 * SendSmsTask or refuses. A successful send starts a 120-second countdown that runs on a Timer
 * thread and is drawn on the UI thread. VerifyCodeTask submits the phone and code and then opens
 * the next screen. The tasks and listeners share phoneInput, codeInput, sendCodeButton and
 * getPasswordFlag.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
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
import cn.taldabex.music.R;
import cn.taldabex.music.dialog.AgreementDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler subclass held in resetHandler.
 */
@SuppressLint("HandlerLeak")
public class UserRegActivity extends BasicActivity {
    /**
     * Set to this activity in onLoader, and used as the Context by every listener and task, so it
     * must be assigned before initView runs.
     */
    private Activity activity;
    private TopWidget topWidget;
    /**
     * Created anew for each successful SMS send, and cancelled either when the countdown reaches
     * zero or in onDestroy.
     */
    private Timer countdownTimer;
    private EditText phoneInput, codeInput;
    private Button sendCodeButton;
    /**
     * Decremented on the Timer's background thread and read on the UI thread to build the button
     * label.
     */
    public int countdownSeconds;
    /**
     * Only the exact value "isGetPassword" selects recovery mode. It is null when the extra is
     * absent, which is why every check tests for null first.
     */
    private String getPasswordFlag = "";
    private String openId, qqUnionId;
    /**
     * openFrom decides whether qqunionid is forwarded to the second step.
     */
    private int openFrom; // 0表示QQ

    @Override
    public TopWidget getTopWidget() {
        // initView later replaces this instance with a new TopWidget after setContentView, so
        // topWidget ends up pointing at the later one.
        topWidget = new TopWidget(this);
        topWidget.initViews();
        topWidget.initButtons();
        topWidget.setTitle("注册");
        return topWidget;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is still null if no SMS was ever sent successfully.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // unregisterReceiver throws if the receiver was never registered, and the empty catch
        // swallows that so teardown always completes.
        if (topWidget.playReceiver != null) {
            try {
                unregisterReceiver(topWidget.playReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLoader() {
        activity = UserRegActivity.this;
        openId = getIntent().getStringExtra("openid");
        openFrom = getIntent().getIntExtra("openfrom", 0); // 默认为0， 即QQ
        getPasswordFlag = getIntent().getStringExtra("isGetPassword");
        qqUnionId = getIntent().getStringExtra("qqunionid");
        if (openId != null) {// 第三方登录
            // Passes openid and openfrom on to the second step and finishes this screen, so Back
            // does not return here; initView is skipped, so this screen never builds its form.
            Intent intent = new Intent(UserRegActivity.this, UserRegAcitivityTwo.class);
            intent.putExtra("openid", openId);
            intent.putExtra("openfrom", openFrom);
            if (openFrom == 0) {
                intent.putExtra("qqunionid", qqUnionId);
            }
            UserRegActivity.this.startActivity(intent);
            activity.finish();
        } else {
            initView();
        }
        // Runs after either branch. In recovery mode the title changes and the next button is
        // hidden, so the only way forward is verifying a code.
        if (getPasswordFlag != null && getPasswordFlag.equals("isGetPassword")) {// 找回密码
            topWidget.setTitle("找回密码");
            activity.findViewById(R.id.util_btnNext).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates user_reg, wires three login-route buttons, the send-code, submit and next buttons,
     * and the agreement row.
     */
    public void initView() {
        UserRegActivity.this.setContentView(R.layout.user_reg);
        topWidget = new TopWidget(this);
        topWidget.initViews();
        topWidget.initButtons();
        topWidget.setTitle("注册");
        // SA, QQ and WX each open UserLoginActivity with an extra keyed by that view's id and
        // valued "xx", then finish this screen.
        View bt1 = (View) activity.findViewById(R.id.SA);
        View btQQ = (View) activity.findViewById(R.id.QQ);
        View btWX = (View) activity.findViewById(R.id.WX);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                intent.putExtra("SA", "xx");
                UserRegActivity.this.startActivity(intent);
                activity.finish();
            }
        });
        btQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                intent.putExtra("QQ", "xx");
                UserRegActivity.this.startActivity(intent);
                activity.finish();
            }
        });
        btWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, UserLoginActivity.class);
                intent.putExtra("WX", "xx");
                UserRegActivity.this.startActivity(intent);
                activity.finish();
            }
        });
        // When initView runs again, the typed phone and code are read from the old views before
        // the new ones are looked up, then copied across so input survives re-inflation.
        if (phoneInput != null) {
            String PhoneNumber = phoneInput.getText().toString();
            String PhoneCode = codeInput.getText().toString();

            phoneInput = (EditText) activity.findViewById(R.id.mobile);
            codeInput = (EditText) activity.findViewById(R.id.code);
            phoneInput.setText(PhoneNumber);
            codeInput.setText(PhoneCode);
        } else {
            phoneInput = (EditText) activity.findViewById(R.id.mobile);
            codeInput = (EditText) activity.findViewById(R.id.code);
        }

        sendCodeButton = (Button) activity.findViewById(R.id.util_btnCode);

        Button authenticateButton = (Button) activity.findViewById(R.id.util_btnSubmit);
        Button nexButton = (Button) activity.findViewById(R.id.util_btnNext);
        // 发送短信验证
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only length is checked: a 9-digit entry such as "138001380" is rejected and an
                // 11-digit one passes, with no check on the characters.
                if (phoneInput.getText().length() < 10) {
                    AppUtils.showToast(activity, "请先输入正确的手机号码！");
                    return;
                }
                // Disabling stops duplicate requests. Every failure path in the two tasks
                // re-enables the button, and a successful send leaves it disabled until the
                // countdown ends.
                sendCodeButton.setEnabled(false);
                new CheckRegisteredTask().execute("");
            }
        });
        // 下一步
        authenticateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the server decides whether the code matches.
                if (phoneInput.getText().toString().length() == 0) {
                    AppUtils.showMessage(activity, "手机号码不能为空");
                    return;
                }
                if (codeInput.getText().toString().length() == 0) {
                    AppUtils.showMessage(activity, "验证码不能为空");
                    return;
                }
                new VerifyCodeTask().execute("");// 验证手机号码

            }
        });
        // 下一步
        nexButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves to the second step with only the phone number, without running
                // VerifyCodeTask. This button is hidden in recovery mode.
                Intent intent = new Intent(UserRegActivity.this, UserRegAcitivityTwo.class);
                intent.putExtra("phone", phoneInput.getText().toString());
                UserRegActivity.this.startActivity(intent);
                activity.finish();
            }
        });

        // 同意协议
        RelativeLayout agreement_Layout = (RelativeLayout) activity.findViewById(R.id.agreement);
        TextView agreement_text = (TextView) activity.findViewById(R.id.agreementtext);
        ImageView agreement_jiant = (ImageView) activity.findViewById(R.id.agreementjiant);

        agreement_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementDialog agreementDialog = new AgreementDialog(activity, 1);
                agreementDialog.show();
            }
        });
        // Html.fromHtml renders the bracketed terms title in the given blue while the rest keeps
        // the default colour.
        agreement_text.setText(
                Html.fromHtml("我已阅读并同意<font color = '#1d9fff'>《胎教盒子服务条款&隐私政策》</font>"));
    }

    // 检查手机号是否已注册
    private class CheckRegisteredTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays null when the request throws, and onPostExecute treats null as a failed request.
         */
        JSONObject result;
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Reads the phone field from the background thread and posts it as a UTF-8 form part
            // to IsRegByPhone. The answer travels through the result field, and the returned
            // String is always null.
            ApiClient client = new ApiClient(activity);
            try {
                MultipartEntity mult = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));

                mult.addPart("phone", new StringBody(phoneInput.getText().toString(), Charset.forName("UTF-8")));
                result = client.postForm("IsRegByPhone", mult);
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
            progressDialog = AppUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String res) {
            AppUtils.dismissLoading(activity, progressDialog);
            // A failed request re-enables the button so the user can retry.
            if (result == null) {
                sendCodeButton.setEnabled(true);
                return;
            }
            try {
                // getInt throws if "error" is missing, which the catch below handles by
                // re-enabling the button. In registration mode, 0 is refused as an existing user
                // and 1 sends the SMS; recovery mode reverses this. Any other value shows the
                // server's msg.
                int error = result.getInt("error");
                if (error == 0) {
                    if (getPasswordFlag != null && getPasswordFlag.equals("isGetPassword")) { // 找回密码
                        new SendSmsTask().execute("");

                    } else {
                        AppUtils.showMessage(activity, "抱歉！该用户已存在。");
                        sendCodeButton.setEnabled(true);
                    }

                } else if (error == 1) {
                    if (getPasswordFlag != null && getPasswordFlag.equals("isGetPassword")) { // 找回密码
                        AppUtils.showMessage(activity, "该用户没有注册!");
                        sendCodeButton.setEnabled(true);
                    } else {
                        new SendSmsTask().execute("");
                    }
                } else {
                    AppUtils.showMessage(activity, result.getString("msg"));
                    sendCodeButton.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendCodeButton.setEnabled(true);
            }

        }
    }


    private class SendSmsTask extends AsyncTask<String, Integer, String> {
        private JSONObject result;
        private LoadingDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Same form shape as the registration check, but sent through sendForm to
            // PhoneSendSms.
            ApiClient client = new ApiClient(activity);
            try {
                MultipartEntity mult = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                mult.addPart("phone", new StringBody(phoneInput.getText().toString(), Charset.forName("UTF-8")));
                result = client.sendForm("PhoneSendSms", mult);// 发送短信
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
            progressDialog = AppUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String res) {
            AppUtils.dismissLoading(activity, progressDialog);
            if (result == null) {
                sendCodeButton.setEnabled(true);
                return;
            }
            // optInt yields 0 when "error" is absent or not numeric, so such a response takes the
            // success branch and starts the countdown.
            int error = result.optInt("error");
            if (error == 0) {
                // Timer(true) runs on a daemon thread. The first tick fires immediately, then one
                // follows every 1000 ms, counting down from 120.
                countdownSeconds = 120;
                countdownTimer = new Timer(true);
                countdownTimer.schedule(new CountdownTask(), 0, 1000);
            } else {
                AppUtils.showMessage(activity, result.optString("msg"));
                sendCodeButton.setEnabled(true);
            }
        }
    }


    private class VerifyCodeTask extends AsyncTask<String, Integer, String> {
        JSONObject result;
        private LoadingDialog progressDialog;

        /**
         * Posts both the phone and the code to PhoneValidate, using the same UTF-8 multipart form
         * as the other tasks.
         */
        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient(activity);
            try {
                MultipartEntity mult = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                mult.addPart("phone", new StringBody(phoneInput.getText().toString(), Charset.forName("UTF-8")));
                mult.addPart("code", new StringBody(codeInput.getText().toString(), Charset.forName("UTF-8")));
                result = client.postForm("PhoneValidate", mult);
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
            progressDialog = AppUtils.showLoading(activity);
        }

        @Override
        protected void onPostExecute(String res) {
            AppUtils.dismissLoading(activity, progressDialog);
            // Returns without any message on a failed request. No button needs re-enabling,
            // because submit is never disabled.
            if (result == null)
                return;
            int error = result.optInt("error");
            if (error == 0) {
                // In recovery mode, a verified code opens UserChangePassword with the phone
                // number. Otherwise it opens the second registration step.
                if (getPasswordFlag != null && getPasswordFlag.equals("isGetPassword")) { // 找回密码
                    Intent intent = new Intent(activity, UserChangePassword.class);
                    intent.putExtra("phone", phoneInput.getText().toString());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(UserRegActivity.this, UserRegAcitivityTwo.class);
                    intent.putExtra("phone", phoneInput.getText().toString());
                    // In practice openId is null here, because a non-null openid forwards the user
                    // in onLoader before this form exists.
                    intent.putExtra("openid", openId);
                    intent.putExtra("openfrom", openFrom);
                    if (openFrom == 0) {
                        intent.putExtra("qqunionid", qqUnionId);
                    }
                    UserRegActivity.this.startActivity(intent);
                    activity.finish();
                }
            } else {
                AppUtils.showMessage(activity, result.optString("msg"));
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendCodeButton.setEnabled(true);
            }

            sendCodeButton.setText("免费获取短信验证码");
        }
    };

    public class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Tracing from 120: the tick at 0 s shows 119, and the tick at 119 s shows 0. The tick
            // at 120 s finds zero, cancels the timer and posts the reset.
            if (countdownSeconds == 0) {
                countdownTimer.cancel();
                resetHandler.sendEmptyMessage(0);
            } else {

                countdownSeconds--;
                // Views may only be changed on the UI thread. The label reads countdownSeconds
                // when the Runnable runs, not when it was posted.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sendCodeButton.setText("重发短信（" + countdownSeconds + "秒后）");
                    }
                });
            }
        }
    }


    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public int getLayout() {
        // initView separately calls setContentView with R.layout.user_reg, which differs from the
        // layout returned here.
        return R.layout.user_regtwo;
    }

    @Override
    public boolean isUseAccount() {
        // Reports that this screen does not require a signed-in account.
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }



}
