/*
 * Shows a topic list in a pull-to-refresh XListView, with icons placed inline after each title for
 * the digest, help and attachment flags. The fragment can be built with no arguments or with the
 * three-argument constructor, which supplies the inflater, the activity and a bundle. onCreateView
 * calls createView, which inflates the layout and then calls initList. initList stamps the refresh
 * time, starts a TopicLoadTask with this fragment, and attaches the item and load listeners.
 * refreshAdapter stops both list indicators and either creates the adapter on the first page or
 * notifies it, and TopicAdapter reads its rows straight from the shared topics array.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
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
public class UserOtherTopicOfPublished extends Fragment {
    private TopicAdapter adapter;
    LinearLayout waitingLayout;
    XListView topicList;
    JSONArray topics;
    Activity activity;
    /**
     * Set to true once createView has run.
     */
    boolean started;
    long lastRefreshTime;
    String refreshTimeText;
    View rootView;
    int pageIndex = 0;
    int nextPage = 1;
    Bundle savedState;
    private LayoutInflater inflater;
    /**
     * The no-argument constructor leaves activity and savedState null, so onCreateView falls back
     * to getActivity() and passes a null bundle on.
     */
    public UserOtherTopicOfPublished() {
        super();
    }

    @SuppressLint("ValidFragment")
    public UserOtherTopicOfPublished(LayoutInflater inflater, Activity activity ,Bundle savedInstanceState) {
        super();
        this.savedState = savedInstanceState;
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework's savedInstanceState is not used here. savedState is null unless the
        // three-argument constructor set it.
        return createView(inflater, activity != null ? activity : getActivity(), savedState);
    }

    public View createView(LayoutInflater inflater ,  Activity sender , Bundle savedInstanceState){
        started = true;
        rootView = inflater.inflate(R.layout.user_topic_listview, null);
        waitingLayout = (LinearLayout) rootView.findViewById(R.id.waiting_layout);
        activity = sender;
        this.inflater = inflater;
        // initList looks up the list inside rootView, so the layout has to be inflated first.
        initList(savedInstanceState);
        return rootView;
    }
    public void initList(Bundle savedInstanceState){
        topicList = (XListView) rootView.findViewById(R.id.lv_topic_dynmic);
        topicList.setPullLoadEnable(true);
        topicList.setPullRefreshEnable(true);
        // The header's refresh label starts at the moment the list is built, formatted by
        // AppUtils.formatTime.
        lastRefreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatTime(lastRefreshTime);
        topicList.setRefreshTime(refreshTimeText);
        // The load task starts before the click and load listeners are attached, and it receives
        // this fragment and the bundle.
        loadTopics(savedInstanceState);
        topicList.setOnItemClickListener(new TopicItemClickListener(this));
        topicList.setXListViewListener(new TopicLoadMoreListener(this));
    }
    public void loadTopics( Bundle savedInstanceState ){
        new TopicLoadTask(this , savedInstanceState).execute();
    }
    public void refreshAdapter(){
        topicList.stopRefresh();
        topicList.stopLoadMore();
        // The adapter is created only once, on the first page while none exists. Later calls only
        // notify it, so it must already exist before any call with pageIndex above 0.
        if (pageIndex == 0 && adapter == null) {
            adapter = new TopicAdapter();
            topicList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
    // 标题后追加标记文字，再用对应图标替换
    @SuppressWarnings(value = {"deprecation", "ResourceType"})
    private void setTitleSpans(String title, TextView titleView, String f_digest, String f_help, String f_attachment) {
        // Each flag string must parse as an integer, or parseInt throws NumberFormatException. A
        // flag above 0 appends a placeholder word and then covers that word with the matching
        // icon.
        StringBuilder text = new StringBuilder(title);
        Drawable img1 = activity.getResources().getDrawable(R.drawable.bbs_list_ico_classic_doubledx);
        // Each icon is given its intrinsic size as bounds and is aligned to the text baseline.
        img1.setBounds(0, 0, img1.getIntrinsicWidth(), img1.getIntrinsicHeight());
        Drawable img2 = activity.getResources().getDrawable(R.drawable.bbs_list_ico_zd_doubledx);
        img2.setBounds(0, 0, img2.getIntrinsicWidth(), img2.getIntrinsicHeight());
        Drawable img3 = activity.getResources().getDrawable(R.drawable.bbs_list_ico_pic_doubledx);
        img3.setBounds(0, 0, img3.getIntrinsicWidth(), img3.getIntrinsicHeight());

        // Placeholders are appended in the order attachment, digest, help, each with a leading
        // space. For the title "Hi" with f_attachment "1" and f_digest "2", the text becomes "Hi
        // f_attachment f_digest". " f_digest" is found at index 15, so the digest icon spans 16 to
        // 24, which covers exactly "f_digest" and keeps the space before it.
        if (Integer.parseInt(f_attachment) > 0)
            text.append(" f_attachment");
        if (Integer.parseInt(f_digest) > 0)
            text.append(" f_digest");
        if (Integer.parseInt(f_help) > 0)
            text.append(" f_help");
        SpannableString spans = new SpannableString(text);
        if (Integer.parseInt(f_digest) > 0)
            spans.setSpan(new ImageSpan(img1, ImageSpan.ALIGN_BASELINE), text.indexOf(" f_digest") + 1, text.indexOf(" f_digest") + new String(" f_digest").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Integer.parseInt(f_help) > 0)
            spans.setSpan(new ImageSpan(img2, ImageSpan.ALIGN_BASELINE), text.indexOf(" f_help") + 1, text.indexOf(" f_help") + new String(" f_help").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (Integer.parseInt(f_attachment) > 0)
            spans.setSpan(new ImageSpan(img3, ImageSpan.ALIGN_BASELINE), text.indexOf(" f_attachment") + 1, text.indexOf(" f_attachment") + new String(" f_attachment").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spans);
    }

    class TopicViewHolder {
        TextView titleView;
        TextView areaView;
        ImageView menuIcon;
        TextView replyView;
        TextView viewsView;
        TextView timeView;
        LinearLayout menuLayout;
        ImageView editIcon;
        ImageView deleteIcon;
    }

    class TopicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // topics must be non-null once the adapter is attached, because the count reads its
            // length directly.
            return topics.length();
        }

        @Override
        public Object getItem(int idx) {
            // Both the item and its id are simply the position.
            return idx;
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        /**
         * Row views are reused through TopicViewHolder, and only a new row is inflated, using the
         * activity's layout inflater service.
         */
        @Override
        public View getView(int idx, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            if (convertView == null) {
                holder = new TopicViewHolder();
                LayoutInflater inflater;
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.user_topic_published_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_topic_published);
                holder.replyView = (TextView) convertView.findViewById(R.id.tv_replynum_topic);
                holder.areaView = (TextView) convertView.findViewById(R.id.tv_area_topic);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_timestonow_topic);
                holder.viewsView = (TextView) convertView.findViewById(R.id.tv_looks);
                holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.topic_menu);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.topic_edit);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.topic_del);
                holder.menuIcon = (ImageView) convertView.findViewById(R.id.tv_topic_menuImg);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            JSONObject topic = topics.optJSONObject(idx);
            setTitleSpans(topic.optString("f_title"), holder.titleView, topic.optString("f_digest"), topic.optString("f_help"), topic.optString("f_attachment"));
            holder.areaView.setText(topic.optString("f_typename"));
            holder.replyView.setText(" " + (topic.optString("f_reviews")));
            // f_timefield is read as a long and turned into a time relative to now by
            // AppUtils.formatTimeToNow.
            holder.timeView.setText(AppUtils.formatTimeToNow(topic.optLong("f_timefield")));
            holder.viewsView.setText(topic.optString("f_views"));
            // The menu icon is hidden on every row but still gets a listener. All three listeners
            // are replaced on each bind, so a recycled row's delete listener carries the topic
            // that row now shows.
            holder.menuIcon.setVisibility(View.GONE);
            holder.menuIcon.setOnClickListener(new TopicMenuClickListener(this, holder));
            holder.deleteIcon.setOnClickListener(new TopicDeleteClickListener(this, holder, topic));
            holder.editIcon.setOnClickListener(new TopicEditClickListener(this));
            return convertView;
        }
    }

}
