/*
 * Shows foods in a grid of three per row, either for one category named by the launching intent or
 * for a keyword the user searches. onLoader finds and wires the views, then either fetches the
 * first category page or opens in search mode with the keyboard shown. Both requests go through
 * ApiRequestTask with this activity as listener. onResponse tells them apart by request code,
 * stores the page in categoryItems or searchItems and points currentItems at it. FoodAdapter reads
 * only currentItems, so the array assigned last is what the list shows, and tapping a food opens
 * EatWhatIndexActivity with its id.
 */
package cn.taldabex.music.Tools;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.XListView.XListView.IXListViewListener;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatWhatInfoActivity extends BasicActivity implements
		ApiRequestTask.ResponseListener {
	private String title;
	/**
	 * Read from the "f_id" extra; 0 means the screen was opened for searching rather than for a
	 * category.
	 */
	private int catId;
	/**
	 * Passed to ApiRequestTask and compared in onResponse to route category replies, so it must
	 * stay different from searchCode.
	 */
	private int foodListCode = 102;
	private int pageSize = 100;// 每页请求条数
	/**
	 * Taken from "total" in the first page's reply; more pages load only while categoryPage + 1 <
	 * categoryTotal, so a total of 3 allows pages 0, 1 and 2.
	 */
	private int categoryTotal = 0;// 分类列表总页数
	private int searchTotal = 0;// 搜索结果总页数
	/**
	 * Zero-based; page 0 replaces categoryItems in onResponse, while any higher page appends to
	 * it.
	 */
	private int categoryPage = 0;// 分类列表当前页
	private int searchPage = 0;// 搜索结果当前页

	/**
	 * Chooses which page counters the list's refresh and load-more handlers and refreshList use;
	 * it is set true by search and never set back to false.
	 */
	private boolean searchMode = false;// 是否为搜索状态
	private XListView listView;
	private FoodAdapter adapter;
	private InputMethodManager inputMethodManager;
	private EditText searchInput;// 搜索输入框
	private ImageView searchButton;// 搜索按钮
	private ImageView clearButton;// 清除按钮
	/**
	 * Kept current by the TextWatcher, and both search triggers check it instead of reading the
	 * text again.
	 */
	private int searchLength;// 搜索框中字符长度
	private int searchCode = 112;

	/**
	 * After a reply this refers to the same object as categoryItems or searchItems, so appending
	 * to those also grows what the adapter shows.
	 */
	private JSONArray currentItems = new JSONArray();// 当前列表显示的数组

	// 分类列表和搜索结果的数组
	private JSONArray categoryItems = new JSONArray();
	private JSONArray searchItems = new JSONArray();

	private TopWidget topWidget;

	@Override
	public TopWidget getTopWidget() {
		// Kept in the field because onLoader later calls setTitle on it, so this method has to
		// have run before onLoader.
		topWidget = new TopWidget(thisActivity);
		topWidget.showBackButton();
		return topWidget;
	}

	/**
	 * Left empty; pull-to-refresh is handled by the listener that findViews gives the list.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public int getLayout() {
		return R.layout.eatwhat_info_activity;
	}

	@Override
	public void onLoader() {
		// Views must be found before setupListeners attaches listeners to them.
		findViews();

		setupListeners();
		// 获取传递过来的分类名（现在主要是列表界面的title）
		Intent intent = getIntent();
		title = intent.getStringExtra("name");
		if (title != null)
			topWidget.setTitle(title);
		// The adapter is attached before any request so that onResponse always has an adapter to
		// notify.
		adapter = new FoodAdapter();
		listView.setAdapter(adapter);
		// Defaults to 0 when the extra is missing, which opens the search screen.
		catId = intent.getIntExtra("f_id", 0);
		// f_id为0则说明是搜索界面，此时直接将搜索框设为获取焦点让键盘弹出；否则就是分类列表，请求分类列表数据
		if (catId == 0) {
			searchMode = true;
			topWidget.setTitle("搜索");
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
			searchInput.requestFocus();
			// Clears only the state bits of the current soft input mode, keeping its adjust bits,
			// and then asks for the keyboard to be visible.
			getWindow().setSoftInputMode(
					(getWindow().getAttributes().softInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			requestFoodList();
		}
	}

	/** 请求分类列表数据 */
	private void requestFoodList() {
		// Sends the category id and the zero-based page as text form fields.
		MultipartEntity entityName = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entityName.addPart("catid", new StringBody("" + catId));
			entityName.addPart("p", new StringBody("" + categoryPage));
		} catch (UnsupportedEncodingException e) {
			// If a part cannot be encoded it is left out, but the request is still sent.
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity, "GetFoodList",
				entityName, foodListCode);
		task.setModule("music");
		task.setPageSize(pageSize);
		task.setRequestType(1);
		task.setListener(this);
		task.execute();
	}

	/** 请求搜索结果 */
	private void requestSearch() {
		// Set here as well, so that refresh and load-more act on search results even on a screen
		// opened for a category.
		searchMode = true;
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0); // 隐藏键盘
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// UTF-8 is given so that non-ASCII keywords are encoded correctly; no page size is set
			// for this request, unlike the category request.
			entity.addPart(
					"word",
					new StringBody(searchInput.getText().toString(), Charset
							.forName("UTF-8")));
			entity.addPart(
					"p",
					new StringBody(searchPage + "", Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity,
				"GetFoodByWord", entity, searchCode);
		task.setModule("music");
		task.setRequestType(1);
		task.setListener(this);
		task.execute();
	}

	private void setupListeners() {
		// 输入框操作
		searchLength = 0;
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					clearButton.setVisibility(View.VISIBLE);
				}
				searchLength = s.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				searchLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs last, so its length is the final value; the clear button
				// is hidden only when the text is empty.
				searchLength = s.toString().length();
				if (s.length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// 清除按钮监听
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the text fires the TextWatcher, which also resets searchLength to 0.
				searchInput.setText(null);
				clearButton.setVisibility(View.INVISIBLE);
			}
		});
		// 搜索按钮
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input and input over 255 characters are refused with a toast; for example,
				// 256 characters stop here.
				if (searchLength == 0) {
					AppUtils.showToast(thisActivity, "请先输入搜索内容~");
					return;
				}
				if (searchLength > 255) {
					AppUtils.showToast(thisActivity, "输入内容过长，请重新输入！");
					return;
				}
				// A new search starts at page 0 so its reply replaces the old results instead of
				// appending to them.
				searchPage = 0;
				requestSearch();
			}
		});
		// 键盘搜索按钮
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed by returning true; other actions
				// return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchLength == 0) {
						AppUtils.showToast(thisActivity, "请先输入搜索内容~");
					} else {
						if (searchLength > 255) {
							AppUtils.showToast(thisActivity, "输入内容过长，请重新输入！");
						} else {
							searchPage = 0;
							requestSearch();
						}
					}
					return true;
				}
				return false;
			}
		});

	}

	private void findViews() {
		searchButton = (ImageView) thisActivity.findViewById(R.id.search_btn);
		clearButton = (ImageView) thisActivity.findViewById(R.id.clear_btn);
		searchInput = (EditText) thisActivity.findViewById(R.id.search_input);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (XListView) thisActivity.findViewById(R.id.activity_list);
		// Both pull features start off; refreshList turns load-more on once the total is above 1,
		// and pull-to-refresh stays off in this code.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setDividerHeight(0);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if (searchMode) {
					searchPage = 0;
					requestSearch();
				} else {
					categoryPage = 0;
					requestFoodList();
				}
			}

			@Override
			public void onLoadMore() {
				if (searchMode) {
					// With searchTotal 2, page 0 moves to page 1; at page 1, 2 < 2 fails, so a
					// toast is shown instead of a request.
					if (searchPage + 1 < searchTotal) {
						searchPage++;
						requestSearch();
					} else {
						AppUtils.showToast(thisActivity, "已经是最后一页了");
						// Stops the footer's loading state, since no request will come back to
						// stop it.
						listView.stopLoadMore();
					}
				} else {
					if (categoryPage + 1 < categoryTotal) {
						categoryPage++;
						requestFoodList();
					} else {
						AppUtils.showToast(thisActivity, "已经是最后一页了");
						listView.stopLoadMore();
					}
				}
			}
		});

	}

	/** 刷新列表 */
	private void refreshList() {
		if (searchMode) {
			// A total of 0, which is also what a missing "total" gives, or 1 means there is only
			// one page, so load-more is disabled.
			if (searchTotal <= 1) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		} else {
			if (categoryTotal <= 1) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResponse(JSONObject json, int code) {
		// Both indicators are stopped for every reply, including a null one, before the reply is
		// handled.
		listView.stopLoadMore();
		listView.stopRefresh();
		if (json != null) {
			if (code == foodListCode) {
				// The first page replaces the stored array and reads the page total; later pages
				// only append.
				if (categoryPage == 0) {
					categoryItems = json.optJSONArray("list");
					categoryTotal = json.optInt("total");
					// When the list is empty or missing, a toast is shown and currentItems keeps
					// showing what it showed before.
					if (categoryItems != null && categoryItems.length() > 0) {
						currentItems = categoryItems;
						refreshList();
					} else {
						AppUtils.showToast(thisActivity, "暂未获取到数据,请重试~");
					}
				} else {
					JSONArray array = json.optJSONArray("list");
					// New items are put at indexes after the current end, so page 1 with 100
					// stored items fills indexes 100 onward.
					int pos = categoryItems.length();
					for (int i = 0; array != null && i < array.length(); i++) {
						try {
							categoryItems.put(pos + i, array.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					currentItems = categoryItems;
					adapter.notifyDataSetChanged();
				}
			} else if (code == searchCode) {
				if (searchPage == 0) {
					// The first search page is read from the "info" key.
					searchItems = json.optJSONArray("info");
					searchTotal = json.optInt("total");
					if (searchItems != null && searchItems.length() > 0) {
						currentItems = searchItems;
						refreshList();
					} else {
						AppUtils.showToast(thisActivity, "您搜索的内容不存在");
					}
				} else {
					// Later search pages are read from the "list" key; nothing is appended when it
					// is absent.
					JSONArray array = json.optJSONArray("list");
					if (array != null) {
						int pos = searchItems.length();
						for (int i = 0; i < array.length(); i++) {
							try {
								searchItems.put(pos + i, array.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						currentItems = searchItems;
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else {
			// A null reply, from either request, shows this message instead.
			AppUtils.showMessage(thisActivity, "您搜索的内容不存在!", true);
		}
	}

	/**
	 * Packs currentItems into rows of three; each row shows up to three image and name pairs that
	 * open EatWhatIndexActivity.
	 */
	private class FoodAdapter extends BaseAdapter {

		private int itemCount;

		@Override
		public int getCount() {
			// itemCount is cached here and used by getView, so getView relies on getCount having
			// been called since currentItems last changed.
			itemCount = currentItems.length();
			// Rounds up, so 7 items give 2 full rows plus 1 row with a single item, 3 rows in all.
			return itemCount % 3 == 0 ? itemCount / 3 : itemCount / 3 + 1;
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

			final ViewHolder2 holder;
			// Rows are reused: a new row is inflated and its views cached in the tag only when
			// there is no view to reuse.
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = LayoutInflater.from(thisActivity).inflate(
						R.layout.eatwhat_info_item, parent, false);
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.food_image1);
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.food_image2);
				holder.image3 = (ImageView) convertView
						.findViewById(R.id.food_image3);
				holder.name1 = (TextView) convertView
						.findViewById(R.id.food_name1);
				holder.name2 = (TextView) convertView
						.findViewById(R.id.food_name2);
				holder.name3 = (TextView) convertView
						.findViewById(R.id.food_name3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// 每行显示三项
			int id = position * 3;
			if (id < itemCount) {
				JSONObject json1 = currentItems.optJSONObject(id);
				if (json1 != null) {
					holder.name1.setText(json1.optString("f_name"));
				}
				// The id is stored in the holder and read only when clicked, so a reused row opens
				// the food it currently shows.
				holder.id1 = json1.optInt("f_id");
				AppUtils.loadImage(json1.optString("f_picurl"), holder.image1, null,
						R.drawable.nopic);
				holder.image1.setVisibility(View.VISIBLE);
				holder.name1.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, replacing the one set for the row's earlier
				// item.
				holder.image1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", holder.id1);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);
					}
				});

			} else {
				// Slots past the end are hidden in the last partly filled row; with 7 items, row 2
				// shows only its first slot.
				holder.image1.setVisibility(View.GONE);
				holder.name1.setVisibility(View.GONE);
			}

			if (id + 1 < itemCount) {
				JSONObject json2 = currentItems.optJSONObject(id + 1);
				holder.name2.setText(json2.optString("f_name"));
				holder.id2 = json2.optInt("f_id");
				AppUtils.loadImage(json2.optString("f_picurl"), holder.image2, null,
						R.drawable.nopic);
				holder.image2.setVisibility(View.VISIBLE);
				holder.name2.setVisibility(View.VISIBLE);
				holder.image2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", holder.id2);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);
					}
				});
			} else {
				holder.image2.setVisibility(View.GONE);
				holder.name2.setVisibility(View.GONE);
			}
			if (id + 2 < itemCount) {
				JSONObject json3 = currentItems.optJSONObject(id + 2);
				holder.name3.setText(json3.optString("f_name"));
				holder.id3 = json3.optInt("f_id");
				AppUtils.loadImage(json3.optString("f_picurl"), holder.image3, null,
						R.drawable.nopic);
				holder.image3.setVisibility(View.VISIBLE);
				holder.name3.setVisibility(View.VISIBLE);
				holder.image3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", holder.id3);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);
					}
				});
			} else {
				holder.image3.setVisibility(View.GONE);
				holder.name3.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's three image and name views along with the food ids their click listeners
	 * send.
	 */
	class ViewHolder2 {
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView name1;
		public TextView name2;
		public TextView name3;
		public int id1;
		public int id2;
		public int id3;
	}

	@Override
	public boolean isUseAccount() {
		// The screen reports that it does not use an account.
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		// Returns no shared widgets for this screen.
		return null;
	}
}
