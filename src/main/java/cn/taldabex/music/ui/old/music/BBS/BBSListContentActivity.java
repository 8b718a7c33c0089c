/*
 * Shows one forum board as a paged list of pinned topics followed by ordinary topics, fetched from
 * the server in one of three orders ("default", "date", "replay"). getTypeData posts the page,
 * order, user id and board ids through Transceiver on a background thread, then on the UI thread
 * appends the returned arrays to topicTopArray and topicArray, which TopTopicAdapter reads by
 * position. The order buttons and refresh() reset page to 0 so both arrays are rebuilt;
 * pull-to-refresh does the same unless the last total was 0, and load-more raises page and
 * appends. onLoader fixes the setup order: views first, then intent ids, listeners, and finally
 * the first fetch. Tapping a topic opens the detail screen with the board ids, and the publish
 * button opens the posting screen or, when logged out, the login screen.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicActivity;
import cn.taldabex.music.ui.old.music.User.UserLoginActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView refresh and load-more listener and as the single click handler for the
 * order buttons, the arrow, the title and the music button.
 */
public class BBSListContentActivity extends BasicActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    /**
     * Zero-based page index; 0 makes onPostExecute refill the header and reset both topic arrays,
     * and makes parseData build a new adapter.
     */
    private int page = 0;//加载页
    /**
     * Static reference set in preInitData and used as the Context by listeners, the AsyncTask and
     * the adapter; it points at the most recently loaded instance.
     */
    public static BBSListContentActivity thisActivity;//上下文
    private XListView listView;//listview控件
    private TopTopicAdapter adapter;//数据适配器 
    /**
     * Ordinary and pinned topics; both stay null until the first accepted page-0 response, and the
     * adapter lists pinned topics before ordinary ones.
     */
    private JSONArray topicArray, topicTopArray;
    /**
     * Replaced by every accepted response; null when the response has no "adment" object, which
     * the adapter checks before showing the ad.
     */
    private JSONObject adment;//广告数据

    private LinearLayout waitLayout;//等待界面布局
    private TextView tv_posts_num;//主贴数
    private TextView tv_topic_num;//回复数
    private TextView nav_top_tile;//板块名
    
    private View bbstopline;

    private RadioButton bbs_order_fastpost;
    private RadioButton bbs_order_lastrev;
    private RadioButton bbs_order_revcount;

    /**
     * Text shown as "last refreshed" on the next pull; lastTime below is the timestamp used to
     * throttle pulls to one per 5 seconds.
     */
    private String strTimeLastResh; // 最后刷新时间
    private long lastTime;
    /**
     * Page count from the server. A request for page 0 is always sent, so a zero total does not
     * stop a later refresh or order switch.
     */
    private int total = 1;
    private View viewHeader;//head 视图
    private String eid;
    private String cid;
    /**
     * JSON text of the last "childs" object received; passed on to the detail and posting screens
     * only when non-empty.
     */
    private String cateStr;
    /**
     * The R.id.footer view, opened and closed by the arrow and the title, and closed whenever an
     * order button is pressed.
     */
    private View categr;
    private View rightmusic;
    private ImageView img_arrow;

    /**
     * Sent as "order"; pull-to-refresh, load-more and refresh() all reuse the value last set by an
     * order button.
     */
    private String currType = "default";
    /**
     * From the "istop" intent extra; 1 sends the request to MusicGetShowDisplay with eid as "id"
     * and an empty "eid", any other value uses MusicGetShowType.
     */
    private int isTop;

    private void setListener() {
        img_arrow.setOnClickListener(this);
        bbs_order_fastpost.setOnClickListener(this);
        bbs_order_lastrev.setOnClickListener(this);
        bbs_order_revcount.setOnClickListener(this);
        rightmusic.setOnClickListener(this);
        nav_top_tile.setOnClickListener(this);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 and 1 are not topic rows, so taps on them are ignored.
                if (position == 0 || position == 1) {
                    return;
                } else {
                    JSONObject obj;
                    Intent intent = new Intent();
                    // With header views added, the id passed here is the adapter's getItemId,
                    // which is the adapter position; e.g. with 3 pinned topics, id 5 reads
                    // topicArray index 5 - 3 = 2.
                    if (id < topicTopArray.length()) {
                        obj = topicTopArray.optJSONObject((int) id);
                        intent.putExtra("isTop", true);
                    } else {
                        obj = topicArray.optJSONObject((int) id - topicTopArray.length());
                    }
                    intent.putExtra("f_user_id", obj.optString("f_user_id"));
                    intent.putExtra("aid", obj.optInt("f_id") + "");
                    // Any nonzero f_digest marks the topic with the "isJP" extra; pinned topics
                    // also carry "isTop".
                    if (obj.optInt("f_digest") != 0) {
                        intent.putExtra("isJP", true);
                    }
                    if (cateStr != null && cateStr.length() != 0) {
                        Utils.printLog(cateStr);
                        intent.putExtra("cateStr", cateStr);
                    }
                    intent.putExtra("eid", eid);
                    intent.putExtra("cid", cid);
                    intent.setClass(BBSListContentActivity.thisActivity,
                            BBSWebInfoActivity.class);
                    BBSListContentActivity.thisActivity.startActivity(intent);
                }
            }
        });

        // The button is looked up through thisActivity, so preInitData must have set it before
        // setListener runs.
        Button btn_publish_topic = (Button) this.thisActivity
                .findViewById(R.id.btn_publish_topic);
        btn_publish_topic.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("title", "");
                intent.putExtra("cid", cid);
                intent.putExtra("eid", eid);
                if (cateStr != null && cateStr.length() != 0) {
                    intent.putExtra("cateStr", cateStr);
                }
                // A logged-out user goes to the login screen with the posting screen's class name
                // in "activity".
                if (Utils.isLogin()) {
                    intent.setClass(thisActivity, BBSPostingActivity.class);
                } else {
                    intent.putExtra("activity", "cn.taldabex.music.ui.old.music.BBS.BBSPostingActivity");
                    intent.setClass(thisActivity, UserLoginActivity.class);
                }
                BBSListContentActivity.thisActivity.startActivity(intent);
            }
        });

    }

    /**
     * Refetches page 0 in the current order with no 5-second throttle and no check of total.
     */
    public void refresh() {
        page = 0;
        getTypeData(currType);
    }

    @Override
    public void onRefresh() {
        // Pulls within 5000 ms of the last accepted one only stop the spinner; e.g. lastTime 10000
        // and a pull at 13000 gives 3000, so nothing is sent.
        if (System.currentTimeMillis() - lastTime < 5000) {
            listView.stopRefresh();
            return;
        }
        // The previous time string is shown first, then lastTime and the string are updated for
        // the next pull.
        listView.setRefreshTime(strTimeLastResh);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        // When the last response reported total 0, pulling sends nothing; the order buttons and
        // refresh() still fetch page 0.
        if (total == 0) {
            listView.stopRefresh();
            listView.stopLoadMore();
        } else {
            page = 0;
            getTypeData(currType);
        }
    }

    @Override
    public void onLoadMore() {
        // page is zero-based and total counts pages, so this stops when page + 1 would reach
        // total; e.g. total 3: page 1 gives 3 > 3 false and loads page 2, page 2 gives 4 > 3 and
        // shows the dialog.
        if (page + 2 > total) {
            new AlertDialog.Builder(thisActivity)
                    .setMessage("已经达到最后一页")
                    .setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.cancel();
                                }
                            }).show();
            listView.stopLoadMore();
            return;
        }
        // page is raised only when a request is sent; if the request yields no JSON, onPostExecute
        // steps it back.
        if (Utils.isNetWorkAvailable(thisActivity)) {
            page++;
            getTypeData(currType);
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * Each view id is tested on its own, so one click runs only the branch for that id.
     */
    @Override
    public void onClick(View v) {
        // 打开播放界面
        if (v.getId() == R.id.nav_head_music) {
            thisActivity.startActivity(new Intent(thisActivity, MediaPlayerMusicActivity.class));
            thisActivity.overridePendingTransition(2130771982, 2130772001);
        }
        // 返回最新回复
        if (v.getId() == R.id.bbs_order_lastrev) {
            // getTypeData takes the order as an argument, so setting currType after the call still
            // sends the right order.
            page = 0;
            getTypeData("default");
            currType = "default";
            if (categr.getVisibility() == View.VISIBLE) {
                categr.setVisibility(View.GONE);
                img_arrow.setImageResource(R.drawable.expand_view_openicon);
            }
            // The selected order gets orange text on gray, the other two gray text on orange.
            bbs_order_lastrev.setTextColor(getResources().getColor(R.color.orange));
            bbs_order_fastpost.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_revcount.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_lastrev.setBackgroundColor(getResources().getColor(
                    R.color.gray));
            bbs_order_fastpost.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            bbs_order_revcount.setBackgroundColor(getResources().getColor(
                    R.color.orange));
        }
        // 返回最新发帖
        if (v.getId() == R.id.bbs_order_fastpost) {
            // Same pattern as the latest-reply branch, for the "date" order.
            page = 0;
            currType = "date";
            getTypeData("date");
            if (categr.getVisibility() == View.VISIBLE) {
                categr.setVisibility(View.GONE);
                img_arrow.setImageResource(R.drawable.expand_view_openicon);
            }
            bbs_order_lastrev.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_fastpost.setTextColor(getResources().getColor(R.color.orange));
            bbs_order_revcount.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_lastrev.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            bbs_order_fastpost.setBackgroundColor(getResources().getColor(
                    R.color.gray));
            bbs_order_revcount.setBackgroundColor(getResources().getColor(
                    R.color.orange));
        }
        // 返回回复次数
        if (v.getId() == R.id.bbs_order_replay) {
            // Same pattern again for the "replay" order, which sorts by reply count.
            page = 0;
            currType = "replay";
            getTypeData("replay");
            if (categr.getVisibility() == View.VISIBLE) {
                categr.setVisibility(View.GONE);
                img_arrow.setImageResource(R.drawable.expand_view_openicon);
            }
            bbs_order_lastrev.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_fastpost.setTextColor(getResources().getColor(R.color.gray));
            bbs_order_revcount.setTextColor(getResources().getColor(R.color.orange));
            bbs_order_lastrev.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            bbs_order_fastpost.setBackgroundColor(getResources().getColor(
                    R.color.orange));
            bbs_order_revcount.setBackgroundColor(getResources().getColor(
                    R.color.gray));
        }
        // 打开与关闭
        if (v.getId() == R.id.img_arrow) {
            if (categr.getVisibility() == View.GONE) {
                img_arrow.setImageResource(R.drawable.expand_view_closeicon);
                categr.setVisibility(View.VISIBLE);
            } else {
                img_arrow.setImageResource(R.drawable.expand_view_openicon);
                categr.setVisibility(View.GONE);
            }
        }
        if (v.getId() == R.id.tv_head_title) {
            if (categr.getVisibility() == View.GONE) {
                img_arrow.setImageResource(R.drawable.expand_view_closeicon);
                categr.setVisibility(View.VISIBLE);
            } else {
                img_arrow.setImageResource(R.drawable.expand_view_openicon);
                categr.setVisibility(View.GONE);
            }
        }

    }

    // 按排序方式获取帖子列表
    private void getTypeData(final String type) {
        // page, total, isTop, eid and cid are read from the fields when the task runs, not when
        // getTypeData is called.
        new AsyncTask<Void, Void, Void>() {
            public JSONArray arrContent;
            public JSONArray arrTopTopic;
            AppProgressDialog waitdialog;
            public JSONObject jsonObject;

            @Override
            protected void onPreExecute() { // 获取数据之前..
                super.onPreExecute();
                // The wait dialog is shown before the request and cancelled first in onPostExecute
                // on every path.
                waitdialog = Utils.showWait(thisActivity);
            }

            @Override
            protected Void doInBackground(Void... arg0) {// ...正在获取数据
                // Skips the request past the last page; e.g. total 2 and page 2 gives 3 > 2, so
                // jsonObject stays null and onPostExecute steps page back.
                if (page > 0 && page + 1 > total) {
                    return null;
                }
                Transceiver transceiver = new Transceiver();
                FormBody.Builder builder = transceiver.getFormBodyBuilder();
                DataSave dataSave = DataSave.getDataSave();
                try {
                    builder.add("page", page + "");
                    builder.add("order", type);
                    // The user id falls back to "0" when logged out or when the stored uid is null
                    // or empty.
                    String uid = "0";
                    if (Utils.isLogin()) {
                        uid = dataSave.Load_String("uid");
                    }
                    if (uid == null || uid.length() < 1) {
                        uid = "0";
                    }
                    builder.add("userid", uid);

                    // Pinned boards query by eid through MusicGetShowDisplay; others send cid and
                    // eid only when they are non-null.
                    if (isTop == 1) {
                        builder.add("id", eid + "");
                        builder.add("eid", "");
                        jsonObject = transceiver.getBbsJSONObject("MusicGetShowDisplay",
                                builder);
                    } else {
                        if (cid != null) {
                            builder.add("id", cid + "");
                        }
                        if (eid != null) {
                            builder.add("eid", eid + "");
                        }
                        jsonObject = transceiver.getBbsJSONObject("MusicGetShowType",
                                builder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {// 获取数据之后...
                super.onPostExecute(result);
                waitdialog.cancel();
                if (jsonObject == null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    // Only load-more raises page, so step it back to retry the same page.
                    if (page > 0) {
                        page--;
                    }
                    return;
                }
                // total is replaced by every response. A zero total hides the list and the wait
                // layout without touching the header or the stored topics.
                total = jsonObject.optInt("total");
                if (total == 0) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setVisibility(View.INVISIBLE);
                    waitLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                // optJSONArray returns null for a missing key; if either array is missing, nothing
                // below runs and the old rows stay.
                arrTopTopic = jsonObject.optJSONArray("topTopic");
                arrContent = jsonObject.optJSONArray("topicList");

                // The empty object is overwritten at once, and optJSONObject yields null when
                // "adment" is absent.
                adment = new JSONObject();
                adment = jsonObject.optJSONObject("adment");
                if (jsonObject != null && arrContent != null && arrTopTopic != null) {
                    // error 1 shows the server message and returns before the header or the arrays
                    // change.
                    if (jsonObject.optInt("error") == 1) {
                        Utils.showMessage(thisActivity,
                                jsonObject.optString("msg"));
                        waitLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Page 0 refills the header from "info", then empties both arrays before the
                    // new rows are appended; a missing "info" is caught and the arrays are still
                    // reset.
                    if (page == 0) {
                        try {
                            //板块名
                            nav_top_tile.setText(jsonObject.getJSONObject("info").optString("title"));
                            //主贴数
                            tv_posts_num.setText(jsonObject.getJSONObject("info").optString("f_threads"));
                            //回复数
                            tv_topic_num.setText(jsonObject.getJSONObject("info").optString("f_reviews"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        topicArray = new JSONArray();
                        topicTopArray = new JSONArray();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // A later page with no rows keeps the rows already shown and only tells the
                    // user there is no more.
                    if (page > 0 && arrTopTopic.length() == 0 && arrContent.length() == 0) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        Utils.showMessage(thisActivity, "您没有更多信息了!");
                        return;
                    }

                    // Here page is 0, so the arrays were just emptied: the list is hidden and a
                    // "no related information" message is shown.
                    if (arrContent.length() < 1 && arrTopTopic.length() < 1) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (topicArray.length() < 1 && topicTopArray.length() < 1) {
                            listView.setVisibility(View.INVISIBLE);
                            Utils.showMessage(thisActivity, "您没有相关信息");
                        }
                        waitLayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    if (total == 0) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setVisibility(View.INVISIBLE);
                        waitLayout.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // New rows are appended, so a later page adds to the rows already shown.
                    for (int i = 0; i < arrContent.length(); i++) {
                        try {
                            topicArray.put(arrContent.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int j = 0; j < arrTopTopic.length(); j++) {
                        try {
                            topicTopArray.put(arrTopTopic.get(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each response that carries "childs" replaces cateStr; one without it keeps
                    // the old value.
                    JSONObject jsonObject2 = jsonObject.optJSONObject("childs");
                    if (jsonObject2 != null) {
                        cateStr = jsonObject2.toString();
                    }

                    // A nonzero error other than 1 still shows the rows but also shows the server
                    // message.
                    if (jsonObject.optInt("error") != 0) {
                        Utils.showMessage(thisActivity, jsonObject.optString("msg"));
                    }
                    waitLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    parseData();

                }
            }
        }.execute();
    }

    //显示信息
    private void parseData() {
        // Both indicators stop first, so whichever gesture started the load ends here.
        listView.stopRefresh();
        listView.stopLoadMore();
        // Page 0 gets a new adapter because the arrays were replaced; later pages only notify,
        // since rows were appended to the same arrays.
        if (page == 0) {
            adapter = new TopTopicAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * findViews must run first because the other steps use the views; initData runs last because
     * its fetch needs eid, cid and isTop from preInitData.
     */
    @Override
    public void onLoader() {
        findViews();
        preInitData();
        setListener();
        initData();
    }

    private void preInitData() {
        thisActivity = this;
        // eid and cid may be null when the intent lacks them; the request then omits those fields.
        eid = getIntent().getStringExtra("eid");
        cid = getIntent().getStringExtra("cid");
        isTop = getIntent().getIntExtra("istop", 0);
        Utils.goBack(this);
        thisActivity = this;
        page = 0;
    }

    /**
     * Views are looked up in the content layout; the count fields live in the separately inflated
     * list header.
     */
    private void findViews() {
        categr = findViewById(R.id.footer);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        bbs_order_fastpost = (RadioButton) findViewById(R.id.bbs_order_fastpost);
        bbs_order_lastrev = (RadioButton) findViewById(R.id.bbs_order_lastrev);
        // The latest-reply button starts selected to match the initial currType "default".
        bbs_order_lastrev.setTextColor(getResources().getColor(R.color.orange));
        bbs_order_lastrev.setBackgroundColor(getResources().getColor(R.color.gray));
        bbs_order_revcount = (RadioButton) findViewById(R.id.bbs_order_replay);
        rightmusic = findViewById(R.id.nav_head_music);
        waitLayout = (LinearLayout) findViewById(R.id.wait);
        nav_top_tile = (TextView) findViewById(R.id.tv_head_title);
        viewHeader = LayoutInflater.from(this).inflate(R.layout.bbs_list_header, null);
        tv_posts_num = (TextView) viewHeader.findViewById(R.id.tv_posts_num); // 主贴
        tv_topic_num = (TextView) viewHeader.findViewById(R.id.tv_topic_num); // 回复
        listView = (XListView) this.findViewById(R.id.listview);
    }

    private void initData() {
        // Enables both pull gestures; lastTime is set here, so a pull within 5 seconds of opening
        // is ignored.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        lastTime = System.currentTimeMillis();
        strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
        listView.setRefreshTime(strTimeLastResh);

        // The header is added before the first fetch, so it is in place before parseData first
        // calls setAdapter.
        listView.addHeaderView(viewHeader, null, true);

        getTypeData(currType);
    }


    // 置顶帖与普通帖的列表适配器
    public class TopTopicAdapter extends BaseAdapter {

        /**
         * These fields are reused by every getView call and hold the views of the last row built.
         */
        private JSONObject jsonObject;
        private TextView tv_toptopic_content;
        private TextView tv_topic_username;
        private TextView tv_topic_news_num;
        private TextView tv_topic_post_times;
        private MyCircleImageView iv_topic_userphoto;
        private ImageView adv_img;

        public TopTopicAdapter() {
        }

        @Override
        public int getCount() {
            return topicTopArray.length() + topicArray.length();
        }

        /**
         * getItem and getItemId both return the position, which the item click listener relies on
         * to find the topic.
         */
        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            // Positions below the pinned count are pinned topics; each call inflates a fresh row
            // and ignores the recycled view.
            if (arg0 < topicTopArray.length()) {
                try {
                    jsonObject = topicTopArray.getJSONObject(arg0);
                    arg1 = View.inflate(getApplicationContext(),	// 用来导入布局
                            R.layout.listview_toptopic, null);
                    tv_toptopic_content = (TextView) arg1.findViewById(R.id.tv_toptopic_content);	// 文章标题
                    tv_toptopic_content.setText(jsonObject.optString("f_title"));

                    bbstopline = arg1.findViewById(R.id.bbstopline);
                    adv_img = (ImageView) arg1.findViewById(R.id.adv_img);

                    // The divider shows only under the last pinned row, separating pinned from
                    // ordinary topics.
                    if (arg0 == topicTopArray.length() - 1) {
                        bbstopline.setVisibility(arg1.VISIBLE);
                    } else {
                        bbstopline.setVisibility(arg1.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The ad appears only on the last pinned row, and only when adment has more than
                // one key, so a board with no pinned topics never shows it.
                if (arg0 == topicTopArray.length() - 1 && adment != null && adment.length() > 0 && adment.optString("f_picurl") != null && adment.length() > 1) {
                    adv_img.setVisibility(View.VISIBLE);
                    Utils.asyncImageLoad(adment.optString("f_picurl"), adv_img, null, 0);
                    adv_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The ad's f_from and f_art_id, plus the whole ad object, go to
                            // Utils.checkGoto.
                            Utils.checkGoto(thisActivity,
                                    adment.optString("f_from"),
                                    adment.optString("f_art_id"),
                                    adment);
                        }
                    });
                }
            } else {
                try {
                    // Ordinary topics are offset by the pinned count; e.g. 2 pinned topics put
                    // position 4 at topicArray index 2.
                    jsonObject = topicArray.getJSONObject(arg0 - topicTopArray.length());	// 拿下标arg0
                    arg1 = View.inflate(getApplicationContext(),	// 用来导入布局
                            R.layout.listview_topic, null);
                    tv_toptopic_content = (TextView) arg1.findViewById(R.id.tv_topic_content);	// 文章标题
                    // The four flags go on as strings; showMyTextView parses each with
                    // Integer.parseInt, so each must be an integer string.
                    showMyTextView(jsonObject.optString("f_title"), tv_toptopic_content, jsonObject.optString("f_digest"), jsonObject.optString("f_help"), jsonObject.optString("f_attachment"), jsonObject.optString("f_is_new"));
                    tv_topic_username = (TextView) arg1.findViewById(R.id.tv_topic_username);	// 所属乐友
                    tv_topic_username.setText(" " + jsonObject.optString("f_uname"));
                    tv_topic_news_num = (TextView) arg1.findViewById(R.id.tv_topic_news_num);	// 回复次数
                    tv_topic_news_num.setText(" " + jsonObject.optString("f_reviews"));
                    tv_topic_post_times = (TextView) arg1.findViewById(R.id.tv_topic_post_times);// 最近回复
                    tv_topic_post_times.setText(" " + Utils.getStandardDate(jsonObject.optString("f_lasttime")));
                    iv_topic_userphoto = (MyCircleImageView) arg1.findViewById(R.id.iv_topic_userphoto);// 乐友头像
                    // Avatars load unless the stored "isWifi" setting is 1 and the network is
                    // "mobile"; in that case, or when f_avatar is empty, the default image is
                    // used.
                    if (DataSave.getDataSave().Load_Int("isWifi") != 1 || !Utils.checkNetworkInfo(thisActivity).equals("mobile")) {
                        if (TextUtils.isEmpty(jsonObject.optString("f_avatar"))) {
                            iv_topic_userphoto.setImageResource(R.drawable.iv_userphoto_default);
                        } else {
                            Utils.asyncImageLoad(jsonObject.optString("f_avatar"), iv_topic_userphoto, null, 0);
                        }
                    } else {
                        iv_topic_userphoto.setImageResource(R.drawable.iv_userphoto_default);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return arg1;
        }
    }

    // 在标题后追加精华、求助、附件、新帖的图标
    private void showMyTextView(String title, TextView contentTv, String f_digest, String f_help, String f_attachment, String f_is_new) {
        Drawable drawable = getResources().getDrawable(R.drawable.f_digest);
        Drawable drawable1 = getResources().getDrawable(R.drawable.f_help);
        Drawable drawable2 = getResources().getDrawable(R.drawable.f_attachment);
        Drawable drawable3 = getResources().getDrawable(R.drawable.f_is_new);

        // ImageSpan draws using the drawable's bounds, so each icon is given its intrinsic size
        // here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),
                drawable1.getIntrinsicHeight());
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(),
                drawable2.getIntrinsicHeight());
        drawable3.setBounds(0, 0, drawable3.getIntrinsicWidth(),
                drawable3.getIntrinsicHeight());

        StringBuilder strBuilder = new StringBuilder(title);
        if (Integer.parseInt(f_attachment) > 0) {
            strBuilder.append(" f_attachment");
        }
        if (Integer.parseInt(f_digest) > 0) {
            strBuilder.append(" f_digest");
        }

        if (Integer.parseInt(f_help) > 0) {
            strBuilder.append(" f_help");
        }

        if (Integer.parseInt(f_is_new) > 0) {
            strBuilder.append(" f_is_new");
        }

        SpannableString spar = new SpannableString(strBuilder);
        // The span starts after the leading space and covers the word; e.g. title "Hi" with digest
        // set gives "Hi f_digest", indexOf 2, span 3 to 2 + 9 = 11.
        if (Integer.parseInt(f_digest) > 0) {
            spar.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                    strBuilder.indexOf(" f_digest") + 1,
                    strBuilder.indexOf(" f_digest")
                            + new String(" f_digest").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (Integer.parseInt(f_help) > 0) {
            spar.setSpan(new ImageSpan(drawable1, ImageSpan.ALIGN_BASELINE),
                    strBuilder.indexOf(" f_help") + 1,
                    strBuilder.indexOf(" f_help")
                            + new String(" f_help").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (Integer.parseInt(f_attachment) > 0) {
            spar.setSpan(new ImageSpan(drawable2, ImageSpan.ALIGN_BASELINE),
                    strBuilder.indexOf(" f_attachment") + 1,
                    strBuilder.indexOf(" f_attachment")
                            + new String(" f_attachment").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (Integer.parseInt(f_is_new) > 0) {
            spar.setSpan(new ImageSpan(drawable3, ImageSpan.ALIGN_BASELINE),
                    strBuilder.indexOf(" f_is_new") + 1,
                    strBuilder.indexOf(" f_is_new")
                            + new String(" f_is_new").length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentTv.setText(spar);
    }

    @Override
    public int getLayout() {
        // The content layout whose ids findViews looks up.
        return R.layout.bbs_list_content;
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
    public boolean isUseAccount() {
        return false;
    }
}
