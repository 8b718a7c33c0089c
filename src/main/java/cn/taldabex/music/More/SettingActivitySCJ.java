/*
 * Lists the user's favorites page by page. loadFavorites starts LoadFavoritesTask when online, and
 * that task posts the stored credentials and currentPage to "GetFavorite". Page 0 replaces the
 * favorites array and totalPages, later pages are appended to the array, and FavoriteAdapter draws
 * rows straight from it. Pull-to-refresh resets currentPage to 0, load-more advances it only while
 * pages remain, and a failed or skipped load steps it back. Each row can expand, open its article,
 * or be deleted after confirmation through DeleteFavoriteTask, whose success reloads from page 0.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.prefs.store.local.PrefsStore;

/**
 * 收藏夹
 */
public class SettingActivitySCJ extends BasicActivity {
	/**
	 * Zero-based page index sent as "page". It is advanced before a request and rolled back on
	 * failure, so it tracks the last page actually loaded.
	 */
	private int						currentPage	= 0;
	/**
	 * Taken from the page-0 response and compared against currentPage + 1.
	 */
	private int						totalPages;

	/**
	 * Shared by the adapter and the tasks; replaced on a page-0 load and extended in place on
	 * later pages.
	 */
	private JSONArray				favorites;
	private FavoriteAdapter			adapter;
	private XListView				listView;
	private ImageView				emptyView;
	private ApiClient				netClient;
	private PrefsStore				userStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userStore = new PrefsStore(thisActivity);
		netClient = new ApiClient(thisActivity);
		listView = (XListView) findViewById(R.id.more_favorite_listview);
		listView.setDividerHeight(0);
		emptyView = (ImageView)findViewById(R.id.empty);
		
		loadFavorites();
		listView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onLoadMore() {
				// With totalPages 3 and currentPage 1, 2 < 3 holds and page 2 loads. At
				// currentPage 2, 3 < 3 fails, so loading stops and the last-page toast shows.
				if (SettingActivitySCJ.this.currentPage + 1 < SettingActivitySCJ.this.totalPages) {
					SettingActivitySCJ.this.currentPage += 1;
					loadFavorites();
				} else {
					listView.stopLoadMore();
					AppUtils.showToast(thisActivity, "已经是最后一页了");
				}
			}

