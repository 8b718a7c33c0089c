/*
 * Shows a paged list of comments for one item and lets a logged-in user post a new one. onLoader
 * reads the list and post action names and the item ids from the launching intent, installs the
 * listeners, then loads page 0 through GetList. Pull-to-refresh resets the page to 0, and
 * load-more advances it while another page exists. GetList fills obj in the background and then,
 * on the UI thread, either replaces or extends the shared array that CommentAdapter reads.
 * ListTask posts the text captured on click and, on success, reloads from page 0 so the new
 * comment shows.
 */
package cn.taldabex.music.ui.old.music.prenataledu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.taldabex.music.R;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list and post tasks share results with the UI thread through fields (obj, pingObj, array,
 * page, total) rather than through task return values, which are always null.
 */
public class PCHMCommentAcitivity extends BasicActivity {
    private TopWidget topWidget;
    private View emptyView;
    private XListView xListView;
    private EditText edit;
    private CommentAdapter pingAdapter;
    private Button btn_send;
    private Transceiver trans;
    /**
     * Pingaction names the endpoint that posts a comment and getAction the endpoint that lists
     * them; comment holds the text captured when send is tapped, and aid takes precedence over id
     * whenever it is non-empty.
     */
    private String Pingaction, getAction, comment, id, aid;
    private DataSave dataSave;
    private InputMethodManager imm;
    private Intent mIntent;
    private JSONObject obj, pingObj;
    private Activity thisActivity;
    /**
     * total is the page count from the latest list response; page is the zero-based index of the
     * page most recently requested.
     */
    private int total;
    private int page = 0;
    /**
     * Accumulated reviews across all loaded pages; it is replaced on a page-0 response and
     * appended to for later pages.
     */
    private JSONArray array;

