/*
 * Shows a paged list of articles for one category id (aid), with a row of ten category tabs above
 * it. ListTask posts tid=aid and p=page to "GetArticleByTid" and caches the raw response under aid
 * + "_knowledge". It then replaces listArray, putting the ad object first when one exists, and
 * either builds the adapter (while IsFirst) or refreshes it. LoadTask appends later pages to the
 * same listArray. FLData switches category through disList, which reads the cached response or
 * fetches when none exists. The adapter, the click listener and both tasks share listArray, adObj,
 * page and total, and they touch them on the main thread.
 */
package cn.taldabex.music.ui.old.music.Knowledge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕知识列表页面的Activity
 *
 */
public class KnowledgeListActivity extends BasicActivity {

    /**
     * t1..t10 are the category tab labels and c1..c10 the strips under them; they are paired by
     * index in tViews and cViews, so setColor can highlight tab i and strip i together.
     */
    private TextView t1, t2, t3, t4, t5, t6, t7, t8, t9, t10;
    private TextView c1, c2, c3, c4, c5, c6, c7, c8, c9, c10;
    private TextView[] tViews, cViews;
    /**
     * aid is sent as "tid" and also builds the cache key; freshTime holds the formatted time of
     * the previous accepted refresh and is shown on the next pull.
     */
    private String aid, title, freshTime;
    private XListView listView_tj;
    private TJListAdapter tjAdapter;
    private DataSave dataSave;
    /**
     * Rows the adapter shows. When a non-empty ad is present, index 0 is the ad object and article
     * k sits at index k + 1.
     */
    private JSONArray listArray;
    private ListTask listTask;
    private LoadTask loadTask;
    private JSONArray moreArray;
    /**
     * page is the zero-based index of the last requested page and total is the server's page
     * count. With total 3, loads after page 0 are allowed for pages 1 and 2 only.
     */
    private int page = 0, total = 1;
    /**
     * Starts at 0, so the first pull refresh always passes the 5 second check.
     */
    private long lastTime;
    /**
     * Stays true until the adapter is created. It chooses between TJlistItem and
     * notifyDataSetChanged, and while it is true ListTask clears the cached category lists.
     */
    private boolean IsFirst = true;
    private JSONObject adObj;
    private ImageView adment;
    /**
     * Inflated once and returned as row 0 whenever an ad is shown.
     */
    private View adView;

    @Override
    public int getLayout() {
        return R.layout.activity_knowledge;
    }

