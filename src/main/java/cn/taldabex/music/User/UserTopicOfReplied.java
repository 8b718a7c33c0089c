/*
 * Shows a pull-to-refresh, pull-to-load-more list of topic rows from a JSON array. onCreateView
 * hands off to initView, which inflates the layout, stores the activity and inflater, and calls
 * setupListView. setupListView configures the XListView, starts RepliedLoadTask with the bundle
 * and attaches the item-click and refresh listeners, each given this fragment so it can reach the
 * package-private fields. refreshList stops the refresh and load-more indicators, then creates the
 * adapter once or notifies it. Each bind fills the row's text and attaches new menu, delete and
 * edit listeners.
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
public class UserTopicOfReplied extends Fragment {
    /**
     * Created by refreshList, and only when pageIndex is 0 and no adapter exists yet.
     */
    private RepliedAdapter adapter;

    /**
     * Topic rows as JSON objects; the adapter indexes into it by list position.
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

    public UserTopicOfReplied() {
    }

    /**
     * An activity given here takes precedence over the attached one when onCreateView runs.
     */
    public UserTopicOfReplied( Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the activity field (or the attached activity when unset) and the savedState field;
        // the callback's container and savedInstanceState are not used.
        return initView(inflater, this.activity != null ? this.activity : getActivity(), savedState);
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
        // Must be set before any row binds, because RepliedAdapter.getView gets its inflater from
        // this activity.
        this.activity = activity;
        this.inflater = inflater;
        setupListView(savedInstanceState);
        // Stored after setup, but the load task and refresh listener already received the same
        // bundle as an argument.
        savedState = savedInstanceState;
        return rootView;
    }

    public void setupListView(Bundle savedInstanceState) {
        listView = (XListView) rootView.findViewById(R.id.lv_topic_dynmic);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatRefreshTime(refreshTime);
        listView.setRefreshTime(refreshTimeText);
        // The load starts before the listeners are attached; the refresh listener keeps the bundle
        // so it can pass it to later loads.
        loadTopics(savedInstanceState);
        listView.setOnItemClickListener(new RepliedItemClickListener(this));
        listView.setXListViewListener(new RepliedRefreshListener(this,
                savedInstanceState));
    }

    public void loadTopics(Bundle savedInstanceState) {
        new RepliedLoadTask(this, savedInstanceState).execute();
    }

    public void refreshList() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The adapter is created and attached only once, on the first page; every later call,
        // including a refresh back to page 0, only notifies it of changed data.
        if (pageIndex == 0 && adapter == null) {
            adapter = new RepliedAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //Inner Class
    class RepliedViewHolder {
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
    class RepliedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads topicList on every call, so the row count follows whatever array was last
            // stored.
            return topicList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the JSON object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            RepliedViewHolder holder;
            // Only a new row inflates the layout and looks up its child views; a recycled row
            // reuses the holder stored in its tag.
            if (view == null) {
                holder = new RepliedViewHolder();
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
                holder = (RepliedViewHolder) view.getTag();
            }
            // optJSONObject returns null for an entry that is not a JSON object, so every entry
            // must be an object.
            JSONObject topic = topicList.optJSONObject(pos);
            holder.titleView.setText(topic.optString("f_title"));

            holder.typeView.setText(topic.optString("f_typename"));
            holder.replyView.setText(" " + topic.optString("f_reviews"));
            // optLong yields 0 when f_timefield is missing or not numeric, and that 0 goes to
            // formatTimeToNow.
            holder.timeView.setText(AppUtils.formatTimeToNow(topic
                    .optLong("f_timefield")));
            holder.viewsView.setText(topic.optString("f_views"));

            // The menu icon stays visible here. New listeners are made on each bind because a
            // recycled view may now show a different topic, and the delete listener receives this
            // row's holder and topic.
            holder.menuIcon
                    .setOnClickListener(new RepliedMenuClickListener(this, holder));
            holder.deleteIcon.setOnClickListener(new RepliedDeleteClickListener(this, holder, topic));
            holder.editIcon
                    .setOnClickListener(new RepliedEditClickListener(this));

            return view;
        }
    }
}
