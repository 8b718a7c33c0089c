/*
 * Shows a "payment succeeded" page with a link to the payment-failed screen, a list of five
 * address rows and a grid of four cells. Both adapters inflate fixed layouts with no data behind
 * them. After an adapter is set, its view's height is set to fit every child, the list through
 * ToolActivityTaoBaoIndex's helper and the grid through the local helper, so that neither needs to
 * scroll inside the page.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;

/**
 * 支付成功页面
 */

public class ToolActivityPaySuccess extends BasicActivity {

    private ListView listview;
    private GridView pay_gridview;

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.hidePostInvidition();
        topWidget.setTitle("支付成功");
        return topWidget;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_paysuccess;
    }

    @Override
    public void onLoader() {
        initView();
    }

    private void initView() {
        TextView toFalse = (TextView) thisActivity.findViewById(R.id.topaysuccess_false);
        // Focusable but not focusable in touch mode, so a single tap goes straight to the click
        // handler.
        toFalse.setFocusable(true);
        toFalse.setFocusableInTouchMode(false);
        toFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thisActivity.startActivity(new Intent(thisActivity, ToolActivityPayFalse.class));
            }
        });

        listview = (ListView) thisActivity.findViewById(R.id.paysuccess_listview);
        listview.setDividerHeight(0);
        listview.setAdapter(new MyListAdapter());
        // Sizing has to come after setAdapter, because the helper measures the adapter's views.
        ToolActivityTaoBaoIndex.setListViewHeightBasedOnChildren(listview);

        pay_gridview = (GridView) thisActivity.findViewById(R.id.paysuccess_gridview);
        pay_gridview.setAdapter(new MyGridAdapter());
        ToolActivityPaySuccess.setGridViewHeightBasedOnChildren(pay_gridview);
    }

    public class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed count; each call inflates a fresh address_item view, ignoring the recycled
            // view.
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.address_item, null);
            return convertView;
        }
    }

    public class MyGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed count of four cells, each inflated fresh with no data bound.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.activity_paysuccess_grideview,
                    null);
            return convertView;
        }
    }

    /**
     * Sizes the grid to show all cells: every cell is measured at its natural size and the heights
     * are summed, then halved on the assumption of two cells per row. For example, four cells of
     * 100 px give 400 / 2 = 200 px. A grid without an adapter keeps its height.
     */
    private static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            if (listItem != null) {
                // A MeasureSpec of 0 is UNSPECIFIED, so each cell reports its natural size with no
                // limit from the parent.
                listItem.measure(0, 0);  //计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
            }
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 控件高度取所有子项总高度的一半
        params.height = totalHeight / 2;
        // 重新设置控件的布局参数  
        gridView.setLayoutParams(params);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean isUseAccount() {
        return false;
    }
}
