/*
 * Registration screen, also titled for password recovery when the "isGetPassword" extra equals
 * "isGetPassword". onLoader reads the phone, openid, openfrom and qqunionid extras, builds the
 * agreement text and checks the three input fields when the register button is clicked. sendReg
 * then runs RegTask, which posts to "register" with those values and the stored province, city,
 * birthday text and token. On error 0 it saves the returned session values and the user name,
 * broadcasts "loginOK" and closes the screen.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.utils.AgreementUtils;

import java.io.IOException;
import java.util.Timer;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegAcitivityTwo extends BasicActivity {

    private Activity thisActivity;
    private EditText edit_username;
    private EditText edit_password;
    private EditText edit_repassword;
    private EditText edit_code;
    private Button btn_code;

    public int count;

    private String year;
    private String mouth;
    private String day;
    private int gx;
    private String sexId;

    private boolean bithdayAct;
    private boolean sexAct;
    private boolean gxAct;

    private String phone;


    private String sQQUnionid;

    private String openid;
    private int openfrom;
    private Timer timer;
    private Runnable runnable;
    private int type;
    private String Password="";

    /**
     * The recovery title is used only if Password already holds the extra; its initial value ""
     * leaves the title unchanged.
     */
    @Override
    public TopWidget getTopWidget() {
        TopWidget top_widget = new TopWidget(this);
        top_widget.setTitle("注册");
        top_widget.hidePostInvidition();
        if(Password != null) {
            if(Password.equals("isGetPassword")) {
                top_widget.setTitle("找回密码");
                thisActivity.findViewById(R.id.user_reg_v1).setVisibility(View.GONE);
            }
        }
        return top_widget;
    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onLoader() {

        thisActivity = this;
        phone = this.getIntent().getStringExtra("phone");
        openid = this.getIntent().getStringExtra("openid");
        openfrom = this.getIntent().getIntExtra("openfrom", 0);
        sQQUnionid = this.getIntent().getStringExtra("qqunionid");
        Password = this.getIntent().getStringExtra("isGetPassword");
        RelativeLayout layout = (RelativeLayout) thisActivity.findViewById(R.id.user_reg_ag);
        TextView registAgreeMent = (TextView) thisActivity.findViewById(R.id.regist_agree_ment);
        // LinkMovementMethod lets the clickable agreement text take taps; skipAgreement gets 1 for
        // the user agreement and 2 for the privacy policy.
        registAgreeMent.setMovementMethod(LinkMovementMethod.getInstance());

        registAgreeMent.setText("点击注册即同意");
        registAgreeMent.append(AgreementUtils.getAgreement(thisActivity, "《用户协议》", () -> AgreementUtils.skipAgreement(thisActivity, 1)));
        registAgreeMent.append("和");
        registAgreeMent.append(AgreementUtils.getAgreement(thisActivity, "《隐私政策》", () -> AgreementUtils.skipAgreement(thisActivity, 2)));
        registAgreeMent.append("。");

        // hideSoftInputFromWindow closes an open keyboard when the empty area is tapped.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                }
            }
        });
        edit_username = (EditText) thisActivity
                .findViewById(R.id.user_reg_username);
        edit_password = (EditText) thisActivity
                .findViewById(R.id.user_reg_password);
        edit_repassword = (EditText) thisActivity
                .findViewById(R.id.user_reg_repassword);

        Button regist = (Button) thisActivity.findViewById(R.id.user_reg_regist);
        regist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty name, empty password,
                // then mismatched passwords.
                if (edit_username.getText().toString().length() == 0) {
                    Utils.showMessage(thisActivity, "用户名不能为空");
                    return;
                }

                if (edit_password.getText().toString().length() == 0) {
                    Utils.showMessage(thisActivity, "密码不能为空");
                    return;
                }

                if (!edit_password.getText().toString().equals(edit_repassword.getText().toString())) {
                    Utils.showMessage(thisActivity, "两次输入密码不同");
                    return;
                }
                sendReg();
            }
        });

    }

    /**
     * When offline nothing is sent and no message is shown.
     */
    public void sendReg() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            RegTask regTask = new RegTask();
            regTask.execute("");
        }
    }

    public class RegTask extends AsyncTask<String, Void, String> {

        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        /**
         * The private constructor means only this activity can create the task.
         */
        private RegTask() {
        }

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        protected String doInBackground(String... params) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBodyBuilder = transceiver.getFormBodyBuilder();

            try {

                // A missing "phone" extra is replaced with "" and written back to the field.
                if (phone == null) {
                    phone = "";
                }
                formBodyBuilder.add("regname", edit_username.getText().toString());
                formBodyBuilder.add("phone", phone);
                formBodyBuilder.add("regpwd", edit_password.getText().toString());
                formBodyBuilder.add("rpwd", edit_repassword.getText().toString());
                DataSave dataSave = DataSave.getDataSave();
                int province = dataSave.Load_Int("province");
                int city = dataSave.Load_Int("city");
                formBodyBuilder.add("province", "" + province);
                formBodyBuilder.add("city", "" + city);
                // bdstatus is "4" when either stored value is 0 and "2" otherwise; for example
                // province 11 and city 0 gives "4".
                if (dataSave.Load_Int("province") == 0 || dataSave.Load_Int("city") == 0) {
                    formBodyBuilder.add("bdstatus", "4");
                } else {
                    formBodyBuilder.add("bdstatus", "2");
                }
                // openfrom and openid are sent only when an openid extra exists; qqunionid is sent
                // whenever openfrom is 0, which includes a missing extra, and a null value is sent
                // as the text "null".
                if (openid != null) {
                    formBodyBuilder.add("openfrom", "" + openfrom);
                    formBodyBuilder.add("openid", "" + openid);
                }
                if (openfrom == 0) {
                    formBodyBuilder.add("qqunionid", "" + sQQUnionid);
                }

                // Expects "year-month-..."; for example, "2020-05-12" gives bzyear 2020 and
                // bzmouth 05. A null value is treated as empty, and a missing month is sent empty.
                String str = dataSave.Load_String("bithdayText");
                String temp[] = (str == null ? "" : str).split("-");

                formBodyBuilder.add("bzmouth", "" + (temp.length > 1 ? temp[1] : ""));
                formBodyBuilder.add("bzyear", "" + temp[0]);
                // The token is read from the stored "userId" key.
                formBodyBuilder.add("token", dataSave.Load_String("userId"));
                // On IO or JSON failure jsonObject stays null, and onPostExecute closes the wait
                // dialog and shows a failure message.
                jsonObject = transceiver.getBbsJSONObject("register",formBodyBuilder);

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
            // The wait dialog is closed first, so it goes away on every outcome.
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessage(thisActivity, "注册失败，请检查网络后重试");
                return;
            }
            try {
                // getInt throws when "error" is missing; the exception is only printed, and no
                // message is shown.
                if (jsonObject.getInt("error") == 0) {
                    DataSave dataSave = DataSave.getDataSave();
                    dataSave.Save_String(jsonObject.optString("sid"), "sid");
                    dataSave.Save_String(jsonObject.optString("uid"), "uid");
                    dataSave.Save_String(jsonObject.optString("code"), "code");
                    dataSave.Save_String(jsonObject.optString("btime"), "btime");
                    // The user name saved is the one typed into the form, not a value from the
                    // response.
                    dataSave.Save_String(edit_username.getText().toString(), "uname");

                    Intent intent = new Intent();
                    // Receivers of action "cn.taldabex.music" get msg "loginOK" before this
                    // screen closes.
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "loginOK");
                    thisActivity.sendBroadcast(intent);// 发送一个广播
                    thisActivity.finish();
                } else {
                    // Any non-zero error shows the server's "msg" and keeps the form open for
                    // another try.
                    Utils.showMessage(thisActivity, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getLayout() {
        return R.layout.user_reg_two;
    }


    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
