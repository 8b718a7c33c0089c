/*
 * Lists sent messages from a JSON array in a pull-to-refresh XListView, showing each message's
 * content, recipient name, time and recipient avatar. createView resets paging to the first page,
 * inflates the layout and calls initViews. initViews configures the list, starts MessageLoadTask
 * and attaches the item-click and refresh listeners, each given this fragment. refreshList stops
 * the list indicators and either installs a new adapter for the first page or notifies the
 * existing one, and loadData shows a notice when no messages are held.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.framework.library.frame.BaseFragment;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserOutboxFragment extends BaseFragment {

    /**
     * Replaced on every refreshList call made with pageIndex 0.
     */
    private OutboxAdapter adapter;
    XListView listView;
    int pageIndex = 0;
    int pageStep = 1;
    long refreshTime;
    String refreshTimeText;
    JSONArray messageList;
    private LayoutInflater inflater;
    Activity activity;
    /**
     * Set when createView runs.
     */
    boolean loaded;

    @Override
    public View createView(LayoutInflater inflater, Activity activity,
                           Bundle savedInstanceState) {
        loaded = true;
        this.activity = activity;
        this.inflater = inflater;
        // Reset on each createView, so the first refreshList after a new view installs a new
        // adapter.
        pageIndex = 0;
        rootView = inflater.inflate(R.layout.user_msg_list, null);
        // A new empty Bundle is passed, not savedInstanceState, so initViews never sees saved
        // state.
        initViews(new Bundle());
        return rootView;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = (XListView) rootView.findViewById(R.id.meun_listView);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatRefreshTime(refreshTime);
        listView.setRefreshTime(refreshTimeText);
        // Loading starts before the listeners are attached; both listeners receive this fragment
        // and can change pageIndex and call loadMessages.
        loadMessages();
        listView.setOnItemClickListener(new MessageItemClickListener(this));
        listView.setXListViewListener(new MessageRefreshListener(this));
    }

    final void loadMessages() {
        new MessageLoadTask(this).execute();
    }

    final void refreshList() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Page 0 always gets a new adapter, which resets the list; later pages only notify, so an
        // earlier page-0 call must already have set the adapter.
        if (pageIndex == 0) {
            adapter = new OutboxAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        // Covers both a list that was never loaded (null) and an empty result.
        if (messageList == null || messageList.length() < 1) {
            AppUtils.showMessage(activity, "您没有相关信息");
        }
    }

    /**
     * 我的消息适配器
     */
    public class OutboxAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return messageList.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int poss, View convertView, ViewGroup parent) {
            // convertView is ignored: every call inflates a new row and looks up its views, so
            // rows are not recycled.
            View view = inflater.inflate(R.layout.user_msg_cell, null);
            TextView tvSendName = (TextView) view.findViewById(R.id.msg_sendName);
            TextView tvSendContent = (TextView) view.findViewById(R.id.msg_content);
            MyCircleImageView circlemage = (MyCircleImageView) view.findViewById(R.id.user_message_circleiv_photo);
            TextView tvTime = (TextView) view.findViewById(R.id.user_message_post_times);


            // optJSONObject returns null when the entry is not a JSON object, so every entry must
            // be an object.
            JSONObject message = messageList.optJSONObject(poss);

            tvSendContent.setText(message.optString("f_content"));
            tvSendName.setText(message.optString("f_rec_name"));
            tvTime.setText(AppUtils.formatTime(message
                    .optString("f_timefield")));

            // An avatar load is started only when f_rec_avatar holds a non-empty string.
            if (!TextUtils.isEmpty(message
                    .optString("f_rec_avatar"))) {
                AppUtils.loadImage(message
                        .optString("f_rec_avatar"), circlemage, null, 0);

            }
            ImageView ivNew = (ImageView) view
                    .findViewById(R.id.imageView_new_ico);
            // The new-message marker is hidden on every row of this list.
            ivNew.setVisibility(View.GONE);


            return view;
        }

    }
}
