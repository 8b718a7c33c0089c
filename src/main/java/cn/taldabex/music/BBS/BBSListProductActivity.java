/*
 * Shows a paged list of forum topics for one section, under a list header that holds a title, a
 * follow button, an auto-scrolling banner and a row of radio-button tabs. onLoader binds the
 * views, reads the "cid" and "eid" extras, adds the header, attaches listeners and then requests
 * the first page. The first successful response fills the title, bottom links and banner, and
 * builds the tabs from its "childs" object. Tab 0 pages through loadTopicList and every other tab
 * through loadCategoryTopics with categoryIds[tab]. Both loaders write the shared dataArray, page
 * and totalPages that TopicAdapter and the scroll callbacks read. Pull-down resets page to 0, and
 * pull-up advances it by one.
 */
package cn.taldabex.music.BBS;

import app.core.data.local.prefs.PrefsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 专区帖子列表, 头部为banner和子分类Tab.
 */
public class BBSListProductActivity extends BasicActivity implements XListView.IXListViewListener {

	/**
	 * Static, so every instance of this class shares it; readIntentExtras resets it to 0 when a
	 * screen starts, and loadTopicList reads it directly.
	 */
	private static int page;//查询的数据页列, 从0开始
	/**
	 * Set in onLoader; onDestroy clears it only while it still points at that screen, so a newer
	 * screen's reference survives an older screen's destroy.
	 */
	public static BBSListProductActivity instance;
	/**
	 * Index 0 is the main section and index i+1 is the i-th child category; tab RadioButton ids
	 * equal these indexes, so a checkedId indexes categoryIds directly.
	 */
	public static String[] tabTitles;
	private int[] categoryIds;
	/**
	 * 1 means the author is already followed; the follow button starts FollowUserTask only while
	 * this is 0.
	 */
	private int friendState;
	private int authorId;
	private JSONArray flashArray;
	private boolean firstLoad = true;
	/**
	 * Starts at 1, so a pull-up before any response counts page 0 as the last page; each response
	 * overwrites it.
	 */
	private int totalPages = 1;
	private LinearLayout progressLayout;
	private ImageView postButton;
	private HorizontalScrollView tabScroll;
	private int itemWidth;
	private CirclePage circlePage;
	private RadioGroup tabGroup;
	private List<String> categoryNames;
	private List<Integer> categoryIdList;
	private int currentTab;
	private Activity activity;
	private JSONArray dataArray;
	private XListView listView;
	private TopicAdapter adapter;
	private ImagePagerAdapter bannerAdapter;
	private LayoutInflater inflater;
	private String categoryId;
	/**
	 * Drives the 5 second throttle in onRefresh.
	 */
	private long lastRefreshTime;//上次下拉刷新的时间
	/**
	 * Holds the previous refresh time, which the next pull shows as the "last refreshed" label.
	 */
	private String refreshTimeText;
	private JSONObject bottomUrls;
	private TextView titleView;
	private JSONObject childCategories;
	private Button followButton;
	private TextView wwwButton;
	private TextView tryButton;
	private TextView tmallButton;
	private TextView moreButton;
	private AutoScrollViewPager bannerPager;
	private TimerTask bannerTimerTask = null;
	private String entryId;
	/**
	 * Stays true until initBanner has built the adapter; after that, new banner data goes through
	 * setBannerData instead.
	 */
	private boolean bannerNotReady = true;

	@Override
	public int getLayout() {
		return R.layout.bbs_list;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	/**
	 * Needs bindViews and initHeader to have run first, because the load callback writes into
	 * listView and the header views.
	 */
	private void initData() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		lastRefreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(lastRefreshTime);
		listView.setRefreshTime(refreshTimeText);
		loadTopicList();
	}

	@Override
	public TopWidget getTopWidget() {

		TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("德国示例品牌专区");
		return topWidget;
	}