    @Override
    public void onLoader() {
        // 初始化
        dataSave = DataSave.getDataSave();
        // Must run before setColor, which iterates over tViews and cViews.
        initTextView();

        // 设置当前分类以及标题
        aid = getIntent().getStringExtra("aid");
        title = getIntent().getStringExtra("title");

        // 设置小标题
        TopWidget top = new TopWidget(thisActivity);
        top.setTitle(title);

        // 设置当前分类文字的键色
        setColor(title);

        // 初始化ListView并绑定
        listView_tj = (XListView) thisActivity.findViewById(R.id.listview_tj);

        // 使标题文字固定刷新置当前的位置
        final HorizontalScrollView mHorizontalScrollView = (HorizontalScrollView) thisActivity
                .findViewById(R.id.knowledge_scroll);
        // Posting defers the scroll until after layout, when c1.getWidth() returns a measured
        // width rather than 0. The offset is a multiple of c1's width: 孕期检查 scrolls to 2 × width,
        // and the last four categories all scroll to 6 × width.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                int currentWidth = c1.getWidth();
                if (title.equals("胎儿发育")) {
                    mHorizontalScrollView.smoothScrollTo(0, 0);
                } else if (title.equals("早孕反应")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth, 0);
                } else if (title.equals("孕期检查")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth * 2, 0);
                } else if (title.equals("流产早产")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth * 3, 0);
                } else if (title.equals("养育百科")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth * 4, 0);
                } else if (title.equals("胎教")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth * 5, 0);
                } else if (title.equals("孕期疾病")
                        || title.equals("孕期保健")
                        || title.equals("饮食营养")
                        || title.equals("母婴用品")) {
                    mHorizontalScrollView.smoothScrollTo(currentWidth * 6, 0);
                }
            }
        });
        // 访问网络列表结果
        if (Utils.isNetWorkAvailable(thisActivity)) {
            // Initial load of page 0.
            listTask = new ListTask();
            listTask.execute("");
        } else {
            Utils.showMessage(thisActivity, "请先检查您的网络~");
        }

        // 设置下拉加载参数
        listView_tj.setPullLoadEnable(true);
        listView_tj.setPullRefreshEnable(true);
        listView_tj.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Refreshes less than 5 seconds apart are dropped. stopRefresh is still needed
                // here to close the pull header, because no task will run to close it.
                if (System.currentTimeMillis() - lastTime < 5 * 1000) {
                    listView_tj.stopRefresh();
                    return; // 时间未超过5秒不让刷新
                }
                // Refresh goes back to the first page, and ListTask replaces listArray instead of
                // appending.
                page = 0;
                // 记录刷新之前的時間
                listView_tj.setRefreshTime(freshTime);
                // 儲存目前時間
                lastTime = System.currentTimeMillis();
                freshTime = Utils.getStrTimeLastResh(lastTime);
                dataSave.saveLong(lastTime, "SaveTime");

                if (Utils.isNetWorkAvailable(thisActivity)) {
                    listTask = new ListTask();
                    listTask.execute("");// task，負責抓最新的文章
                } else {
                    Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
                }
            }

            @Override
            public void onLoadMore() {
                // Example: total 4, page 2 → 3 > 2, so page 3 is loaded; at page 3 the toast is
                // shown instead.
                if (total - 1 > page) {
                    listView_tj.setPullLoadEnable(true);
                    // page is incremented before LoadTask is constructed, so LoadTask records the
                    // new page as requestedPage.
                    page++;
                    loadTask = new LoadTask();
                    loadTask.execute("");
                } else {
                    Utils.showMessageToast(thisActivity, "已经到达最后一页了~");
                    listView_tj.stopLoadMore();
                }
            }
        });
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget top = new TopWidget(this);
        top.setTitle(title);
        top.hidePostInvidition();
        return top;
    }

    /**
     * 初始化TextTiew
     */
    private void initTextView() {
        t1 = (TextView) findViewById(R.id.knowledge_tv_1);
        t2 = (TextView) findViewById(R.id.knowledge_tv_2);
        t3 = (TextView) findViewById(R.id.knowledge_tv_3);
        t4 = (TextView) findViewById(R.id.knowledge_tv_4);
        t5 = (TextView) findViewById(R.id.knowledge_tv_5);
        t6 = (TextView) findViewById(R.id.knowledge_tv_6);
        t7 = (TextView) findViewById(R.id.knowledge_tv_7);
        t8 = (TextView) findViewById(R.id.knowledge_tv_8);
        t9 = (TextView) findViewById(R.id.knowledge_tv_9);
        t10 = (TextView) findViewById(R.id.knowledge_tv_10);
        c1 = (TextView) findViewById(R.id.knowledge_tv_c1);
        c2 = (TextView) findViewById(R.id.knowledge_tv_c2);
        c3 = (TextView) findViewById(R.id.knowledge_tv_c3);
        c4 = (TextView) findViewById(R.id.knowledge_tv_c4);
        c5 = (TextView) findViewById(R.id.knowledge_tv_c5);
        c6 = (TextView) findViewById(R.id.knowledge_tv_c6);
        c7 = (TextView) findViewById(R.id.knowledge_tv_c7);
        c8 = (TextView) findViewById(R.id.knowledge_tv_c8);
        c9 = (TextView) findViewById(R.id.knowledge_tv_c9);
        c10 = (TextView) findViewById(R.id.knowledge_tv_c10);
        // Index-aligned arrays used by setColor.
        tViews = new TextView[]{t1, t2, t3, t4, t5, t6, t7, t8, t9, t10};
        cViews = new TextView[]{c1, c2, c3, c4, c5, c6, c7, c8, c9, c10};

        // Inflated with no parent. getView hands back this same view for the ad row.
        adView = LayoutInflater.from(thisActivity).inflate(R.layout.knowledge_ad,
                null);
        adment = (ImageView) adView.findViewById(R.id.img);
    }

    /**
     * 对listArray进行处理
     */
    public void disList() {

        // Switching tabs shows the cached response for the new aid when there is one, and falls
        // back to a network fetch when there is none.
        if (dataSave.LoadObjectJson(aid + "_knowledge") != null) {
            JSONObject obj = dataSave.LoadObjectJson(aid + "_knowledge");
            listArray = obj.optJSONArray("info");
            adObj = obj.optJSONObject("adment");

            // Builds an array one longer than the list with the ad at 0. Example: 10 articles give
            // 11 entries, and article k moves to k + 1. A JSONException stops the copy and leaves
            // a shorter array.
            if (adObj != null && adObj.length() != 0) {
                JSONArray tempArray = new JSONArray();
                int length = listArray.length() + 1;
                for (int i = 0; i < length; i++) {
                    try {
                        if (i == 0) {
                            tempArray.put(i, adObj);
                        } else {
                            tempArray.put(i, listArray.get(i - 1));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                listArray = tempArray;
            }

            // optInt returns 0 when "total" is absent, and then onLoadMore stops at once because
            // -1 > page is false.
            total = obj.optInt("total");
            if (IsFirst) {
                TJlistItem();
                IsFirst = false;
            } else {
                // This branch relies on tjAdapter having been created by an earlier TJlistItem
                // call.
                tjAdapter.notifyDataSetChanged();
            }
        } else {
            if (Utils.isNetWorkAvailable(thisActivity)) {
                listTask = new ListTask();
                listTask.execute("");
            } else {
                Utils.showNetImg(thisActivity, false);
            }
        }
    }

    /**
     * 列表item的adapter
     */
    public class TJListAdapter extends BaseAdapter {
        /**
         * Rows are read from the outer listArray field, so reassigning that field and then calling
         * notifyDataSetChanged shows the new data.
         */
        private Activity mActivity;

        public TJListAdapter(Activity activity, JSONArray arr) {
            mActivity = activity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Uses the same non-empty adObj test as the code that put the ad at index 0, so the
            // two stay aligned.
            if (adObj != null && adObj.length() != 0 &&
                    position == 0/* 当adObj不为空时，设置adment为第一条item */) {
                Utils.asyncImageLoad(adObj.optString("f_picurl"), adment, null,
                        0);
                adView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.checkGoto(thisActivity, adObj.optString("f_from"),
                                adObj.optString("f_art_id"), null);
                    }
                });
                return adView;
            }

            // A fresh row is inflated on every call and convertView is never reused, because the
            // layout depends on the article's read flag.
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            ViewHolder holder = new ViewHolder();
            int id = listArray.optJSONObject(position).optInt("f_id");

            // 如果已读过某篇文章，则提示已读
            if (dataSave.Load_Int(id + "") != 0) {
                convertView = mInflater.inflate(R.layout.kn_list_item2, null);
            } else {
                convertView = mInflater.inflate(R.layout.kn_list_item, null);
            }
            holder.img = (TextView) convertView.findViewById(R.id.knowledge_list_img);
            holder.txt = (TextView) convertView.findViewById(R.id.knowledge_list_txt);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.knowledge_bj);
            convertView.setTag(holder);
            holder.txt.setText(listArray.optJSONObject(position).optString("f_title"));
            holder.id = listArray.optJSONObject(position).optInt("f_id");

            return convertView;
        }

        @Override
        public int getCount() {

            // The count includes the ad row when one was prepended.
            return listArray.length();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

    }

    /**
     * 初始化list列表中item的选择事件
     */
    public void TJlistItem() {
        tjAdapter = new TJListAdapter(thisActivity, listArray);
        listView_tj.setAdapter(tjAdapter);
        listView_tj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                // Clicks on the ad row are left to the ad view's own click listener.
                if (adObj != null && adObj.length() != 0 &&
                        position == 0/* 当adObj不为空时，设置adment为第一条item */) {
                    return;
                }

                ViewHolder holder = (ViewHolder) view.getTag();
                // 如果进行点击，则记录为已读
                dataSave.Save_Int(holder.id, holder.id + "");
                holder.img.setBackgroundColor(Color.rgb(242, 102, 133));
                holder.layout.setBackgroundColor(Color.rgb(251, 246, 247));
                holder.txt.setTextColor(Color.rgb(242, 102, 133));
                // 进入列表项所对应的详情页面
                Intent intent = new Intent();
                intent.putExtra("title",
                        listArray.optJSONObject(position - 1).optString("f_title"));
                intent.putExtra("aid", holder.id + "");
                intent.setClass(thisActivity, KnowledgeActivityInfo.class);
                thisActivity.startActivity(intent);
            }
        });
    }

    /**
     * 访问网络列表页面的子类
     */
    public class ListTask extends AsyncTask<String, String, String> {
        public JSONObject obj;
        public Transceiver trans = new Transceiver();
        public DataSave delSave;
        public AppProgressDialog waitdialog;

        /**
         * Private constructor: only the enclosing activity creates these tasks.
         */
        private ListTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch. The dialog is hidden in onPostExecute or
            // onCancelled.
            waitdialog = Utils.showWait(thisActivity);
            delSave = DataSave.getDataSave();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utils.hideWait(waitdialog);
        }

        @Override
        protected String doInBackground(String... params) {

            // While IsFirst is true, the cached lists "15_knowledge" through "32_knowledge" are
            // cleared. That range covers every aid that FLData assigns, so the first tab switch
            // fetches fresh data. If the first fetch fails, the clearing repeats.
            if (IsFirst) {
                for (int i = 15; i <= 32; i++) {
                    final String tid = i + "_knowledge";
                    delSave.ClearJson(tid);
                }
            }

            try {
                // Any exception is only printed and leaves obj null, which onPostExecute treats as
                // nothing to show.
                FormBody.Builder bodyBuilder = trans.getFormBodyBuilder();
                bodyBuilder.add("tid", aid);
                bodyBuilder.add("p", page + "");
                this.obj = trans.getMusicJSONObject("GetArticleByTid", bodyBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // A null or empty response keeps the current list, but the refresh header and dialog
            // are still closed below.
            if (this.obj != null && this.obj.length() != 0) {

                listArray = this.obj.optJSONArray("info");
                total = this.obj.optInt("total");
                // The cache holds the response without the ad row, which is why disList puts the
                // ad first again when it reads it.
                dataSave.SaveJson(this.obj, aid + "_knowledge");

                adObj = this.obj.optJSONObject("adment");
                if (adObj != null && adObj.length() != 0) {
                    JSONArray tempArray = new JSONArray();
                    int length = listArray.length() + 1;
                    for (int i = 0; i < length; i++) {
                        try {
                            if (i == 0) {
                                tempArray.put(i, adObj);
                            } else {
                                tempArray.put(i, listArray.get(i - 1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    listArray = tempArray;
                }

                if (IsFirst) {
                    TJlistItem();
                    IsFirst = false;
                } else {
                    tjAdapter.notifyDataSetChanged();
                }
            }

            listView_tj.stopRefresh();
            Utils.hideWait(waitdialog);
        }
    }

    /**
     * 下拉加载更多的Task
     */
    public class LoadTask extends AsyncTask<String, String, String> {
        public JSONObject obj;
        public Transceiver trans = new Transceiver();
        /**
         * Taken at construction, after onLoadMore has already incremented page.
         */
        private int requestedPage = page;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                FormBody.Builder bodyBuilder = trans.getFormBodyBuilder();
                bodyBuilder.add("tid", aid);
                bodyBuilder.add("p", page + "");
                this.obj =
                        trans.getMusicJSONObject("GetArticleByTid", bodyBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Appends the page's "info" entries after the existing rows; appended pages are not
            // written to the cache.
            if (this.obj != null) {
                moreArray = obj.optJSONArray("info");
                for (int i = 0; i < moreArray.length(); i++) {
                    try {
                        listArray.put(moreArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                tjAdapter.notifyDataSetChanged();
            } else if (page == requestedPage) {
                // Nothing was loaded, so the same page is requested again on the next load.
                page = requestedPage - 1;
            }
            // Runs in every case so the load-more footer always closes.
            listView_tj.stopLoadMore();
        }
    }

    /**
     * Pull actions are handled by the listener set in onLoader; these base-class hooks do nothing.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Handles a tab view by its id: it sets the matching category id and highlights that tab.
     * Views with other ids keep the current aid.
     */
    public void FLData(View view) {

        switch (view.getId()) {
            case R.id.knowledge_tv_1:
                aid = "15";
                setColor("胎儿发育");
                break;
            case R.id.knowledge_tv_2:
                aid = "16";
                setColor("早孕反应");
                break;
            case R.id.knowledge_tv_3:
                aid = "17";
                setColor("孕期检查");
                break;
            case R.id.knowledge_tv_4:
                aid = "18";
                setColor("流产早产");
                break;
            case R.id.knowledge_tv_5:
                aid = "19";
                setColor("养育百科");
                break;
            case R.id.knowledge_tv_6:
                aid = "27";
                setColor("胎教");
                break;
            case R.id.knowledge_tv_7:
                aid = "29";
                setColor("孕期保健");
                break;
            case R.id.knowledge_tv_8:
                aid = "30";
                setColor("饮食营养");
                break;
            case R.id.knowledge_tv_9:
                aid = "32";
                setColor("母婴用品");
                break;
            case R.id.knowledge_tv_10:
                aid = "28";
                setColor("孕期疾病");
                break;
            default:
                break;
        }
        // Resets paging before disList, which shows the cached list for the new aid or fetches it.
        page = 0;
        disList();
    }

    /**
     * 设置当前所选分类的文字颜色、背景颜色
     *
     * @param s 当前选择的分类
     */
    public void setColor(String s) {

        // Tabs are matched by their displayed text. The matching tab is made unclickable, so
        // tapping the active tab does nothing; if no text matches, every tab is shown unselected.
        for (int i = 0; i < tViews.length; i++) {
            if (tViews[i].getText().equals(s)) {

                tViews[i].setTextColor(Color.rgb(242, 102, 133));
                cViews[i].setBackgroundColor(Color.rgb(242, 102, 133));
                tViews[i].setClickable(false);
            } else {
                tViews[i].setTextColor(Color.rgb(136, 136, 136));
                cViews[i].setBackgroundColor(Color.rgb(238, 231, 232));
                tViews[i].setClickable(true);
            }
        }
    }

    /**
     * ViewHolder用于优化listView
     */
    public class ViewHolder {
        /**
         * Set as each article row's tag; the click listener reads id and the three views back from
         * it.
         */
        public TextView img;
        public TextView txt;
        public int id;
        public LinearLayout layout;
    }
}
