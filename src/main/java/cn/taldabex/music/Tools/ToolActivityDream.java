/*
 * Screen for looking up dream interpretations: on start it fetches a category list from the server
 * and shows each category as a row whose tappable header expands or collapses a grid of entries,
 * and a keyword search fetches paged results that replace the category list. onLoader runs
 * findViews, setupListeners and loadCategories in that order, and CategoryTask fills categories
 * before CategoryAdapter and GridItemAdapter read it. The search button, the keyboard search
 * action, pull-to-refresh and load-more all set page and start a SearchTask, which merges each
 * response into searchResults for SearchResultAdapter. Tapping a grid entry or a search result
 * opens ToolDreamIndex with that entry's id, and Back returns from results to categories before it
 * closes the screen.
 */
package cn.taldabex.music.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.IXListViewListener;
import cn.taldabex.music.R;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so that pull-to-refresh and load-more on the result list call
 * onRefresh and onLoadMore here.
 */
public class ToolActivityDream extends BasicActivity implements IXListViewListener {

	private EditText searchInput;
	private ImageView clearButton;
	private ImageView searchButton;
	private InputMethodManager inputMethodManager;
	private XListView categoryList;
	private XListView resultList;
	/**
	 * Page count reported by the server, read only from the response to page 0 (default 1);
	 * onLoadMore compares page against it.
	 */
	private int totalPages = 1;
	/**
	 * Zero-based index of the page being requested; onLoadMore raises it before the request and
	 * SearchTask lowers it again if that request fails.
	 */
	private int page = 0;
	/**
	 * Results of every page loaded so far for the current query: page 0 replaces the array, later
	 * pages append to it.
	 */
	private JSONArray searchResults;
	private JSONArray categories;
	/**
	 * Kept equal to the input's text length by the text watcher, so the search triggers can check
	 * it without reading the field.
	 */
	private int inputLength;
	/**
	 * Held by the activity and not the task, so a later page can reuse the adapter already bound
	 * to the list.
	 */
	private SearchResultAdapter searchResultAdapter;

	@Override
	public int getLayout() {
		return R.layout.tool_activity_dream;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.setTitle("胎梦解析");
		topWidget.showBackButton();
		return topWidget;
	}