	@Override
	public void onDestroy() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Example: totalPages 4 and page 3 give 4 >= 4, so the dialog shows and the footer closes
		// with no request.
		if ((page + 1) >= totalPages) {
			new AlertDialog.Builder(activity).setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.cancel();
				}
			}).show();
			listView.stopLoadMore();
			return;
		}

		// Without network nothing is requested and page keeps its value.
		if (AppUtils.isNetworkAvailable(activity)) {
			page++;
			if (currentTab == 0) {
				loadTopicList();
			}
			if (currentTab > 0) {
				loadCategoryTopics(categoryIds[currentTab], page);
			}
		}
	}

	@Override
	public void onLoader() {

		// Static reference to the current screen.
		instance = this;
		// Order matters: bindViews finds listView before initHeader adds the header to it;
		// readIntentExtras sets activity and the ids before any request; initHeader creates
		// tabGroup and followButton before setListeners attaches to them.
		bindViews();
		readIntentExtras();
		initHeader();
		setListeners();
		initData();

	}

	@Override
	public void onRefresh() {
		//5S内不能连续刷新.
		if ((System.currentTimeMillis() - lastRefreshTime) < (5 * 1000L)) {
			// Example: a pull 3 s after the last refresh gives 3000 < 5000, so the header closes
			// without a request.
			listView.stopRefresh();
			return;
		}

		listView.setRefreshTime(refreshTimeText);//上次刷新的时间改成上次点击刷新的时间.
		lastRefreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(lastRefreshTime);//刷新当前点击刷新的时间
		if (currentTab == 0) {
			page = 0;
			loadTopicList();
		}
		if (currentTab > 0) {

			page = 0;
			loadCategoryTopics(categoryIds[currentTab], 0);
		}
	}

	private void bindViews() {
		postButton = (ImageView) findViewById(R.id.new_topic_btn);
		listView = (XListView) findViewById(R.id.forum_list);
		wwwButton = (TextView) findViewById(R.id.tfpwww);
		tryButton = (TextView) findViewById(R.id.tfptry);
		tmallButton = (TextView) findViewById(R.id.tfptmall);
		moreButton = (TextView) findViewById(R.id.tfpmore);
		progressLayout = (LinearLayout) findViewById(R.id.progress_container);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * 加载专区帖子列表, 首次加载时同时初始化头部信息和子分类.
	 */
	private void loadTopicList() {

		// result stays null when the request throws, and onPostExecute then only closes the
		// indicators.
		new AsyncTask<Void, Void, Void>() {

			private JSONObject result;
			private LoadingDialog progressDialog;
			private JSONArray topTopic;
			private JSONArray topicList;

			@Override
			protected Void doInBackground(Void... args) {
				// Page 0 always sends a request; later pages stop once page + 1 exceeds the known
				// page count.
				if (page > 0 && page + 1 > totalPages) {
					return null;
				}

				ApiClient api = new ApiClient(activity);
				PrefsStore ps = new PrefsStore(activity);
				try {
					MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					params.addPart("id", new StringBody("" + categoryId));
					params.addPart("page", new StringBody("" + page));
					// Sends "0" when logged out or when no uid is stored.
					String userId = AppUtils.isLoggedIn(activity) ? ps.getString("uid") : "0";
					if (userId == null || userId.length() < 1) {
						userId = "0";
					}
					params.addPart("userid", new StringBody(userId));
					result = api.request("MusicGetShowDisplaySP", params);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				if (firstLoad) {
					progressDialog = AppUtils.showLoading(activity);
				}
			}

			@Override
			protected void onPostExecute(Void abc) {

				// Both pull indicators close whatever the response holds.
				listView.stopRefresh();
				listView.stopLoadMore();
				AppUtils.dismissLoading(activity, progressDialog);
				if (result == null) {
					return;
				}

				try {
					//是否已经关注该用户, 以及该用户的id.
					friendState = result.getJSONObject("info").optInt("firend");
					authorId = result.getJSONObject("info").optInt("userid");

					if (friendState == 1) {
						followButton.setBackgroundResource(R.drawable.unfollow_btn);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				topTopic = result.optJSONArray("topTopic");
				topicList = result.optJSONArray("topicList");
				// A total of zero stops here before firstLoad is cleared, so the tabs, banner and
				// title are not built yet.
				totalPages = result.optInt("total");
				//总页数为0时不做处理.
				if (totalPages == 0) {
					return;
				}

				// Error 1 and an empty response both stop rendering; any other non-zero error
				// shows its message but still renders the data.
				if (result.optInt("error") == 1) {
					AppUtils.showToast(activity, result.optString("msg"));
					progressLayout.setVisibility(View.INVISIBLE);
					return;
				} else if ((topTopic == null || topTopic.length() == 0) && (topicList == null || topicList.length() == 0)) {
					AppUtils.showToast(activity, "您没有更多信息了!");
					return;
				} else if (result.optInt("error") != 0) {
					AppUtils.showToast(activity, result.optString("msg"));
				}
				progressLayout.setVisibility(View.GONE);

				//第一次完成
				if (firstLoad) {

					try {
						titleView.setText(result.getJSONObject("info").optString("title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bottomUrls = result.optJSONObject("bottom_urls");

					childCategories = result.optJSONObject("childs");
					flashArray = result.optJSONArray("flash");
					categoryNames = new ArrayList<String>();
					categoryIdList = new ArrayList<Integer>();
					// Each child contributes its description and f_id in key iteration order,
					// which becomes the tab order.
					Iterator<String> keys = childCategories.keys();

					while (keys.hasNext()) {
						String key = (String) keys.next();
						JSONObject aChild = childCategories.optJSONObject(key);
						categoryNames.add(aChild.optString("f_description"));
						categoryIdList.add(aChild.optInt("f_id"));
					}
					// Example: two children give arrays of length 3, [entryId, child1 id, child2
					// id], with the fixed section title first.
					tabTitles = new String[categoryNames.size() + 1];
					categoryIds = new int[categoryNames.size() + 1];
					tabTitles[0] = "示例品牌专区";
					// entryId must be a numeric string here; Integer.parseInt throws
					// NumberFormatException otherwise.
					categoryIds[0] = Integer.parseInt(entryId);
					for (int i = 0; i < categoryNames.size(); i++) {
						tabTitles[i + 1] = categoryNames.get(i);
						categoryIds[i + 1] = categoryIdList.get(i);
					}
					if (flashArray.length() > 0) {
						if (bannerNotReady) {
							initBanner();
						} else {
							setBannerData(flashArray);
						}
					}

					// buildTabs clicks tab 0 while firstLoad is still true, so the tab listener
					// skips a second load; the flag is cleared only after that click.
					buildTabs();
					firstLoad = false;
				}

				//第一页情况,先加载列表,再重新加adapter
				if (page == 0) {
					// Page 0 replaces the list: sticky topTopic rows come first, then topicList,
					// and a new adapter is attached.
					dataArray = new JSONArray();
					if (topTopic != null && topTopic.length() > 0) {

						dataArray = AppUtils.mergeJsonArrays(topTopic, topicList);
					} else {
						dataArray = topicList;
					}
					adapter = new TopicAdapter();
					listView.setAdapter(adapter);
				}

				//从第一页起后面开始一页页增加数据. 先将旧数据缓存后替换数据表,然后添加新的数据.再通知adapter.
				if (page > 0) {
					// Later pages are appended; the adapter reads the dataArray field on every
					// call, so it sees the new merged array after the notify.
					JSONArray oldData = dataArray;
					dataArray = new JSONArray();
					dataArray = AppUtils.mergeJsonArrays(oldData, topicList);
					adapter.notifyDataSetChanged();
				}

			}

		}.execute();
	}

	private void setListeners() {

		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", "");
				// On the main tab with child categories, the posting screen gets them as "cateStr"
				// plus the entry id; otherwise "eid" is the selected tab's category id.
				String cateStr = childCategories != null ? childCategories.toString() : null;
				if (currentTab == 0 && (cateStr != null && cateStr.length() > 0)) {
					intent.putExtra("cateStr", cateStr);
					intent.putExtra("cid", "" + categoryId);
					intent.putExtra("eid", "" + entryId);
				} else {
					intent.putExtra("cid", categoryId);
					intent.putExtra("eid", "" + categoryIds[currentTab]);
				}
				if (AppUtils.isLoggedIn(activity)) {
					intent.setClass(activity, BBSPostingActivity.class);
				} else {
					intent.putExtra("activity", BBSPostingActivity.class.getName());
					intent.setClass(activity, UserLoginActivity.class);
				}
				activity.startActivity(intent);
			}
		});

		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isLoggedIn(activity)) {
					// An already followed author makes the click do nothing.
					if (friendState == 0) {
						new FollowUserTask().execute();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		wwwButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bottomUrls comes from the first successful response; each link button opens the
				// URL under its own key.
				Uri uri = Uri.parse(bottomUrls.optString("www"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		tryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrls.optString("try"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		tmallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrls.optString("tmall"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(bottomUrls.optString("more"));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent();
				// id comes from TopicAdapter.getItemId, the row's index in dataArray, whereas
				// position also counts header rows; an id that maps to no object (header or
				// footer) ends the click here.
				JSONObject aTopic = dataArray == null ? null : dataArray.optJSONObject((int) id);
				if (aTopic == null) {
					return;
				}
				intent.putExtra("aid", "" + aTopic.optInt("f_id"));
				// A non-zero f_digest marks the topic as a digest for the detail screen.
				if (aTopic.optInt("f_digest") != 0) {
					intent.putExtra("isJP", true);
				}
				if (currentTab == 0) {
					intent.putExtra("cateStr", childCategories.toString());
				}
				intent.putExtra("eid", "" + entryId);
				intent.putExtra("cid", "" + categoryId);
				intent.setClass(activity, BBSWebInfoActivity.class);
				activity.startActivity(intent);
			}
		});

		listView.setXListViewListener(this);

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change restarts paging at page 0 before loading.
				page = 0;
				currentTab = checkedId;
				if (tabGroup.getChildAt(checkedId) != null) {
					int w1 = 0;
					// Keeps the selected tab in the second visible slot. Example: itemWidth 360,
					// tab 3 left 1080, tab 2 left 720 scrolls to 360; for tabs 0 and 1 the
					// negative target is clamped to 0.
					if (checkedId > 1) {
						w1 = ((RadioButton) tabGroup.getChildAt(checkedId)).getLeft();
					}
					int w2 = tabGroup.getChildAt(2) != null ? tabGroup.getChildAt(2).getLeft() : 0;
					tabScroll.smoothScrollTo(w1 - w2, 0);

				}

				// While firstLoad is true the click comes from buildTabs during the first load, so
				// no extra request is made.
				if (checkedId > 0 && !firstLoad) {
					loadCategoryTopics(categoryIds[checkedId], 0);
				}
				if (checkedId == 0 && !firstLoad) {
					loadTopicList();
				}

			}
		});
	}

	/**
	 * 建Tab按钮.
	 */
	private void buildTabs() {
		// Rebuilds the tabs from scratch; each id is set to its index so the checked-change
		// listener can index categoryIds.
		if (tabGroup.getChildCount() > 0) {
			tabGroup.removeAllViews();
		}

		for (int i = 0; i < tabTitles.length; i++) {
			RadioButton rb01 = (RadioButton) inflater.inflate(R.layout.tab_menu_layout, null);
			rb01.setId(i);
			rb01.setText(tabTitles[i]);
			// Each tab is a third of the screen width, so three tabs fit across.
			rb01.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			tabGroup.addView(rb01);

		}
		if (tabGroup.getChildCount() > 0) {
			// Checks tab 0, which fires the checked-change listener and scrolls the strip to its
			// start.
			tabGroup.getChildAt(0).performClick();
		}
	}

	/**
	 * 
	 * 添加列表头部.
	 */
	private void initHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.abc, null);
		titleView = (TextView) headerView.findViewById(R.id.title_text);
		followButton = (Button) headerView.findViewById(R.id.follow);
		bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.banner_pager);
		int width = getWindowManager().getDefaultDisplay().getWidth();

		// Banner height is 3/8 of the screen width; example: 1080 px wide gives 405 px.
		bannerPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 3 / 8));
		tabGroup = (RadioGroup) headerView.findViewById(R.id.tab_group);
		tabScroll = (HorizontalScrollView) headerView.findViewById(R.id.tab_scroll);
		bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.banner_pager);
		circlePage = (CirclePage) headerView.findViewById(R.id.bbs_list_circlePage);
		// The header is added here, before any adapter is set on the list.
		listView.addHeaderView(headerView, null, true);

	}

	/**
	 * 给banner内容赋值和初始化事件.
	 */
	private void initBanner() {
		// Cleared first so later first-load responses update data through setBannerData instead of
		// rebuilding.
		bannerNotReady = false;
		bannerAdapter = new ImagePagerAdapter(activity, true, flashArray);
		bannerPager.setAdapter(bannerAdapter);

		circlePage.setCount(flashArray.length());
		bannerPager.setCycle(true);
		// Cycles through pages every 5000 ms.
		bannerPager.setInterval(5000L);
		bannerPager.startAutoScroll();
		bannerPager.setOnPageChangeListener(new BannerPageChangeListener());

	}

	/**
	 * 读取上一个Activity传递过来的Extra参数.
	 */
	private void readIntentExtras() {
		// Also sets the activity reference that the async tasks and listeners use.
		activity = this;
		page = 0;
		categoryId = activity.getIntent().getStringExtra("cid");
		entryId = activity.getIntent().getStringExtra("eid");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 px wide screen gives 360 px tabs.
		itemWidth = dm.widthPixels / 3;

	}

	/**
	 * Reloads page 0 of the current tab like onRefresh, but with no 5 second throttle and no
	 * change to the list's refresh label.
	 */
	public void refreshData() {
		lastRefreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(lastRefreshTime);//刷新当前点击刷新的时间

		if (currentTab == 0) {
			page = 0;
			loadTopicList();
		}
		if (currentTab > 0) {

			page = 0;
			loadCategoryTopics(categoryIds[currentTab], 0);
		}

	}

	/**
	 * 加载Tab按钮中的其他几个分类的数据.
	 * @param categoryId
	 * @param page
	 */
	private void loadCategoryTopics(final int categoryId, final int page) {
		// The parameters shadow the categoryId and page fields, so this task uses the values
		// passed at call time; it sends "eid" and takes the user id from the stored "userinfo"
		// object.
		new AsyncTask<Void, Void, Void>() {
			private JSONObject result;
			private JSONArray topTopic;
			private JSONArray topicList;

			@Override
			protected Void doInBackground(Void... args) {
				ApiClient api = new ApiClient(activity);
				PrefsStore ps = new PrefsStore(activity);
				try {
					MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					params.addPart("eid", new StringBody("" + categoryId));
					params.addPart("page", new StringBody("" + page));
					String userId = AppUtils.isLoggedIn(activity) ? ps.getJSONObject("userinfo").optString("f_user_id") : "0";
					if (userId == null || userId.length() < 1) {
						userId = "0";
					}
					params.addPart("userid", new StringBody(userId));
					result = api.request("MusicGetShowTypeSP", params);
					// totalPages is updated on the background thread; with zero the result is
					// still kept, so onPostExecute runs normally.
					totalPages = result.optInt("total");
					if (totalPages == 0) {
						return null;
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void abc) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (result == null) {
					return;
				}

				topicList = result.optJSONArray("topicList");
				// With an empty or missing first page, an empty list is shown.
				if (page == 0) {//第一页情况,先加载列表,再重新加adapter
					topTopic = result.optJSONArray("topTopic");

					dataArray = new JSONArray();
					if (topTopic != null && topTopic.length() > 0) { //有无顶置帖不影响构建正文.
						dataArray = AppUtils.mergeJsonArrays(topTopic, topicList);
					} else {
						dataArray = topicList;

					}
					if (dataArray == null) {
						dataArray = new JSONArray();
					}
					adapter = new TopicAdapter();
					listView.setAdapter(adapter);
					return;

				} else if (page > 0) {//从第一页起后面开始一页页增加数据. 先将旧数据缓存后替换数据表,然后添加新的数据.再通知adapter.

					// Appends this page to the rows already shown and notifies the adapter, which
					// rereads the field.
					JSONArray oldData = dataArray;
					dataArray = new JSONArray();
					dataArray = AppUtils.mergeJsonArrays(oldData, topicList);
					adapter.notifyDataSetChanged();
				}
				if (dataArray != null && dataArray.length() < 1) {
				}

			}
		}.execute();
	}

	/**
	 * 设置Banner中的数据.
	 * @param array
	 */
	private void setBannerData(JSONArray array) {
		// Swaps the banner's data in place instead of rebuilding the pager.
		bannerAdapter.setData(array);
		bannerAdapter.notifyDataSetChanged();
	}

	/**
	 * 给主题标题加上精华、求助、附件、新帖图标, 并赋值给标题控件.
	 * @param titleString
	 * @param titleView
	 */
	private void setTopicTitle(String titleString, TextView titleView, String f_digest, String f_help, String f_attachment, String f_is_new) {
		// Each flag must be an integer string, since Integer.parseInt throws NumberFormatException
		// otherwise; marker words are appended in the order attachment, digest, help, new.
		StringBuilder editedString = new StringBuilder(titleString);
		Drawable topIcon = getResources().getDrawable(R.drawable.forum_digestbbs_icon);
		topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(), topIcon.getIntrinsicHeight());
		Drawable f_helpIcon = getResources().getDrawable(R.drawable.f_help);
		f_helpIcon.setBounds(0, 0, f_helpIcon.getIntrinsicWidth(), f_helpIcon.getIntrinsicHeight());
		Drawable f_attachmentIcon = getResources().getDrawable(R.drawable.f_attachment);
		f_attachmentIcon.setBounds(0, 0, f_attachmentIcon.getIntrinsicWidth(), f_attachmentIcon.getIntrinsicHeight());
		Drawable f_is_newIcon = getResources().getDrawable(R.drawable.f_is_new);
		f_is_newIcon.setBounds(0, 0, f_is_newIcon.getIntrinsicWidth(), f_is_newIcon.getIntrinsicHeight());
		if (Integer.parseInt(f_attachment) > 0) {

			editedString.append(" f_attachment");

		}
		if (Integer.parseInt(f_digest) > 0) {

			editedString.append(" f_digest");

		}
		if (Integer.parseInt(f_help) > 0) {

			editedString.append(" f_help");

		}
		if (Integer.parseInt(f_is_new) > 0) {

			editedString.append(" f_is_new");

		}
		// Each marker word is then covered by an ImageSpan that skips its leading space. Example:
		// "Hi" with digest 1 becomes "Hi f_digest"; indexOf gives 2, so the icon spans 3 to 11,
		// exactly "f_digest".
		SpannableString spanStr = new SpannableString(editedString);
		if (Integer.parseInt(f_digest) > 0) {
			ImageSpan imgspan = new ImageSpan(topIcon, ImageSpan.ALIGN_BASELINE);
			spanStr.setSpan(imgspan, editedString.indexOf(" f_digest") + 1, editedString.indexOf(" f_digest") + new String(" f_digest").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(f_help) > 0) {
			ImageSpan imgspan = new ImageSpan(f_helpIcon, ImageSpan.ALIGN_BASELINE);
			spanStr.setSpan(imgspan, editedString.indexOf(" f_help") + 1, editedString.indexOf(" f_help") + new String(" f_help").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(f_attachment) > 0) {
			ImageSpan imgspan = new ImageSpan(f_attachmentIcon, ImageSpan.ALIGN_BASELINE);
			spanStr.setSpan(imgspan, editedString.indexOf(" f_attachment") + 1, editedString.indexOf(" f_attachment") + new String(" f_attachment").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		if (Integer.parseInt(f_is_new) > 0) {
			ImageSpan imgspan = new ImageSpan(f_is_newIcon, ImageSpan.ALIGN_BASELINE);
			spanStr.setSpan(imgspan, editedString.indexOf(" f_is_new") + 1, editedString.indexOf(" f_is_new") + new String(" f_is_new").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		titleView.setText(spanStr);
	}

	/**
	 * 
	 * Banner 页面改变事件
	 */
	public class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int positon) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The cyclic pager can report positions past the item count; example: 3 items and
			// position 7 give dot 1.
			int index = position % flashArray.length();
			circlePage.setCurrentPage(index);
		}

	}

	/**
	 * 
	 * 关注某用户的异步任务
	 */
	class FollowUserTask extends AsyncTask<Object, Object, Object> {
		private JSONObject result;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				ApiClient api = new ApiClient(activity);
				MultipartEntity postData = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore ps = new PrefsStore(activity);

				// The request is built from stored session values plus the authorId taken from the
				// last list response.
				postData.addPart("token", new StringBody(ps.getString("userId")));
				postData.addPart("userid", new StringBody(ps.getString("uid")));
				postData.addPart("frienduid", new StringBody(authorId + ""));
				postData.addPart("sid", new StringBody(ps.getString("sid")));
				postData.addPart("code", new StringBody(ps.getString("code")));
				postData.addPart("btime", new StringBody(ps.getString("btime")));
				result = api.request("FollowUser", postData);
				// 返回内容含会话凭据, 只记录错误码
				AppUtils.log("js", "error=" + result.optInt("error"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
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
		protected void onPostExecute(Object abc) {
			if (result == null) {
				return;
			}
			// Error 1 is what this task treats as success: the button shows the followed state and
			// the returned session values are stored, with saveString taking the value first and
			// the key second.
			if (result.optInt("error") == 1) {
				followButton.setBackgroundResource(R.drawable.unfollow_btn);
				friendState = 1;
				PrefsStore ps = new PrefsStore(activity);
				ps.saveString(result.optString("sid"), "sid");
				ps.saveString(result.optString("uid"), "uid");
				ps.saveString(result.optString("code"), "code");
				ps.saveString(result.optString("btime"), "btime");

			} else {
				AppUtils.showToast(activity, result.optString("msg"));
			}

		}

	}

	/**
	 * 
	 * 自定义的列表主题控件Holder，目的是减少findViewById操作.
	 */
	class TopicViewHolder {

		ImageView avatar;
		TextView titleView;
		TextView authorView;
		TextView timeView;
		TextView replyView;

	}

	/**
	 * 
	 * 列表数据的Adapter, 然后在适配器内部给Holder控件赋值.
	 */
	private class TopicAdapter extends BaseAdapter {
		/**
		 * Shared between getView calls; each call first reassigns both before using them.
		 */
		private TopicViewHolder holder;
		private JSONObject item;

		@Override
		public int getCount() {
			// dataArray must not be null while this adapter is attached.
			return dataArray.length();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position, not the row's JSON object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag, so the lookups run only for new
			// rows.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.bbs_topic_item, null);
				holder = new TopicViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.av);
				holder.titleView = (TextView) convertView.findViewById(R.id.bbs_topic_tiele);
				holder.authorView = (TextView) convertView.findViewById(R.id.author);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.replyView = (TextView) convertView.findViewById(R.id.answ_num);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			try {

				item = dataArray.getJSONObject(position);
				setTopicTitle(item.optString("f_title"), holder.titleView, item.optString("f_digest"), item.optString("f_help"), item.optString("f_attachment"), item.optString("f_is_new"));
				holder.authorView.setText(" " + item.optString("f_uname"));

				holder.timeView.setText(" " + AppUtils.formatPostTime(item.optString("f_lasttime")));
				holder.replyView.setText(" " + item.optString("f_reviews"));

				// Parsed as (wifi-only setting is 1 and network is mobile) or avatar empty; either
				// case shows the default avatar instead of loading the image.
				if ((new PrefsStore(activity).getInt("isWifi") == 1) && ((AppUtils.getNetworkType(activity).equals("mobile"))) || TextUtils.isEmpty(item.optString("f_avatar"))) {
					holder.avatar.setImageResource(R.drawable.default_avatar);
				} else {
					AppUtils.loadImage(item.optString("f_avatar"), holder.avatar, null, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

}
