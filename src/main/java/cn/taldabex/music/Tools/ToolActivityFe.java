/*
 * Shows a grid of foods fetched from the server for a nutrient code passed in the launching
 * Intent, and lets the user tap foods into a second "selected" grid while a running total of their
 * ironContent values is shown with two decimals. onLoader reads the Intent, binds the views and
 * the info popup, sets the header, starts ToolsLoadTask and then wires the listeners.
 * ToolsLoadTask posts the code in the background, then on the UI thread installs a ToolAdapter and
 * sizes the food grid. The selected list, the total field and the static density are shared by the
 * click listeners, both adapters and the two static layout helpers, so onLoader must run before
 * any of them.
 */
package cn.taldabex.music.Tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class ToolActivityFe extends BasicActivity {

	private DecimalFormat df2;
	private ApiClient httpClient;
	private ToolsLoadTask loadTask;
	private String code;
	private GridView toolGrid, selectedGrid;
	private TextView totalText, titleText, mainText;
	private ImageView clearButton, collapseButton, expandButton;
	private TextView introText;
	private TextView suggestText;
	private PopupWindow window;
	private View infoView;
	private Intent intent;
	private TextView headText;// 页眉

	/**
	 * Static so the static setSelectedGridLayout can scale its dp values; it is only set in
	 * onLoader, so that method depends on onLoader having run first.
	 */
	private static float density;
	private DisplayMetrics dm;
	private SelectedToolAdapter selectedAdapter;

	/**
	 * The same list instance is handed to SelectedToolAdapter, so adding, removing or clearing
	 * here changes what that adapter shows once notifyDataSetChanged is called.
	 */
	private List<ToolItem> selectedItems;
	/**
	 * Running sum of the ironContent of every selected food, clamped at 0 whenever it changes.
	 */
	private float total = 0;

	/**
	 * The order matters: initViews needs intent already set, and setHeaderByCode needs both code
	 * and headText.
	 */
	@Override
	public void onLoader() {
		intent = getIntent();
		code = intent.getStringExtra("code");
		initViews();
		setHeaderByCode();
		httpClient = new ApiClient(thisActivity);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		selectedItems = new ArrayList<ToolItem>();

		dm = new DisplayMetrics();
		thisActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Cached for setSelectedGridLayout, which has no DisplayMetrics of its own.
		density = dm.density;

		loadTools();
		setListeners();
		// The listeners use df2 only when a tap fires them, after onLoader has returned.
		df2 = new DecimalFormat("##0.00");
	}

	/** 设置监听器 **/
	private void setListeners() {
		selectedAdapter = new SelectedToolAdapter(selectedItems, thisActivity);
		selectedGrid.setAdapter(selectedAdapter);
		toolGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag is the ToolItem that ToolAdapter filled for this cell, so it holds that
				// position's title and ironContent; a fresh ToolItem is added so later reuse of
				// the cell's view cannot change the selection.
				ToolItem toolItem = (ToolItem) view.getTag();
				ToolItem selected = new ToolItem();
				selected.nameText = new TextView(thisActivity);
				selected.nameText.setText(toolItem.nameText.getText());
				selected.ironContent = toolItem.ironContent;
				selectedItems.add(selected);
				selectedAdapter.notifyDataSetChanged();
				setSelectedGridLayout(selectedGrid, thisActivity, selectedItems);
				total += toolItem.ironContent;
				if (total < 0) {
					total = 0;
				}
				// For example, selecting foods worth 0.5 and 1.25 gives a total of 1.75 and the
				// text "1.75"; a single 0.5 shows "0.50".
				String price = df2.format(total);
				totalText.setText(price);
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedItems.clear();
				selectedAdapter.notifyDataSetChanged();
				// Passing null makes the layout helper treat the list as empty and shrink the grid
				// back to wrap_content.
				setSelectedGridLayout(selectedGrid, thisActivity, null);
				total = 0;
				totalText.setText("" + total);

			}
		});

		expandButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup fills the parent and shows the intro and suggestion texts; the
				// collapse button is made visible so the user can dismiss it again.
				window.showAsDropDown(collapseButton);
				collapseButton.setVisibility(View.VISIBLE);
			}
		});
		collapseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				collapseButton.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		headText = (TextView) findViewById(R.id.tool_head_text);
		toolGrid = (GridView) findViewById(R.id.fe_info_grid);
		selectedGrid = (GridView) findViewById(R.id.fe_selected_tool);
		clearButton = (ImageView) findViewById(R.id.fe_clear);
		totalText = (TextView) findViewById(R.id.fe_total);
		collapseButton = (ImageView) findViewById(R.id.fe_collapse);
		expandButton = (ImageView) findViewById(R.id.fe_show_more);

		// The numeric IDs are used as given; these two views come from the activity layout, unlike
		// introText and suggestText, which come from the inflated popup view.
		titleText = (TextView) findViewById(2131232327);

		infoView = LayoutInflater.from(thisActivity).inflate(
				R.layout.tool_info_view, null);
		introText = (TextView) infoView.findViewById(R.id.fe_introduce);
		suggestText = (TextView) infoView.findViewById(R.id.fe_suggest);

		mainText = (TextView) findViewById(2131232250);
		// Each text comes from its own Intent extra; if an extra is absent, getStringExtra returns
		// null and setText shows an empty text.
		mainText.setText(intent.getStringExtra("textview1"));
		titleText.setText(intent.getStringExtra("title"));
		introText.setText(intent.getStringExtra("jieshao"));
		suggestText.setText(intent.getStringExtra("jianyi"));
		window = new PopupWindow(infoView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// With outside touches disabled, the popup is closed only through collapseButton or
		// onDestroy.
		window.setOutsideTouchable(false);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

	}

	/** 加载工具信息，无网络时提示 **/
	private void loadTools() {
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			loadTask = new ToolsLoadTask();
			// The argument is not read by doInBackground; the request uses the activity's code
			// field instead.
			loadTask.execute(new String[] { "" });
		} else {
			AppUtils.showToast(thisActivity, "请先检查您的网络~");
		}
	}

	/** 获得工具信息 **/
	class ToolsLoadTask extends AsyncTask<String, Integer, String> {

		private ToolAdapter adapter;
		private LoadingDialog pd;
		JSONArray array;

		@Override
		protected String doInBackground(String... params) {
			// The server action "GetToolsInfo" receives the code as a multipart field; on any
			// exception the stack trace is printed and array stays null.
			MultipartEntity entity = new MultipartEntity();
			try {
				entity.addPart("code", new StringBody(code));
				array = httpClient.postForArray("GetToolsInfo", entity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = AppUtils.showLoadingDialog(thisActivity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty array leaves the food grid without an adapter, but the loading
			// dialog is still dismissed in every case.
			if (array != null && array.length() != 0) {
				adapter = new ToolAdapter(array, thisActivity);
				toolGrid.setAdapter(adapter);
				setGridLayout(toolGrid, thisActivity, array);
			}
			AppUtils.dismissLoadingDialog(thisActivity, pd);
		}
	}

	/**
	 * Cell holder for the selected grid; price keeps the value bound to the cell so its remove
	 * listener can subtract it.
	 */
	class ViewHolder2 {
		ImageView iconView;
		TextView nameText;
		float price;
	}

	/**
	 * Used both as the cell holder of the food grid and as an entry of selectedItems, where only
	 * nameText and ironContent are filled.
	 */
	class ToolItem {
		TextView nameText;
		ImageView iconView;
		double ironContent = 0;
	}

	/** GridView适配器 **/
	class ToolAdapter extends BaseAdapter

	{
		private Activity context;
		private JSONArray data;

		public ToolAdapter(JSONArray data, Activity context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.length();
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
			// Views are reused through their tag; every call rebinds title, image and ironContent
			// from the JSON object at this position.
			ToolItem item = null;
			if (convertView == null) {
				View view = new View(context);
				view = LayoutInflater.from(context).inflate(R.layout.tool_grid,
						null);
				item = new ToolItem();

				item.iconView = (ImageView) view.findViewById(R.id.fe_info_img);
				item.nameText = (TextView) view.findViewById(R.id.fe_info_name);
				view.setTag(item);
				convertView = view;
			} else {
				item = (ToolItem) convertView.getTag();
			}
			item.ironContent = data.optJSONObject(position).optDouble(
					"ironContent");
			item.nameText.setText(data.optJSONObject(position).optString(
					"title"));
			AppUtils.loadImage(data.optJSONObject(position).optString("imageURL"),
					item.iconView, null, 0);

			return convertView;
		}
	}

	/** 选定的工具的GridView的适配器 **/

	class SelectedToolAdapter extends BaseAdapter {

		private List<ToolItem> items;
		private Activity context;

		public SelectedToolAdapter(List<ToolItem> items, Activity context) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder = null;
			if (convertView == null) {
				View view = new View(context);
				view = LayoutInflater.from(context)
						.inflate(R.layout.id_tool, null);
				holder = new ViewHolder2();
				holder.nameText = (TextView) view.findViewById(R.id.id_tool_text);
				holder.iconView = (ImageView) view.findViewById(R.id.id_tool_img);

				view.setTag(holder);
				convertView = view;
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			ToolItem item = items.get(position);
			// Stored as a float because total is a float.
			holder.price = (float) item.ironContent;
			holder.nameText.setText(item.nameText.getText());
			final ViewHolder2 clickedHolder = holder;
			holder.iconView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position captured when this cell was bound; the subtraction is
					// clamped so total never displays below 0.
					items.remove(position);
					total -= clickedHolder.price;
					if (total < 0) {
						total = 0;
					}
					String price = df2.format(total);
					totalText.setText(price);
					selectedAdapter.notifyDataSetChanged();
					// Resizes the grid for the shorter list; once it is empty the grid returns to
					// wrap_content.
					setSelectedGridLayout(selectedGrid, context, selectedItems);
				}
			});
			return convertView;
		}

	}

	/** 设置选定的工具的GridView的布局 **/
	public static void setSelectedGridLayout(GridView gridView, Activity context,
			List<ToolItem> items) {

		int length;
		if (items == null) {
			length = 0;
		} else {
			length = items.size();
		}
		if (length > 3) {
			LayoutParams llParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					(int) ((length / 3 + 1) * 80 * density));

			gridView.setLayoutParams(llParams);
			gridView.setColumnWidth((int) (110 * density));
			gridView.setHorizontalSpacing((int) (5 * density));
			gridView.setVerticalSpacing((int) (5 * density));
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(3);
		} else if (length == 0) {
			LayoutParams llParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			gridView.setLayoutParams(llParams);
		}

	}

	/** 设置GridView的布局 **/
	public static void setGridLayout(GridView gridView, Activity context,
			JSONArray array) {
		int length = array.length() / 2;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Reads the density itself instead of using the static field, so it does not depend on
		// onLoader's order.
		float density = dm.density;
		LayoutParams llParams = new LinearLayout.LayoutParams(
				// 设置布局
				(int) (((length + 1) * 70) * density), LayoutParams.MATCH_PARENT);

		gridView.setLayoutParams(llParams);

		// 设置列宽
		gridView.setColumnWidth((int) (70 * density));
		// 设置列之间的间距
		gridView.setHorizontalSpacing((int) (5 * density));
		// 设置行之间的间距
		gridView.setVerticalSpacing((int) (5 * density));
		// 设置是否和拉伸
		gridView.setStretchMode(GridView.NO_STRETCH);
		// 设置列数
		gridView.setNumColumns(length);
	}

	/** 设置页眉 **/
	private void setHeaderByCode() {
		if (code.equals("xin")) {
			headText.setText("富含锌的食物，今天你吃了哪些？");
		}
		if (code.equals("gai")) {
			headText.setText("富含钙的食物，今天你吃了哪些？");
		}
		if (code.equals("danbaizhi")) {
			headText.setText("富含蛋白质的食物，今天你吃了哪些？");
		}
		if (code.equals("tie")) {
			headText.setText("富含铁的食物，今天你吃了哪些？");

		}
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_tool_fe;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.showBackButton();
		// The bar title comes from the "mainTitle" extra, separate from the "title" extra used in
		// the page body.
		topWidget.setTitle(getIntent().getStringExtra("mainTitle"));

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

	/**
	 * Dismisses the popup before the activity goes away so it does not stay attached to a window
	 * that no longer exists.
	 */
	@Override
	public void onDestroy() {
		if (window != null) {
			window.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
