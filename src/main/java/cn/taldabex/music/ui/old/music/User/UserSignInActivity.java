/*
 * Shows a sign-in screen: on load it fills today's date into two text views and requests the
 * current sign-in rank through an IbaybyTask, whose reply arrives in finishExecute. The top post
 * button submits the typed text in UserSignAsyctask. Every request carries the same four session
 * values (uid, sid, code, btime) read from DataSave. The background thread stores the reply in
 * signObject, and onPostExecute reads it from there. On back, or after a successful submission, a
 * broadcast with msg "userInfoUpdata" is sent before the activity finishes.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.customview.TopWidgetPost;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到界面
 *
 */
public class UserSignInActivity extends BasicActivity implements TopWidgetPost.Postcallback, IbaybyTask.IbabyTaskListener {
    private EditText sign_edit;//签到内容的输入框
    private TextView date_year;//年份
    private TextView date_day;//日期
    private TextView sign_count;//签到的排名
    private Activity mActivity;//当前的Activity
    /**
     * Submission reply, written in doInBackground and read in onPostExecute; stays null until a
     * reply has been parsed.
     */
    private JSONObject signObject;

    /**
     * 顶部的发表按钮
     */
    @Override
    public void postcallback() {
        // Appending "" turns the Editable into a String. Whitespace counts as content, so a single
        // space (length 1) is still submitted.
        if (!TextUtils.isEmpty(sign_edit.getText() + "")) {
            // Each press starts a new task; doInBackground ignores the "" argument.
            new UserSignAsyctask().execute("");
        } else {
            Utils.showMessage(mActivity, "签到内容不能为空");
        }

    }

    /**
     * 顶部的返回按钮
     */
    @Override
    public void finishcallback() {
        // This is the same broadcast a successful submission sends, so leaving through back also
        // sends it.
        Intent i = new Intent();
        i.setAction("cn.taldabex.music");
        i.putExtra("msg", "userInfoUpdata");
        UserSignInActivity.this.sendBroadcast(i);
        this.finish();
    }

    /**
     * 获取签到排名
     */
    @Override
    public void finishExecute(JSONObject jsonObject, int requestCode) {
        // optInt gives 0 when "error" is absent, so a reply without that key is handled as
        // success. A missing "sign" object then throws, and the catch leaves the rank text
        // unchanged.
        if (jsonObject.optInt("error") == 0) {
            try {
                sign_count.setText(jsonObject.getJSONObject("sign").optString("f_length"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onLoader() {
        //始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        this.mActivity = UserSignInActivity.this;
        TopWidgetPost topWidgetSign = new TopWidgetPost(this);
        topWidgetSign.setTitle("签到");
        topWidgetSign.setPostListener(this);
        sign_edit = (EditText) this.findViewById(R.id.sign_edit);
        date_year = (TextView) this.findViewById(R.id.date_year);
        date_day = (TextView) this.findViewById(R.id.date_day);
        sign_count = (TextView) this.findViewById(R.id.sign_count);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // The date is formatted as yyyy-MM-dd and split on "-" into year, month and day. The year
        // is shown with the weekday name in the default locale, and the day as month.day.
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleFormatterForWeek = new SimpleDateFormat("EEEE");
        String dateForWeek = simpleFormatterForWeek.format(date.getTime());
        String dateAll = simpleFormatter.format(date.getTime());
        String[] dateSplit = dateAll.split("-");

        date_year.setText(dateSplit[0] + " " + dateForWeek);
        date_day.setText(dateSplit[1] + "." + dateSplit[2]);

        DataSave save = DataSave.getDataSave();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("userid", save.Load_String("uid"));
        formBody.add("sid", save.Load_String("sid"));
        formBody.add("code", save.Load_String("code"));
        formBody.add("btime", save.Load_String("btime"));

        //获取之前的签到排名
        IbaybyTask signCount = new IbaybyTask(UserSignInActivity.this, "signcheck", formBody, 0).showDialog(1);
        signCount.setListener(this);
        signCount.setDataType(100);
        signCount.showDialog(1);
        signCount.execute();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_sign_in_layout;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 提交签到内容
     *
     */
    public class UserSignAsyctask extends AsyncTask<String, String, String> {
        /**
         * Private, so the task is only created inside this activity, from postcallback.
         */
        private UserSignAsyctask() {
        }

        @Override
        public String doInBackground(String... params) {
            // Runs off the UI thread; the network call happens in getBbsJSONObject.
            Transceiver transceiver = new Transceiver();
            FormBody.Builder mForm = transceiver.getFormBodyBuilder();
            try {
                DataSave save = DataSave.getDataSave();
                mForm.add("userid", save.Load_String("uid"));
                mForm.add("sid", save.Load_String("sid"));
                mForm.add("code", save.Load_String("code"));
                mForm.add("btime", save.Load_String("btime"));
                mForm.add("sign", sign_edit.getText() + "");
                // When an exception is thrown here, signObject keeps whatever value it already
                // had.
                signObject = transceiver.getBbsJSONObject("sign", mForm);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            // The return value is always null; onPostExecute works from signObject instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // With no response a failure message is shown and the screen stays open, so the user
            // can submit again.
            if (signObject == null) {
                Utils.showMessageToast(getApplicationContext(), "签到失败");
                return;
            }
            int errorCode = signObject.optInt("error");
            String msg = signObject.optString("msg");
            // Both branches show the server's msg and finish the activity. Only error 0 also sends
            // the update broadcast.
            if (errorCode == 0) {
                Intent i = new Intent();
                i.setAction("cn.taldabex.music");
                i.putExtra("msg", "userInfoUpdata");
                UserSignInActivity.this.sendBroadcast(i);
                //添加 通知广播

                Utils.showMessageToast(getApplicationContext(), msg);
                UserSignInActivity.this.finish();

            } else {
                Utils.showMessageToast(getApplicationContext(), msg);
                UserSignInActivity.this.finish();
            }
        }
    }
}
