/*
 * Lists topics from a JSON array in a pull-to-refresh XListView, drawing small icons after each
 * title for topics flagged with an attachment, digest or help value above zero. onCreateView hands
 * off to initView, which inflates the layout, stores the activity and inflater, and calls
 * setupListView. setupListView configures the list, starts PublishedLoadTask and attaches the
 * item-click and refresh listeners. refreshList stops the list indicators and creates the adapter
 * once or notifies it afterwards. For each row, setTitleWithTags builds the title with image
 * spans, and new menu, delete and edit listeners are attached.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * 已发布帖子
 */
@SuppressLint("ValidFragment")
public class UserTopicOfPublished extends Fragment {
    /**
     * Created by refreshList, and only when pageIndex is 0 and no adapter exists yet.
     */
    private PublishedAdapter adapter;

    /**
     * No code in this class assigns this field; onCreateView reads it.
     */
    Bundle savedState;
    private LayoutInflater inflater;

    View rootView;
    Activity activity;
    boolean loaded;

    XListView listView;
    LinearLayout waitingLayout;
    JSONArray topicList;
    /**
     * Package-private paging state, starting at the first page; the load task and listeners that
     * receive this fragment can read and change it.
     */
    int pageIndex = 0;
    int pageStep = 1;
    long refreshTime;
    String refreshTimeText;

    public UserTopicOfPublished() {
    }

    /**
     * An activity given here takes precedence over the attached one when onCreateView runs.
     */
    public UserTopicOfPublished( Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes the savedState field, not the callback's savedInstanceState, and the stored
        // activity when one was given.
        return initView(inflater, this.activity != null ? this.activity : getActivity(), savedState);
    }

    public View initView(LayoutInflater inflater, Activity activity,
                         Bundle savedInstanceState) {
        loaded = true;
        rootView = inflater.inflate(R.layout.user_topic_listview, null);
        waitingLayout = (LinearLayout) rootView
                .findViewById(R.id.waiting_layout);
        // Must be set before rows bind: getView gets its inflater from it and setTitleWithTags
        // loads drawables through it.
        this.activity = activity;
        this.inflater = inflater;

        setupListView(savedInstanceState);

        return rootView;
    }

    public void setupListView(Bundle savedInstanceState) {
        listView = (XListView) rootView.findViewById(R.id.lv_topic_dynmic);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        refreshTime = System.currentTimeMillis();
        refreshTimeText = AppUtils.formatRefreshTime(refreshTime);
        listView.setRefreshTime(refreshTimeText);
        loadTopics(savedInstanceState);
        listView.setOnItemClickListener(new PublishedItemClickListener(this));
        // Unlike the load task, the refresh listener is given only this fragment, not the bundle.
        listView.setXListViewListener(new PublishedRefreshListener(this));
    }

    public void loadTopics(Bundle savedInstanceState) {
        new PublishedLoadTask(this, savedInstanceState).execute();
    }

