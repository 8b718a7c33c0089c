/*
 * Lists online activities in an XListView with pull-to-load and pull-to-refresh both disabled,
 * under a top bar titled "在线活动". onCreate sets online_layout directly and attaches OnLineAdapter,
 * which reports ten rows. Each row view is inflated from online_item_layout once, its child views
 * are kept in a ViewHolder2 stored as the view's tag, and every position is filled with the same
 * constant text and a visible badge.
 */
package cn.taldabex.music.BBS;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

public class OnLineActivity extends BasicActivity{
	private OnLineAdapter adapter;
	private XListView listView;
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.f();
		topWidget.a("在线活动");
		return topWidget;
	}

	/**
	 * The content view is set here, since getLayout returns 0 and onLoader does nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_layout);
		listView = (XListView) findViewById(R.id.xListView1);
		listView.setPullLoadEnable(false);// 设置不能上拉
		listView.setPullRefreshEnable(false);//设置不能刷新
		adapter = new OnLineAdapter(thisActivity);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onLoader() {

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

	@Override
	public int getLayout() {
		return 0;
	}
	
	/**
	 * getItem returns null and getItemId returns 0 for every position, so a row cannot be
	 * identified through the adapter.
	 */
	class OnLineAdapter extends BaseAdapter {
		private Activity activity;
		public OnLineAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a new row: it is inflated without a parent and its views
			// are looked up once; a recycled row reuses the holder from its tag.
			ViewHolder2 vh = null;
			if (convertView == null) {
				convertView  = LayoutInflater.from(activity).inflate(R.layout.online_item_layout, null);
				vh = new ViewHolder2();
				vh.countText = (TextView)convertView.findViewById(R.id.countTextView);
				vh.icon = (ImageView)convertView.findViewById(R.id.avatImageView);
				vh.timeText = (TextView)convertView.findViewById(R.id.timeTextView);
				vh.titleText = (TextView)convertView.findViewById(R.id.titleTextView);
				vh.unitText = (TextView)convertView.findViewById(R.id.modelTextView);
				vh.badge = (ImageView)convertView.findViewById(R.id.badgeImageView);
				convertView.setTag(vh);
			}else{
				vh =  (ViewHolder2)convertView.getTag();
			}
			// Values do not depend on position, and the icon view is never set, keeping whatever
			// the layout defines.
			vh.countText.setText("24");
			vh.unitText.setText("/100人");
			vh.titleText.setText("5.23带上孩子一起探索折纸世界的秘密5.23带上孩子一起探索折纸世界的秘密");
			vh.badge.setVisibility(View.VISIBLE);
			vh.timeText.setText("2015-05-21 18:00");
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
	class ViewHolder2 {
		ImageView icon;
		TextView timeText, titleText, countText, unitText;
		ImageView badge;
	}
}
