/*
 * Shows a shop home screen: a pull-to-refresh list of goods topped by a header with an
 * auto-scrolling banner, a page indicator and up to four category slots. onLoader wires the views,
 * builds the adapter and starts a first refresh. Refreshes and load-more requests both run
 * HomeListTask, which posts the current pageIndex to the getHomeList endpoint off the main thread.
 * Back on the main thread it fills the banner once, binds the categories and replaces the list on
 * page 0, or appends goods on later pages. pageIndex is shared between the callers and the task,
 * so it must hold the target page before the task executes.
 */
package cn.taldabex.music.shop;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.RefreshRecyclerView.BaseAdapter;
import cn.taldabex.framework.library.widget.RefreshRecyclerView.CommonBaseAdapter;
import cn.taldabex.framework.library.widget.RefreshRecyclerView.RefreshRecyclerView;
import cn.taldabex.framework.library.widget.RefreshRecyclerView.ViewHolder;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.music.ui.old.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.model.GoodsItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import okhttp3.FormBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

/**
 * onLoader drives setup, and onRefresh and onLoadMore are the list's refresh and paging callbacks;
 * onLoadMore is also reached through the adapter's load-more listener.
 */
public class ShopActivity extends BasicActivity implements View.OnClickListener {

    protected RefreshRecyclerView recyclerView;
    protected AutoScrollViewPager bannerPager;
    protected CirclePage pageIndicator;
    protected LinearLayout categoryLayout1;
    protected LinearLayout categoryLayout2;
    protected LinearLayout categoryLayout3;
    protected LinearLayout categoryLayout4;
    protected ImageView categoryIcon1;
    protected TextView categoryName1;
    protected ImageView categoryIcon2;
    protected TextView categoryName2;
    protected ImageView categoryIcon3;
    protected TextView categoryName3;
    protected ImageView categoryIcon4;
    protected TextView categoryName4;
    protected ImageView backButton;
    protected ImageView accountButton;
    protected ImageView topButton;
    /**
     * Banner entries from the response's info.commend array; both the pager adapter and
     * BannerPageListener read it, so it must be assigned before setupBanner runs.
     */
    private JSONArray commendArray;
    private ImagePagerAdapter bannerAdapter;
    /**
     * True until the banner has been built once, so only the first successful response configures
     * the banner and later pages or refreshes leave it as it is.
     */
    private boolean bannerPending = true;
    /**
     * Zero-based page sent as the page parameter: 0 means a fresh first page that replaces the
     * list, and higher values are load-more pages that append.
     */
    private int pageIndex = 0;
    Gson gson;
    /**
     * Holds only the goods parsed from the latest response, not the accumulated list; the adapter
     * keeps the running data.
     */
    List<Object> goodsList;
    private HomeAdapter homeAdapter;
    /**
     * Inflated without a parent in initViews and attached as the adapter's header in initData, so
     * initViews must run first.
     */
    View headerView;
    /**
     * Set by onRefresh so that the next first-page response knows to end the pull-to-refresh
     * animation.
     */
    private boolean refreshing;


    @Override
    public int getLayout() {
        return R.layout.main_shop;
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


    /**
     * The back, account and top buttons are looked up in the activity layout, while the banner and
     * category views are looked up in headerView, because they live in the list's header row.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.refreshRecyclerView);
        // 添加头部
        headerView = LayoutInflater.from(this).inflate(R.layout.main_shop_head, null);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        accountButton = (ImageView) findViewById(R.id.account);
        accountButton.setOnClickListener(this);
        topButton = (ImageView) findViewById(R.id.share);
        topButton.setOnClickListener(this);
        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.bannerPager);
        pageIndicator = (CirclePage) headerView.findViewById(R.id.pageIndicator);
        categoryLayout1 = (LinearLayout) headerView.findViewById(R.id.category_layout_1);
        categoryLayout2 = (LinearLayout) headerView.findViewById(R.id.category_layout_2);
        categoryLayout3 = (LinearLayout) headerView.findViewById(R.id.category_layout_3);
        categoryLayout4 = (LinearLayout) headerView.findViewById(R.id.category_layout_4);
        categoryIcon1 = (ImageView) headerView.findViewById(R.id.category_icon_1);
        categoryName1 = (TextView) headerView.findViewById(R.id.category_name_1);
        categoryIcon2 = (ImageView) headerView.findViewById(R.id.category_icon_2);
        categoryName2 = (TextView) headerView.findViewById(R.id.category_name_2);
        categoryIcon3 = (ImageView) headerView.findViewById(R.id.category_icon_3);
        categoryName3 = (TextView) headerView.findViewById(R.id.category_name_3);
        categoryIcon4 = (ImageView) headerView.findViewById(R.id.category_icon_4);
        categoryName4 = (TextView) headerView.findViewById(R.id.category_name_4);
    }

    // ---------- 轮播图 ----------

    public void setupBanner() {
        // Cleared first so that this setup is done only for the first response that carries banner
        // data.
        bannerPending = false;
        bannerAdapter = new ImagePagerAdapter(this, true, commendArray);
        bannerPager.setAdapter(bannerAdapter);
        // The indicator counts the real entries; the pager cycles, so its positions can run past
        // this count and are folded back in BannerPageListener.
        pageIndicator.setCount(commendArray.length());
        bannerPager.setCycle(true);
        bannerPager.setInterval(5000);
        bannerPager.startAutoScroll();
        bannerPager.setOnPageChangeListener(new BannerPageListener());
    }

    /**
     * Maps the pager position to an indicator dot. With cycling on, the position can exceed the
     * entry count, so it is reduced modulo the count: with 3 entries, page 7 selects dot 7 % 3 =
     * 1.
     */
    public class BannerPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // An empty banner would make the modulo divide by zero, so the indicator is pinned to
            // dot 0 instead.
            if (commendArray.length() == 0) {
                pageIndicator.setCurrentPage(0);
                return;
            }
            position %= commendArray.length();
            pageIndicator.setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * Auto scroll stops while the activity is paused and restarts in onResume; both use
     * bannerPager, which initViews sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        bannerPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerPager.startAutoScroll();
    }

