/*
 * Shows a fixed list of address rows and lets the user either pick a row or open a screen to add a
 * new address. Tapping any row returns result code 100 to the caller and closes this screen. The
 * add button starts the new-address screen for a result, and a toast is shown when that screen
 * answers with result code 101.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

public class ToolActivityAddress extends BasicActivity {
	private ListView listView;
	
	@Override
	public int getLayout() {
		return R.layout.address;
	}

	@Override
	public void onLoader() {
		setupList();
		setupAddButton();
	}

	private void setupAddButton(){
		Button add = (Button) thisActivity.findViewById(R.id.button_new_address);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentNew = new Intent(thisActivity, ToolActivityNewAddress.class);
				// Request code 101 is sent here, but onActivityResult tests the result code for
				// 101, not this request code.
				thisActivity.startActivityForResult(intentNew, 101);
			}
		});
	}
	
	/**
	 * 安装List控件
	 */
	private void setupList() {
		listView = (ListView) thisActivity.findViewById(R.id.ll_address_list);
		listView.setDividerHeight(0);
		AddressAdapter adapter = new AddressAdapter();
		listView.setAdapter(adapter);
		ToolActivityTaoBaoIndex.fitListViewHeight(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Sets result code 100 with no data intent and closes the screen, so the caller
				// gets the result right away.
				thisActivity.setResult(100, null);
				thisActivity.finish();
			}
		});
	}
	/**
	 * 显示地址列表的Adapter
	 */
	private class AddressAdapter extends BaseAdapter{
		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and the recycled view in arg1 is ignored. Every
			// row shows the same layout with no data tied to its position.
			View mView = LayoutInflater.from(thisActivity).inflate(R.layout.lv_address_item, null);
			return mView;
		}

		@Override
		public int getCount() {
			// The count is fixed, so the list always shows five identical rows.
			return 5;
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return null and 0, so nothing identifies the tapped row. The
			// click handler ignores the position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
	}

	
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.init();
		topWidget.setTitle("地址列表");
		return topWidget;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 101 shows the toast, whatever the requestCode. The super call runs in
		// every case.
		if(resultCode==101){
			AppUtils.showToast(thisActivity, "刷新。。。");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
