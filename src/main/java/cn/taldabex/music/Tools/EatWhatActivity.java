/*
 * Shows a grid of food categories fetched from the music module's GetFoodCate call, and lets the
 * user search foods by keyword through GetFoodByWord, showing hits three per row in a
 * pull-to-refresh list. onLoader looks up the views and wires the listeners, then starts the
 * category request. Every server reply comes back through onResponse, which tells the two requests
 * apart by their request codes. Search state lives in shared fields: searchLength gates a search,
 * pageNumber picks the page sent and decides whether a reply replaces or extends foodArray, and
 * accountcount bounds load-more. Tapping a category opens EatWhatInfoActivity, and tapping a food
 * image opens EatWhatIndexActivity.
 */
package cn.taldabex.music.Tools;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EatWhatActivity extends BasicActivity implements ApiRequestTask.ResponseListener,
		XListView.IXListViewListener {
	private InputMethodManager inputMethodManager;
	private ImageView clearButton, searchButton;
	private EditText searchInput;
	private GridView categoryGrid;
	private XListView foodList;
	/**
	 * Request code of the category call; onResponse matches it to route the reply to the category
	 * grid.
	 */
	private int requestCode = 101;
	/**
	 * Passed as the cache mode of the category request; it is never compared as a request code.
	 */
	private int requestCode1 = 100;
	/**
	 * Request code of every keyword search, whether it asks for the first page or a later one.
	 */
	private int requestCode2 = 112;

	private CategoryAdapter categoryAdapter;

	/**
	 * Category rows from the list key of the category reply. It stays null until that reply
	 * arrives, and CategoryAdapter is only created after it is set.
	 */
	private JSONArray category;
	/**
	 * All search hits loaded so far, in server order. Page 0 replaces it and later pages append to
	 * it. It starts empty so the row adapter reports zero rows before any search.
	 */
	private JSONArray foodArray = new JSONArray();
	/**
	 * Length of the search text, kept current by the TextWatcher. The search button and the
	 * keyboard action refuse 0 and anything over 255.
	 */
	private int searchLength;
	/**
	 * Zero-based page number sent as p; every fresh search and every refresh resets it to 0.
	 */
	private int pageNumber = 0;
	/**
	 * Value of total from the latest search reply. onLoadMore asks for another page only while
	 * pageNumber + 1 is below it.
	 */
	private int accountcount = 0;
	private FoodRowAdapter foodRowAdapter;

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_eatwhat;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.showBackButton();
		topWidget.setTitle("能不能吃");
		return topWidget;
	}

	@Override
	public void onLoader() {
		// initViews must run first, because setupListeners and the adapter set-up use the views it
		// looks up. The category reply arrives later, through onResponse.
		initViews();
		setupListeners();
		loadCategories();
		foodRowAdapter = new FoodRowAdapter();
		foodList.setAdapter(foodRowAdapter);

	}

	private void loadCategories() {
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		ApiRequestTask task = new ApiRequestTask(thisActivity, "GetFoodCate",
				entity, requestCode);
		task.setModule("music");
		task.setCacheMode(requestCode1);
		task.setRequestType(1);
		task.setResponseListener(this);
		task.execute();
	}

	private void setupCategoryAdapter() {
		categoryAdapter = new CategoryAdapter();
		categoryGrid.setAdapter(categoryAdapter);
	}

	private void initViews() {
		categoryGrid = (GridView) thisActivity.findViewById(R.id.all_category);
		foodList = (XListView) thisActivity.findViewById(R.id.foodlist);
		foodList.setDividerHeight(0);
		foodList.setPullLoadEnable(true);
		foodList.setPullRefreshEnable(true);
		searchButton = (ImageView) thisActivity.findViewById(R.id.searchbuttom);
		clearButton = (ImageView) thisActivity.findViewById(R.id.clearbutton);
		searchInput = (EditText) thisActivity.findViewById(R.id.searchcontent);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setupListeners() {
		foodList.setXListViewListener(this);
		categoryGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
						// The tapped cell's holder carries the id and description that
						// CategoryAdapter stored on it, so no lookup into category is needed.
						CategoryHolder holder = (CategoryHolder) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("f_id", holder.id);
						intent.putExtra("name", holder.description);
						intent.setClass(thisActivity,
								EatWhatInfoActivity.class);
						thisActivity.startActivity(intent);
					}
				});
		searchLength = 0;
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				searchLength = s.toString().length();
				if (s.length() == 0) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
				searchLength = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				if (s != null) {
					clearButton.setVisibility(View.VISIBLE);
				}
				searchLength = s.length();
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text goes through the TextWatcher, which sets searchLength back to
				// 0.
				searchInput.setText(null);
				clearButton.setVisibility(View.INVISIBLE);

			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are the same checks as the keyboard search action below. A valid search
				// always restarts at page 0.
				if (searchLength == 0) {
					AppUtils.showToast(thisActivity, "请先输入搜索内容~");
				} else if (searchLength > 255) {
					AppUtils.showToast(thisActivity, "输入内容过长，请重新输入！");
				} else {
					pageNumber = 0;
					searchFood();
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchLength == 0) {
						AppUtils.showToast(thisActivity, "请先输入搜索内容~");
					} else if (searchLength > 255) {
						AppUtils.showToast(thisActivity, "输入内容过长，请重新输入！");
					} else {
						pageNumber = 0;
						searchFood();
					}
					// The search key is consumed even when the input is rejected; other actions
					// fall through to default handling.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onResponse(JSONObject json, int requestCode) {
		if (requestCode == this.requestCode) {
			if (json == null) {
				AppUtils.showMessage(thisActivity, "网络繁忙，请重试！", true);
				return;
			} else {
				category = json.optJSONArray("list");
				setupCategoryAdapter();
			}
		} else if (requestCode == requestCode2) {
			// Both list spinners are stopped before the null check, so a failed search still ends
			// the pull gesture.
			foodList.stopLoadMore();
			foodList.stopRefresh();
			if (json == null) {
				AppUtils.showToast(thisActivity, "网络繁忙，请重试！");
				return;
			}
			accountcount = json.optInt("total");
			// Page 0 replaces the results. A missing info array becomes an empty list, so getCount
			// returns 0.
			if (pageNumber == 0) {
				JSONArray info = json.optJSONArray("info");
				foodArray = info != null ? info : new JSONArray();
				accountcount = json.optInt("total");
				foodRowAdapter.notifyDataSetChanged();
				if (foodArray.length() > 0) {
					// Hits hide the category grid to leave room for the list; nothing here shows
					// the grid again.
					categoryGrid.setVisibility(View.GONE);

				} else {
					AppUtils.showToast(thisActivity, "您搜索的内容不存在");
				}
			} else {
				// Later pages are read from the list key rather than info. Each item is put after
				// the current last index, so a page of 5 added to 12 hits fills indexes 12 to 16.
				JSONArray foodArray1 = json.optJSONArray("list");
				if (foodArray1 != null) {
					int len = foodArray.length();
					for (int i = 0; i < foodArray1.length(); i++) {
						try {
							foodArray.put(len + i, foodArray1.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					foodRowAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void searchFood() {
		// Hides the soft keyboard using the window of whichever view holds focus.
		inputMethodManager.hideSoftInputFromWindow(thisActivity.getCurrentFocus()
				.getWindowToken(), 0);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// Word and page are sent as UTF-8 multipart fields. The word is read fresh from the
			// input each time, so refresh and load-more repeat whatever text is there now.
			entity.addPart("word", new StringBody(searchInput.getText()
					.toString(), Charset.forName(HTTP.UTF_8)));
			entity.addPart("p", new StringBody(pageNumber + "", Charset
					.forName(HTTP.UTF_8)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiRequestTask task = new ApiRequestTask(thisActivity,
				"GetFoodByWord", entity, requestCode2);
		task.setModule("music");
		task.setRequestType(1);
		task.setResponseListener(this);
		task.execute();

	}

	@Override
	public void onRefresh() {
		pageNumber = 0;
		searchFood();

	}

	@Override
	public void onLoadMore() {
		// With total 3: from page 1, 2 < 3 is true and page 2 loads; from page 2, 3 < 3 is false
		// and the last-page toast is shown.
		if (pageNumber + 1 < accountcount) {
			pageNumber += 1;
			searchFood();
		} else {
			AppUtils.showToast(thisActivity, "已经是最后一页了");
			// The footer spinner is stopped here because no reply will arrive to stop it.
			foodList.stopLoadMore();
		}
	}

	/**
	 * Tag object of a category cell. getView rewrites id and description each time, so a recycled
	 * cell reports the category it currently shows.
	 */
	class CategoryHolder {
		ImageView image;
		String description = "";
		int id;
	}

	private class CategoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return category.length();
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
			CategoryHolder holder = null;
			View cellView = convertView;
			if (cellView == null) {
				LayoutInflater inflater = LayoutInflater.from(thisActivity);
				cellView = inflater.inflate(R.layout.cat_cell, parent, false);
				holder = new CategoryHolder();
				holder.image = (ImageView) cellView.findViewById(R.id.category);
				cellView.setTag(holder);
			} else {
				holder = (CategoryHolder) cellView.getTag();
			}
			JSONObject cell = category.optJSONObject(position);
			String code = cell.optString("f_code");
			// The icon is a bundled drawable named eat_ plus f_code, so code abc looks up eat_abc.
			// getIdentifier returns 0 when no such drawable exists, which selects the default
			// image.
			String pictureName = "eat_" + code;
			int resID = getResources().getIdentifier(pictureName, "drawable",
					getPackageName());

			if (resID == 0) {
				holder.image.setImageResource(R.drawable.default_view_image);
			} else {
				holder.image.setImageResource(resID);
			}
			holder.id = cell.optInt("f_id");
			holder.description = cell.optString("f_description");
			return cellView;
		}
	}

	/**
	 * Lays foodArray out three items per row: row n shows items 3n, 3n+1 and 3n+2.
	 */
	private class FoodRowAdapter extends BaseAdapter {

		private int itemCount;

		@Override
		public int getCount() {
			// itemCount is cached here and read by getView, which relies on the list calling
			// getCount before it draws rows. 7 items give 7 / 3 = 2 with a remainder, so 3 rows.
			itemCount = foodArray.length();
			if (itemCount % 3 == 0)
				return itemCount / 3;
			else
				return (itemCount / 3 + 1);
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
			FoodCellHolder holder = null;
			View cellView = convertView;
			if (cellView == null) {
				LayoutInflater inflater = LayoutInflater.from(thisActivity);
				cellView = inflater.inflate(R.layout.cell_search_food, parent,
						false);
				holder = new FoodCellHolder();
				holder.leftImage = (ImageView) cellView
						.findViewById(R.id.leftImage);
				holder.middleImage = (ImageView) cellView
						.findViewById(R.id.middleImage);
				holder.rightImage = (ImageView) cellView
						.findViewById(R.id.rightImage);
				holder.leftName = (TextView) cellView.findViewById(R.id.leftName);
				holder.middleName = (TextView) cellView.findViewById(R.id.middleName);
				holder.rightName = (TextView) cellView.findViewById(R.id.rightName);
				cellView.setTag(holder);
			} else {
				holder = (FoodCellHolder) cellView.getTag();
			}
			JSONObject cell = null;
			// For row 2 of 7 items, x is 6. The left slot shows item 6, and the middle and right
			// slots (items 7 and 8) are hidden.
			int x = position * 3;
			if (x < itemCount) {
				cell = foodArray.optJSONObject(position * 3);
				if (cell != null) {
					holder.leftName.setText(cell.optString("f_name"));
				}
				holder.leftId = cell.optInt("f_id");
				AppUtils.loadImage(cell.optString("f_picurl"),
						holder.leftImage, null, R.drawable.default_view_image);
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.leftName.setVisibility(View.VISIBLE);
				// Each click listener reads the id from the holder at tap time, so a recycled row
				// opens the food it currently shows.
				final FoodCellHolder cell1 = holder;

				holder.leftImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", cell1.leftId);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);
					}
				});
			} else {
				// Empty slots are hidden with GONE; a reused row gets them back through the
				// VISIBLE calls above.
				holder.leftImage.setVisibility(View.GONE);
				holder.leftName.setVisibility(View.GONE);
			}

			if (position * 3 + 1 < itemCount) {
				cell = foodArray.optJSONObject(position * 3 + 1);
				holder.middleName.setText(cell.optString("f_name"));
				holder.middleId = cell.optInt("f_id");
				AppUtils.loadImage(cell.optString("f_picurl"),
						holder.middleImage, null, R.drawable.default_view_image);
				holder.middleImage.setVisibility(View.VISIBLE);
				holder.middleName.setVisibility(View.VISIBLE);
				final FoodCellHolder cell2 = holder;
				holder.middleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", cell2.middleId);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);

					}
				});
			} else {
				holder.middleImage.setVisibility(View.GONE);
				holder.middleName.setVisibility(View.GONE);

			}

			if (position * 3 + 2 < itemCount) {
				cell = foodArray.optJSONObject(position * 3 + 2);
				holder.rightName.setText(cell.optString("f_name"));
				holder.rightId = cell.optInt("f_id");
				AppUtils.loadImage(cell.optString("f_picurl"),
						holder.rightImage, null, R.drawable.default_view_image);
				holder.rightImage.setVisibility(View.VISIBLE);
				holder.rightName.setVisibility(View.VISIBLE);
				final FoodCellHolder cell3 = holder;
				holder.rightImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("id", cell3.rightId);
						intent.setClass(thisActivity, EatWhatIndexActivity.class);
						thisActivity.startActivity(intent);
					}
				});
			} else {
				holder.rightImage.setVisibility(View.GONE);
				holder.rightName.setVisibility(View.GONE);

			}

			return cellView;
		}

	}

	/**
	 * Views and food ids of the three slots in one search row.
	 */
	class FoodCellHolder {
		ImageView leftImage;
		ImageView middleImage;
		ImageView rightImage;
		TextView leftName;
		TextView middleName;
		TextView rightName;
		int leftId;
		int middleId;
		int rightId;

	}

}