    public void refreshList() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The adapter is created and attached only once, on the first page; every later call,
        // including a refresh back to page 0, only notifies it.
        if (pageIndex == 0 && adapter == null) {
            adapter = new PublishedAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Appends a space-prefixed marker word for each flag above zero, then covers each marker's
     * word, but not its leading space, with an ImageSpan so an icon shows in place of the text.
     * Markers are appended in the order attachment, digest, help, and each span is located with
     * indexOf, so the order the spans are set in does not matter. Example: title "Hi" with
     * f_attachment "1", f_digest "0", f_help "2" gives "Hi f_attachment f_help"; the attachment
     * span covers 3 to 15 and the help span 16 to 22.
     */
    private void setTitleWithTags(String title, TextView textView,
                                  String f_digest, String f_help, String f_attachment) {
        StringBuilder sbTitle = new StringBuilder(title);
        // All three drawables are loaded and given bounds equal to their intrinsic size on every
        // call, even when no flag is set; an ImageSpan draws its drawable at those bounds.
        Drawable drawableDigest = activity.getResources().getDrawable(
                R.drawable.bbs_list_ico_classic_doubledx);
        drawableDigest.setBounds(0, 0, drawableDigest.getIntrinsicWidth(),
                drawableDigest.getIntrinsicHeight());
        Drawable drawableHelp = activity.getResources().getDrawable(
                R.drawable.bbs_list_ico_zd_doubledx);
        drawableHelp.setBounds(0, 0, drawableHelp.getIntrinsicWidth(),
                drawableHelp.getIntrinsicHeight());
        Drawable drawableAttachment = activity.getResources().getDrawable(
                R.drawable.bbs_list_ico_pic_doubledx);
        drawableAttachment.setBounds(0, 0,
                drawableAttachment.getIntrinsicWidth(),
                drawableAttachment.getIntrinsicHeight());
        // Each flag must be an integer string: Integer.parseInt throws NumberFormatException for
        // anything else, including the value optString returns for a missing key.
        if (Integer.parseInt(f_attachment) > 0) {
            sbTitle.append(" f_attachment");
        }
        if (Integer.parseInt(f_digest) > 0) {
            sbTitle.append(" f_digest");
        }
        if (Integer.parseInt(f_help) > 0) {
            sbTitle.append(" f_help");
        }
        // The spans go on a SpannableString copy; sbTitle is used only to find the marker offsets.
        SpannableString spanText = new SpannableString(sbTitle);
        if (Integer.parseInt(f_digest) > 0) {

            // Start is one past the marker's space so the space stays as a gap before the icon;
            // end is the marker's index plus its length, which is the end of the word.
            spanText.setSpan(new ImageSpan(drawableDigest,
                            ImageSpan.ALIGN_BASELINE),
                    sbTitle.indexOf(" f_digest") + 1,
                    sbTitle.indexOf(" f_digest")
                            + new String(" f_digest").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(f_help) > 0) {
            spanText.setSpan(new ImageSpan(drawableHelp,
                    ImageSpan.ALIGN_BASELINE),
                    sbTitle.indexOf(" f_help") + 1,
                    sbTitle.indexOf(" f_help") + new String(" f_help").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (Integer.parseInt(f_attachment) > 0) {
            spanText.setSpan(new ImageSpan(drawableAttachment,
                            ImageSpan.ALIGN_BASELINE),
                    sbTitle.indexOf(" f_attachment") + 1,
                    sbTitle.indexOf(" f_attachment")
                            + new String(" f_attachment").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Each bind sets a new spanned title, replacing whatever a recycled row showed.
        textView.setText(spanText);
    }


    //Inner Classes
    class PublishedViewHolder {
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

    class PublishedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads topicList on every call, so the row count follows the array the load task last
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
            PublishedViewHolder holder;
            // Only a new row inflates the layout and looks up its child views; a recycled row
            // reuses the holder stored in its tag.
            if (view == null) {
                holder = new PublishedViewHolder();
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
                holder = (PublishedViewHolder) view.getTag();
            }

            // optJSONObject returns null for an entry that is not a JSON object, so every entry
            // must be an object.
            JSONObject topic = topicList.optJSONObject(pos);

            // The three flags are passed as strings and parsed inside setTitleWithTags.
            setTitleWithTags(topic.optString("f_title"), holder.titleView,
                    topic.optString("f_digest"), topic.optString("f_help"),
                    topic.optString("f_attachment"));

            holder.typeView.setText(topic.optString("f_typename"));
            holder.replyView.setText(" " + topic.optString("f_reviews"));
            // optLong yields 0 when f_timefield is missing or not numeric.
            holder.timeView.setText(AppUtils.formatTimeToNow(topic
                    .optLong("f_timefield")));
            holder.viewsView.setText(topic.optString("f_views"));

            // The menu icon stays visible here. Its listener gets the holder, which holds this
            // row's menu layout and edit and delete icons; new listeners are made on each bind
            // because a recycled view may now show another topic.
            holder.menuIcon
                    .setOnClickListener(new PublishedMenuClickListener(this, holder));
            holder.deleteIcon
                    .setOnClickListener(new PublishedDeleteClickListener(this, holder, topic));
            holder.editIcon
                    .setOnClickListener(new PublishedEditClickListener(this));

            return view;
        }
    }
}
