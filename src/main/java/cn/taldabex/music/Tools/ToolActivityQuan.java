/*
 * Coupon picker screen: it shows a list of five identical coupon rows and returns to the screen
 * that started it when one is tapped. The list has pull-to-refresh and pull-to-load both turned
 * off, so its content comes only from CouponAdapter's fixed count. The tap hands back a result
 * code only.
 */
package cn.taldabex.music.Tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

public class ToolActivityQuan extends BasicActivity {
    private XListView listView;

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
        topWidget.setTitle("优惠券");

        return topWidget;
    }

    @Override
    public void onLoader() {
        initView();
    }

    private void initView() {
        listView = (XListView) thisActivity.findViewById(R.id.xlistview);
        // Dividers are set to zero height, so rows sit directly against each other and any spacing
        // comes from the item layout.
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setAdapter(new CouponAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row gives the same result code whatever its position, and closes the screen.
                thisActivity.setResult(102);
                thisActivity.finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.tool_activity_quan;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    private class CouponAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row inflates the same coupon layout anew, ignoring convertView, so all five
            // rows look alike and position plays no part.
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_activity_quan_item, null);

            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed at five rows; getItem returns null and getItemId 0 for every position, so the
            // id passed to the click listener is always 0.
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
