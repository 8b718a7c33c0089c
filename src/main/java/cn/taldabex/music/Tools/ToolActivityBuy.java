/*
 * Shows a paged, two-column product list for the category id passed in the intent, loading each
 * page from the server in an ItemsLoadTask. onLoader reads the id and starts the first load;
 * pull-to-refresh resets page to 0 and load-more advances it, and the task sends page with the
 * request and reads it again when the reply arrives. A page-0 reply replaces dataArray and a later
 * page is appended, while the reply's total bounds how far load-more may go. ItemAdapter turns the
 * flat array into rows of two, and a tap opens the item according to its from field.
 */
package cn.taldabex.music.Tools;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.Adv.AdvActivity;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivityBuy extends BasicActivity implements XListView.IXListViewListener {

	/**
	 * Zero-based page index sent to the server; refresh and load-more share it, so it also tells
	 * onPostExecute whether to replace or append.
	 */
	private int page = 0;
	/**
	 * Starts at 1 so load-more is refused before any reply (0 + 1 >= 1); afterwards it holds the
	 * total from the last good reply, which onLoadMore treats as a page count.
	 */
	private int totalCount = 1;
	private int categoryId;

	private XListView listView;
	private ItemAdapter adapter;

	/**
	 * Flat list of items from every loaded page, in order; the adapter reads it two at a time.
	 */
	private JSONArray dataArray;

	private void initListView() {
		listView = (XListView) thisActivity.findViewById(R.id.list_view);
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * View references for both cells of one row, stored as the row view's tag so recycled rows
	 * skip findViewById.
	 */
	class ItemHolder {
		ImageView leftPic;
		TextView leftViews;
		TextView leftPrice;
		TextView leftName;
		LinearLayout leftContainer;

		ImageView rightPic;
		TextView rightViews;
		TextView rightPrice;
		TextView rightName;
		LinearLayout rightContainer;
	}

	private class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ItemAdapter() {
			inflater = LayoutInflater.from(thisActivity);
		}

		// Two items per row.
		@Override
		public int getCount() {
			if (dataArray == null || dataArray.length() == 0) return 0;
			// Rows round up: 5 items give 5 / 2 + 5 % 2 = 3 rows, the last with only a left item.
			return dataArray.length() / 2 + dataArray.length() % 2;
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
			ItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shop_item, parent, false);
				holder = new ItemHolder();
				holder.leftPic = (ImageView) convertView.findViewById(R.id.left_pic);
				holder.rightPic = (ImageView) convertView.findViewById(R.id.right_pic);

				holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.left_container);
				holder.rightContainer = (LinearLayout) convertView.findViewById(R.id.right_container);

				holder.leftViews = (TextView) convertView.findViewById(R.id.left_views);
				holder.rightViews = (TextView) convertView.findViewById(R.id.right_views);

				holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
				holder.rightName = (TextView) convertView.findViewById(R.id.right_name);

				holder.leftPrice = (TextView) convertView.findViewById(R.id.left_price);
				holder.rightPrice = (TextView) convertView.findViewById(R.id.right_price);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Row n shows item 2n on the left and 2n + 1 on the right; for example row 2 shows
			// items 4 and 5.
			final JSONObject leftObj = dataArray.optJSONObject(position * 2);
			// With an odd item count the last row has no right item; INVISIBLE rather than GONE
			// keeps that cell's space in the row.
			if (position * 2 + 1 < dataArray.length()) {
				final JSONObject rightObj = dataArray.optJSONObject(position * 2 + 1);
				// Made visible on every bind because a recycled row may come from an odd last row
				// where this cell was hidden.
				holder.rightContainer.setVisibility(View.VISIBLE);
				holder.rightViews.setText(rightObj.optInt("view") + "人看过");
				holder.rightPrice.setText("￥" + rightObj.optInt("money"));
				holder.rightName.setText(rightObj.optString("name"));
				AppUtils.loadImage(rightObj.optString("picurl"), holder.rightPic, null, 0);
				// A new listener per bind replaces the one left by the item a recycled row showed
				// before.
				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String from = rightObj.optString("from");
						Intent intent = new Intent();
						intent.putExtra("url", rightObj.optString("url"));
						// "D" opens AdvActivity with the url extra, while "W" hands the url to a
						// view intent.
						if (from.equals("D")) {
							intent.setClass(thisActivity, AdvActivity.class);
						} else if (from.equals("W")) {
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(rightObj.optString("url"));
							intent.setData(content_url);
						}
						startActivity(intent);
					}
				});
			} else {
				holder.rightContainer.setVisibility(View.INVISIBLE);
			}

			holder.leftViews.setText(leftObj.optInt("view") + "人看过");
			holder.leftPrice.setText("￥" + leftObj.optInt("money"));
			holder.leftName.setText(leftObj.optString("name"));
			AppUtils.loadImage(leftObj.optString("picurl"), holder.leftPic, null, 0);
			holder.leftContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String from = leftObj.optString("from");
					Intent intent = new Intent();
					intent.putExtra("url", leftObj.optString("url"));
					if (from.equals("D")) {
						intent.setClass(thisActivity, AdvActivity.class);
					} else if (from.equals("W")) {
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(leftObj.optString("url"));
						intent.setData(content_url);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onLoadMore() {
		// page + 1 is the number of pages already loaded; with page 2 and a total of 3 this stops,
		// since 3 >= 3.
		if (page + 1 >= totalCount) {
			AppUtils.showToast(thisActivity, "没有更多了");
			listView.stopLoadMore();
			return;
		}
		// Advanced before the request so the task sends the new page; onPostExecute steps it back
		// when no reply arrives.
		page += 1;
		new ItemsLoadTask().execute();
	}

	@Override
	public void onRefresh() {
		// Page 0 makes onPostExecute replace dataArray instead of appending to it.
		page = 0;
		new ItemsLoadTask().execute();
	}

	@Override
	public int getLayout() {
		return R.layout.tool_activity_buy;
	}

	@Override
	public void onLoader() {
		initListView();

		// A missing id reads as 0; the message is shown but the first load still runs with that
		// id.
		categoryId = getIntent().getIntExtra("id", 0);
		if (categoryId == 0) {
			AppUtils.showMessage(thisActivity, "错误的类型", true);
		}

		new ItemsLoadTask().execute();
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initDefault();
		// The title comes from the name extra, which ToolActivityBuyCate sets when opening this
		// screen, otherwise a fixed default.
		if (getIntent().getStringExtra("name") != null) {
			topWidget.setTitle(getIntent().getStringExtra("name"));
		} else {
			topWidget.setTitle("妈妈必备");
		}
		return topWidget;
	}

	/**
	 * Each execution makes one request, reading page and categoryId from the activity fields when
	 * doInBackground runs.
	 */
	private class ItemsLoadTask extends AsyncTask<Void, Void, Void> {

		JSONObject result;
		LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			ApiClient apiClient = new ApiClient(thisActivity);

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			try {
				// id and page go as multipart form parts of the "TbListByCateId" request.
				multipartEntity.addPart("id", new StringBody(categoryId + ""));
				multipartEntity.addPart("page", new StringBody(page + ""));
				// On a network or parse failure result stays null, and onPostExecute then only
				// clears the loading state and steps a load-more page back.
				result = apiClient.requestJson("TbListByCateId", multipartEntity);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both pull indicators are stopped whatever the outcome, since either refresh or
			// load-more may have started this task.
			AppUtils.dismissLoading(thisActivity, progressDialog);
			listView.stopLoadMore();
			listView.stopRefresh();

			if (this.result == null) {
				// Undoes the increment from onLoadMore so the same page is asked for again next
				// time; refresh already sits at 0.
				if (page > 0) page -= 1;
				return;
			}

			// A missing error field counts as success; a nonzero one shows the server message and
			// leaves the list as it was.
			int error = this.result.optInt("error", 0);
			if (error != 0) {
				AppUtils.showToast(thisActivity, this.result.optString("msg", ""));
				return;
			}

			// Updated before branching so the next onLoadMore compares against the newest total.
			totalCount = this.result.optInt("total");

			// The first page replaces the list, later pages are appended.
			if (page == 0) {
				dataArray = this.result.optJSONArray("info");
				// The adapter is created on the first successful page-0 reply and only notified
				// afterwards.
				if (adapter == null) {
					adapter = new ItemAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				JSONArray d = this.result.optJSONArray("info");
				// New items go at indices after the current end, keeping page order; with 10
				// loaded, the next 10 land at 10..19.
				int count = dataArray.length();
				for (int i = 0; i < d.length(); i++) {
					try {
						dataArray.put(count + i, d.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
