/*
 * Lists the goods of one category in a two-column grid with pull-to-refresh and paging, for the
 * cate_id and cate_name passed in the starting intent. onLoader reads these extras, sets up the
 * title and buttons, builds the adapter with empty and loading views, then refreshes. Each refresh
 * or load-more starts CateListTask, which posts the page and category to getCateList in the
 * background. On the main thread the task either replaces the grid on page 0 or appends later
 * pages. pageIndex is shared with the task and is rolled back when a later page fails.
 */
package cn.taldabex.music.shop;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.taldabex.music.ui.old.customview.ShopLogoutDialog;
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
import cn.taldabex.music.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import okhttp3.FormBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.model.GoodsItem;

public class ShopCateListActivity extends BasicActivity implements View.OnClickListener {

    protected RefreshRecyclerView recyclerView;
    protected TextView titleView;
    /**
     * Read from the intent extras set by ShopActivity's category slots; cateId is sent as cate_id
     * and cateName becomes the title.
     */
    String cateId, cateName;
    /**
     * Zero-based page sent with each request: 0 replaces the grid, and higher values append to it.
     */
    private int pageIndex = 0;
    protected ImageView backButton;
    protected ImageView accountButton;
    protected ImageView shareButton;
    Gson gson = new Gson();
    /**
     * Holds only the goods from the latest response; the adapter keeps the accumulated rows.
     */
    List<GoodsItem> goodsList;
    private CateAdapter cateAdapter;
    /**
     * Marks a pull-to-refresh in progress so the first-page response can end its animation.
     */
    private boolean refreshing;

    @Override
    public int getLayout() {
        return R.layout.main_shop_cate_list;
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
     * The extras must be read before initViews, which sets the title from cateName, and initData
     * must run before onRefresh because the task's result goes into cateAdapter.
     */
    @Override
    public void onLoader() {
        cateId = getIntent().getStringExtra("cate_id");
        cateName = getIntent().getStringExtra("cate_name");
        initViews();
        initData();
        onRefresh();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.refreshRecyclerView);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(cateName);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        accountButton = (ImageView) findViewById(R.id.account);
        accountButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
    }

