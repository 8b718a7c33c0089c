/*
 * Shows a list of five identical coupon rows with pull-to-refresh and load-more switched off.
 * Tapping any row ends the screen with result code 102. onLoader wires the list, and the other
 * BasicActivity hooks supply the layout and the titled top bar. The refresh and load-more hooks do
 * nothing.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

public class ToolActivityQuan extends BasicActivity {
    /**
     * Result code passed to setResult. The click handler ignores which row was tapped, so every
     * row yields this same code.
     */
    private final int QUAN_CODE = 102;

    private XListView listview;

    @Override
    public void onLoader() {
        initView();
    }

    private void initView() {
        // This list is the only view wired on this screen. Its rows carry no data: getItem returns
        // null and getItemId returns 0 for every position.
        listview = (XListView) thisActivity.findViewById(R.id.am_quan_listview);
        listview.setDividerHeight(0);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setAdapter(new MyAdapter());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sets result code 102 and closes, so the caller receives it right away.
                thisActivity.setResult(QUAN_CODE);
                thisActivity.finish();
            }
        });
    }


    @Override
    public TopWidget getTopWidget() {
        TopWidget tw = new TopWidget(thisActivity);
        tw.hidePostInvidition();
        tw.setTitle("优惠券");
        return tw;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_me_quan;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        // No public widgets are supplied to the base class for this screen.
        return null;
    }

    @Override
    public boolean isUseAccount() {
        // Returning false tells the base class that this screen does not use an account.
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Fixed-size adapter whose getCount is always 5. Each getView call inflates a new item_me_quan
     * row with no binding to position, so all rows look the same.
     */
    public class MyAdapter extends BaseAdapter {
        private MyAdapter() {}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.item_me_quan,null);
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
