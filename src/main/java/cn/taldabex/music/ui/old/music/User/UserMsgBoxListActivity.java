/*
 * Shows one site-message thread with its replies and opens the reply screen for it. onLoader reads
 * the message id and box type, sets the heading, loads the first page through onRefresh and
 * registers RefreshReceiver. ListTask posts the session values and message id, then keeps the
 * thread details in fields. On the main thread it rebuilds the list, fills the header and saves
 * the returned session values. The send button forwards the fields filled by the task and by the
 * adapter to UserMsgBoxHfActivity, whose successful reply broadcasts back here to reload.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgBoxListActivity extends BasicActivity implements XListView.IXListViewListener {

    /**
     * Box type from the intent. The value outBox, compared ignoring case, selects the outbox
     * heading and recipient name; any other value is treated as the inbox. It must be present,
     * since equalsIgnoreCase is called on it.
     */
    private String type;
    private ListAdapter adapter;
    private String subject_id,sender_name;
    private String subject;
    private String accept, accetp_name;
    /**
     * The adapter overwrites title and url as rows bind. title starts empty, so the reply screen
     * gets an empty quote until a row from another user has been shown.
     */
    private String mid, title = "", url;
    private TextView tv_news_title, tv_news_resname, nav_top_tile;
    private Activity thisActivity;
    /**
     * The current user's id, taken from the uid in the last list response. Rows from other users
     * are recognised by comparing against it.
     */
    private int userId;
    /**
     * Holds every reply shown so far. It is replaced with a fresh array whenever page 0 loads, and
     * the adapter reads its count and rows from it.
     */
    private JSONArray listArray;
    private int page = 0;
    private int total = 0;
    private RefreshReceiver refreshReceiver;
    private ListView listView;
    /**
     * The last list response. It is written on the background thread and read by onPostExecute and
     * by the send button.
     */
    JSONObject jsonObject;

    /**
     * Attaches a new adapter that reads the listArray field. Call this only after listArray is
     * set, since getCount reads its length.
     */
    public void listItem(JSONArray listArray) {
        listView = (ListView) thisActivity.findViewById(R.id.userMsgBoxList);
        listView.setSelected(false);
        adapter = new ListAdapter(this.thisActivity, listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Both this and onLoadMore reset page to 0, so each load replaces the list instead of
        // appending to it.
        page = 0;
        LinearLayout waitLayout = (LinearLayout) thisActivity.findViewById(R.id.waitLayout);
        if (Utils.isNetWorkAvailable(thisActivity)) {
            waitLayout.setVisibility(View.VISIBLE);
            new ListTask().execute("");
        }

    }


    @Override
    public void onLoadMore() {
        page = 0;
        LinearLayout waitLayout = (LinearLayout) thisActivity.findViewById(R.id.waitLayout);
        waitLayout.setVisibility(View.VISIBLE);
        if (Utils.isNetWorkAvailable(thisActivity))
            new ListTask().execute("");

    }

    public void regReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter filteR = new IntentFilter();
        filteR.addAction("cn.taldabex.bbsclient");
        // Registered as not exported, so broadcasts from other apps do not reach it. The expected
        // sender is a successful reply in UserMsgBoxHfActivity.
        thisActivity.registerReceiver(refreshReceiver, filteR, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unRegReceiver() {
        if (refreshReceiver != null) {
            thisActivity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegReceiver();
    }

    @Override
    public void onLoader() {
        tv_news_title = (TextView) this.findViewById(R.id.tv_news_title);
        tv_news_resname = (TextView) this.findViewById(R.id.tv_news_resname);
        nav_top_tile = (TextView) this.findViewById(R.id.nav_top_tile);
        thisActivity = this;
        mid = this.getIntent().getStringExtra("mid");
        type = this.getIntent().getStringExtra("type");
        if(type.equalsIgnoreCase("outBox")){
            nav_top_tile.setText("发件箱");
        }else{
            nav_top_tile.setText("收件箱");
        }
        Utils.goBack(thisActivity);
        // onRefresh needs thisActivity, which is set above, and it starts the first page load.
        onRefresh();
        regReceiver();
        TextView ok_send = (TextView) thisActivity.findViewById(R.id.msg_ok_send);
        ok_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("subject_id", subject_id);
                intent.putExtra("subject", subject);
                // The quote is the content of the last bound row that came from another user, as
                // tracked by the adapter.
                intent.putExtra("content", title);
                intent.putExtra("accept", accept);
                String name;
                if(type.equalsIgnoreCase("outBox")){
                    // For the outbox, the recipient comes from the subject's f_rec_name in the
                    // last response. It is empty if no response or subject has arrived yet.
                    JSONObject jsonObject1 = jsonObject == null ? null : jsonObject.optJSONObject("subject");
                    String rname = jsonObject1 == null ? "" : jsonObject1.optString("f_rec_name");
                    name = rname;
                }else{
                    name = sender_name;
                }
                // The recipient name passed on depends on the type.
                intent.putExtra("accetp_name", name);
                intent.setClass(thisActivity, UserMsgBoxHfActivity.class);
                thisActivity.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_msgb_box_list;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        return null;
    }

    public class ListAdapter extends ArrayAdapter<Object> {
        private Activity mActivity;

        public ListAdapter(Activity activity, ListView listView) {
            super(activity, 0);
            mActivity = activity;
        }

        /**
         * The row count follows listArray directly, not the ArrayAdapter's own storage, which is
         * never filled.
         */
        public int getCount() {
            return listArray.length();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_user_msgb_box_list, null);
            TextView msgb_info = (TextView) convertView.findViewById(R.id.msgb_info);
            TextView msg_time = (TextView) convertView.findViewById(R.id.msg_time);
            MyCircleImageView userphoto = (MyCircleImageView) convertView.findViewById(R.id.conv_commentAvatar);
            TextView msgb_name = (TextView) convertView.findViewById(R.id.msgb_name);
            JSONObject object = listArray.optJSONObject(position);
            // Rows not written by the current user update title and url, so these hold the values
            // of whichever such row bound last. For example, with replies from users 5, 7 and 5
            // and a userId of 7, binding rows 0 to 2 leaves title at row 2's content.
            if (object.optInt("f_user_id") != userId) {
                title = object.optString("f_content");
                url = object.optString("pic");
            }

            msgb_name.setText(object.optString("f_username"));
            msgb_info.setText(object.optString("f_content"));
            msg_time.setText(Utils.getStrTimeYear(object.optString("f_timefield")));
            if (!TextUtils.isEmpty(object.optString("f_avatar"))) {
                Utils.asyncImageLoad(object.optString("f_avatar"), userphoto, null, 0);
            }
            return convertView;
        }
    }

    public class ListTask extends AsyncTask<String, Integer, String> {
        public JSONArray newListArray;

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {
            // Skips the request only past the last page. With page 0 and total 0, 1 > 0 holds but
            // page != 0 fails, so the first page is always fetched.
            if (page + 1 > total && page != 0) {
                return null;
            }
            Transceiver transceiver = new Transceiver();
            FormBody.Builder formBody = transceiver.getFormBodyBuilder();
            try {
                DataSave dataSave = DataSave.getDataSave();
                formBody.add("userid", dataSave.Load_String("uid")); // 用户ID
                formBody.add("sid", dataSave.Load_String("sid"));
                formBody.add("code", dataSave.Load_String("code"));
                formBody.add("btime", dataSave.Load_String("btime"));
                formBody.add("sid", dataSave.Load_String("sid"));
                formBody.add("page", page + "");
                formBody.add("id", mid + "");
                jsonObject = transceiver.getBbsJSONObject("GetStationLettersById", formBody);

                // The subject block holds the thread id, title and sender name; the accept block
                // holds the recipient id and name. Both are kept in activity fields for the header
                // and for the reply screen.
                JSONObject jsonObject1 = jsonObject.optJSONObject("subject");
                JSONObject jsonObject2 = jsonObject.optJSONObject("accept");
                Utils.printLog("detjson", jsonObject.toString());
                userId = jsonObject.optInt("uid");
                subject_id = jsonObject1.optString("f_subject_id");
                subject = jsonObject1.optString("f_subject");
                accept = jsonObject2.optString("userid");
                accetp_name = jsonObject2.optString("name");
                sender_name = jsonObject1.optString("f_sender_name");
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            total = 0;
            // The reply array becomes the new rows. It is null when the request failed or the
            // response has no reply array.
            newListArray = jsonObject == null ? null : jsonObject.optJSONArray("reply");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On the first page, the list and adapter are rebuilt and the header is filled, with a
            // placeholder when the subject is empty.
            if (page == 0) {
                listArray = new JSONArray();
                listItem(listArray);
                if (TextUtils.isEmpty(subject)) {
                    subject = "主题为空!";
                }
                tv_news_title.setText(subject);
                tv_news_resname.setText("发件人:" + sender_name);
            }
            if (newListArray == null) {
                // A missing reply array shows a no-messages notice and leaves the freshly emptied
                // list as it is.
                Utils.showMessage(thisActivity, "您没有信息");
            } else {
                for (int i = 0; i < newListArray.length(); i++)
                    try {
                        listArray.put(newListArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                adapter.notifyDataSetChanged();
            }
            // On success, the session values returned by the server replace the stored ones, so
            // the next request sends them. Save_String takes the value first and the key second.
            if (jsonObject != null && jsonObject.optInt("error") == 0) {
                DataSave dataSave = DataSave.getDataSave();
                dataSave.Save_String(jsonObject.optString("sid"), "sid");
                dataSave.Save_String(jsonObject.optString("uid"), "uid");
                dataSave.Save_String(jsonObject.optString("code"), "code");
                dataSave.Save_String(jsonObject.optString("btime"), "btime");
            } else if (jsonObject != null) {
                Utils.showMessage(thisActivity, jsonObject.optString("msg"));
            }
            LinearLayout waitLayout = (LinearLayout) thisActivity.findViewById(R.id.waitLayout);
            waitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the thread when the reply screen reports success with msg set to hfrefresh, then
     * shows a success notice.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getExtras().getString("msg").equals("hfrefresh")) {
                onRefresh();
                Utils.showMessage(thisActivity, "回复成功");
            }
        }
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
