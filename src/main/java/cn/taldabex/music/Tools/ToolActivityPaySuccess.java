/*
 * Payment-success screen that fills two fixed sample blocks and links to the failure screen. On
 * load, initView wires a text action that opens ToolActivityPayFalse. It then fills a list with
 * five copies of one item layout and a grid with four copies of a type layout. Last, it sets the
 * height of each from its measured content.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

public class ToolActivityPaySuccess extends BasicActivity {
    private ListView listView;
    private GridView gridView;

    /**
     * Sets the grid's height from its adapter's items: each item view is built, measured
     * unconstrained and summed, and the sum is halved. With four items 120px tall, the sum is 480
     * and the grid gets 240, two rows of two; integer division drops any odd pixel, so four items
     * of 101px give 202. With no adapter, the layout params are left as they are.
     */
    private static void fixGridHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, gridView);

            if (listItem != null) {
                // measure(0, 0) is an UNSPECIFIED spec, so each item reports its natural height.
                listItem.measure(0, 0);

                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // Two columns: half of the summed item heights
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight / 2;
        gridView.setLayoutParams(params);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public TopWidget getTopWidget() {
        TopWidget topWidget = new TopWidget(thisActivity);
        topWidget.showBackButton();
        topWidget.setTitle("支付成功");

        return topWidget;
    }

    @Override
    public void onLoader() {
        initView();
    }

    private void initView() {
        TextView textView = (TextView) thisActivity.findViewById(R.id.text_action_pay_more);
        // Not focusable in touch mode, so the first tap fires the click rather than only taking
        // focus.
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(false);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActivity.startActivity(new Intent(thisActivity, ToolActivityPayFalse.class));
            }
        });

        listView = (ListView) thisActivity.findViewById(R.id.taobao_like_list);
        listView.setDividerHeight(0);
        listView.setAdapter(new ItemListAdapter());
        // Called after setAdapter, so the height helper sees the five-row adapter.
        ToolActivityTaoBaoIndex.fitListViewHeight(listView);

        gridView = (GridView) thisActivity.findViewById(R.id.grid);
        gridView.setAdapter(new GridAdapter());
        // Same order for the grid: fixGridHeight returns without change when no adapter is set
        // yet.
        fixGridHeight(gridView);
    }

    @Override
    public int getLayout() {
        return R.layout.tool_activity_pay_success;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    private class GridAdapter extends BaseAdapter{
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for each position and convertView is never reused; with a
            // null parent, the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_activity_pay_success_type, null);

            return convertView;
        }

        @Override
        public int getCount() {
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
    }

    private class ItemListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_activity_pay_success_item, null);

            return convertView;
        }

        @Override
        public int getCount() {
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
    }
}
