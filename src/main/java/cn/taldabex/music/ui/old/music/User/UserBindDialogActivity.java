/*
 * Dialog shown after a third-party sign-in that lets the user either link an existing account or
 * continue without one. initData reads the openid, source, unionids, nickname and avatar from the
 * arguments. The link button opens UserBindActivity and closes the host activity, while the other
 * button runs DSFLoginTask to sign in by openid. That task stores the session on success and
 * broadcasts loginOK; otherwise it sends the same details to UserRegNameActivity to pick a user
 * name.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.view.Gravity;
import android.view.View;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.dialog.BaseDialog;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定
 */
public class UserBindDialogActivity extends BaseDialog {

    private String openid;
    private int openfrom;

    public UserBindDialogActivity() {
        // Passes the dialog's layout to BaseDialog.
        super(R.layout.dialog_user_bind);
    }

    private String wxunionid;//第三方登录 微信返回的用户唯一码
    private String qqunionid;//qq登录获取的用户唯一码
    private String regname;//用户昵称
    private String profileImage;//用户头像


    @Override
    public void initView(View view) {
        //已有用户绑定
        view.findViewById(R.id.element).setOnClickListener(view1 -> {
            Intent intent = new Intent();
            intent.putExtra("openid", openid);
            intent.putExtra("openfrom", openfrom);
            // Only source 0 carries the QQ unionid, which UserBindActivity reads as qqunionid.
            if (openfrom == 0) {
                intent.putExtra("qqunionid", qqunionid);
            }
            intent.setClass(getActivity(), UserBindActivity.class);
            // After starting the bind screen, the dialog is dismissed and its host activity
            // finished; getActivity can be null once the dialog is detached, hence the check.
            startActivity(intent);
            dismiss();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });
        //无用户
        view.findViewById(R.id.general).setOnClickListener(view12 -> {
            new DSFLoginTask().execute("");
        });
        //返回
        view.findViewById(R.id.v_cancel).setOnClickListener(view13 -> {
            // Cancel only dismisses the dialog and leaves the host activity open.
            dismiss();
        });
    }

    @Override
    public void initData() {
        BaseBundle arguments = getArguments();
        // Without arguments every string field stays null and openfrom stays 0; with arguments but
        // no openfrom key, openfrom becomes 3.
        if (arguments != null) {
            openid = arguments.getString("openid");
            openfrom = arguments.getInt("openfrom", 3);
            wxunionid = arguments.getString("wxunionid");
            regname = arguments.getString("regname");
            profileImage = arguments.getString("profileImage");
            qqunionid = arguments.getString("qqunionid");
        }
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }


    public class DSFLoginTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        @Override
        protected void onPreExecute() {
            waitdialog = Utils.showWait(getActivity());
        }

        @Override
        protected String doInBackground(String... arg0) {

            Transceiver trans = new Transceiver();
            FormBody.Builder builder = trans.getFormBodyBuilder();

            try {
                DataSave db = DataSave.getDataSave();
                String token = db.Load_String("userId");
                // The stored token is sent only when it is present and is not the text none.
                if (token != null && !token.equals("none")) {
                    builder.add("token", token);
                }
                builder.add("openfrom", openfrom + "");
                builder.add("openid", openid + "");

                //所在地区
                int province = db.Load_Int("province");
                int city = db.Load_Int("city");
                builder.add("province", province + "");
                builder.add("city", city + "");

                if (db.Load_Int("province") != 0 && db.Load_Int("city") != 0) {
                    String bithdayText = db.Load_String("bithdayText");
                    // The stored text is split on dashes as year-month-day: a-b-c gives bzyear a,
                    // bzmouth b and bzday c, and bdstatus 2 shows the full date.
                    String[] birthdaySpilit = bithdayText.split("-");
                    String bzday = birthdaySpilit[2];
                    String bzmouth = birthdaySpilit[1];
                    String bzyear = birthdaySpilit[0];
                    builder.add("bzday", bzday + "");
                    builder.add("bzmouth", bzmouth + "");
                    builder.add("bzyear", bzyear + "");
                    builder.add("bdstatus", "2");//出生日期 （1不显示 2全部显示 3只显示月份 4不填写）
                } else {
                    //默认个人生日不显示
                    builder.add("bdstatus", "4");//出生日期 （1不显示 2全部显示 3只显示月份 4不填写）
                }
                // QQ sign-ins (source 0) also send the unionid and ask the server to match the
                // account by it.
                if (openfrom == 0) {
                    builder.add("qqunionid", qqunionid + "");
                    builder.add("qqbind", "unionid");//通过unionid来登录
                }
                //微信登录
                builder.add("wxunionid", wxunionid + "");
                builder.add("regname", regname + "");
                builder.add("profileImage", profileImage + "");//用户头像

                jsonObject = trans.getBbsJSONObject("LoginByOpen", builder);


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
            Utils.hideWait(waitdialog);
            // A request that threw leaves jsonObject null, and only a toast is shown.
            if (jsonObject == null) {
                Utils.showMessageToast(mContext, "无法登录");
                return;
            }
            try {
                // getInt throws when error is absent, and the catch turns that into the same
                // cannot-log-in message.
                if (jsonObject.getInt("error") == 0) {

                    DataSave db = DataSave.getDataSave();

                    // Saves the session values under the keys that DelTask later signs its
                    // requests with.
                    db.Save_String(jsonObject.optString("sid"), "sid");
                    db.Save_String(jsonObject.optString("uid"), "uid");
                    db.Save_String(jsonObject.optString("code"), "code");
                    db.Save_String(jsonObject.optString("btime"), "btime");

                    //登陆成功，发送广播进行通知
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "loginOK");
                    mContext.sendBroadcast(intent);
                    dismiss();
                } else {//注册用户名
                    // Any non-zero error is treated as an unknown account: registration gets the
                    // same details, with the WeChat unionid only for source 2 and the QQ unionid
                    // only for source 0.
                    Intent i = new Intent(mContext, UserRegNameActivity.class);
                    i.putExtra("openid", openid);
                    i.putExtra("openfrom", openfrom);
                    i.putExtra("regname", regname);
                    i.putExtra("profileImage", profileImage);
                    if (openfrom == 2) {
                        i.putExtra("wxunionid", wxunionid);
                    } else if (openfrom == 0) {
                        i.putExtra("qqunionid", qqunionid);
                    }
                    startActivity(i);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                Utils.showMessage(getActivity(), "无法登录");
            }
        }
    }
}
