/*
 * Lists topics from a JSON array in a pull-to-refresh, pull-to-load-more XListView, hiding each
 * row's menu icon. createView stores the activity, inflates the layout and calls initViews.
 * initViews configures the list, starts EssenceLoadTask and attaches the item-click and refresh
 * listeners, each given this fragment so it can change the package-private paging fields and
 * topicList. refreshList stops the list indicators and installs a new adapter for page 0 or
 * notifies the existing one, and loadData shows a notice when no topics are held.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.frame.BaseFragment;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的精华帖子
 */
@SuppressLint("ValidFragment")
public class UserTopicOfEssence extends BaseFragment{
    @SuppressLint("ValidFragment")
    public UserTopicOfEssence(Activity activity) {
        // Replaced by whichever activity createView receives.
        this.activity = activity;
    }

    Activity activity;
    LoadingDialog dialog;
    /**
     * Replaced on every refreshList call made with pageIndex 0.
     */
    private EssenceAdapter adapter;
    XListView listView;
    LinearLayout waitingLayout;
    JSONArray topicList;
    /**
     * Package-private paging state shared with the load task and listeners, starting at the first
     * page.
     */
    int pageIndex = 0;
    int pageStep = 1;
    long refreshTime;
    String refreshTimeText;
    boolean loaded;

    /**
     * 初始化view
     */
    @Override
    public View createView(LayoutInflater inflater, Activity activity, Bundle savedInstanceState){
        // Must be set before rows bind, because EssenceAdapter.getView obtains its inflater from
        // this activity.
        this.activity = activity;
        loaded = true;
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        rootView = inflater.inflate(R.layout.user_topic_listview, null);
        waitingLayout = (LinearLayout) rootView.findViewById(R.id.waiting_layout);
        // initViews gets a new empty Bundle rather than the saved state.
        initViews(new Bundle());
        return rootView;
    }


    /**
     * 初始化listview
     * @param savedInstanceState
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        listView = (XListView) rootView.findViewById(R.id.lv_topic_dynmic);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatRefreshTime(refreshTime);
        listView.setRefreshTime(refreshTimeText);
        // Loading starts before the listeners are attached.
        loadTopics();
        listView.setOnItemClickListener(new EssenceItemClickListener(this));
        listView.setXListViewListener(new EssenceRefreshListener(this));
    }


    public void loadTopics() {
        new EssenceLoadTask(this).execute();
    }

    /**
     * 获取完数据，刷新。
     */
    public void refreshList() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Page 0 always installs a new adapter, so a pull-to-refresh rebuilds it; later pages only
        // notify, so an earlier page-0 call must already have set the adapter.
        if (pageIndex == 0) {
            adapter = new EssenceAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        // Null means nothing was loaded and an empty array means no results; both show the notice.
        if (topicList == null || topicList.length() < 1) {
            AppUtils.showMessage(activity,"您没有精华的信息");
        }
    }


    //Inner Classes

    class EssenceViewHolder {
        TextView titleView;
        TextView replyView;
        TextView typeView;
        TextView timeView;
        TextView viewsView;
        ImageView menuIcon;
    }
    /**
     * 适配器
     */
    class EssenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads topicList on every call, so the row count follows the array the load task last
            // stored.
            return topicList.length();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself, not the topic object.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            EssenceViewHolder holder;
            // Only a new row inflates the layout and finds its child views; a recycled row reuses
            // the holder kept in its tag.
            if (view == null) {
                holder = new EssenceViewHolder();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
                view = inflater.inflate(R.layout.user_topic_published_item, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_topic_published);
                holder.replyView = (TextView) view.findViewById(R.id.tv_replynum_topic);
                holder.typeView = (TextView) view.findViewById(R.id.tv_area_topic);
                holder.timeView = (TextView) view.findViewById(R.id.tv_timestonow_topic);
                holder.viewsView = (TextView) view.findViewById(R.id.tv_looks);
                holder.menuIcon = (ImageView) view.findViewById(R.id.tv_topic_menuImg);
                view.setTag(holder);
            } else {
                holder = (EssenceViewHolder) view.getTag();
            }

            // Hidden before any data is bound, on new and recycled rows alike.
            holder.menuIcon.setVisibility(View.GONE);
            // optJSONObject returns null for an entry that is not a JSON object, so every entry
            // must be an object.
            JSONObject topic = topicList.optJSONObject(pos);
            holder.titleView.setText(topic.optString("f_title"));

            holder.typeView.setText(topic.optString("f_typename"));
            holder.replyView.setText(" " + topic.optString("f_reviews"));
            // optLong yields 0 when f_timefield is missing or not numeric, and that 0 goes to
            // formatTimeToNow.
            holder.timeView.setText(AppUtils.formatTimeToNow(topic.optLong("f_timefield")));
            holder.viewsView.setText(topic.optString("f_views"));
            return view;
        }
    }
}