	@Override
	public void onBackPressed() {
		// While results are showing, Back swaps back to the category list instead of closing,
		// undoing the swap SearchTask makes.
		if (this.resultList.getVisibility() == View.VISIBLE) {
			this.categoryList.setVisibility(View.VISIBLE);
			this.resultList.setVisibility(View.GONE);
		} else {
			thisActivity.finish();
		}
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoader() {
		// findViews must run first because the listeners and the category task use the view fields
		// it fills.
		this.findViews();
		this.setupListeners();
		this.loadCategories();
	}

	@Override
	public void onRefresh() {
		// Restarting at page 0 makes SearchTask replace searchResults and re-read totalPages
		// instead of appending.
		this.page = 0;
		this.search();
	}

	@Override
	public void onLoadMore() {
		// Example: with totalPages 3, pages 1 and 2 load in turn, then 2 + 1 < 3 fails. No task
		// starts in that case, so the spinner must be stopped here.
		if (this.page + 1 < this.totalPages) {
			this.page++;
			this.search();
		} else {
			this.resultList.stopLoadMore();
			AppUtils.showToast(this.thisActivity, "没有更多内容了");
		}
	}

	private void setupListeners() {
		this.inputLength = 0;
		this.searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null || s.length() == 0) {
					ToolActivityDream.this.clearButton.setVisibility(View.INVISIBLE);
				} else {
					ToolActivityDream.this.clearButton.setVisibility(View.VISIBLE);
				}
				// Tracks the length on every edit so the click handlers see the current value.
				ToolActivityDream.this.inputLength = s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ToolActivityDream.this.inputLength = s.length();
			}
		});

		this.clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which records a length of 0, so a
				// following search tap is rejected as empty.
				ToolActivityDream.this.searchInput.setText(null);
				ToolActivityDream.this.clearButton.setVisibility(View.INVISIBLE);
			}
		});

		this.searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty input or one over 255 characters only shows a toast; otherwise a new
				// search starts from page 0. The keyboard action below applies the same rules.
				if (ToolActivityDream.this.inputLength == 0) {
					AppUtils.showToast(ToolActivityDream.this.thisActivity, "请先输入搜索内容~");
				} else if (ToolActivityDream.this.inputLength > 255) {
					AppUtils.showToast(ToolActivityDream.this.thisActivity, "输入内容过长，请重新输入！");
				} else {
					ToolActivityDream.this.page = 0;
					ToolActivityDream.this.search();
				}
			}
		});

		this.searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed (returns true); any other action returns
				// false so the default handling still happens.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (ToolActivityDream.this.inputLength == 0) {
						AppUtils.showToast(ToolActivityDream.this.thisActivity, "请先输入搜索内容~");
					} else if (ToolActivityDream.this.inputLength > 255) {
						AppUtils.showToast(ToolActivityDream.this.thisActivity, "输入内容过长，请重新输入！");
					} else {
						ToolActivityDream.this.page = 0;
						ToolActivityDream.this.search();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void loadCategories() {
		if (AppUtils.isNetworkAvailable(this.thisActivity)) {
			// The string argument is ignored by doInBackground; the task takes its input from
			// fields.
			new CategoryTask().execute("");
		} else {
			AppUtils.showToast(this.thisActivity, "请检查您的网络~");
		}
	}

	private void findViews() {
		this.searchButton = (ImageView) this.thisActivity.findViewById(R.id.tool_activity_dream_search);
		this.clearButton = (ImageView) this.thisActivity.findViewById(R.id.tool_activity_dream_clear);
		this.searchInput = (EditText) this.thisActivity.findViewById(R.id.tool_activity_dream_input);
		this.categoryList = (XListView) this.thisActivity.findViewById(R.id.tool_activity_dream_items);
		this.resultList = (XListView) this.thisActivity.findViewById(R.id.tool_activity_dream_search_result);
		// Only the result list gets pull-to-refresh, load-more and this activity as listener; the
		// category list has both features switched off.
		this.resultList.setDividerHeight(0);
		this.resultList.setPullRefreshEnable(true);
		this.resultList.setPullLoadEnable(true);
		this.resultList.setXListViewListener(this);
		this.categoryList.setDividerHeight(0);
		this.categoryList.setPullRefreshEnable(false);
		this.categoryList.setPullLoadEnable(false);
		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void search() {
		if (AppUtils.isNetworkAvailable(this.thisActivity)) {
			new SearchTask().execute("");
		} else {
			AppUtils.showToast(this.thisActivity, "请检查您的网络~");
		}
	}

	/**
	 * Shows a loading dialog, posts an empty multipart body to "DreamCategory", and on success
	 * stores the "info" array in categories and binds a CategoryAdapter.
	 */
	class CategoryTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog loadingDialog;
		private ApiClient netClient;
		private JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.loadingDialog = AppUtils.showLoadingDialog(ToolActivityDream.this.thisActivity);
			this.netClient = new ApiClient(ToolActivityDream.this.thisActivity);
		}

		@Override
		protected String doInBackground(String... arg0) {
			MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				// Any of these exceptions leaves result null, which onPostExecute reports as a
				// failure; the response travels in the field, not in the return value.
				result = netClient.requestJSON("DreamCategory", me);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result2) {
			super.onPostExecute(result2);
			AppUtils.dismissLoadingDialog(ToolActivityDream.this.thisActivity, loadingDialog);
			if (result == null) {
				AppUtils.showToast(ToolActivityDream.this.thisActivity, "获取数据失败请重试");
				return;
			} else {
				// A response without an "info" array counts as a failure as well, and in that case
				// no adapter is bound.
				ToolActivityDream.this.categories = result.optJSONArray("info");
				if (ToolActivityDream.this.categories == null) {
					AppUtils.showToast(ToolActivityDream.this.thisActivity, "获取数据失败请重试");
					return;
				}
				ToolActivityDream.this.categoryList.setAdapter(new CategoryAdapter());
			}
		}

	}

	/**
	 * 搜索
	 */
	private class SearchTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog loadingDialog;
		private ApiClient netClient;
		private JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the soft keyboard using the window token of whichever view currently has
			// focus, before the dialog appears.
			ToolActivityDream.this.inputMethodManager.hideSoftInputFromWindow(ToolActivityDream.this.thisActivity
					.getCurrentFocus().getWindowToken(), 0);
			this.loadingDialog = AppUtils.showLoadingDialog(ToolActivityDream.this.thisActivity);
			this.netClient = new ApiClient(ToolActivityDream.this.thisActivity);
		}

		@Override
		protected String doInBackground(String... arg0) {
			MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				// Sends the page index as a decimal string and the current input text encoded as
				// UTF-8; any exception leaves result null.
				me.addPart("page", new StringBody("" + ToolActivityDream.this.page));
				me.addPart("word", new StringBody(ToolActivityDream.this.searchInput.getText().toString(), Charset
						.forName("UTF-8")));
				result = netClient.requestJSON("DreamSearch", me);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result2) {
			super.onPostExecute(result2);
			AppUtils.dismissLoadingDialog(ToolActivityDream.this.thisActivity, loadingDialog);
			// Both indicators are stopped on every outcome, because either a refresh or a
			// load-more may have started this task.
			ToolActivityDream.this.resultList.stopLoadMore();
			ToolActivityDream.this.resultList.stopRefresh();
			if (result == null) {
				AppUtils.showToast(ToolActivityDream.this.thisActivity, "搜索失败请重试");
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again: if page 2 fails, page drops to 1 and the next attempt requests 2.
				// Page 0 stays 0.
				if (ToolActivityDream.this.page > 0) {
					ToolActivityDream.this.page--;
				}
				return;
			} else {
				// A non-zero "error" field is a server-side failure; the server's "msg" text is
				// shown and page is rolled back as above.
				if (result.optInt("error") != 0) {
					AppUtils.showToast(ToolActivityDream.this.thisActivity, result.optString("msg"));
					if (ToolActivityDream.this.page > 0) {
						ToolActivityDream.this.page--;
					}
					return;
				} else {
					if (ToolActivityDream.this.page == 0) {
						// Only the first page sets totalPages, defaulting to 1 when absent, and
						// replaces the results with its "info" array, which may be null.
						ToolActivityDream.this.totalPages = result.optInt("total", 1);
						ToolActivityDream.this.searchResults = result.optJSONArray("info");
					} else {
						JSONArray jsonTemp = result.optJSONArray("info");
						// New items go after the existing ones: with 10 stored and 10 received,
						// they land at indices 10 to 19. A missing "info" adds nothing.
						final int offset = ToolActivityDream.this.searchResults.length();
						for (int i = 0; jsonTemp != null && i < jsonTemp.length(); i++) {
							try {
								ToolActivityDream.this.searchResults.put(offset + i, jsonTemp.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Only reachable as null when a page-0 response had no "info" array; the list
					// views are then left as they were.
					if (ToolActivityDream.this.searchResults == null) {
						AppUtils.showToast(ToolActivityDream.this.thisActivity, "抱歉，没有搜索到该内容");
						return;
					}
					// Each page is loaded by a new task, so the adapter lives in the activity
					if (ToolActivityDream.this.page == 0 || ToolActivityDream.this.searchResultAdapter == null) {
						// Page 0 binds a fresh adapter; later pages only notify, because the same
						// array grew in place.
						ToolActivityDream.this.searchResultAdapter = new SearchResultAdapter();
						ToolActivityDream.this.resultList.setAdapter(ToolActivityDream.this.searchResultAdapter);
					} else {
						ToolActivityDream.this.searchResultAdapter.notifyDataSetChanged();
					}

					// Results replace the category list; onBackPressed reverses this swap.
					ToolActivityDream.this.categoryList.setVisibility(View.GONE);
					ToolActivityDream.this.resultList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Caches one category row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class CategoryHolder {
		TextView title;
		RelativeLayout header;
		ImageView arrow;
		GridView grid;
	}

	/**
	 * Reads categories directly, so it may only be bound after CategoryTask has stored a non-null
	 * array.
	 */
	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ToolActivityDream.this.categories.length();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ToolActivityDream.this.thisActivity).inflate(
						R.layout.tool_activity_dream_category, parent, false);
				holder = new CategoryHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tool_activity_dream_category_title);
				holder.header = (RelativeLayout) convertView.findViewById(R.id.tool_activity_dream_category_header);
				holder.arrow = (ImageView) convertView.findViewById(R.id.tool_activity_dream_category_arrow);
				holder.grid = (GridView) convertView.findViewById(R.id.tool_activity_dream_category_grid);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}
			// Each row shows the category's "f_description", and its nested grid holds the
			// category's "items" array.
			final JSONObject item = ToolActivityDream.this.categories.optJSONObject(position);
			holder.title.setText(item.optString("f_description"));
			final CategoryHolder holderRef = holder;
			// The listener is set again on every call because a recycled row may now show another
			// category; holderRef captures this row's views, and a tap flips the grid's visibility
			// and the arrow image together.
			holder.header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holderRef.grid.getVisibility() == View.VISIBLE) {
						holderRef.arrow.setImageResource(R.drawable.arrow_down);
						holderRef.grid.setVisibility(View.GONE);
					} else {
						holderRef.arrow.setImageResource(R.drawable.arrow_up);
						holderRef.grid.setVisibility(View.VISIBLE);
					}
				}
			});
			holder.grid.setAdapter(new GridItemAdapter(item.optJSONArray("items")));
			// Gives the grid a fixed height computed from its item count, so all entries are laid
			// out within the row.
			setGridHeight(holder.grid, ToolActivityDream.this.thisActivity, item.optJSONArray("items"));
			return convertView;
		}

	}

	/**
	 * Lists the entries of one category; count comes from the array passed in by CategoryAdapter.
	 */
	private class GridItemAdapter extends BaseAdapter {

		private JSONArray items;

		public GridItemAdapter(JSONArray items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class GridItemHolder {
			TextView name;
			RelativeLayout container;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = LayoutInflater.from(ToolActivityDream.this.thisActivity).inflate(
						R.layout.tool_activity_dream_category_grid_item, parent, false);
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.tool_activity_dream_category_grid_item_container);
				holder.name = (TextView) convertView.findViewById(R.id.tool_activity_dream_category_grid_item_title);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			final JSONObject item = this.items.optJSONObject(position);
			holder.name.setText(item.optString("f_name"));
			holder.container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 需要到胎梦解析的详细内容
					Intent intent = new Intent();
					// Passes the entry's "f_id" as int extra "id"; optInt yields 0 when the field
					// is missing.
					intent.putExtra("id", item.optInt("f_id"));
					intent.setClass(ToolActivityDream.this.thisActivity, ToolDreamIndex.class);
					ToolActivityDream.this.thisActivity.startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Reads the activity's searchResults on every call, so pages appended by SearchTask show up
	 * after notifyDataSetChanged.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		class SearchItemHolder {
			TextView title;
			TextView subtitle;
		}

		@Override
		public int getCount() {
			return ToolActivityDream.this.searchResults.length();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ToolActivityDream.this.thisActivity).inflate(
						R.layout.tool_activity_dream_search_result_item, parent, false);
				holder = new SearchItemHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tool_activity_dream_search_result_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.tool_activity_dream_search_result_subtitle);
				convertView.setTag(holder);
			} else {
				holder = (SearchItemHolder) convertView.getTag();
			}
			final JSONObject item = ToolActivityDream.this.searchResults.optJSONObject(position);
			holder.title.setText(item.optString("f_name"));
			holder.subtitle.setText(item.optString("f_subtitle"));
			// The whole row is clickable and opens the same detail screen as a grid entry, with
			// its "f_id".
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 需要到胎梦解析的详细内容
					Intent intent = new Intent();
					intent.putExtra("id", item.optInt("f_id"));
					intent.setClass(ToolActivityDream.this.thisActivity, ToolDreamIndex.class);
					ToolActivityDream.this.thisActivity.startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Sets the grid's height in pixels from its item count, counting rows as pairs of items (rows
	 * = ceil(n / 2)) at 47dp each plus 4dp extra.
	 */
	private static void setGridHeight(GridView grid, Activity a, JSONArray list) {
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float dp = dm.density;

		// Rounds up to whole rows: 5 items give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows.
		int realcount = list.length() / 2 + list.length() % 2;

		// Each term is truncated to whole pixels separately: at density 2 with 3 rows, 282 + 8 =
		// 290 pixels.
		int height = (int) (47.0F * dp * realcount) + (int) (4 * dp);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		grid.setLayoutParams(params);

	}
}
