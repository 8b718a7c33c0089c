/*
 * Lets the user write and post a reply to a site message. onLoader reads the thread details passed
 * in the intent, fills the header views and wires the send button. The button starts SendTask,
 * which posts the reply with the stored session values. On success the task broadcasts a refresh
 * request and closes the screen. The fields set in onLoader are read later by the task, which can
 * only start from that button.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgBoxHfActivity extends BasicActivity {

    private Activity thisActivity;
    private String subject_id;
    private String subject;
    private String content;
    private String accept;
    private String accetp_name;
    private DataSave dataSave;
    private TextView msg_sendName, editText_title;
    private EditText editText_info;
    private MyCircleImageView senderPhoto;
    private String photoUrl;

    @Override
    public void onLoader() {
        thisActivity = this;
        dataSave = DataSave.getDataSave();
        Utils.goBack(thisActivity);
        subject_id = this.getIntent().getStringExtra("subject_id");
        subject = this.getIntent().getStringExtra("subject");
        content = this.getIntent().getStringExtra("content");
        accept = this.getIntent().getStringExtra("accept");
        // The avatar URL comes from stored data, not the intent. When it is empty, no image load
        // is started.
        photoUrl = dataSave.Load_String("photoUrl");
        accetp_name = this.getIntent().getStringExtra("accetp_name");
        msg_sendName = (TextView) thisActivity.findViewById(R.id.msg_sendName);
        editText_title = (TextView) thisActivity.findViewById(R.id.editText_title);
        editText_info = (EditText) thisActivity.findViewById(R.id.editText_info);
        senderPhoto = (MyCircleImageView) thisActivity.findViewById(R.id.msg_inbox_useravatar);

        msg_sendName.setText("收件人："+accetp_name);
        // The quoted message text goes into the title view; the reply itself is typed into
        // editText_info.
        editText_title.setText(content);
        if (!TextUtils.isEmpty(photoUrl)) {
            Utils.asyncImageLoad(photoUrl, senderPhoto, null, R.mipmap.default_icon);
        }

        TextView ok_send = (TextView) thisActivity.findViewById(R.id.msg_ok_send);
        ok_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    // This runs only with a network. TextUtils.isEmpty rejects only zero-length
                    // text, so a reply made of spaces still passes and is sent.
                    if (TextUtils.isEmpty(editText_info.getText().toString())) {
                        Utils.showMessage(thisActivity, "请输入内容!");

                    } else {
                        new SendTask().execute("");
                    }
                }

            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_msg_hf_box;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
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
     * Posts the reply off the main thread. The result travels in the jsonObject field, not in the
     * return value, which is always null. A JSONException or IOException leaves jsonObject null.
     */
    public class SendTask extends AsyncTask<String, Integer, String> {
        public JSONObject jsonObject;
        public LinearLayout waitLayout;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The wait overlay is kept in a field so that onPostExecute can hide it.
            waitLayout = (LinearLayout) thisActivity.findViewById(R.id.waitLayout);
            waitLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBody = transceiver.getFormBodyBuilder();
            try {
                DataSave dataSave = DataSave.getDataSave();
                // These are session values saved by earlier requests. The stored uid is sent under
                // both userid and uid.
                formBody.add("userid", dataSave.Load_String("uid")); // 用户ID
                formBody.add("uid", dataSave.Load_String("uid")); // 用户ID
                formBody.add("sid", dataSave.Load_String("sid"));
                formBody.add("code", dataSave.Load_String("code"));
                formBody.add("btime", dataSave.Load_String("btime"));
                formBody.add("sid", dataSave.Load_String("sid"));
                formBody.add("uname", dataSave.Load_String("uname"));
                formBody.add("subject_id", subject_id);
                formBody.add("subject", subject);
                formBody.add("accept", accept);
                formBody.add("accetp_name", accetp_name);
                // The reply text is read on the background thread, after the click has already
                // checked that it is non-empty.
                formBody.add("content", editText_info.getText().toString());
                jsonObject = transceiver.getBbsJSONObject("ReplyStationLetters", formBody);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The overlay is hidden first, so it also clears when the request failed and there is
            // no JSON to inspect.
            waitLayout.setVisibility(View.GONE);
            if (jsonObject == null) {
                return;
            }
            // Success is an error of 0. A missing error field also counts as success, because
            // optInt falls back to 0.
            if (jsonObject.optInt("error") == 0) {
                Intent intent = new Intent();
                // The action and the hfrefresh extra match what RefreshReceiver in the message
                // list screen checks. That screen then reloads the thread and shows a success
                // note.
                intent.setAction("cn.taldabex.bbsclient");
                intent.putExtra("msg", "hfrefresh");
                thisActivity.sendBroadcast(intent);
                thisActivity.finish();
            } else {
                // Any other error shows the server's msg and keeps the screen open, so the text
                // can be sent again.
                Utils.showMessage(thisActivity, jsonObject.optString("msg"));
            }

        }
    }
}
