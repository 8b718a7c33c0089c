/*
 * Shows a paged list of online activities fetched from the GetActivitys API and opens an article
 * when a row is tapped. onLoader finds the list, starts the first load and sets pull listeners
 * that move pageIndex and call loadActivities, which runs LoadActivitiesTask when the network is
 * up. The task posts the page number, then on the UI thread either replaces activities and builds
 * a new adapter (page 0) or appends the new items and notifies the adapter. pageIndex, totalPages
 * and activities are shared by the listeners, the task and the adapter.
 */
package cn.taldabex.music.BBS;

import app.core.storage.prefs.local.PrefsStore;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSOnLineActivity extends BasicActivity{
	private XListView listView;
	private ActivityAdapter adapter;
	/**
	 * Read only from the page-0 response's "total"; while it is still 0, load-more just shows the
	 * last-page toast.
	 */
	private int totalPages;
	private LoadActivitiesTask loadTask;
	private JSONArray activities;
	/**
	 * Zero-based page sent as "p"; raised before a load-more and lowered again if that load
	 * returns nothing.
	 */
	private int pageIndex = 0;
	private ApiClient client;
	private PrefsStore settings;
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.initLeftButton();
		topWidget.setTitle("在线活动");
		return topWidget;
	}

	/**
	 * The list's pull events go to the listener set in onLoader instead of these overrides.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onLoader() {
		listView = (XListView) this.findViewById(R.id.onLineList);
		listView.setDividerHeight(0);
		settings = new PrefsStore(thisActivity);
		client = new ApiClient(thisActivity);
		loadActivities();
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The page is reset only when online; offline, loadActivities just shows a message
				// and stops the spinners.
				if (AppUtils.isNetworkAvailable(thisActivity)) {
					pageIndex = 0;
				}
				loadActivities();
			}
			
			@Override
			public void onLoadMore() {
				// With totalPages 3 and pageIndex 1, page 2 is fetched; at pageIndex 2 the toast
				// is shown instead.
				if (pageIndex + 1 < totalPages) {
					if (AppUtils.isNetworkAvailable(thisActivity)) {
						pageIndex ++;
					}
					loadActivities();
				}else {
					listView.stopLoadMore();
					AppUtils.showToast(thisActivity, "已经是最后一页了");
				}
			}
		});
		
		/**
		 * 查看活动详情
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tag is the ItemHolder that getView filled with this row's source and article
				// id.
				ItemHolder itemHolder = (ItemHolder)arg1.getTag();
				AppUtils.openArticle(thisActivity, itemHolder.source, itemHolder.artId, null);
			}
		});
	}
	
	/**
	 * 读取活动列表
	 */
	private void loadActivities() {
		if(AppUtils.isNetworkAvailable(thisActivity)) {
			loadTask = new LoadActivitiesTask();
			loadTask.execute("");
		}else {
			AppUtils.showMessage(thisActivity, "当前网络不可用，请检查您的网络");
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}
	
	/**
	 * 活动列表适配器
	 */
	class ActivityAdapter extends BaseAdapter {
		
		private Activity context;
		
		public ActivityAdapter(Activity context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return activities.length();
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
			ItemHolder holder;
			View view;
			if (arg1 == null) {
				holder = new ItemHolder();
				view = LayoutInflater.from(context).inflate(R.layout.activity_item_on_line, null);
				holder.successCount = (TextView) view.findViewById(R.id.a_count);
				holder.thumbnail = (ImageView) view.findViewById(R.id.a_cover);
				holder.endTime = (TextView) view.findViewById(R.id.a_item_end_time);
				holder.title = (TextView) view.findViewById(R.id.a_title);
				holder.showCount = (TextView) view.findViewById(R.id.need_show_count);
				holder.endBadge = (ImageView) view.findViewById(R.id.a_item_end_badge);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.a_progress);
				view.setTag(holder);
			}else {
				view = arg1;
				holder = (ItemHolder) view.getTag();
			}
			// Views are reused, so the holder's fields are overwritten here; an f_is_end other
			// than 0 or 1 leaves the badge as the reused view had it.
			JSONObject activity = activities.optJSONObject(arg0);
			holder.isEnd = activity.optInt("f_is_end");
			holder.artId = activity.optString("f_art_id");
			holder.source = activity.optString("f_from");
			holder.successCount.setText(activity.optString("f_success") + " ");
			holder.showCount.setText("/ " + activity.optString("f_show_num"));
			holder.title.setText(activity.optString("f_title"));
			if (holder.isEnd == 1) {
				holder.endBadge.setVisibility(View.VISIBLE);
			}else if (holder.isEnd == 0){
				holder.endBadge.setVisibility(View.GONE);
			}
			holder.endTime.setText(activity.optString("f_endtime"));
			String url = activity.optString("f_picurl");
			// With the stored isWifi value 1 and no Wi-Fi, the placeholder is set and nothing is
			// downloaded.
			int isWifi = settings.getInt("isWifi");
			if (!AppUtils.isWifiConnected(context) && isWifi == 1) {
				holder.thumbnail.setImageResource(R.drawable.no_wifi_default_pic);
			}else{
				AppUtils.loadImage(url, holder.thumbnail, holder.progressBar, R.drawable.no_wifi_default_pic);
			}
			return view;
		}
		
	}
	
	/**
	 * 异步读取活动列表
	 */
	class LoadActivitiesTask extends AsyncTask<String, Integer, String> {

		/**
		 * Set on the background thread and read in onPostExecute; stays null if the request
		 * throws.
		 */
		JSONObject result;
		private LoadingDialog loadingDialog;
		@Override
		protected String doInBackground(String... params) {
			MultipartEntity parms = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				parms.addPart("p", new StringBody(pageIndex + ""));
				result = client.requestJson("GetActivitys", parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is unused; onPostExecute reads the result field.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = AppUtils.showLoadingDialog(thisActivity);
			// Pulling is disabled while a page loads so no second task starts; onPostExecute turns
			// both back on.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}

		@Override
		protected void onPostExecute(String result ) {
			super.onPostExecute(result);
			// An empty or failed later page undoes the earlier pageIndex++, so the next load-more
			// asks for that page again.
			if (this.result != null && this.result.length() != 0) {
				if (pageIndex == 0) {
					activities = this.result.optJSONArray("list");
					setupAdapter();
					totalPages = this.result.optInt("total");
				}else {
					JSONArray tempArray = this.result.optJSONArray("list");
					// New items go after the existing ones: with 20 rows loaded, the first new
					// item lands at index 20.
					int index = activities.length();
					for (int i = 0; i < tempArray.length(); i++) {
						try {
							activities.put(index + i, tempArray.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else if (pageIndex > 0) {
				pageIndex--;
			}
			// Runs whatever the outcome, so the dialog and list spinners end.
			AppUtils.dismissLoadingDialog(thisActivity, loadingDialog);
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
		}
		
	}

	@Override
	public int getLayout() {
		return R.layout.activity_bbs_on_line;
	}
	
	/**
	 * 设置活动列表适配器
	 */
	private void setupAdapter() {
		// Called right after activities is replaced, so the new adapter counts the new list.
		adapter = new ActivityAdapter(thisActivity);
		listView.setAdapter(adapter);
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
	
	class ItemHolder {
		TextView title;
		TextView successCount;
		TextView showCount;
		TextView endTime;
		ImageView endBadge;
		ImageView thumbnail;
		int isEnd;
		String artId;
		ProgressBar progressBar;
		String source;
	}
}
