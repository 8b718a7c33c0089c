/*
 * Shows a checkout screen: a list of ten placeholder order rows, tappable address and coupon
 * sections that open picker screens for a result, and a payment button that opens the success
 * screen. onLoader fills the list and then binds the click handlers. Replies from the two pickers
 * come back through onActivityResult.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

public class ToolActivityToBuy extends BasicActivity {
	private ListView orderList;
	
	@Override
	public int getLayout() {
		return R.layout.activity_toolactivitytobuy;
	}
	
	private void initOrderList(){
		orderList = (ListView) thisActivity.findViewById(R.id.toolactivitytobuy_orderlist);
		orderList.setDividerHeight(0);
		// OrderItemAdapter reports a fixed ten rows, each inflated from the order item layout.
		orderList.setAdapter(new OrderItemAdapter());
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
	
	private void bindClickListeners(){
		//address choose
		final RelativeLayout addressLayout = (RelativeLayout) thisActivity.findViewById(R.id.toolactivitytobuy_addresslayout);
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100 tags the address picker launch.
				thisActivity.startActivityForResult(new Intent(thisActivity, ToolActivityAddress.class), 100);
			}
		});
		
		//coupon choose
		final RelativeLayout payTypeLayout = (RelativeLayout) thisActivity.findViewById(R.id.toolactivitytobuy_quanlayout);
		payTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 102 tags the coupon picker launch.
				thisActivity.startActivityForResult(new Intent(thisActivity, ToolActivityQuan.class), 102);
			}
		});
		
		TextView payButton = (TextView) thisActivity.findViewById(R.id.toolactivitytobuy_txt_payment);
		payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thisActivity.startActivity(new Intent(thisActivity, ToolActivityPaySuccess.class));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Branches on resultCode: 100 shows the address message, 102 shows the coupon message, and
		// any other value shows nothing.
		switch (resultCode) {
		case 100:
			AppUtils.showMessage(thisActivity, "您点击了地址");
			break;
		case 102:
			AppUtils.showMessage(thisActivity, "您点击了优惠券");
			break;
		}
		// The superclass handler runs after the message in every case.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initDefaultStyle();
		topWidget.setTitleText("结算");
		return topWidget;
	}

	@Override
	public void onLoader() {
		// The list is filled first, then the three click handlers are bound.
		initOrderList();
		bindClickListeners();
	}

	/**
	 * Placeholder adapter: ten rows, each a fresh inflation, with null items and id 0.
	 */
	private class OrderItemAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(thisActivity).inflate(R.layout.winter_pay_product_item_order, null);
			return convertView;
		}

		@Override
		public int getCount() {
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
