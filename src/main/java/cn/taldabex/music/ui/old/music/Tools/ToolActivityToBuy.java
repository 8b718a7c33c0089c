/*
 * Shows a checkout screen with a 10-row list and three tappable areas: address and coupon open
 * their own screens for a result, tagged with request codes 100 and 102, and the commit button
 * opens the payment-success screen without awaiting a result. onActivityResult shows a toast when
 * the result code equals one of those two constants and then forwards to the superclass. onLoader
 * builds the list before wiring the clicks.
 */
package cn.taldabex.music.ui.old.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

public class ToolActivityToBuy extends BasicActivity {

    private ListView listview;
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them against
     * resultCode.
     */
    private final int ADDRESS_CODE = 100;
    private final int QUAN_CODE = 102;


    @Override
    public void onLoader() {
        initView();
        ininClick();
    }

    private void ininClick() {
        RelativeLayout address = thisActivity
                .findViewById(R.id.submit_order_address);
        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivity.startActivityForResult(new Intent(thisActivity,
                        ToolActivityAddress.class), ADDRESS_CODE);
            }
        });

        RelativeLayout quan = thisActivity.findViewById(R.id.submit_order_juan);
        quan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivity.startActivityForResult(new Intent(thisActivity,
                        ToolActivityQuan.class), QUAN_CODE);

            }
        });
        TextView buy = thisActivity.findViewById(R.id.submit_order_commit);
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivity.startActivity(new Intent(thisActivity,
                        ToolActivityPaySuccess.class));

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches on resultCode; any value other than 100 or 102 shows no toast.
        switch (resultCode) {
            case ADDRESS_CODE:
                Utils.showMessageToast(thisActivity, "您点击了地址");
                break;

            case QUAN_CODE:
                Utils.showMessageToast(thisActivity, "您点击了优惠券");
                break;
        }
        // Forwarded in every case, after any toast.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        listview = thisActivity.findViewById(R.id.tool_tobuy_listview);
        listview.setDividerHeight(0);
        listview.setAdapter(new MyAdapter());

    }

    @Override
    public int getLayout() {
        return R.layout.tool_tobuy;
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
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * List of 10 identical rows inflated from one layout, regardless of position and convertView;
     * getItem returns null and every id is 0.
     */
    public class MyAdapter extends BaseAdapter {

        private MyAdapter() {
        }

        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            return LayoutInflater.from(ToolActivityToBuy.this.thisActivity)
                    .inflate(R.layout.distribution_opinion_list_item, null);

        }

    }

    @Override
    public TopWidget getTopWidget() {
        // Same top bar setup as the product screen, with the checkout title.
        TopWidget tw = new TopWidget(thisActivity);
        tw.hidePostInvidition();
        tw.setTitle("结算");
        return tw;
    }

}
