/*
 * Shows a tools home screen: a pull-to-refresh list whose header holds an auto-scrolling banner,
 * and whose rows each show up to three tool icons. onCreateView builds the list and header, then
 * loadData starts LoadToolsTask. The task posts a request and, back on the UI thread, picks the
 * short or full title and icon set from the "taobao" flag, creates or refreshes the grid adapter,
 * and builds or updates the banner from the "flash" array. The static titles and icons are shared
 * between the task and ToolGridAdapter and stay null until a response arrives, so the grid adapter
 * is only attached after that. Tapping an icon routes its drawable id through MenuTouch; tapping a
 * banner routes its position through BannerAdapter.openTool.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.data.SessionPrefs;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.Knowledge.KnowledgeActivity;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.More.MoreYJTXActivity;
import cn.taldabex.music.R;
import cn.taldabex.music.Tools.EatWhatActivity;
import cn.taldabex.music.Tools.ToolActivityBC;
import cn.taldabex.music.Tools.ToolActivityBaby;
import cn.taldabex.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.Tools.ToolActivityDream;
import cn.taldabex.music.Tools.ToolActivityGS;
import cn.taldabex.music.Tools.ToolActivityTD;
import cn.taldabex.music.Tools.ToolActivityTZ;
import cn.taldabex.music.Tools.ToolActivityTaoBaoIndex;
import cn.taldabex.music.Tools.ToolActivityXX;
import cn.taldabex.music.Tools.ToolActivityYCQ;
import cn.taldabex.music.Tools.ToolActivityYingyang;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsIndexFragment extends Fragment implements XListView.XListViewListener{

	/**
	 * Set in onCreateView, so it points at the most recently created fragment view.
	 */
	public static ToolsIndexFragment instance;
	private XListView listView;
	private View headerView;
	/**
	 * Formatted form of lastLoadTime, shown as the list's last refresh time.
	 */
	private String refreshTime;
	private ApiClient netClient;
	private JSONArray flashData;
	/**
	 * Start time in milliseconds of the last request; requests within 5000 ms of it are skipped.
	 * It starts at 0, so the first request is never skipped.
	 */
	private long lastLoadTime;
	private SessionPrefs helper;
	private LoadToolsTask loadTask;
	/**
	 * True until setupBanner runs; showResult uses it to choose between building the banner and
	 * updating it.
	 */
	private boolean firstLoad = true;
	Activity activity;
	BannerAdapter bannerAdapter;
	private AutoScrollViewPager flashPager;
	private CirclePage indicator;
	public static boolean useTaobao = false;
	/**
	 * Parallel to iconsFull by index, 13 entries; titlesShort is the same list without the first
	 * entry, matching iconsShort.
	 */
	public static String[] titlesFull = {"妈妈必备","能不能吃","胎梦解析","生男生女","孕检提醒","怀孕周期表","B超单","胎动计数器","宫缩计时器","胎儿体重计算器","预产期计算","宝宝血型测试","营养计算器"};
	public static String[] titlesShort = {"能不能吃","胎梦解析","生男生女","孕检提醒","怀孕周期表","B超单","胎动计数器","宫缩计时器","胎儿体重计算器","预产期计算","宝宝血型测试","营养计算器"};
	/**
	 * Set by showResult to titlesFull or titlesShort, and read by ToolGridAdapter; null before the
	 * first response.
	 */
	public static String[] titles;
	/**
	 * Drawable ids here double as keys for MenuTouch, so each id picks both the icon image and the
	 * screen it opens.
	 */
	private Integer[] iconsFull = { R.drawable.tool_buy,R.drawable.tool_chi, R.drawable.tool_dream,
			R.drawable.tool_baby, R.drawable.tool_yjtx,
			R.drawable.tool_yunqibiao, R.drawable.tool_bcd, R.drawable.tool_taidong,
			R.drawable.tool_gongsuo, R.drawable.tool_taier, R.drawable.tool_ycq,
			R.drawable.tool_xuexing, R.drawable.tool_yingyang};
	private Integer[] iconsShort = { R.drawable.tool_chi, R.drawable.tool_dream,
			R.drawable.tool_baby, R.drawable.tool_yjtx,
			R.drawable.tool_yunqibiao, R.drawable.tool_bcd, R.drawable.tool_taidong,
			R.drawable.tool_gongsuo, R.drawable.tool_taier, R.drawable.tool_ycq,
			R.drawable.tool_xuexing, R.drawable.tool_yingyang};
	public static Integer[] icons;
	private ToolGridAdapter toolAdapter;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tools_main_view, container,
				false);
		instance = this;
		// MainActivity's static instance is the context for the client, the inflaters, the
		// preferences and both adapters.
		activity = MainActivity.instance;
		netClient = new ApiClient(activity);
		listView = (XListView) rootView.findViewById(R.id.tools_listView);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setDividerHeight(0);
		// The header is inflated without a parent; setupHeader attaches it to the list.
		headerView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		R.layout.tools_view_new, null);
		helper = new SessionPrefs(activity);
		// The header is added here, before any adapter is set, because the grid adapter is only
		// attached when the load task finishes.
		setupHeader();
		loadData();
		listView.setXListViewListener(new FragmentListViewListener (this));
		return rootView;
	}
	/**
	 * Starts a load only when the network is up and at least 5000 ms have passed since the last
	 * start. For example, a call 3000 ms after the previous one just stops the refresh spinner.
	 * Unlike onRefresh, it shows no message when offline.
	 */
	final void loadData() {
		if (AppUtils.isNetworkAvailable(activity)) {
			if (System.currentTimeMillis() - lastLoadTime < 5000) {
				listView.stopRefresh();
				return;
			} else {
				loadTask = new ToolsIndexFragment.LoadToolsTask();
				loadTask.execute(new String[]{""});
				// The timestamp marks when the request starts, not when it completes, so the
				// throttle window begins at once.
				lastLoadTime = System.currentTimeMillis();
				refreshTime = AppUtils.formatTime(lastLoadTime);
				listView.setRefreshTime("" + refreshTime);
			}
		}
	}
	private void setupHeader() {
		flashPager = (AutoScrollViewPager) headerView.findViewById(R.id.index_viewpager);	
		// The banner height is 3/8 of the screen width; a 1080 px wide screen gives a 405 px tall
		// pager.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		flashPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				width * 3 / 8));
		indicator = (CirclePage) headerView.findViewById(R.id.indicator);
		listView.addHeaderView(headerView);
	}
	// Opens the tool whose icon resource id is given
	public static void MenuTouch(Activity activity, int menuId) {
		Intent intent = new Intent();
		// Switching on drawable ids rather than grid positions lets the short and full icon
		// layouts share one mapping.
		switch (menuId) {
		case R.drawable.tool_yjtx:
			intent.setClass(activity, MoreYJTXActivity.class);
			break;
		case R.drawable.tool_ycq:
			intent.setClass(activity, ToolActivityYCQ.class);
			break;
		case R.drawable.tool_baby:
			intent.setClass(activity, ToolActivityBaby.class);
			break;
		case R.drawable.tool_yingyang:
			intent.setClass(activity, ToolActivityYingyang.class);
			break;
		case R.drawable.tool_taier:
			intent.setClass(activity, ToolActivityTZ.class);
			break;
		case R.drawable.tool_dream:
			intent.setClass(activity, ToolActivityDream.class);
			break;
		case R.drawable.tool_chi:
			intent.setClass(activity, EatWhatActivity.class);
			break;
		case R.drawable.tool_yunqibiao:
			intent.setClass(activity, KnowledgeActivity.class);
			break;
		case R.drawable.tool_gongsuo:
			intent.setClass(activity, ToolActivityGS.class);
			break;
		case R.drawable.tool_taidong:
			intent.setClass(activity, ToolActivityTD.class);
			break;
		case R.drawable.tool_xuexing:
			intent.setClass(activity, ToolActivityXX.class);
			break;
		case R.drawable.tool_bcd:
			intent.setClass(activity, ToolActivityBC.class);
			break;
		case R.drawable.default_squre:
				intent.setClass(activity, ToolActivityTaoBaoIndex.class);
			break;
		case R.drawable.tool_buy:
			intent.setClass(activity, ToolActivityBuyCate.class);
			break;
		default:
			break;
		}
		activity.startActivity(intent);
	}
	/**
	 * Reached only from showResult, with flashData non-empty and firstLoad true. It binds the
	 * adapter and sizes the indicator. Auto-scroll and the indicator start only when there is more
	 * than one banner, turning every 5000 ms.
	 */
	public void setupBanner() {
		firstLoad = false;
		bannerAdapter = new BannerAdapter(activity, true, flashData);
		flashPager.setAdapter(bannerAdapter);
		indicator.setCount(flashData.length());
		flashPager.setCycle(true);
		flashPager.setInterval(5000);
		if (flashData.length() > 1) {
			flashPager.startAutoScroll();
			indicator.setVisibility(View.VISIBLE);
		}
		flashPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Replaces the data both through setData and through the fields directly. The new count then
	 * drives toRealPosition: after going from 4 banners to 2, virtual position 5 maps to 1 instead
	 * of 1 of 4.
	 */
	private void updateBanner(JSONArray banners) {
		bannerAdapter.setData(banners);
		bannerAdapter.data = banners;
		bannerAdapter.count = banners.length();
		indicator.setCount(banners.length());
		bannerAdapter.notifyDataSetChanged();
	}

	/**
	 * Pager adapter for the banner; with loop on, virtual page positions wrap around the real
	 * banner list.
	 */
	class BannerAdapter extends ImagePagerAdapter {
		private boolean loop;
		private int count;
		JSONArray data;
		Activity activity;
		int width;
		public BannerAdapter(Activity a, boolean loop, JSONArray data) {
			super(a, loop, data);
			width = a.getWindowManager().getDefaultDisplay().getWidth();
			this.data = data;
			activity = a;
			this.loop = loop;
			count = data.length();
		}
		/**
		 * With loop on, count must be nonzero; callers only build or update it with non-empty
		 * arrays. With count 4, position 9 maps to index 1.
		 */
		final int toRealPosition(int position) {
			return loop ? position % count : position;
		}

		@Override
		public View getPageView(final int position, View convertView, ViewGroup parent) {
			final BannerHolder bannerHolder;
			// Recycled page views keep their holder in the tag, so the inflate and the lookups
			// happen only once per view.
			if (convertView == null) {
				bannerHolder = new BannerHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.flash_view_item, null);
				bannerHolder.image = (ImageView) convertView.findViewById(R.id.adv_image);
				bannerHolder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,width*3/8));
				bannerHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				bannerHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.waiting_bar);
				convertView.setTag(bannerHolder);
			} else {
				bannerHolder = (BannerHolder) convertView.getTag();  
			}
			// The click listener is set again on every bind, because a recycled view would
			// otherwise open the tool for its old position.
			bannerHolder.image.setOnClickListener(new View.OnClickListener (){
				public void onClick(View v) {
					openTool(toRealPosition(position));
				}});
			// URLs of length 0 or 1 show the no_pic placeholder. Otherwise the progress bar shows
			// while loading and hides on completion or failure; on cancel it stays as it was.
			if (data.optJSONObject(toRealPosition(position)).optString("f_picurl").length() > 1) {
				ImageLoader.getInstance().displayImage(
						data.optJSONObject(toRealPosition(position)).optString("f_picurl"), bannerHolder.image,
						new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								bannerHolder.progress.setVisibility(View.GONE);
							}
							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								bannerHolder.progress.setVisibility(View.GONE);
							}
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								bannerHolder.progress
										.setVisibility(View.VISIBLE);
							}
						});
			} else {
				bannerHolder.image.setImageResource(R.drawable.no_pic);
			}
			return convertView;
		}
		
		/**
		 * Maps a real banner index to a tool screen by fixed numbers. Indices not listed, such as
		 * 2, 4 to 6, 8, 9 or anything above 17, do nothing.
		 */
		protected void openTool(int pos) {
			Intent intent = new Intent();
			switch (pos) {
			case 0:
				intent.setClass(activity, ToolActivityTZ.class);
				activity.startActivity(intent);
				break;
			case 1:
				intent.setClass(activity, ToolActivityXX.class);
				activity.startActivity(intent);
				break;
			case 3:
				intent.setClass(activity, ToolActivityYCQ.class);
				activity.startActivity(intent);
				break;
			case 7:
				intent.setClass(activity, ToolActivityYingyang.class);
				activity.startActivity(intent);
				break;
			case 10:
				intent.setClass(activity, ToolActivityTD.class);
				activity.startActivity(intent);
				break;
			case 11:
				intent.setClass(activity, ToolActivityGS.class);
				activity.startActivity(intent);
				break;
			case 12:
				intent.setClass(activity, KnowledgeActivity.class);
				activity.startActivity(intent);
				break;
			case 13:
				intent.setClass(activity, MoreYJTXActivity.class);
				activity.startActivity(intent);
				break;
			case 14:
				intent.setClass(activity, ToolActivityBaby.class);
				activity.startActivity(intent);
				break;
			case 15:
				intent.setClass(activity, ToolActivityDream.class);
				activity.startActivity(intent);
				break;
			case 16:
				intent.setClass(activity, EatWhatActivity.class);
				activity.startActivity(intent);
				break;
			case 17:
				intent.setClass(activity, ToolActivityBuyCate.class);
				activity.startActivity(intent);
				break;
			default:
				break;
			}	
		}	
		class BannerHolder {
			ImageView image;
			ProgressBar progress;
		}
	}

	/**
	 * Keeps the dot indicator in step with the looping pager.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// Guards against a page event arriving before any banner data, or after empty data,
			// which would otherwise divide by zero.
			if (flashData == null || flashData.length()==0)
				return;
			// Pager indices grow past the banner count when looping; with 3 banners, page 7 lights
			// dot 1.
			int newIndex = index % flashData.length();
			indicator.setCurrentPage(newIndex);
		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {
		}
	}

	/**
	 * Auto-scroll stops in onPause and restarts here, so the banner does not turn while the
	 * fragment is hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
		flashPager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
		flashPager.stopAutoScroll();
	}

	/**
	 * Applies the same 5000 ms throttle as loadData, but when offline it shows a toast and ends
	 * the pull gesture.
	 */
	@Override
	public void onRefresh() {
		if (AppUtils.isNetworkAvailable(activity)) {
			if (System.currentTimeMillis() - lastLoadTime < 5000) {
				listView.stopRefresh();
				return;
			} else {
				loadTask = new ToolsIndexFragment.LoadToolsTask();
				loadTask.execute(new String[]{""});
				lastLoadTime = System.currentTimeMillis();
				refreshTime = AppUtils.formatTime(lastLoadTime);
				listView.setRefreshTime("" + refreshTime);
			}
		} else {
			AppUtils.showToast(activity, "网络连接错误，请打开wifi或数据网络");
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
	}
	/**
	 * Raw AsyncTask. The response is kept in the result field, not returned: doInBackground yields
	 * null, and showResult reads the field on the UI thread.
	 */
	class LoadToolsTask extends AsyncTask {
		private JSONObject result;
		private LoadingDialog dialog;

		@Override
		protected Object doInBackground(Object[] arg0) {
			return requestFlashData((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A loading dialog covers the screen until showResult dismisses it.
			dialog = AppUtils.showLoading(activity);
		}
		protected String requestFlashData(String... params) {
			try {
				 // Sends a single form field in a browser-compatible multipart body to the
				 // GetToolsFlash call.
				 MultipartEntity reqEntity = new MultipartEntity(
				 HttpMultipartMode.BROWSER_COMPATIBLE);
				 reqEntity.addPart("version", new StringBody("306"));
				 // On any caught exception, result stays null. Each refresh creates a new task, so
				 // no earlier response leaks in; showResult then only dismisses the dialog and
				 // stops the refresh.
				 result = netClient.post("GetToolsFlash",reqEntity);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showResult(String args) {
			// The superclass onPostExecute is called here, because this class's onPostExecute
			// delegates to this method.
			super.onPostExecute(args);
			AppUtils.dismissLoading(activity, dialog);
				if (result != null && result.length() != 0) {
					flashData = result.optJSONArray("flash");
					// A missing "taobao" key also yields 0 from optInt, so it selects the short
					// set.
					if (result.optInt("taobao")==0) {
						ToolsIndexFragment.titles = ToolsIndexFragment.titlesShort;
						ToolsIndexFragment.icons = iconsShort;
					} else {
						ToolsIndexFragment.titles = ToolsIndexFragment.titlesFull;
						ToolsIndexFragment.icons = iconsFull;
					}
					// The adapter is created once. Later responses only notify it, and getCount
					// then follows the newly chosen array; switching from full to short drops the
					// rows from 5 to 4.
					if (toolAdapter == null) {
						toolAdapter = new ToolGridAdapter();
						listView.setAdapter(toolAdapter);
					} else {
						toolAdapter.notifyDataSetChanged();
					}
					// An empty or missing "flash" array hides the banner, but the tool grid stays
					// updated.
					if(flashData == null || flashData.length() == 0) {
						flashPager.setVisibility(View.GONE);
						listView.stopRefresh();
						return;
					}
					flashPager.setVisibility(View.VISIBLE);
					listView.stopRefresh();
					if (flashData.length() > 0) {
						if (firstLoad) {
							setupBanner();
							listView.stopRefresh();
						} else {
							updateBanner(flashData);
							listView.stopRefresh();
						}
					}
					
					
				}
				listView.stopRefresh();
			}
	}
	// Each row shows up to three tools
	class ToolGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Ceiling of length divided by 3: 13 tools give 5 rows, 12 give 4.
			return titles.length%3 == 0 ? titles.length/3 : titles.length/3 + 1;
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
		public View getView(final int position, View view, ViewGroup parent) {
			// Row p covers tool indices 3p to 3p+2. With 13 tools, row 4 shows only index 12 and
			// hides its second and third slots.
			ToolHolder holder;
			if (view == null) {
				view = LayoutInflater.from(activity)
						.inflate(R.layout.tool_xlistview_item, parent, false);
				holder = new ToolHolder();

				holder.imageOne = (ImageView) view
						.findViewById(R.id.tool_xlistview_item_imgOne);
				holder.imageTwo = (ImageView) view
						.findViewById(R.id.tool_xlistview_item_imgTwo);
				holder.imageThree = (ImageView) view
						.findViewById(R.id.tool_xlistview_item_imgThree);
				holder.titleOne = (TextView) view
						.findViewById(R.id.tool_xlistview_item_titleOne);
				holder.titleTwo = (TextView) view
						.findViewById(R.id.tool_xlistview_item_titleTwo);
				holder.titleThree = (TextView) view
						.findViewById(R.id.tool_xlistview_item_titleThree);

				view.setTag(holder);
			} else {
				holder = (ToolHolder) view.getTag();
			}

			// The first slot is always filled, but recycled rows may carry hidden slots from
			// before, so visibility is reset on every bind.
			holder.titleOne.setVisibility(View.VISIBLE);
			holder.imageOne.setVisibility(View.VISIBLE);
			holder.imageOne.setImageResource(icons[position * 3]);
			holder.imageOne.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the drawable id, not the index, so MenuTouch picks the screen.
					ToolsIndexFragment.MenuTouch(activity, icons[position * 3]);
				}
			});
			holder.titleOne.setText(titles[position * 3]);

			// The bound is checked against icons but also used to index titles, so the two arrays
			// must stay the same length.
			if ((position * 3 + 1) < icons.length) {
				holder.titleTwo.setVisibility(View.VISIBLE);
				holder.imageTwo.setVisibility(View.VISIBLE);
				holder.imageTwo.setImageResource(icons[position * 3 + 1]);
				holder.titleTwo.setText(titles[position * 3 + 1]);
				holder.imageTwo
						.setOnClickListener(new ImageView.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToolsIndexFragment.MenuTouch(
										activity, icons[position * 3 + 1]);
							}
						});
			} else {
				holder.titleTwo.setVisibility(View.GONE);
				holder.imageTwo.setVisibility(View.GONE);
			}

			if ((position * 3 + 2) < icons.length) {
				holder.titleThree.setVisibility(View.VISIBLE);
				holder.imageThree.setVisibility(View.VISIBLE);
				holder.imageThree.setImageResource(icons[position * 3 + 2]);
				holder.titleThree.setText(titles[position * 3 + 2]);
				holder.imageThree
						.setOnClickListener(new ImageView.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToolsIndexFragment.MenuTouch(
										activity, icons[position * 3 + 2]);
							}
						});
			} else {
				holder.titleThree.setVisibility(View.GONE);
				holder.imageThree.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/**
	 * Caches the three image and three title views of one grid row.
	 */
	class ToolHolder {
		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;
		TextView titleOne;
		TextView titleTwo;
		TextView titleThree;
	}
}
