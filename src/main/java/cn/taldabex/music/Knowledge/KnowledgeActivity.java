/*
 * Shows a two-column list of weekly articles fetched from the server, with section headers for the
 * early, middle and late stages of pregnancy. onLoader finds the ListView and starts a
 * GetWeekly0428 request. onResponse flattens the three nested arrays of the reply into infoArray
 * and then binds a WeekAdapter, which reads that array directly. Tapping a title opens
 * YunKnowledgeActivityInfo with the entry's f_id and f_title and an isWeekly flag.
 */
package cn.taldabex.music.Knowledge;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.music.R;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.net.ApiRequestTask.ResponseListener;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeActivity extends BasicActivity implements ResponseListener {
	private WeekAdapter adapter;
	private ListView listView;
	private JSONArray infoArray;
	/**
	 * Tag passed to the request and checked in onResponse, so only replies to this request are
	 * handled.
	 */
	private int requestCode = 0;

	private void initListView() {
		listView = (ListView) thisActivity.findViewById(2131232648);
	}

	public void bindAdapter() {
		adapter = new WeekAdapter();
		listView.setAdapter(adapter);
	}

	class ItemHolder {
		TextView sectionTitle;
		TextView leftTitle;
		TextView rightTitle;
		ImageView sectionIcon;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	public class WeekAdapter extends BaseAdapter {

		// two entries per row, the last row may hold only one
		@Override
		public int getCount() {
			// For 5 entries this gives 2 + 1 = 3 rows; because it reads infoArray directly, the
			// adapter must only be bound after infoArray is set.
			return infoArray.length() / 2 + infoArray.length() % 2;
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
			ItemHolder itemHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(thisActivity).inflate(
						2131361952, null);
				itemHolder = new ItemHolder();
				itemHolder.sectionTitle = (TextView) convertView
						.findViewById(R.id.title);
				itemHolder.leftTitle = (TextView) convertView
						.findViewById(2131232649);
				itemHolder.rightTitle = (TextView) convertView
						.findViewById(2131232650);
				itemHolder.sectionIcon = (ImageView) convertView
						.findViewById(2131231360);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// Row n shows entries 2n and 2n+1, and optJSONObject returns null past the end, as for
			// the right entry of the last row when the count is odd; only the right side is
			// null-checked.
			final JSONObject leftItem = infoArray.optJSONObject(position * 2);
			final JSONObject rightItem = infoArray
					.optJSONObject(position * 2 + 1);
			// Headers are fixed to rows 0, 6 and 14, which are entries 0, 12 and 28, whatever the
			// size of each stage in the reply. Every other row hides them, because a recycled view
			// may still show a header.
			if (position == 0) {
				itemHolder.sectionTitle.setText("孕早期注意事项");
				itemHolder.sectionTitle.setVisibility(View.VISIBLE);
				itemHolder.sectionIcon.setVisibility(View.VISIBLE);
			} else if (position == 6) {
				itemHolder.sectionTitle.setText("孕中期注意事项");
				itemHolder.sectionTitle.setVisibility(View.VISIBLE);
				itemHolder.sectionIcon.setVisibility(View.VISIBLE);
			} else if (position == 14) {
				itemHolder.sectionTitle.setText("孕晚期注意事项");
				itemHolder.sectionTitle.setVisibility(View.VISIBLE);
				itemHolder.sectionIcon.setVisibility(View.VISIBLE);
			} else {
				itemHolder.sectionTitle.setVisibility(View.GONE);
				itemHolder.sectionIcon.setVisibility(View.GONE);
			}
			itemHolder.leftTitle.setText(leftItem.optString("f_title"));
			// An empty right title keeps an odd last row from showing stale text left in a
			// recycled view.
			itemHolder.rightTitle.setText(rightItem != null ? rightItem.optString("f_title") : "");
			itemHolder.leftTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("isWeekly", true);
					intent.putExtra("aid", leftItem.optString("f_id"));
					intent.putExtra("title", leftItem.optString("f_title"));
					intent.setClass(thisActivity,
							YunKnowledgeActivityInfo.class);
					thisActivity.startActivity(intent);
				}
			});
			// Listeners are replaced on every bind so that a recycled row opens its current
			// entries.
			itemHolder.rightTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Guards the blank right cell of an odd last row.
					if (rightItem == null) {
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("isWeekly", true);
					intent.putExtra("aid", rightItem.optString("f_id"));
					intent.putExtra("title", rightItem.optString("f_title"));
					intent.setClass(thisActivity,
							YunKnowledgeActivityInfo.class);
					thisActivity.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.showBackButton();
		topWidget.setTitle("孕期表");
		return topWidget;
	}

	public void loadWeeklyData() {
		// Without a network only a toast is shown, and the list stays unbound.
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			ApiRequestTask apiRequestTask = new ApiRequestTask(thisActivity,
					"GetWeekly0428", entity, requestCode);
			apiRequestTask.setResponseListener(this);
			apiRequestTask.setChannel("music");
			apiRequestTask.setRequestType(1);
			apiRequestTask.execute();
		} else {
			AppUtils.showToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
		}
	}

	@Override
	public void onLoader() {
		initListView();
		loadWeeklyData();
	}

	@Override
	public void onResponse(JSONObject result, int requestCode) {
		if (requestCode == this.requestCode) {
			infoArray = result.optJSONArray("info");
			// A missing or empty info array returns before any adapter is bound, so the list stays
			// empty.
			if (infoArray == null || infoArray.length() == 0) {
				return;
			}
			// the three trimester lists are shown as one list
			infoArray = AppUtils.concatArrays(
					AppUtils.concatArrays(infoArray.optJSONArray(0),
							infoArray.optJSONArray(1)), infoArray
							.optJSONArray(2));
			// The adapter is created only here, once infoArray holds the merged list, because
			// getCount reads it.
			bindAdapter();
		}
	}

	@Override
	public int getLayout() {
		return 2131361948;
	}
}
