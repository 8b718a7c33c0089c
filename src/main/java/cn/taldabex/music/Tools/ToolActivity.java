/*
 * Shows the pregnancy tools as a grid of icons in a pull-to-refresh list, three per row, under a
 * header holding an auto-scrolling banner. The banner list is posted for as "GetToolsFlash" by a
 * background task, started once from onCreate and again on each pull, with at most one load per
 * five seconds. The first successful load builds the pager adapter through showFlash, and later
 * loads swap new data into that same adapter. The two parallel arrays fix which icon and title sit
 * in each grid cell, while MenuTouch and the banner's openTarget map an icon id or a type code to
 * the activity it opens.
 */
package cn.taldabex.music.Tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.ConfirmDialog;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.storage.PrefsStore;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.CommonUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.Knowledge.KnowledgeActivity;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.More.MoreYJTXActivity;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivity extends Activity implements XListView.IXListViewRefreshListener {

	/**
	 * Icons in grid order; index i here must match index i in toolName, since getView reads both
	 * arrays with the same index and checks only this array's length.
	 */
	Integer[] tooIcons = { R.drawable.tool_chi, R.drawable.tool_dream, R.drawable.tool_baby, R.drawable.tool_yjtx, R.drawable.tool_yunqibiao,
			R.drawable.tool_taidong, R.drawable.tool_gongsuo, R.drawable.tool_taier, R.drawable.tool_ycq, R.drawable.tool_xuexing, R.drawable.tool_yingyang };
	public static String[] toolName = { "能不能吃", "胎梦解析", "生男生女", "孕检提醒", "怀孕周期表", "胎动计数器", "宫缩计时器", "胎儿体重计算器", "预产期计算", "宝宝血型测试", "营养计算器" };
	private XListView mListView;
	/**
	 * True until showFlash first runs; LoadFlashTask uses it to choose between building the pager
	 * adapter and updating the existing one.
	 */
	private boolean firstLoad = true;

	LayoutInflater layoutInflater;
	Activity activity;

	private ApiClient netHelper;
	FlashPagerAdapter adapter2;
	private View headView;
	private AutoScrollViewPager flashPager;
	private CirclePage indicator;
	private JSONArray flashArray = null;

	private LoadFlashTask loadTask;
	/**
	 * Time of the last started load in milliseconds; it starts at 0, so the first refresh always
	 * passes the five-second check.
	 */
	private long lastLoadTime;
	private String lastLoadTimeText;

	private ToolsAdapter adapter;
	private PrefsStore imageCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_main_view);
		MainActivity.currentActivity = this;
		activity = this;
		netHelper = new ApiClient(activity);
		mListView = (XListView) this.findViewById(R.id.tools_listView);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setDividerHeight(0);
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = layoutInflater.inflate(R.layout.tools_view_new, null);
		imageCache = new PrefsStore(activity);
		// 初始化列表
		adapter = new ToolsAdapter();
		mListView.setAdapter(adapter);
		// 初始化顶部轮播图
		flashPager = (AutoScrollViewPager) headView.findViewById(R.id.index_viewpager);
		int mScreenW = getWindowManager().getDefaultDisplay().getWidth();
		// Banner height is three eighths of the screen width, e.g. 1080 px wide gives 405 px;
		// FlashPagerAdapter sizes each image the same way.
		flashPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mScreenW * 3 / 8));
		indicator = (CirclePage) headView.findViewById(R.id.indicator);
		mListView.addHeaderView(headView);

		// Starts the first banner load with no toast if offline; the pull listener is attached
		// only after this.
		refreshFlash();

		mListView.setListViewListener(new ToolListViewListener(this));
	}

	final class ToolsAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// Rows are the tool count divided by three, rounded up: 11 tools give 3 full rows plus
			// 1 partial row, so 4.
			return toolName.length % 3 == 0 ? toolName.length / 3 : toolName.length / 3 + 1;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}

		/**
		 * Row position p shows tools 3p, 3p+1 and 3p+2; the first slot always exists because
		 * getCount never yields a row past the last tool.
		 */
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ToolItemHolder holder;
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.tool_xlistview_item, parent, false);
				holder = new ToolItemHolder();
				holder.imageOne = (ImageView) view.findViewById(R.id.tool_xlistview_item_imgOne);
				holder.imageTwo = (ImageView) view.findViewById(R.id.tool_xlistview_item_imgTwo);
				holder.imageThree = (ImageView) view.findViewById(R.id.tool_xlistview_item_imgThree);
				holder.titleOne = (TextView) view.findViewById(R.id.tool_xlistview_item_titleOne);
				holder.titleTwo = (TextView) view.findViewById(R.id.tool_xlistview_item_titleTwo);
				holder.titleThree = (TextView) view.findViewById(R.id.tool_xlistview_item_titleThree);
				view.setTag(holder);
			} else {
				holder = (ToolItemHolder) convertView.getTag();
				view = convertView;
			}
			// Slots are made visible again on every bind because a recycled row may come from the
			// last row, where trailing slots were set to GONE.
			holder.titleOne.setVisibility(View.VISIBLE);
			holder.imageOne.setVisibility(View.VISIBLE);
			holder.imageOne.setImageResource(tooIcons[position * 3]);
			holder.imageOne.setOnClickListener(new FirstToolClickListener(this, position));
			holder.titleOne.setText(toolName[position * 3]);
			// On the last row with 11 tools (p = 3) this slot is index 10 and is shown, while the
			// third slot is index 11, fails the check and is hidden.
			if (position * 3 + 1 < tooIcons.length) {
				holder.titleTwo.setVisibility(View.VISIBLE);
				holder.imageTwo.setVisibility(View.VISIBLE);

				holder.imageTwo.setImageResource(tooIcons[position * 3 + 1]);
				holder.titleTwo.setText(toolName[position * 3 + 1]);
				holder.imageTwo.setOnClickListener(new SecondToolClickListener(this, position));
			} else {
				holder.titleTwo.setVisibility(View.GONE);
				holder.imageTwo.setVisibility(View.GONE);
			}

			if (position * 3 + 2 < tooIcons.length) {
				holder.titleThree.setVisibility(View.VISIBLE);
				holder.imageThree.setVisibility(View.VISIBLE);
				holder.imageThree.setImageResource(tooIcons[position * 3 + 2]);
				holder.titleThree.setText(toolName[position * 3 + 2]);
				holder.imageThree.setOnClickListener(new ThirdToolClickListener(this, position));
			} else {
				holder.titleThree.setVisibility(View.GONE);
				holder.imageThree.setVisibility(View.GONE);
			}

			return view;
		}
	}

	final class ToolItemHolder {
		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;
		TextView titleOne;
		TextView titleTwo;
		TextView titleThree;
	}

	/**
	 * Chooses the target by the icon's drawable id rather than its grid index, so reordering the
	 * arrays does not change which activity each icon opens.
	 */
	public static void MenuTouch(Activity context, int resId) {
		Intent item = new Intent();
		switch (resId) {
		// 能不能吃
		case R.drawable.tool_chi:
			item.setClass(context, EatWhatActivity.class);
			break;
		// 宫缩计时器
		case R.drawable.tool_gongsuo:
			item.setClass(context, ToolActivityGS.class);
			break;
		// 孕检提醒
		case R.drawable.tool_yjtx:
			item.setClass(context, MoreYJTXActivity.class);
			break;
		// 预产期计算
		case R.drawable.tool_ycq:
			item.setClass(context, ToolActivityYCQ.class);
			break;
		// 胎动计数
		case R.drawable.tool_taidong:
			item.setClass(context, ToolActivityTD.class);
			break;
		// 宝宝血型
		case R.drawable.tool_xuexing:
			item.setClass(context, ToolActivityXX.class);
			break;
		// 胎儿体重
		case R.drawable.tool_taier:
			item.setClass(context, ToolActivityTZ.class);
			break;
		case R.drawable.tool_baby:
			// 生男生女小程序
			item.setClass(context, ToolActivityBaby.class);
			break;
		case R.drawable.tool_dream:
			// 胎梦解析小程序
			item.setClass(context, ToolActivityDream.class);
			break;
		case R.drawable.tool_yingyang:
			// 营养计算小程序
			item.setClass(context, ToolActivityYingyang.class);
			break;
		case R.drawable.tool_yunqibiao:
			// 怀孕周期表
			item.setClass(context, KnowledgeActivity.class);
			break;
		}
		// The Intent is started after the switch, so each case only picks the class.
		context.startActivity(item);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (flashArray == null || flashArray.length() == 0)
				return;
			// The pager in infinite-loop mode reports positions past the banner count, so the
			// position is reduced modulo the count, e.g. position 7 with 3 banners marks dot 1.
			int newPosition = arg0 % flashArray.length();
			indicator.setCurrentPage(newPosition);
		}

	}

	/**
	 * Builds a new pager adapter from flashArray, so it expects flashArray to be non-null and
	 * non-empty, as LoadFlashTask checks before calling it.
	 */
	public final void showFlash() {
		firstLoad = false;
		adapter2 = new FlashPagerAdapter(activity, flashArray);
		flashPager.setAdapter(adapter2);
		indicator.setPageCount(flashArray.length());
		flashPager.prepareScroll();
		flashPager.resetPosition();

		// Start sliding
		if (flashArray.length() > 1) {
			flashPager.startAutoScroll();
			indicator.setVisibility(View.VISIBLE);
		}
		flashPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Pager adapter for the banner; count is the real number of banners and is set again directly
	 * by LoadFlashTask when new data arrives.
	 */
	final class FlashPagerAdapter extends ImagePagerAdapter {
		Activity context;
		int mScreenW;
		// Infinite loop
		private boolean infiniteLoop;

		private int count;
		JSONArray array;

		public FlashPagerAdapter(Activity context, JSONArray array) {
			super(context, array);
			mScreenW = context.getWindowManager().getDefaultDisplay().getWidth();
			this.array = array;
			this.context = context;
			this.infiniteLoop = true;
			this.count = array.length();
		}

		/**
		 * get real item position, because of infinite scrolling
		 */
		final int toRealPosition(int position) {
			if (!infiniteLoop) {
				return position;
			} else {
				// Maps a looped pager position onto the banner array, e.g. position 5 with 3
				// banners reads banner 2.
				return position % count;
			}
		}

		@Override
		public final View getItemView(final int position, View view) {
			final FlashViewHolder holder;
			if (view == null) {
				holder = new FlashViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.flash_view_item, null);
				holder.image = (ImageView) view.findViewById(R.id.adv_image);
				holder.image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mScreenW * 3 / 8));
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.waiting_bar);
				view.setTag(holder);
			} else
				holder = (FlashViewHolder) view.getTag();

			// A new listener is attached on every bind so a recycled view opens the banner for its
			// current position.
			holder.image.setOnClickListener(new FlashClickListener(this, position));
			// A URL of one character or less is treated as missing and the placeholder image is
			// shown instead of loading.
			if (array.optJSONObject(toRealPosition(position)).optString("f_picurl").length() > 1) {
				ImageLoader.getInstance().displayImage(array.optJSONObject(toRealPosition(position)).optString("f_picurl"), holder.image,
						new FlashImageLoadingListener(this, holder));
			} else {
				holder.image.setImageResource(R.drawable.no_pic);
			}
			return view;
		}

		/**
		 * Maps a numeric banner type code to a tool activity; codes not listed here, such as 2 or
		 * 4, start nothing.
		 */
		protected final void openTarget(int type) {
			switch (type) {
			case 0:
				Intent ito = new Intent();
				// 打开胎儿体重计算器
				ito.setClass(context, ToolActivityTZ.class);
				context.startActivity(ito);
				break;
			case 1:
				Intent itt = new Intent();
				// 打开宝宝血型计算器
				itt.setClass(context, ToolActivityXX.class);
				context.startActivity(itt);
				break;
			case 3:
				Intent iyqt = new Intent();
				// 打开预产期计算小程序
				iyqt.setClass(context, ToolActivityYCQ.class);
				context.startActivity(iyqt);
				break;
			case 7:
				Intent iyingyang = new Intent();
				// 打开营养计算小程序
				iyingyang.setClass(context, ToolActivityYingyang.class);
				context.startActivity(iyingyang);
				break;
			case 10:
				Intent itd = new Intent();
				// 打開胎動計數小程序
				itd.setClass(context, ToolActivityTD.class);
				context.startActivity(itd);
				break;
			case 11:
				Intent iti = new Intent();
				// 打开宫缩计时器小程序
				iti.setClass(context, ToolActivityGS.class);
				context.startActivity(iti);
				break;
			case 12:
				iti = new Intent();
				// 怀孕周期表 小程序
				iti.setClass(context, KnowledgeActivity.class);
				context.startActivity(iti);
				break;
			case 13:
				iti = new Intent();
				// 孕检提醒小程序
				iti.setClass(context, MoreYJTXActivity.class);
				context.startActivity(iti);
				break;
			case 14:
				// 生男生女小程序
				iti = new Intent();
				iti.setClass(context, ToolActivityBaby.class);
				context.startActivity(iti);
				break;
			case 15:
				// 胎梦解析
				iti = new Intent();
				iti.setClass(context, ToolActivityDream.class);
				context.startActivity(iti);
				break;
			case 16:
				// 能不能吃
				iti = new Intent();
				iti.setClass(context, EatWhatActivity.class);
				context.startActivity(iti);
				break;
			}
		}

		final class FlashViewHolder {
			ImageView image;
			ProgressBar progressBar;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
		// Auto-scroll follows the activity's visible life: it is started here and stopped in
		// onPause.
		flashPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
		flashPager.stopAutoScroll();
	}

	@Override
	public void onBackPressed() {
		// The main controller is hidden only when MainActivity.instance is set, then the exit
		// dialog offers minimize, exit or cancel, handled by ExitDialogListener.
		if (MainActivity.instance != null) {
			MainActivity.controller.hide();
		}
		new ConfirmDialog(activity, "是否退出?", "最小化", "退出", "取消", new ExitDialogListener(this)).show();
	}

	public static boolean initialized = false;

	/**
	 * Runs the banner request off the UI thread; the loading dialog is shown before it runs and
	 * dismissed once it finishes.
	 */
	final class LoadFlashTask extends AsyncTask<Object, String, String> {

		private LoadingDialog dialog;

		@Override
		protected final String doInBackground(Object... params) {

			// The return value is always null; the parsed response is passed back through the
			// result field, which onPostExecute reads instead of its parameter.
			return fetchFlash();
		}

		@Override
		protected final void onPostExecute(String result2) {
			super.onPostExecute(result2);
			CommonUtils.dismissDialog(dialog);
			// When the request failed, result is null and only the list's refresh state is
			// cleared; the pager keeps its earlier content.
			if (result != null && result.length() != 0) {
				flashArray = result.optJSONArray("flash");
				// An empty or missing "flash" array hides the whole banner pager.
				if (flashArray != null && flashArray.length() != 0) {
					flashPager.setVisibility(View.VISIBLE);
					mListView.stopRefresh();
					if (flashArray.length() > 0)
						if (firstLoad) {
							showFlash();
							mListView.stopRefresh();
						} else {
							// On reloads the existing adapter is fed the new array and count
							// directly so toRealPosition and the dots match the new banner total
							// before the pager redraws.
							adapter2.setData(flashArray);
							adapter2.array = flashArray;
							adapter2.count = flashArray.length();
							indicator.setPageCount(flashArray.length());
							adapter2.notifyDataSetChanged();
							mListView.stopRefresh();
						}
				} else {
					flashPager.setVisibility(View.GONE);
				}
			}
			// The refresh state is cleared on every path, including failure, so the list header
			// never stays in its loading state.
			mListView.stopRefresh();
		}

		/**
		 * Written on the background thread in fetchFlash and read in onPostExecute; it stays null
		 * when the request throws.
		 */
		private JSONObject result;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			dialog = CommonUtils.showLoadingDialog(activity);
		}

		private String fetchFlash() {
			try {
				// The request carries an empty multipart body; only the action name is sent.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				result = netHelper.post("GetToolsFlash", entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public final void onRefresh() {
		if (CommonUtils.isNetworkAvailable(activity)) {
			// Pulls within five seconds of the last started load do no work, e.g. a pull 3000 ms
			// after the last load only closes the refresh header.
			if (System.currentTimeMillis() - lastLoadTime < 5000) {
				mListView.stopRefresh();
			} else {
				loadTask = new LoadFlashTask();
				loadTask.execute("");
				// The time is recorded when the load starts, not when it ends, so a slow request
				// still blocks repeat loads for five seconds.
				lastLoadTime = System.currentTimeMillis();
				lastLoadTimeText = CommonUtils.formatTime(lastLoadTime);
				mListView.setRefreshTime(lastLoadTimeText + "");
			}
		} else {
			// Unlike refreshFlash, a pull while offline shows a toast before closing the refresh
			// header.
			CommonUtils.showToast(activity, "网络连接错误，请打开wifi或数据网络");
			mListView.stopRefresh();
		}

	}

	@Override
	public final void onLoadMore() {

	}

	/**
	 * Same throttled load as onRefresh but silent when offline; used for the first load from
	 * onCreate.
	 */
	final void refreshFlash() {
		if (CommonUtils.isNetworkAvailable(activity)) {
			if (System.currentTimeMillis() - lastLoadTime < 5000) {
				mListView.stopRefresh();
			} else {
				loadTask = new LoadFlashTask();
				loadTask.execute("");
				lastLoadTime = System.currentTimeMillis();
				lastLoadTimeText = CommonUtils.formatTime(lastLoadTime);
				mListView.setRefreshTime(lastLoadTimeText + "");
			}
		}

	}

}
