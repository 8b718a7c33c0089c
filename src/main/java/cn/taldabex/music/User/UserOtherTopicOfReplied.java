/*
 * Shows a pull-to-refresh, pull-to-load-more list of topic rows held in a JSON array, with each
 * row's menu icon hidden. onCreateView hands off to initView, which inflates the layout, stores
 * the activity and inflater, and calls setupListView. setupListView configures the XListView,
 * starts OtherRepliedLoadTask and attaches the item-click and refresh listeners, each given this
 * fragment so it can reach the package-private fields. refreshList stops the list's refresh and
 * load-more indicators, then creates the adapter on first use or notifies it afterwards. getCount
 * reads topicList directly, so topicList must be set before refreshList first runs.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserOtherTopicOfReplied extends Fragment {
    /**
     * Created by refreshList, and only when pageIndex is 0 and no adapter exists yet, so it stays
     * null until that first call.
     */
    private OtherRepliedAdapter adapter;

    /**
     * Topic rows as JSON objects; the adapter indexes into it by list position, so its length is
     * the row count.
     */
    JSONArray topicList;
    Bundle savedState;
    private LayoutInflater inflater;

    Activity activity;
    XListView listView;
    LinearLayout waitingLayout;
    View rootView;
    boolean loaded;

    /**
     * Package-private paging state, starting at the first page; the load task and listeners that
     * receive this fragment can read and change it.
     */
    int pageIndex = 0;
    int pageStep = 1;
    long refreshTime;

    String refreshTimeText;

    /**
     * Leaves activity, inflater and savedState null; onCreateView then uses the attached activity
     * instead.
     */
    public UserOtherTopicOfReplied() {
    }

    @SuppressLint("ValidFragment")
    public UserOtherTopicOfReplied(Bundle savedState, LayoutInflater inflater,
                                   Activity activity) {
        this.savedState = savedState;
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the activity and bundle stored by the constructor, not the callback's container or
        // savedInstanceState. The host activity is used when none was stored.
        return initView(inflater, activity != null ? activity : getActivity(), savedState);
    }

    /**
     * Every call inflates a new layout and starts a new load, replacing rootView and listView.
     * Inflating with a null parent means the root's layout params from XML are not applied.
     */
    public View initView(LayoutInflater inflater, Activity activity,
                         Bundle savedInstanceState) {
        loaded = true;
        rootView = inflater.inflate(R.layout.user_topic_listview, null);
        waitingLayout = (LinearLayout) rootView
                .findViewById(R.id.waiting_layout);
        // Must be set before any row binds, because OtherRepliedAdapter.getView gets its inflater
        // from this activity.
        this.activity = activity;
        this.inflater = inflater;
        setupListView(savedInstanceState);
        // Stored after setup, but the load task and refresh listener were already handed the same
        // bundle as an argument.
        savedState = savedInstanceState;
        return rootView;
    }

    public void setupListView(Bundle savedInstanceState) {
        listView = (XListView) rootView.findViewById(R.id.lv_topic_dynmic);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Timestamp shown in the pull-to-refresh header, formatted once when the list is set up.
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatRefreshTime(refreshTime);
        listView.setRefreshTime(refreshTimeText);
        // The load starts before the listeners are attached; the refresh listener also gets the
        // bundle, so it can start loads with it.
        loadTopics(savedInstanceState);
        listView.setOnItemClickListener(new OtherRepliedItemClickListener(
                this));
        listView.setXListViewListener(new OtherRepliedRefreshListener(
                this, savedInstanceState));
    }

    public void loadTopics(Bundle savedInstanceState) {
        new OtherRepliedLoadTask(this,savedInstanceState).execute();
    }

    public void refreshList() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The adapter is created and attached only once, on the first page; every later call,
        // including a refresh back to page 0, only notifies it of changed data.
        if (pageIndex == 0 && adapter == null) {
            adapter = new OtherRepliedAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //Inner Classes
    class OtherRepliedViewHolder {
        TextView titleView;
        TextView replyView;
        TextView typeView;
        TextView timeView;
        TextView viewsView;
        ImageView menuIcon;
        LinearLayout menuLayout;
        ImageView editIcon;
        ImageView deleteIcon;
    }

    class OtherRepliedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topicList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the JSON object; callers look the topic up
            // in topicList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            OtherRepliedViewHolder holder;
            // Only a new row inflates the layout and looks up its child views; a recycled row
            // reuses the holder stored in its tag.
            if (view == null) {
                holder = new OtherRepliedViewHolder();
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService("layout_inflater");
                view = inflater.inflate(R.layout.user_topic_published_item,
                        null);
                holder.titleView = (TextView) view
                        .findViewById(R.id.tv_topic_published);
                holder.replyView = (TextView) view
                        .findViewById(R.id.tv_replynum_topic);
                holder.typeView = (TextView) view
                        .findViewById(R.id.tv_area_topic);
                holder.timeView = (TextView) view
                        .findViewById(R.id.tv_timestonow_topic);
                holder.viewsView = (TextView) view.findViewById(R.id.tv_looks);
                holder.menuLayout = (LinearLayout) view
                        .findViewById(R.id.topic_menu);

                holder.editIcon = (ImageView) view
                        .findViewById(R.id.topic_edit);
                holder.deleteIcon = (ImageView) view
                        .findViewById(R.id.topic_del);
                holder.menuIcon = (ImageView) view
                        .findViewById(R.id.tv_topic_menuImg);
                view.setTag(holder);
            } else {
                holder = (OtherRepliedViewHolder) view.getTag();
            }
            // optJSONObject returns null for an entry that is not a JSON object, so every entry
            // must be an object before it is bound.
            JSONObject topic = topicList.optJSONObject(pos);
            holder.titleView.setText(topic.optString("f_title"));

            holder.typeView.setText(topic.optString("f_typename"));
            holder.replyView.setText(" " + topic.optString("f_reviews"));
            // optLong yields 0 when f_timefield is missing or not numeric, and that 0 is passed on
            // to formatTimeToNow.
            holder.timeView.setText(AppUtils.formatTimeToNow(topic
                    .optLong("f_timefield")));
            holder.viewsView.setText(topic.optString("f_views"));

            // Hidden on every bind, so a recycled row never shows it either.
            holder.menuIcon.setVisibility(View.GONE);
            // New listeners are created on each bind because a recycled view may now show a
            // different topic; the delete listener receives this row's holder and topic.
            holder.menuIcon
                    .setOnClickListener(new OtherRepliedMenuClickListener(
                            this, holder));
            holder.deleteIcon
                    .setOnClickListener(new OtherRepliedDeleteClickListener(
                            this, holder, topic));
            holder.editIcon
                    .setOnClickListener(new OtherRepliedEditClickListener(this));

            return view;
        }
    }
}