    @Override
    public int getLayout() {
        return R.layout.alert_lv;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onLoader() {
        // Views and intent extras must be in place before getPing, because GetList reads
        // xListView, getAction, id and aid.
        thisActivity = this;
        xListView = findViewById(R.id.xlistview);
        xListView.setDividerHeight(0);
        edit = findViewById(R.id.editext);
        btn_send = findViewById(R.id.btn_send);
        // Inflated once and reused as a list header whenever no reviews are shown.
        emptyView = LayoutInflater.from(thisActivity).inflate(R.layout.empty_view, null);
        mIntent = getIntent();
        Pingaction = mIntent.getStringExtra("action");
        getAction = mIntent.getStringExtra("ListAction");
        id = mIntent.getStringExtra("id");
        aid = mIntent.getStringExtra("aid");
        trans = new Transceiver();
        dataSave = DataSave.getDataSave();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Listtener();
        getPing();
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
     * Wires the send button and the list's refresh and load-more gestures; the activity's own
     * onRefresh and onLoadMore overrides do nothing, so list events arrive here.
     */
    private void Listtener() {
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order: network, then login, then non-empty text; a user who is not
                // logged in is sent to UserLoginActivity and nothing is posted.
                if (Utils.isNetWorkAvailable(thisActivity)) {
                    if (Utils.isLogin()) {
                        if (edit.getText().toString().length() != 0) {
                            // Stored in a field because ListTask reads it on its background
                            // thread.
                            comment = edit.getText().toString();
                            sendPing();
                        } else {
                            Utils.showMessageToast(thisActivity, "请先输入内容~");
                        }
                    } else {
                        startActivity(new Intent(thisActivity, UserLoginActivity.class));
                    }
                } else {
                    Utils.showMessage(thisActivity, "请先检查您的网络");
                }
            }
        });
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                page = 0;
                getPing();
            }

            @Override
            public void onLoadMore() {
                // Advances only while a further page exists: with total = 3 and page = 1, page
                // becomes 2 and loads; at page = 2, 3 < 3 fails and the footer stops with a
                // last-page toast.
                if ((page + 1) < total) {
                    page = page + 1;
                    getPing();
                } else {
                    xListView.stopLoadMore();
                    Utils.showMessageToast(thisActivity, "已经是最后一页了~");
                }
            }
        });
    }

    /**
     * With no network only a message is shown and no task starts.
     */
    private void getPing() {
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new GetList().execute("");
        } else {
            Utils.showMessage(thisActivity, "请先检查您的网络~");
        }
    }

    private void sendPing() {
        new ListTask().execute("");
    }

    /**
     * Pull gestures are turned off before the request and turned back on only when the list ends
     * up with content, so two list requests cannot overlap from a gesture.
     */
    public class GetList extends AsyncTask<String, Object, String> {
        public AppProgressDialog waitdialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
            xListView.setPullRefreshEnable(false);
            xListView.setPullLoadEnable(false);
        }

        @Override
        public String doInBackground(String... arg0) {
            FormBody.Builder builder;
            // Cleared first so a failed request leaves obj null and onPostExecute skips the data
            // update.
            obj = null;
            try {
                builder = trans.getFormBodyBuilder();
                builder.add("p", "" + page);
                // aid is sent when present and non-empty; otherwise id is used.
                if (aid == null || aid.equals("")) {
                    builder.add("id", id);
                } else {
                    builder.add("id", aid);
                }
                obj = trans.getMusicJSONObject(getAction, builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (obj != null && obj.length() != 0) {
                total = obj.optInt("total");
                // A new adapter is created only when page 0 has at least one review. A page 0
                // without reviews leaves an empty array, never null, for an earlier adapter.
                if (page == 0) {
                    array = obj.optJSONArray("reviews");
                    if (array == null) {
                        array = new JSONArray();
                    }
                    if (array != null && array.length() != 0) {
                        pingAdapter = new CommentAdapter();
                        xListView.setAdapter(pingAdapter);
                    }
                } else {
                    // Later pages are appended after the existing items, e.g. 10 loaded reviews
                    // plus 5 new ones fill indices 10 to 14.
                    JSONArray array2 = obj.optJSONArray("reviews");
                    int start = array.length();
                    for (int i = 0; array2 != null && i < array2.length(); i++) {
                        try {
                            array.put((start + i), array2.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter reads array directly, so a change notification is enough to show
                    // the appended rows.
                    pingAdapter.notifyDataSetChanged();
                }
            }
            Utils.hideWait(waitdialog);
            xListView.stopLoadMore();
            xListView.stopRefresh();
            // With no adapter or an empty one, only the empty-view header is shown and both
            // gestures stay off; otherwise the header is removed and both gestures are re-enabled.
            if (xListView.getAdapter() == null || xListView.getAdapter().isEmpty()) {
                xListView.addHeaderView(emptyView);
                xListView.setAdapter(null);
                xListView.setPullRefreshEnable(false);
                xListView.setPullLoadEnable(false);
            } else {
                xListView.removeHeaderView(emptyView);
                xListView.setPullRefreshEnable(true);
                xListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * Renders rows straight from the shared array, so its count follows every replacement or
     * append once notified.
     */
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(PCHMCommentAcitivity.this).inflate(R.layout.alert_lv_item, null);
                viewHolder.img_photo = view.findViewById(R.id.img_photo);
                viewHolder.nickname = view.findViewById(R.id.nickname);
                viewHolder.content = view.findViewById(R.id.content);
                viewHolder.time = view.findViewById(R.id.time);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each row shows name, content and a formatted time taken from the review object at
            // this position.
            JSONObject optObject = array.optJSONObject(position);
            viewHolder.nickname.setText(optObject.optString("f_name"));
            viewHolder.content.setText(optObject.optString("f_content"));
            String time = Utils.getStandardDate(optObject.optString("f_timefield"));
            viewHolder.time.setText(time);
            // When the saved isWifi setting is 1 and the device is not on Wi-Fi, the placeholder
            // is shown instead of downloading the avatar.
            int Load_Int = dataSave.Load_Int("isWifi");
            if (!Utils.isWifi(thisActivity) && Load_Int == 1) {
                viewHolder.img_photo.setImageResource(R.drawable.image_loading);
            } else {
                Utils.asyncImageLoad(optObject.optString("f_avatar"), viewHolder.img_photo, null, R.drawable.image_loading);
            }

            return view;
        }

    }

    public class ViewHolder {
        public MyCircleImageView img_photo;
        public TextView nickname, time, content;
    }

    /**
     * Posts the captured comment with the saved session values and reports the server result.
     */
    public class ListTask extends AsyncTask<String, Object, String> {
        public AppProgressDialog waitdialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public String doInBackground(String... arg0) {
            FormBody.Builder builder;
            // Cleared first so a failed post shows no result message and only closes the wait
            // dialog.
            pingObj = null;
            try {
                builder = trans.getFormBodyBuilder();
                if (aid == null || aid.equals("")) {
                    builder.add("id", id);
                } else {
                    builder.add("id", aid);
                }
                // The session values sid, uid, code and btime come from DataSave and travel with
                // the item id and comment text.
                builder.add("sid", dataSave.Load_String("sid"));
                builder.add("uid", dataSave.Load_String("uid"));
                builder.add("code", dataSave.Load_String("code"));
                builder.add("btime", dataSave.Load_String("btime"));
                builder.add("comment", comment);
                pingObj = trans.getMusicJSONObject(Pingaction, builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pingObj != null && pingObj.length() != 0) {
                String string;
                // error 0 means success: the keyboard is hidden, the input cleared and page 0
                // reloaded; any other code shows the server's msg, or a generic failure text when
                // msg is empty.
                if (pingObj.optInt("error") == 0) {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    Utils.showMessageToast(thisActivity, "评论成功");
                    edit.setText("");
                    page = 0;
                    getPing();
                } else if (!TextUtils.isEmpty((string = pingObj.optString("msg")))) {
                    Utils.showMessage(thisActivity, string);
                } else {
                    Utils.showMessage(thisActivity, "评论失败");
                }
            }
            Utils.hideWait(waitdialog);
        }

    }

    /**
     * The widget is kept in a field because onDestroy reads its receiver to unregister it.
     */
    @Override
    public TopWidget getTopWidget() {
        topWidget = new TopWidget(this);
        topWidget.setTitle("评论");
        topWidget.hidePostInvidition();
        return topWidget;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so any
        // exception here is ignored.
        if (topWidget.musicInfoReceiver != null) {
            try {
                unregisterReceiver(topWidget.musicInfoReceiver);
            } catch (Exception e) {
            }
        }
    }
}
