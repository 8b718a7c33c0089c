/*
 * Shows the user's inbox as a pull-to-refresh, load-more list backed by one growing JSONArray.
 * Each refresh or load-more sets the shared page counter and calls loadInbox. Its background task
 * fetches that page through UserService. Back on the UI thread, it replaces or extends messages
 * and then calls onDataLoaded. That method stops the list's indicators and either installs a new
 * InboxAdapter (page 0) or refreshes the current one. Tapping a row opens UserMessageActivity with
 * that message's JSON and id.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.framework.library.frame.BaseFragment;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.XListViewListener;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInboxFragment extends BaseFragment {
    Activity activity;
    /**
     * Every page loaded since the last page-0 load, in arrival order; it stays null until the
     * first successful fetch.
     */
    JSONArray messages;
    /**
     * Zero-based page index. It is read when the request is built, and again in onPostExecute and
     * onDataLoaded to choose between replacing and appending.
     */
    int page = 0;
    XListView listView;
    long refreshTime;
    String refreshTimeText;
    boolean loaded;
    private LayoutInflater inflater;
    private InboxAdapter adapter;
    /**
     * Number of rows requested per page.
     */
    int pageSize = 20;

    @Override
    public View createView(LayoutInflater inflater, Activity activity,
                           Bundle savedInstanceState) {
        loaded = true;
        this.activity = activity;
        this.inflater = inflater;
        // Resetting to page 0 makes the first result start a fresh list and install a new adapter.
        page = 0;
        rootView = inflater.inflate(R.layout.user_msg_inbox_list, null);
        initViews(new Bundle());
        return rootView;
    }

    @Override
    public  void initViews(Bundle savedInstanceState){

        listView = (XListView) rootView.findViewById(R.id.meun_listView);
        // 允许加载更多
        listView.setPullLoadEnable(true);
        // 允许下拉
        listView.setPullRefreshEnable(true);

        // The list shows this time as its last refresh time; it is formatted once, here.
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatTime(refreshTime);

        listView.setRefreshTime(refreshTimeText);

        loadInbox();
        listView.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions run one ahead of messages indexes, so row 1 opens messages[0];
                // optJSONObject returns null for an out-of-range index, which the check below
                // skips.
                JSONObject item = messages.optJSONObject(position-1);
                if(item!=null){
                    Intent msgIntent = new Intent(UserInboxFragment.this.activity, UserMessageActivity.class);
                    msgIntent.putExtra("message", item.toString());
                    // f_id is passed as an int; optInt yields 0 when the field is missing.
                    msgIntent.putExtra("id", item.optInt("f_id"));
                    UserInboxFragment.this.activity.startActivity(msgIntent);
                }
            }
        });

        listView.setXListViewListener(new XListViewListener(){
            @Override
            public void onRefresh() {
                // Page 0 makes the next result replace messages rather than extend it.
                page = 0;
                loadInbox();
            }

            @Override
            public void onLoadMore() {
                page++;
                loadInbox();
            }
        });
    }

    final void loadInbox(){
        new AsyncTask<Void, Void, EntityResult.FriendMsgInboxList>() {
            protected EntityResult.FriendMsgInboxList doInBackground(Void... params) {
                EntityResult.FriendMsgInboxList list = null;
                try {
                    // Any exception leaves list null, which onPostExecute treats as a failed load.
                    list = UserService.getInboxMessages(activity, null, page, pageSize);
                } catch (Exception e) {
                }

                return list;
            }

            protected void onPostExecute(EntityResult.FriendMsgInboxList list) {
                // A failed fetch leaves messages untouched; onDataLoaded still runs so the list's
                // indicators stop.
                if(list!=null){
                    // mergeArrays combines the pages loaded so far with the new page, and the
                    // result replaces messages. Page 0 starts a fresh list.
                    messages = AppUtils.mergeArrays(page==0 ? null : messages, list.info);
                }
                onDataLoaded();
            }
        }.execute();
    }

    final void onDataLoaded(){
        listView.stopRefresh();
        listView.stopLoadMore();

        // Page 0 gets a new adapter set on the list; later pages only notify the existing one,
        // which reads the same messages field.
        if(page==0){
            adapter = new InboxAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData(){
        // Empty covers both a list never loaded (null) and a zero-length result.
        if(messages==null||messages.length()<1){
            AppUtils.showToast(activity, "您没有相关信息");
        }
    }

    public class InboxAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A never-loaded inbox has no rows.
            return messages==null ? 0 : messages.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the message at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.user_msg_cell, null);

            TextView sendName = (TextView) view.findViewById(R.id.msg_sendName);
            TextView content = (TextView) view.findViewById(R.id.msg_content);
            MyCircleImageView avatar = (MyCircleImageView) view.findViewById(R.id.user_message_circleiv_photo);
            TextView date = (TextView)view.findViewById(R.id.user_message_post_times);


            JSONObject item = messages.optJSONObject(position);
            content.setText(item.optString("f_content"));
            sendName.setText(item.optString("f_sender_name"));
            date.setText(AppUtils.formatTimestamp(item.optString("f_timefield")));

            if(!TextUtils.isEmpty(item.optString("f_sender_avatar"))){
                AppUtils.loadImage(item.optString("f_sender_avatar"), avatar, null, 0);
            }

            ImageView newIcon = (ImageView) view.findViewById(R.id.imageView_new_ico);
            // The new-message icon stays visible unless f_read is 1.
            if(item.optInt("f_read")==1){
                newIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
