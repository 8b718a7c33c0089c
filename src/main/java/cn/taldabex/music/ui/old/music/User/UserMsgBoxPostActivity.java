/*
 * Composes and sends a private message to the recipient whose id and name arrive as Intent extras
 * "acepterid" and "acepter". Tapping the send button checks, in order, that the network is
 * available, that the subject and body are filled in, and that the user is logged in; a user who
 * is not logged in is sent to UserLoginActivity instead. SendTask then shows the loading layout
 * and posts the stored session fields with the subject, recipient id and body to the
 * "WriteMessage" call. It reports the reply's "msg" text. onCreate and onLoader run the same view
 * and listener setup.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.taldabex.music.R;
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

public class UserMsgBoxPostActivity extends BasicActivity {

    private Activity thisActivity;
    private EditText editText_name;
    private EditText editText_title;
    private EditText editText_info;

    /**
     * accept_id is sent as "frid" and accetp_name is only displayed; a missing extra leaves either
     * one null, and string concatenation then shows the name as "null".
     */
    private String accept_id, accetp_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        thisActivity = this;

        Utils.goBack(this);

        accept_id = getIntent().getStringExtra("acepterid");
        accetp_name = getIntent().getStringExtra("acepter");

        editText_name = (EditText) thisActivity.findViewById(R.id.editText_name);
        editText_title = (EditText) thisActivity.findViewById(R.id.editText_title);
        editText_info = (EditText) thisActivity.findViewById(R.id.editText_info);

        // The recipient is shown in the read-only name field, prefixed with a "recipient:" label.
        editText_name.setText("收件人：" + accetp_name);

        ImageButton button = (ImageButton) thisActivity.findViewById(R.id.imageButton_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the click falls through silently; this branch shows no message
                // of its own.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    // TextUtils.isEmpty only rejects empty text, so a subject or body made of
                    // spaces still passes and is sent.
                    if (!TextUtils.isEmpty(editText_title.getText().toString()) && !TextUtils.isEmpty(editText_info.getText().toString())) {
                        if (Utils.isLogin()) {
                            // The single argument is ignored; doInBackground reads the fields
                            // straight from the activity.
                            new SendTask().execute("");
                        } else {
                            startActivity(new Intent(UserMsgBoxPostActivity.this, UserLoginActivity.class));
                        }
                    } else {
                        Utils.showMessage(thisActivity, "主题或内容不能为空!");
                    }
                }
            }
        });
    }

    /**
     * Repeats the onCreate setup; setOnClickListener keeps a single listener, so running both
     * leaves the button with only one handler.
     */
    @Override
    public void onLoader() {
        thisActivity = this;

        Utils.goBack(this);

        accept_id = getIntent().getStringExtra("acepterid");
        accetp_name = getIntent().getStringExtra("acepter");

        editText_name = (EditText) thisActivity.findViewById(R.id.editText_name);
        editText_title = (EditText) thisActivity.findViewById(R.id.editText_title);
        editText_info = (EditText) thisActivity.findViewById(R.id.editText_info);

        editText_name.setText("收件人：" + accetp_name);

        ImageButton button = (ImageButton) thisActivity.findViewById(R.id.imageButton_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    if (!TextUtils.isEmpty(editText_title.getText().toString()) && !TextUtils.isEmpty(editText_info.getText().toString())) {
                        if (Utils.isLogin()) {
                            new SendTask().execute("");
                        } else {
                            startActivity(new Intent(UserMsgBoxPostActivity.this, UserLoginActivity.class));
                        }
                    } else {
                        Utils.showMessage(thisActivity, "主题或内容不能为空!");
                    }
                }
            }
        });
    }

    /**
     * The request runs off the UI thread, and the parsed reply is handed to onPostExecute through
     * the jsonObject field rather than the String result.
     */
    public class SendTask extends AsyncTask<String, String, String> {

        public LinearLayout wait_layout;
        /**
         * Stays null when the request throws, which onPostExecute reads as a failed send.
         */
        public JSONObject jsonObject;

        private SendTask() {}

        @Override
        public void onPreExecute() {
            // The loading layout is looked up here on the UI thread and hidden again in
            // onPostExecute.
            wait_layout = (LinearLayout) thisActivity.findViewById(R.id.loading_layout);
            wait_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {

            Transceiver transceiver = new Transceiver();
            FormBody.Builder paramsBuilder = transceiver.getFormBodyBuilder();

            try {
                DataSave dataSave = DataSave.getDataSave();

                // Session credentials come from DataSave under the keys "uid", "sid", "code" and
                // "btime", plus the user name "uname".
                paramsBuilder.add("userid", dataSave.Load_String("uid"));
                paramsBuilder.add("sid", dataSave.Load_String("sid"));
                paramsBuilder.add("code", dataSave.Load_String("code"));
                paramsBuilder.add("btime", dataSave.Load_String("btime"));
                paramsBuilder.add("uname", dataSave.Load_String("uname"));
                paramsBuilder.add("subject", UserMsgBoxPostActivity.this.editText_title.getText().toString());
                paramsBuilder.add("frid", accept_id);
                paramsBuilder.add("content", UserMsgBoxPostActivity.this.editText_info.getText().toString());

                jsonObject = transceiver.getBbsJSONObject("WriteMessage", paramsBuilder);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns null; onPostExecute ignores its result argument.
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(String result) {
            wait_layout.setVisibility(View.GONE);
            // On failure the spinner is hidden but no message is shown.
            if (jsonObject == null) {
                return;
            }
            // optInt returns 0 when "error" is absent, so a reply without that key is treated as a
            // success.
            if (jsonObject.optInt("error") == 0) {
                Utils.showMessage(thisActivity, jsonObject.optString("msg"), true);
            } else {
                Utils.showMessage(thisActivity, jsonObject.optString("msg"));
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.user_msgbox_post_activity;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