    // ---------- 点击事件 ----------

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds the first four entries of info.cate to the four fixed header slots in order; entries
     * past the fourth are ignored, and slots beyond a shorter array are left untouched. A missing
     * info or cate key throws JSONException to the caller.
     */
    private void loadCategories(JSONObject response) throws org.json.JSONException {
        JSONObject info = response.getJSONObject("info");
        JSONArray cate = info.getJSONArray("cate");
        for (int i = 0; i < cate.length(); i++) {
            JSONObject category = cate.optJSONObject(i);
            if (i == 0) {
                bindCategory(category, categoryLayout1, categoryName1, categoryIcon1);
            } else if (i == 1) {
                bindCategory(category, categoryLayout2, categoryName2, categoryIcon2);
            } else if (i == 2) {
                bindCategory(category, categoryLayout3, categoryName3, categoryIcon3);
            } else if (i == 3) {
                bindCategory(category, categoryLayout4, categoryName4, categoryIcon4);
            }
        }
    }

    /**
     * Sets the slot's label and icon from cate_name and cate_img, and makes a tap open
     * ShopCateListActivity with cate_id and cate_name extras, which that screen reads to fetch and
     * title its list. category is final because the click listener captures it.
     */
    private void bindCategory(final JSONObject category, LinearLayout layout, TextView name, ImageView icon) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cate_id", category.optString("id"));
                intent.putExtra("cate_name", category.optString("cate_name"));
                intent.setClass(thisActivity, ShopCateListActivity.class);
                thisActivity.startActivity(intent);
            }
        });
        Utils.asyncImageLoad(category.optString("cate_img"), icon, null, 0);
        name.setText(category.optString("cate_name"));
    }

    // ---------- 下拉刷新 ----------
    @Override
    public void onRefresh() {

        // Resetting to page 0 first makes the task's result replace the list instead of appending
        // to it.
        pageIndex = 0;
        if (Utils.isNetWorkAvailable(thisActivity)) {
            // The flag is set only when a request is actually sent; offline, only a toast is
            // shown.
            refreshing = true;
            // false makes the task show a blocking wait dialog, unlike the silent load-more
            // request.
            new HomeListTask(false).execute("");
        } else {
            Utils.showMessageToast(thisActivity, "网络状态异常,请稍后重试！");
        }
    }


    // ---------- 加载数据 ----------


    /**************************************************************
     *
     *  请求
     *
     **************************************************************/

    private class HomeListTask extends AsyncTask<String, Integer, String> {
        /**
         * Written on the worker thread and read in onPostExecute; stays null when the request
         * throws.
         */
        JSONObject response;
        /**
         * When true, no wait dialog is shown; load-more uses this so paging does not block the
         * screen.
         */
        private boolean silent;
        Boolean hasError = false;
        /**
         * Fetched in doInBackground and used in onPostExecute to store the banner data.
         */
        DataSave prefsStore;
        private AppProgressDialog loadingDialog;

        public HomeListTask(boolean silent) {
            this.silent = silent;
        }

        /**
         * Posts the page field to getHomeList and keeps the parsed JSON in response. Network and
         * parse exceptions are logged and flagged rather than rethrown, so onPostExecute sees
         * either a response or null. The returned string is not used.
         */
        @Override
        protected String doInBackground(String... arg0) {
            Transceiver api = new Transceiver();
            FormBody.Builder params = new FormBody.Builder();
            prefsStore = DataSave.getDataSave();
            try {
                // pageIndex is read here on the worker thread, so callers must update it before
                // calling execute.
                params.add("page", "" + pageIndex);
                response = api.getMusicJSONObject("getHomeList", params);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                hasError = true;
            } catch (JSONException e) {
                e.printStackTrace();
                hasError = true;
            } catch (IOException e) {
                e.printStackTrace();
                hasError = true;
            }
            return null;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            if (!silent) {

                loadingDialog = Utils.showWait(thisActivity);
            }
        }

        /**
         * Runs on the main thread with three outcomes: a null response, a nonzero error field
         * whose msg is shown, or error 0, where info is parsed into the banner, categories and
         * goods. A JSONException during parsing is only logged.
         */
        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(loadingDialog);

            if (hasError == true) {
                Utils.showMessageToast(thisActivity, "获取数据错误");
            }
            Utils.hideWait(loadingDialog);

            // A failed load-more steps the page index back so the same page is requested again.
            if ((null == response || response.optInt("error") != 0) && pageIndex > 0) {
                pageIndex--;
            }

            if (null == response) {
                Utils.showMessageToast(thisActivity, "获取数据错误");
            } else if (response.optInt("error") == 0) {
                try {

                    // Only the first successful response builds the banner; the commend array is
                    // also saved in DataSave under the key newflashIndex before the banner is set
                    // up.
                    if (bannerPending) {
                        commendArray = new JSONArray();
                        commendArray = response.getJSONObject("info")
                                .getJSONArray("commend");
                        prefsStore.Save_String(commendArray.toString(), "newflashIndex");
                        setupBanner();
                    }
                    // Gson needs the TypeToken to keep the GoodsItem element type, which a plain
                    // class literal for ArrayList would lose.
                    goodsList = gson.fromJson(response.getJSONObject("info").getJSONArray("goods_info").toString(), new TypeToken<ArrayList<GoodsItem>>() {
                    }.getType());
                    // Page 0, from the first load or a pull-to-refresh, rebinds the categories,
                    // replaces the adapter's data and reattaches the adapter, and ends the refresh
                    // animation only if onRefresh started one.
                    if (pageIndex == 0) {
                        loadCategories(response);
                        // 第一页：刷新数据
                        homeAdapter.setNewData(goodsList);
                        recyclerView.setAdapter(homeAdapter);
                        //刷新完成
                        if (refreshing) {
                            refreshing = false;
                            recyclerView.onRefreshFinish();
                        }
                        homeAdapter.setLoadingView(R.layout.common_footview_loading);
                    } else {
                        //加载更多
                        if (pageIndex != 0 && goodsList.size() != 0) {
                            //有数据
                            homeAdapter.setLoadMoreData(goodsList);
                        } else if (pageIndex != 0 && goodsList.size() == 0) {
                            //没有数据
                            homeAdapter.setLoadEndView(R.layout.common_footview_end);
                        }
                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showMessageToast(ShopActivity.this, response.optString("msg"));
            }

        }
    }

    /**
     * Advances pageIndex before starting a silent task so the worker reads the next page; if that
     * page fails, onPostExecute steps the index back. Offline, the index is left unchanged.
     */
    @Override
    public void onLoadMore() {
        if (Utils.isNetWorkAvailable(thisActivity)) {

            pageIndex++;
            new HomeListTask(true).execute("");

        } else {
            Utils.showMessageToast(thisActivity, "网络状态异常,请稍后重试！");
        }
    }

    /**
     * Order matters: initViews creates headerView and recyclerView, initData needs both for the
     * adapter header and the layout manager, and onRefresh needs the adapter and Gson that
     * initData creates.
     */
    @Override
    public void onLoader() {

        this.initViews();
        this.initData();
        this.onRefresh();

    }

    private void initData() {
        // gson must exist before the first HomeListTask result is parsed, which holds because
        // onLoader calls initData before onRefresh.
        gson = new Gson();
        // The header with the banner and the category slots scrolls with the goods.
        homeAdapter = new HomeAdapter();
        homeAdapter.addHeaderView(headerView);
        // The adapter's load-more trigger is routed to the activity's onLoadMore; the canLoadMore
        // argument is not consulted.
        homeAdapter.setOnLoadMoreListener(new BaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean canLoadMore) {
                ShopActivity.this.onLoadMore();
            }
        });
        // A single-column vertical list, even though the rows use the grid item layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Holds its items as Object and casts each one to GoodsItem in convert, so only GoodsItem
     * instances may be put into it.
     */
    public class HomeAdapter extends CommonBaseAdapter<Object> {

        protected HomeAdapter() {
            // Starts with no data and with load-more enabled; rows arrive through setNewData on
            // page 0 and setLoadMoreData on later pages.
            super(ShopActivity.this, null, true);
        }

        @Override
        protected void convert(ViewHolder holder, Object item, int position) {
            GoodsItem goods = (GoodsItem) item;
            holder.setText(R.id.cate_goods_name, goods.getName());
            // The price is shown as the yen sign followed by the raw value, with no number
            // formatting.
            holder.setText(R.id.cate_goods_price, "¥ " + goods.getPrice());
            Utils.asyncImageLoad(goods.getImageUrl(), (ImageView) holder.getView(R.id.cate_goods_icon), null, R.drawable.default_icon);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.common_goods_grid_item;
        }

    }

}
