/*
 * Builds a tab page that takes a tool code from its arguments, fetches matching entries from the
 * server and shows them in a horizontally sized grid. It also fills a second grid from a local
 * list and a full-screen help popup from the arguments. onCreateView reads the code, looks up the
 * views, sets the title, then either loads at once when the code is "gai" or waits for
 * setUserVisibleHint to report the page visible. LoadToolsTask runs the request off the UI thread
 * and keeps the JSON array in a field. Back on the UI thread it installs ToolGridAdapter, resizes
 * the grid, and clears firstLoad only after a non-empty result. findViews must run before
 * updateHintText and bindListeners, because both use the views it assigns.
 */
package cn.taldabex.music.Tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

public class ToolYYFragment extends Fragment {

	private View rootView;
	/**
	 * Stays true until a load returns a non-empty array; while it is true, each time the page
	 * becomes visible another load starts for codes other than "gai".
	 */
	private boolean firstLoad = true;
	private GridView gridTools;
	private int counter = 0;
	private String toolCode;
	private TextView textTitle, textHelpTitle, textHelpIntro, textHelpTip,
			textHint;
	TextView textRefresh;
	/**
	 * Static, so sizeGridForList reads the density stored by the latest onCreateView of any
	 * instance; before the first one runs it is 0, which makes every size it computes 0.
	 */
	private static float screenDensity;
	private DisplayMetrics displayMetrics;
	private ImageView imgReset, imgHelp;
	private LoadToolsTask loadToolsTask;
	float offset = 0.0f;
	private View helpView;
	DecimalFormat priceFormat;
	PopupWindow helpPopup;
	ToolItemAdapter toolAdapter;
	/**
	 * The same list object is handed to toolAdapter, so entries added here appear in
	 * gridCategories after the adapter is notified.
	 */
	List<ToolItem> toolItems;
	GridView gridCategories;

