/*
 * Shows a registration form with a new nickname, a phone number and an SMS code, and warns that
 * the account nickname is already taken. The send button starts a chain of tasks: CheckPhoneTask
 * asks whether the phone is registered, SendSmsTask sends the code, and a Timer running
 * CountdownTask counts down on the button. The confirm button runs VerifyCodeTask, and a valid
 * code leads to RegisterTask. RegisterTask posts the intent extras, stored profile values and form
 * fields, saves the returned session and broadcasts the login. Each task keeps its server reply in
 * its own result field, which stays null if the post throws.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import app.data.local.prefs.store.PrefsStore;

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

public class UserRegNameActivity extends BasicActivity {


    private EditText regNameEdit;

    private EditText phoneEdit;//手机号
    private EditText codeEdit;//验证码

    /**
     * Read from the "openfrom" extra; RegisterTask adds wxunionid only when it is 2 and qqunionid
     * only when it is 0.
     */
    private int openFrom;
    private String openId;

    private String wxUnionId;
    private String qqUnionId;


    private Button sendCodeButton;//点击发送验证码
    private Button verifyButton;//确认验证码

    private String profileImageUrl;//头像的地址

    @Override
    public TopWidget getTopWidget() {
        topWidget = new TopWidget(this);
        topWidget.showBackButton();
        topWidget.hideRightButton();
        topWidget.setTitle("注册");
        return topWidget;
    }

    @Override
    public void onLoader() {
        openId = getIntent().getStringExtra("openid");
        // Without the extra the value is 3, so neither union id is posted.
        openFrom = getIntent().getIntExtra("openfrom",3);
        wxUnionId = getIntent().getStringExtra("wxunionid");
        getIntent().getStringExtra("regname");
        profileImageUrl = getIntent().getStringExtra("profileImage");
        qqUnionId = getIntent().getStringExtra("qqunionid");

        // regNameEdit supplies the regname part in RegisterTask, so the name typed here is the one
        // submitted.
        regNameEdit = (EditText) thisActivity.findViewById(R.id.usereg_reg_name);


        phoneEdit = (EditText) thisActivity.findViewById(R.id.usereg_etPhone);
        codeEdit = (EditText) thisActivity.findViewById(R.id.usereg_etCode);
        sendCodeButton = (Button) thisActivity.findViewById(R.id.usereg_btnSendCode);
        verifyButton = (Button) thisActivity.findViewById(R.id.usereg_btnRegiter);

        verifyButton.setOnClickListener(new View.OnClickListener() {//确认注册
            @Override
            public void onClick(View v) {
                // Only the character count is checked: a 9-character entry is rejected and an
                // 11-character one passes, whatever the characters are.
                if (phoneEdit.getText().length() < 10) {
                    AppUtils.showToast(thisActivity, "请先输入正确的手机号码！");
                } else if (codeEdit.getText().length() == 0) {
                    AppUtils.showToast(thisActivity, "验证码不能为空！");
                } else {
                    new VerifyCodeTask().execute("");
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {//点击发送短信
            @Override
            public void onClick(View v) {
                if (phoneEdit.getText().length() < 10) {
                    AppUtils.showToast(thisActivity, "请先输入正确的手机号码！");
                } else {
                    // The button stays disabled until a failure path in CheckPhoneTask or
                    // SendSmsTask turns it back on, or until the countdown ends. This stops
                    // repeated SMS requests while one is pending or counting.
                    sendCodeButton.setEnabled(false);
                    new CheckPhoneTask().execute("");
                }
            }
        });

        // Runs on every load, so the user sees why a new nickname is needed before filling the
        // form.
        AppUtils.showMessage(thisActivity, "您的账户昵称已经被占用，请填写新的昵称");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.usereg_reg_name_activity;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }


    /*-----------------------------------------------------------------信息校验---------------------------------------------------------------*/
    private class CheckPhoneTask extends AsyncTask<String, Integer, String> {//判读手机号是否可用，然后发送验证码
        private LoadingDialog loadingDialog;
        /**
         * Written on the background thread and read in onPostExecute; the String passed to
         * onPostExecute is always null and is ignored.
         */
        JSONObject result;

        @Override
        protected String doInBackground(String... params) {

            ApiClient apiClient = new ApiClient(thisActivity);
            try {
                MultipartEntity ms = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                ms.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName("UTF-8")));
                result = apiClient.post("IsRegByPhone", ms);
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
        protected void onPostExecute(String sidString) {
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            // No reply means the post failed, so the button is re-enabled to allow a retry.
            if (result == null) {
                sendCodeButton.setEnabled(true);
                return;
            }
            try {
                // getInt throws when "error" is missing, which lands in the catch and re-enables
                // the button. 0 means the number is taken, 1 means it is free, and any other code
                // shows the server's msg.
                int error = result.getInt("error");
                if (error == 0) {
                    AppUtils.showMessage(thisActivity, "该手机号已注册，请更换手机号");
                    sendCodeButton.setEnabled(true);
                } else if (error == 1) {
                    // The button stays disabled here because SendSmsTask now owns re-enabling it.
                    new SendSmsTask().execute("");//调用发送短信的接口
                } else {
                    AppUtils.showMessage(thisActivity, result.getString("msg"));
                    sendCodeButton.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendCodeButton.setEnabled(true);
            }
        }
    }


    //发送短信接口
    private class SendSmsTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;
        private JSONObject result;

        @Override
        protected String doInBackground(String... params) {

            ApiClient apiClient = new ApiClient(thisActivity);
            try {
                MultipartEntity ms = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                ms.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName("UTF-8")));
                result = apiClient.post("PhoneSendSms", ms);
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
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            if (result == null) {
                sendCodeButton.setEnabled(true);
                return;
            }
            // optInt yields 0 when "error" is absent, so a reply without that key starts the
            // countdown like a success.
            int error = result.optInt("error");
            if (error == 0) {
                // The timer fires immediately and then every 1000 ms. The first run shows 119, and
                // after 120 runs the value is 0. The 121st run cancels the timer and re-enables
                // the button through the handler, roughly two minutes later.
                countdownSeconds = 120;//120秒倒计时
                // A daemon Timer thread does not keep the process alive. It is also cancelled in
                // onDestroy and by CountdownTask itself.
                countdownTimer = new Timer(true);
                countdownTimer.schedule(new CountdownTask(), 0, 1000);//定时器调用
            } else {
                AppUtils.showMessage(thisActivity, result.optString("msg"));
                sendCodeButton.setEnabled(true);
            }
        }
    }



    /*
    验证码校验
     */

    private class VerifyCodeTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;
        JSONObject result;

        @Override
        protected String doInBackground(String... params) {

            ApiClient apiClient = new ApiClient(thisActivity);
            try {
                MultipartEntity ms = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                ms.addPart("phone", new StringBody(phoneEdit.getText().toString(), Charset.forName("UTF-8")));
                ms.addPart("code", new StringBody(codeEdit.getText().toString(), Charset.forName("UTF-8")));
                result = apiClient.post("PhoneValidate", ms);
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
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            // The verify button is never disabled, so a failed post needs no clean-up and the user
            // can simply tap again.
            if (result == null) return;
            // As in SendSmsTask, a missing "error" reads as 0 and the code is treated as valid.
            int error = result.optInt("error");
            if (error == 0) {
                // Registration starts only after the server accepts the phone and code pair.
                new RegisterTask().execute("");//调接口，提交数据
            } else {
                AppUtils.showMessage(thisActivity, result.optString("msg"));
            }
        }
    }

    /*
    注册接口
     */
    private class RegisterTask extends AsyncTask<String, Integer, String> {
        private LoadingDialog loadingDialog;
        JSONObject result;

        @Override
        protected String doInBackground(String... params) {

            ApiClient apiClient = new ApiClient(thisActivity);
            try {
                final PrefsStore settingsStore = new PrefsStore(thisActivity);
                MultipartEntity ms = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // The value "none" is treated like null, and in both cases no token part is sent.
                String userId = settingsStore.getString("userId");
                if (userId != null && !userId.equals("none")) {
                    ms.addPart("token", new StringBody(userId, Charset.forName("UTF-8")));
                }
                ms.addPart("openfrom", new StringBody(openFrom+"", Charset.forName("UTF-8")));
                // Concatenating with "" turns an absent openid extra into the text "null" rather
                // than throwing.
                ms.addPart("openid", new StringBody(""+openId, Charset.forName("UTF-8")));

                //下面读取数据进行提交
                int provinceid = settingsStore.getInt("province");
                int cityid = settingsStore.getInt("city");
                ms.addPart("province", new StringBody(provinceid + "", Charset.forName("UTF-8")));
                ms.addPart("city", new StringBody(cityid + "", Charset.forName("UTF-8")));

                // If either stored province or city is 0, bdstatus 4 is sent with no birthday
                // parts. Otherwise the birthday is sent with bdstatus 2.
                if (settingsStore.getInt("province") == 0 || settingsStore.getInt("city") == 0) {


                    ms.addPart("bdstatus", new StringBody("4", Charset.forName("UTF-8")));

                } else {
                    String birthday = settingsStore.getString("bithdayText");
                    // Expects "year-month-day": "2015-06-08" gives bzyear 2015, bzmouth 06 and
                    // bzday 08. Fewer than three dash-separated parts would make birthdays[2]
                    // throw ArrayIndexOutOfBoundsException, which none of the catches handle.
                    String[] birthdays = birthday.split("-");
                    ms.addPart("bzday", new StringBody(birthdays[2]+ "", Charset.forName("UTF-8")));
                    ms.addPart("bzmouth", new StringBody(birthdays[1]+ "", Charset.forName("UTF-8")));
                    ms.addPart("bzyear", new StringBody(birthdays[0]+ "", Charset.forName("UTF-8")));

                    ms.addPart("bdstatus", new StringBody("2", Charset.forName("UTF-8")));
                }


                if(openFrom==2){//只有微信登陆的时候提交
                    ms.addPart("wxunionid", new StringBody(wxUnionId+ "", Charset.forName("UTF-8")));
                }

                if (openFrom==0) {//只有qq登陆注册的时候提交
                    ms.addPart("qqunionid", new StringBody(qqUnionId+ "", Charset.forName("UTF-8")));
                }

                ms.addPart("regname", new StringBody(regNameEdit.getText().toString()+ "", Charset.forName("UTF-8")));
                ms.addPart("profileImage", new StringBody(profileImageUrl+ "", Charset.forName("UTF-8")));
                ms.addPart("phone", new StringBody(phoneEdit.getText().toString()+ "", Charset.forName("UTF-8")));

                // A single call both registers the account and returns the login session read in
                // onPostExecute.
                result = apiClient.post("OpenAutoLogin", ms);//注册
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
            AppUtils.dismissLoading(thisActivity, loadingDialog);
            if (result == null) return;

            try {
                // getInt throws on a missing "error", and the catch then shows the cannot-login
                // message. Codes other than 0 and 2 end silently.
                int error = result.getInt("error");
                if (error == 0) {


                    //注册成功后，把登录信息保存起来
                    PrefsStore prefsStore = new PrefsStore(thisActivity);
                    // PrefsStore.putString takes the value first and the key second, the same
                    // order as putInt elsewhere.
                    prefsStore.putString(result.optString("sid"), "sid");
                    prefsStore.putString(result.optString("uid"), "uid");
                    prefsStore.putString(result.optString("code"), "code");
                    prefsStore.putString(result.optString("btime"), "btime");
                    prefsStore.putString(regNameEdit.getText().toString(), "uname");


                    //发送登录成功的广播，然后关闭当前页面
                    Intent intent = new Intent();
                    // The broadcast carries action "cn.taldabex.music" with msg "loginOK", so any
                    // receiver registered for that action learns of the login. After that the
                    // screen closes.
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(intent);
                    thisActivity.finish();


                } else if (error == 2) {
                    AppUtils.showMessage(thisActivity, "对不起该用户名已经存在，请重新输入");
                }
            } catch (JSONException e) {
                AppUtils.showMessage(thisActivity, "无法登录");
            }
        }
    }


    /**
     * Created by SendSmsTask, cancelled by CountdownTask when the count reaches 0 and by
     * onDestroy. The send button stays disabled while counting, so a new timer is only made once
     * the previous one has stopped.
     */
    private Timer countdownTimer;
    /**
     * Decremented on the timer thread and read on the UI thread inside runOnUiThread.
     */
    public int countdownSeconds;

    @Override
    public void onDestroy() {
        // Stops the timer thread so it does not keep posting button updates after the activity is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without braces the if covers only setEnabled; the text reset runs for every message,
            // though 0 is the only value sent.
            if (msg.what == 0)//倒计时结束后恢复按钮
                sendCodeButton.setEnabled(true);
            sendCodeButton.setText("免费获取短信验证码");
        }
    };

    public class CountdownTask extends TimerTask {//倒计时任务
        @Override
        public void run() {
            // Runs on the Timer thread, so the view is updated only through runOnUiThread.
            if (countdownSeconds != 0) {
                countdownSeconds--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setText("重发短信（" + countdownSeconds + "秒后）");
                    }
                });
            } else {
                // Cancelling first prevents further runs, and the handler then restores the button
                // on the UI thread.
                countdownTimer.cancel();
                handler.sendEmptyMessage(0);//用定时器来实现倒数的功能
            }
        }
    }



}