    private void initData() {
        // 初始化商品列表
        cateAdapter = new CateAdapter(this, null, true);
        // Inflated against the list's parent only for its layout parameters; attachToRoot is
        // false, so it is handed to the adapter instead of being added to the parent.
        View empty = LayoutInflater.from(this).inflate(R.layout.common_empty_view, (ViewGroup) recyclerView.getParent(), false);
        cateAdapter.setEmptyView(empty);
        cateAdapter.setLoadingView(R.layout.common_footview_loading);
        cateAdapter.setOnLoadMoreListener(new BaseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean canLoadMore) {
                ShopCateListActivity.this.onLoadMore();
            }
        });
        // Two columns that scroll vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Back finishes the activity, account opens a confirmation dialog whose texts are set here,
     * and share does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            thisActivity.finish();
        } else if (v.getId() == R.id.account) {
            ShopLogoutDialog dialog = new ShopLogoutDialog(thisActivity);
            dialog.setTitleText("注销淘宝账号");
            dialog.setContentText("您是否要注销当前页面已登录的淘宝账号?");
            dialog.setGoodBtText("确定");
            dialog.setRefuseBtText("取消");
            dialog.show();
        } else if (v.getId() == R.id.share) {
        }
    }

    // ---------- 下拉刷新 ----------

    @Override
    public void onRefresh() {
        pageIndex = 0;
        // refreshing is set before the network check, so it is true even when only the offline
        // toast is shown and no task runs.
        refreshing = true;
        if (Utils.isNetWorkAvailable(thisActivity)) {
            new CateListTask(false).execute("");
        } else {
            Utils.showMessageToast(thisActivity, "网络状态异常,请稍后重试！");
        }
    }

    // ---------- 加载数据 ----------

    /*
     * 获取分类商品列表
     */
    private class CateListTask extends AsyncTask<String, Integer, String> {
        /**
         * Written on the worker thread and read in onPostExecute; stays null when the request
         * throws.
         */
        JSONObject response;
        /**
         * When true, no wait dialog is shown; load-more uses this so paging does not block the
         * grid.
         */
        private boolean silent;
        Boolean hasError = false;
        private AppProgressDialog loadingDialog;

        public CateListTask(boolean silent) {
            this.silent = silent;
        }

        /**
         * Posts page and cate_id to getCateList and keeps the parsed JSON in response; exceptions
         * are logged and flagged, which leaves response null.
         */
        @Override
        protected String doInBackground(String... arg0) {
            Transceiver api = new Transceiver();
            FormBody.Builder params = new FormBody.Builder();
            DataSave prefsStore = DataSave.getDataSave();
            try {
                // pageIndex and cateId are read here on the worker thread, so both must be set
                // before execute is called.
                params.add("page", "" + pageIndex);
                params.add("cate_id", cateId);
                response = api.getMusicJSONObject("getCateList", params);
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
         * Every failure on a page after the first (a null response, a nonzero error field or a
         * JSON parse failure) decrements pageIndex, so the next load-more asks for the same page
         * again; page 0 is never decremented. With pageIndex at 3 and a failed request, the index
         * returns to 2.
         */
        @Override
        protected void onPostExecute(String result) {
            Utils.hideWait(loadingDialog);
            if (hasError == true) {
                Utils.showMessageToast(thisActivity, "获取数据错误");
            }
            Utils.hideWait(loadingDialog);
            if (null == response) {
                if (pageIndex > 0) pageIndex--;
                Utils.showMessageToast(thisActivity, "获取数据错误");
            } else if (response.optInt("error") == 0) {
                try {
                    // goods_info is read from the top level of the response, not from an info
                    // object as on the home screen.
                    goodsList = gson.fromJson(response.getJSONArray("goods_info").toString(), new TypeToken<ArrayList<GoodsItem>>() {
                    }.getType());

                    // Page 0 replaces the grid's data and reattaches the adapter, and ends the
                    // refresh animation only when a refresh is marked in progress.
                    if (pageIndex == 0) {
                        cateAdapter.setNewData(goodsList);
                        recyclerView.setAdapter(cateAdapter);
                        if (refreshing) {
                            refreshing = false;
                            recyclerView.onRefreshFinish();
                        }
                        cateAdapter.setLoadingView(R.layout.common_footview_loading);
                    } else {
                        //加载更多
                        if (pageIndex != 0 && goodsList.size() != 0) {
                            //有数据
                            cateAdapter.setLoadMoreData(goodsList);
                        } else if (pageIndex != 0 && goodsList.size() == 0) {
                            //没有数据
                            cateAdapter.setLoadEndView(R.layout.common_footview_end);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex > 0) pageIndex--;
                }
            } else {
                if (pageIndex > 0) pageIndex--;
                Utils.showMessageToast(ShopCateListActivity.this, response.optString("msg"));
            }

        }

    }

    // ---------- 更多 ----------

    @Override
    public void onLoadMore() {
        if (Utils.isNetWorkAvailable(thisActivity)) {

            pageIndex++;
            new CateListTask(true).execute("");

        } else {
            Utils.showMessageToast(thisActivity, "网络状态异常,请稍后重试！");
        }

    }

    /**************************************************************
     *
     *  列表 Adapter
     *
     **************************************************************/

    public class CateAdapter extends CommonBaseAdapter<GoodsItem> {

        /**
         * Passes the data and the load-more switch through; initData creates it with null data and
         * load-more enabled.
         */
        public CateAdapter(Context context, List<GoodsItem> data, boolean isOpenLoadMore) {
            super(context, data, isOpenLoadMore);
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.common_goods_grid_item;
        }

        @Override
        protected void convert(ViewHolder holder, GoodsItem item, int position) {

            holder.setText(R.id.cate_goods_name, item.getName());
            holder.setText(R.id.cate_goods_price, "¥ " + item.getPrice());
            // The original price is shown beside the current one, in the same yen-prefixed format.
            TextView priceView = (TextView) holder.getView(R.id.cate_goods_original_price);
            priceView.setText("¥ " + item.getOriginalPrice());
            // STRIKE_THRU_TEXT_FLAG is added to the paint's existing flags.
            priceView.getPaint().setFlags(priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ImageView icon = (ImageView) holder.getView(R.id.cate_goods_icon);
            Utils.asyncImageLoad(item.getImageUrl(), icon, null, R.drawable.default_icon);
        }

    }

}