	private ViewGroup.LayoutParams layoutParams;
	private ApiClient netClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.tools_newview_fe, container, false);
		// The arguments must be present and hold "code", or the equals calls below throw.
		toolCode = getArguments().getString("code");
		findViews();
		updateHintText();
		netClient = new ApiClient(this.getActivity());
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toolItems = new ArrayList<ToolItem>();

		displayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Stored in the static field that sizeGridForList uses to convert dp to pixels.
		screenDensity = displayMetrics.density;
		bindListeners();
		// "gai" loads immediately; every other code waits until setUserVisibleHint reports the
		// page visible.
		if (toolCode.equals("gai")) {
			loadTools();
		}
		priceFormat = new DecimalFormat("##0.00");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the code from the arguments rather than toolCode, so this check does not depend on
		// onCreateView having run.
		if (firstLoad && isVisibleToUser
				&& !getArguments().getString("code").equals("gai")) {
			loadTools();
		}
	}

	/**
	 * Each check is independent; a code that matches none leaves the title text from the layout
	 * unchanged.
	 */
	private void updateHintText() {
		if (toolCode.equals("xin")) {
			textTitle.setText("富含锌的食物，今天你吃了哪些？");
		}
		if (toolCode.equals("gai")) {
			textTitle.setText("富含钙的食物，今天你吃了哪些？");
		}
		if (toolCode.equals("danbaizhi")) {
			textTitle.setText("富含蛋白质的食物，今天你吃了哪些？");
		}
		if (toolCode.equals("tie")) {
			textTitle.setText("富含铁的食物，今天你吃了哪些？");
		}
	}

	private void bindListeners() {

		toolAdapter = new ToolItemAdapter(toolItems, this.getActivity());
		gridCategories.setAdapter(toolAdapter);

		// Each listener receives the fragment itself, so it can reach the views and fields
		// assigned in findViews.
		gridTools.setOnItemClickListener(new ToolYYItemClickListener(this));
		imgReset.setOnClickListener(new ToolYYResetListener(this));
		imgHelp.setOnClickListener(new ToolYYHelpListener(this));
		this.imgCancel.setOnClickListener(new ToolYYCancelListener(this));
	}

	private void loadTools() {
		// Without a network no task is created and firstLoad stays true, so for codes other than
		// "gai" the next visibility change tries again.
		if (AppUtils.isNetworkAvailable(this.getActivity())) {
			loadToolsTask = new LoadToolsTask();
			// The empty string is not used; requestTools sends toolCode instead.
			loadToolsTask.execute(new String[] { "" });
		} else {
			AppUtils.showToast(this.getActivity(), "请先检查您的网络~");
		}
	}

	/**
	 * Raw AsyncTask, so doInBackground receives Object[] and casts the String[] passed to execute
	 * back to its real type.
	 */
	class LoadToolsTask extends AsyncTask {
		private LoadingDialog loadingDialog;
		private ToolGridAdapter gridAdapter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opens on the UI thread before the background work starts and is dismissed
			// in showResult.
			this.loadingDialog = AppUtils.showLoadingDialog(getActivity());
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on a background thread; its return value is passed to onPostExecute on the UI
			// thread.
			return requestTools((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// showResult reads the tools field written by the background step, not this argument.
			showResult((String) result);
		}

		/**
		 * Written by doInBackground and read by onPostExecute; AsyncTask orders these steps, so
		 * the UI thread sees the written value.
		 */
		JSONArray tools;

		/**
		 * Sends the tool code as the multipart field "code". Any exception is printed and leaves
		 * tools null, so showResult then shows a toast and dismisses the dialog.
		 */
		protected String requestTools(String... params) {
			MultipartEntity multipartEntity = new MultipartEntity();
			try {
				multipartEntity.addPart("code", new StringBody(toolCode));
				tools = netClient.requestJsonArray("GetToolsInfo",
						multipartEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void showResult(String result) {
			super.onPostExecute(result);
			// Three outcomes: a non-empty array fills and sizes the grid, null shows the failure
			// toast, and an empty array shows nothing and leaves firstLoad true.
			if (tools != null && tools.length() != 0) {
				gridAdapter = new ToolGridAdapter(tools, getActivity());
				gridTools.setAdapter(gridAdapter);

				// Sized after the adapter is set; for example, 8 entries give 4 columns.
				ToolYYFragment.sizeGridForJson(gridTools, getActivity(), tools);
				firstLoad = false;
			} else if (tools == null) {
				AppUtils.showToast(getActivity(), "加载失败，请稍后重试~");
			}
			// Runs after every outcome, so the dialog opened in onPreExecute is closed.
			AppUtils.dismissLoadingDialog(getActivity(), loadingDialog);
		}
	}

	private void findViews() {
		textTitle = (TextView) rootView.findViewById(R.id.fe_textTitle);

		gridTools = (GridView) rootView.findViewById(R.id.fe_gridView);
		gridCategories = (GridView) rootView.findViewById(R.id.fe_gridView2);
		imgReset = (ImageView) rootView.findViewById(R.id.fe_chongzhiImg);
		textRefresh = (TextView) rootView.findViewById(R.id.fe_SRL);
		imgCancel = (ImageView) rootView.findViewById(R.id.fe_cancle);
		imgHelp = (ImageView) rootView.findViewById(R.id.fe_zyx);
		textHelpTitle = (TextView) rootView
				.findViewById(R.id.tools_help_zyx);

		// Inflated without a parent, and held by the fragment so the popup below can use it as its
		// content.
		helpView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.tools_fe_help, null);
		textHelpIntro = (TextView) helpView.findViewById(R.id.help_jieshao);
		textHelpTip = (TextView) helpView.findViewById(R.id.help_jianyi);

		textHint = (TextView) rootView.findViewById(R.id.textView1);

		// A missing argument key gives null, which setText shows as empty text.
		textHint.setText(getArguments().getString("textview1"));

		textHelpTitle.setText(getArguments().getString("title"));
		textHelpIntro.setText(getArguments().getString("jieshao"));
		textHelpTip.setText(getArguments().getString("jianyi"));

		// Built once per view creation at full screen size; setOutsideTouchable(false) keeps
		// touches outside it from dismissing it.
		helpPopup = new PopupWindow(helpView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		helpPopup.setOutsideTouchable(false);

		helpPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));

	}

	/**
	 * Reads the server array directly; each row takes "title", "imageURL" and "ironContent" from
	 * the object at its position.
	 */
	class ToolGridAdapter extends BaseAdapter {
		private JSONArray tools;
		private Activity activity;

		public ToolGridAdapter(JSONArray tools, Activity activity) {
			this.tools = tools;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return tools.length();
		}

		@Override
		public Object getItem(int arg0) {
			// Gives null and id 0, so the position is the only way back to an entry's JSON.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ToolItem item;
			// A new view gets a ToolItem holder stored as its tag; a recycled view reuses that
			// holder.
			if (arg1 == null) {
				View temp = new View(activity);
				arg1 = LayoutInflater.from(activity).inflate(
						R.layout.fe_grid_item, null);

				item = new ToolItem();
				item.image = (ImageView) arg1.findViewById(R.id.fe_grid_img);
				item.name = (TextView) arg1.findViewById(R.id.fe_grid_name);
				arg1.setTag(item);
			} else {
				item = (ToolItem) arg1.getTag();
			}
			// optDouble gives NaN when the field is missing; the value sits on the holder, so it
			// belongs to whichever position the view last showed.
			item.ironContent = tools.optJSONObject(arg0).optDouble(
					"ironContent");
			item.name.setText(tools.optJSONObject(arg0).optString("title"));
			AppUtils.loadImage(
					tools.optJSONObject(arg0).optString("imageURL"),
					item.image, null, 0);
			return arg1;
		}

	}

	/**
	 * Lays the grid out horizontally with half the entry count, rounded up, as columns. For
	 * example, 8 entries give 4 columns and a width of (4 + 1) * 70dp = 350dp. The extra 70dp
	 * leaves room for the 5dp gaps. The parent must be a LinearLayout, because these params
	 * replace the existing ones.
	 */
	public static void sizeGridForJson(GridView gridView, Activity activity,
			JSONArray itemsJson) {
		int count = itemsJson.length();
		// Rounds up: 7 entries give (7 + 1) / 2 = 4 columns, 1 entry gives 1, and 0 entries give
		// 0.
		count = (count + 1) / 2;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		// Converts dp to pixels; at density 2, 4 columns give (4 + 1) * 70 * 2 = 700 px.
		int width = (int) ((count + 1) * 70 * density);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setColumnWidth((int) (70 * density));
		gridView.setHorizontalSpacing((int) (5 * density));
		gridView.setVerticalSpacing((int) (5 * density));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(count);
	}

	/**
	 * Sizes a three-column grid for a local list using the static screenDensity, so onCreateView
	 * must have run first. More than 3 items get a fixed height of (count / 3 + 1) rows of 80dp;
	 * for example, 7 items give (2 + 1) * 80 = 240dp. An empty or null list falls back to
	 * wrap_content, and 1 to 3 items leave the layout untouched. The new params are RelativeLayout
	 * ones, so the parent must be a RelativeLayout.
	 */
	public static void sizeGridForList(GridView gridView, Activity activity,
			List<ToolItem> items) {
		int count = items == null ? 0 : items.size();
		int height = 0;
		if (count > 3) {
			height = (int) ((count / 3 + 1) * 80 * screenDensity);
			gridView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			gridView.setColumnWidth((int) (110 * screenDensity));
			gridView.setHorizontalSpacing((int) (5 * screenDensity));
			gridView.setVerticalSpacing((int) (5 * screenDensity));
			gridView.setStretchMode(GridView.NO_STRETCH);
			gridView.setNumColumns(3);
		} else if (count == 0) {
			gridView.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Used both as the row holder in ToolGridAdapter and as the element type of toolItems, from
	 * which ToolItemAdapter copies the name text and ironContent.
	 */
	class ToolItem {
		TextView name;
		ImageView image;
		double ironContent = 0;

	}

	/**
	 * Assigned in findViews; it must be set before bindListeners attaches ToolYYCancelListener to
	 * it.
	 */
	ImageView imgCancel;

	/**
	 * Shows toolItems in gridCategories, giving each row a delete button whose listener receives
	 * this adapter, the position and the row's holder.
	 */
	class ToolItemAdapter extends BaseAdapter {
		List<ToolItem> items;
		Activity activity;

		public ToolItemAdapter(List<ToolItem> items, Activity activity) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public int getCount() {

			return items.size();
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
			ToolViewHolder holder;
			if (arg1 == null) {
				View temp = new View(activity);
				arg1 = LayoutInflater.from(activity).inflate(R.layout.fe_item,
						null);
				holder = new ToolViewHolder();
				holder.title = (TextView) arg1.findViewById(R.id.fe_item_text);

				holder.deleteButton = (ImageView) arg1
						.findViewById(R.id.fe_item_shanchu);

				arg1.setTag(holder);
			} else {
				holder = (ToolViewHolder) arg1.getTag();
			}
			ToolItem tool = items.get(arg0);

			// Copied as a float onto the holder, so a recycled row carries the value of the
			// position it now shows.
			holder.amount = (float) tool.ironContent;
			// Copies the text currently shown in the entry's own TextView, so that view must still
			// hold its text.
			holder.title.setText(tool.name.getText());

			// A new listener on every bind, so its captured position matches the row after
			// recycling.
			holder.deleteButton.setOnClickListener(new ToolYYDeleteListener(
					this, arg0, holder));

			return arg1;
		}

	}

	/**
	 * Holder for ToolItemAdapter rows; the delete listener receives it with its title, button and
	 * copied amount.
	 */
	class ToolViewHolder {
		TextView title;
		ImageView deleteButton;
		float amount;
	}

}
