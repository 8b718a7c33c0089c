/*
 * Shopping-cart screen: a list of ten identical cart rows plus a buy-now text that opens
 * ToolActivityToBuy. onLoader first builds the list and looks up the buy text, then attaches the
 * text's click handler. toBuyText is the only state shared between those two steps.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

public class ToolActivityShopCar extends BasicActivity {

    private XListView listView;
    private TextView toBuyText; //立即购买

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
        topWidget.setTitle("购物车");

        return topWidget;
    }

    @Override
    public void onLoader() {
        initList();
        // Must follow initList, which is where toBuyText is looked up; if called first, the field
        // is still null and setOnClickListener throws NullPointerException.
        initClickListener();
    }

    private void initClickListener() {
        toBuyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase screen with no extras, so nothing about the cart rows is
                // passed along.
                thisActivity.startActivity(new Intent(thisActivity, ToolActivityToBuy.class));
            }
        });
    }

    private void initList() {
        listView = (XListView) thisActivity.findViewById(R.id.xlistview);
        // Pull-to-load and pull-to-refresh are both off, so the rows come only from CartAdapter.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setDividerHeight(0);
        listView.setAdapter(new CartAdapter());

        toBuyText = (TextView) thisActivity.findViewById(R.id.text_action_to_buy);
    }

    @Override
    public int getLayout() {
        return R.layout.tool_activity_shop_car;
    }

    @Override
    public PublicWidgets getPublicWidgets() {
        return null;
    }

    @Override
    public boolean isUseAccount() {
        return false;
    }

    private class CartAdapter extends BaseAdapter{

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(thisActivity).inflate(R.layout.tool_activity_taobao_cart_item, null);

            return convertView;
        }

        @Override
        public int getCount() {
            // Ten rows, each inflating the same cart item layout anew; getItem and getItemId give
            // null and 0, so the rows carry no data of their own.
            return 10;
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