			@Override
			public void onRefresh() {
				SettingActivitySCJ.this.currentPage = 0;
				loadFavorites();
			}});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// from and artId come from the ViewHolder that getView filled for this row.
				ViewHolder holder = (ViewHolder) view.getTag();
				AppUtils.openArticle(thisActivity, holder.from, holder.artId, null);
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.setting_favorite_layout;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(this.thisActivity);
		topWidget.initDefaultStyle();
		topWidget.setTitle("我的收藏");
		return topWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	private void loadFavorites() {
		if (AppUtils.hasNetwork(thisActivity)) {
			new LoadFavoritesTask().execute("");
		} else {
			// Undoes the increment made by load-more; a refresh is already at 0 and stays there.
			// Both pull indicators are stopped so the list does not stay spinning.
			if (currentPage > 0) {
				currentPage -= 1;
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			AppUtils.showToast(thisActivity, "请检查您的网络~");
		}
	}

	private void showFavorites() {
		// A missing or empty array hides the list and shows emptyView. Otherwise a new adapter is
		// set, which restarts the list from its top.
		if (this.favorites == null || this.favorites.length() == 0) {
			this.listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			adapter = new FavoriteAdapter(thisActivity);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		String			from, artId;
		TextView		titleView;
		ImageView		editButton, expandIcon,deleteButton;
		LinearLayout	contentLayout;
	}

	class FavoriteAdapter extends BaseAdapter {
		private Activity	activity;

		public FavoriteAdapter(Activity a) {
			activity = a;
		}

		@Override
		public int getCount() {

			return favorites.length();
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
		public View getView(int position, View convertView, ViewGroup p) {
			View v = convertView;
			ViewHolder holder;

			// Row child views are looked up once on inflation and cached in the tag for reuse.
			if (convertView == null) {
				v = LayoutInflater.from(activity).inflate(R.layout.setting_favorite_items, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) v.findViewById(R.id.item_title);
				holder.contentLayout = (LinearLayout) v.findViewById(R.id.item_content);
				holder.editButton = (ImageView) v.findViewById(R.id.btn_edit);
				holder.deleteButton = (ImageView) v.findViewById(R.id.btn_delete);
				holder.expandIcon = (ImageView) v.findViewById(R.id.item_expand);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final JSONObject favorite = favorites.optJSONObject(position);
			// Each bind resets the row to collapsed, so a reused row does not carry another item's
			// expanded state.
			holder.expandIcon.setImageResource(R.drawable.ic_fst_stream_unfold);
			holder.contentLayout.setVisibility(View.GONE);
			holder.titleView.setText(favorite.optString("f_title"));
			holder.from = favorite.optString("f_from");
			holder.artId = favorite.optString("f_art_id");
			// The listeners are reattached on every bind and capture this copy, so they act on the
			// row's current item.
			final ViewHolder h = holder;
			h.expandIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (h.contentLayout.getVisibility() == View.GONE) {
						h.expandIcon.setImageResource(R.drawable.ic_fst_stream_shrink);
						h.contentLayout.setVisibility(View.VISIBLE);
					} else {
						h.expandIcon.setImageResource(R.drawable.ic_fst_stream_unfold);
						h.contentLayout.setVisibility(View.GONE);
					}
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new ConfirmDialog2(activity, "提示", "删除此收藏？", "确定", "取消", true, new ConfirmDialog2.ConfirmDialogListener() {
						@Override
						public void onConfirm() {
							h.expandIcon.setImageResource(R.drawable.ic_fst_stream_unfold);
							h.contentLayout.setVisibility(View.GONE);
							// Collapses the row and sends the item's f_id; the list changes only
							// after the server answers.
							new DeleteFavoriteTask().execute(favorite.optString("f_id"));
						}

						@Override
						public void onCancel() {

						}
					}).show();
				}
			});

			holder.editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AppUtils.showTip(activity, "edit");
				}
			});

			return v;
		}

	}

	class LoadFavoritesTask extends AsyncTask<String, Integer, String> {
		JSONObject		result;
		private LoadingDialog	progressDialog;

		@Override
		protected String doInBackground(String... params) {

			MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				// Prefixing "" turns a null stored value into the text "null" rather than passing
				// null to StringBody.
				multipart.addPart("userid", new StringBody("" + userStore.getString("uid")));
				multipart.addPart("code", new StringBody("" + userStore.getString("code")));
				multipart.addPart("btime", new StringBody("" + userStore.getString("btime")));
				multipart.addPart("sid", new StringBody("" + userStore.getString("sid")));
				multipart.addPart("page", new StringBody("" + currentPage));
				// Any exception leaves result null, which onPostExecute treats as a load failure.
				result = netClient.requestData("GetFavorite", multipart);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoadingDialog(thisActivity);
			// Pull gestures are disabled while a request is in flight, so no second load starts.
			// onPostExecute re-enables them.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
		}

		@Override
		protected void onPostExecute(String r) {
			super.onPostExecute(r);
			if (result != null && result.length() != 0) {
				if (result.optInt("error") == 0) {
					// On page 0 the array and total are replaced. On later pages items go at base
					// + i, so 10 loaded items plus 5 new ones fill indexes 10 to 14.
					if (SettingActivitySCJ.this.currentPage == 0) {
						favorites = result.optJSONArray("info");
						SettingActivitySCJ.this.totalPages = result.optInt("total");
						showFavorites();
					} else {
						JSONArray moreInfo = result.optJSONArray("info");
						int base = favorites.length();
						for (int i = 0; i < moreInfo.length(); i++) {
							try {
								favorites.put(base + i, moreInfo.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Notifies the existing adapter instead of creating one, so the list keeps
						// its position.
						adapter.notifyDataSetChanged();
					}
				} else {
					// A nonzero error shows the server's msg and rolls back the page advance.
					AppUtils.showTip(thisActivity, result.optString("msg"));
					if (SettingActivitySCJ.this.currentPage > 0) {
						SettingActivitySCJ.this.currentPage -= 1;
					}
				}
			} else {
				AppUtils.showToast(thisActivity, "加载失败，请稍后重试");
				if (SettingActivitySCJ.this.currentPage > 0) {
					SettingActivitySCJ.this.currentPage -= 1;
				}
			}
			// Runs after every outcome: stops both indicators, re-enables pulling and dismisses
			// the dialog.
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			AppUtils.dismissLoadingDialog(thisActivity, progressDialog);
		}
	}

	class DeleteFavoriteTask extends AsyncTask<String, Integer, Void> {
		private JSONObject		result;
		private LoadingDialog	progressDialog;

		@Override
		protected Void doInBackground(String... params) {
			// Uses its own ApiClient and PrefsStore rather than the activity's fields.
			ApiClient netClient = new ApiClient(thisActivity);
			MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			PrefsStore userStore = new PrefsStore(thisActivity);
			try {
				multipart.addPart("userid", new StringBody(userStore.getString("uid")));
				multipart.addPart("sid", new StringBody(userStore.getString("sid")));
				multipart.addPart("code", new StringBody(userStore.getString("code")));
				multipart.addPart("btime", new StringBody(userStore.getString("btime")));
				multipart.addPart("id", new StringBody(params[0]));
				result = netClient.submitAction("FavoriteDeleteById", multipart);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoadingDialog(thisActivity);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			AppUtils.dismissLoadingDialog(thisActivity, progressDialog);
			// A null result means the request threw. The dialog is already gone and a failure
			// toast is shown.
			if (this.result == null) {
				AppUtils.showToast(thisActivity, "删除失败，请稍后重试");
				return;
			}

			// The default of 1 makes a reply without "error" count as a failure.
			if (this.result.optInt("error", 1) != 0) {
				AppUtils.showTip(thisActivity, this.result.optString("msg"));
			} else {
				AppUtils.showToast(thisActivity, this.result.optString("msg"));
				// After a successful delete, the list reloads from the first page, replacing the
				// array.
				currentPage = 0;
				loadFavorites();
			}
		}
	}

}
