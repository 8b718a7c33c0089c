/*
 * Sets a new password in one of two ways: a change using the old password for a logged-in user, or
 * a reset by phone number after forgot-password. onCreate reads the intent extras, decides whether
 * the old-password box is shown, and wires the save button. The button starts ResetPasswordTask
 * when phone is known and ChangeTask otherwise. For a logged-in user, CheckDefaultTask asks the
 * server whether the old password can be skipped. The tasks read the shared EditText fields and
 * phone in the background, and ChangeTask stores the session values the server returns in
 * DataSave.
 */
package cn.taldabex.music.ui.old.music.User;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangePassword extends BasicActivity {

  private EditText edit_password;
  private EditText edit_newpassword;
  private EditText edit_repassword;

  /**
   * A non-null value sends the save button down the reset path instead of the change path.
   */
  private String phone;//手机

  private String isReGetPass = "";
  private String TelNum = "";

  @Override
  public int getLayout() {
    return R.layout.user_changepassword;
  }

  @Override
  public PublicWidgets getPublicWidgets() {
    return null;
  }

  @Override
  public TopWidget getTopWidget() {
    TopWidget topWidget = new TopWidget(thisActivity);
    topWidget.hidePostInvidition();
    topWidget.setTitle("修改密码");
    return topWidget;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // getStringExtra returns null when the extra is absent, so both of these can become null
    // despite their "" defaults.
    isReGetPass = getIntent().getStringExtra("reGetPassword");
    TelNum = getIntent().getStringExtra("telNum");

    edit_password = (EditText) thisActivity.findViewById(R.id.edit_password);
    edit_newpassword = (EditText) thisActivity.findViewById(R.id.edit_newpassword);
    edit_repassword = (EditText) thisActivity.findViewById(R.id.edit_repassword);
    Button changeBtn = (Button) thisActivity.findViewById(R.id.savesend);

    // Coming from forgot-password only hides the old-password field. Which task runs depends
    // solely on phone, which this flow fills from the confirmed number below.
    if (isReGetPass != null && isReGetPass.equals("reGetPassword")) {
      //说明是通过忘记密码进来到到当前页面  所以是要输入新的密码
      edit_password.setVisibility(View.GONE);
    }
    // Example: no "phone" extra, reGetPassword is "reGetPassword" and telNum holds a number, so
    // phone takes telNum and the reset path runs; if telNum is absent too, phone stays null and
    // ChangeTask runs with the old-password box hidden.
    phone = getIntent().getStringExtra("phone");
    if (phone == null && "reGetPassword".equals(isReGetPass)) {
      phone = TelNum;
    }
    // Any known phone hides the old-password box, because the reset request does not send it.
    if (phone != null) {
      edit_password.setVisibility(View.GONE);
    }

    changeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Utils.isNetWorkAvailable(thisActivity)) {
          if (phone != null) {
            ResetPasswordTask rs = new ResetPasswordTask();
            // The "" argument is ignored; doInBackground reads the fields and phone directly.
            rs.execute("");
          } else {
            ChangeTask cs = new ChangeTask();
            cs.execute("");
          }
        }
      }
    });

    // Runs once at creation and only when logged in; it can hide the old-password box regardless
    // of the extras.
    if (Utils.isLogin()) {
      CheckDefaultTask cdt = new CheckDefaultTask();
      cdt.execute("");
    }
  }

  @Override
  public void onLoader() {

  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onLoadMore() {

  }

  @Override
  public boolean isUseAccount() {
    return false;
  }

  /**
   * Posts phone and the new password twice to ResetPassword; the two entries are not compared on
   * this side.
   */
  public class ResetPasswordTask extends AsyncTask<String, Void, String> {

    public JSONObject jsonObject;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
      Transceiver transceiver = new Transceiver();
      FormBody.Builder builder = transceiver.getFormBodyBuilder();
      try {
        // phone is non-null here, since the click handler starts this task only in that case.
        builder.add("phone", phone.toString());
        builder.add("inputpwd", edit_newpassword.getText().toString());
        builder.add("rinputpwd", edit_repassword.getText().toString());

        // On an exception jsonObject stays null, so onPostExecute returns without any message.
        jsonObject = transceiver.getBbsJSONObject("ResetPassword", builder);
      } catch (JSONException | IOException e) {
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
      if (jsonObject == null) {
        return;
      }
      // optInt yields 0 when "error" is missing or not a number, so such a reply counts as success
      // and closes the screen.
      if (jsonObject.optInt("error") == 0) {
        Utils.showMessage(thisActivity, "密码重置成功！");
        thisActivity.finish();
      } else {
        Utils.showMessage(thisActivity, jsonObject.optString("msg"));
      }
    }
  }

  /**
   * Changes the password of a logged-in user, sending the stored session fields together with the
   * old and new passwords.
   */
  public class ChangeTask extends AsyncTask<String, Void, String> {

    public JSONObject jsonObject;
    public LinearLayout wait_layout;

    @Override
    protected void onPreExecute() {
      // The waiting layout appears here and is hidden first thing in onPostExecute, before the
      // null check, so it goes away even after a failed request.
      wait_layout = (LinearLayout) thisActivity.findViewById(R.id.wait_layout);
      wait_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
      Transceiver transceiver = new Transceiver();
      FormBody.Builder builder = transceiver.getFormBodyBuilder();
      try {
        DataSave dataSave = DataSave.getDataSave();
        // The session values stored by earlier logins (uid, sid, code, btime) identify the user to
        // EditPassword.
        String uid = dataSave.Load_String("uid");
        String sid = dataSave.Load_String("sid");
        String code = dataSave.Load_String("code");
        String btime = dataSave.Load_String("btime");
        builder.add("userid", uid);
        builder.add("sid", sid);
        builder.add("code", code);
        builder.add("btime", btime);
        builder.add("oldpwd", edit_password.getText().toString());
        builder.add("inputpwd", edit_newpassword.getText().toString());
        builder.add("rinputpwd", edit_repassword.getText().toString());

        jsonObject = transceiver.getBbsJSONObject("EditPassword", builder);
      } catch (JSONException | IOException e) {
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
      if (jsonObject == null) {
        return;
      }
      try {
        // Unlike the other tasks this uses getInt, which throws when "error" is missing; the catch
        // below then leaves the screen open with no message.
        if (jsonObject.getInt("error") == 0) {

          // If a UserBindThreeActivity instance is live, its unbind task is started with that
          // instance's own cFrom before the session is replaced.
          if (UserBindThreeActivity.mActivity != null) {
            UserBindThreeActivity.mActivity.runUnbindTask(UserBindThreeActivity.mActivity.cFrom);
          }

          DataSave dataSave = DataSave.getDataSave();
          // Save_String takes the value first and the key second; the reply's session values
          // overwrite the stored ones before the screen closes.
          dataSave.Save_String(jsonObject.optString("sid"), "sid");
          dataSave.Save_String(jsonObject.optString("uid"), "uid");
          dataSave.Save_String(jsonObject.optString("code"), "code");
          dataSave.Save_String(jsonObject.optString("btime"), "btime");
          thisActivity.finish();
        } else {
          Utils.showMessage(thisActivity, jsonObject.getString("msg"));
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Asks CheckPwds with the stored session; a successful reply with setpasswd 1 hides the
   * old-password box.
   */
  public class CheckDefaultTask extends AsyncTask<String, Void, String> {

    public JSONObject jsonObject;
    public AppProgressDialog wait_layout;

    @Override
    protected void onPreExecute() {
      wait_layout = Utils.showWait(thisActivity);
    }

    @Override
    protected String doInBackground(String... params) {
      Transceiver transceiver = new Transceiver();
      FormBody.Builder builder = transceiver.getFormBodyBuilder();
      try {
        DataSave dataSave = DataSave.getDataSave();
        String uid = dataSave.Load_String("uid");
        String sid = dataSave.Load_String("sid");
        String code = dataSave.Load_String("code");
        String btime = dataSave.Load_String("btime");
        builder.add("userid", uid);
        builder.add("sid", sid);
        builder.add("code", code);
        builder.add("btime", btime);
        builder.add("sid", sid);
        jsonObject = transceiver.getBbsJSONObject("CheckPwds", builder);
      } catch (JSONException | IOException e) {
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
      // The progress dialog is hidden before the null check, so it closes even when the request
      // failed.
      Utils.hideWait(wait_layout);
      if (jsonObject == null) {
        return;
      }
      if (jsonObject.optInt("error") == 0) {
        if (jsonObject.optInt("setpasswd") == 1) {
          edit_password.setVisibility(View.GONE);
        }
      } else {
        Utils.showMessage(thisActivity, jsonObject.optString("msg"));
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

  @Override
  public void onDestroy() {
    // Every time this screen is destroyed, whether or not a change succeeded, a live
    // UserBindThreeActivity gets its isUnBin flag set.
    if (UserBindThreeActivity.mActivity != null) {
      UserBindThreeActivity.mActivity.isUnBin = true;
    }
    super.onDestroy();
  }
}
