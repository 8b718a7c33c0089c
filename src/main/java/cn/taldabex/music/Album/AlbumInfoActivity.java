/*
 * Shows one album ("special") fetched by the id in the launch Intent, with a song tab and a review
 * tab. The tab header bar moves between a scrolling container and a pinned one as the page
 * scrolls. onCreate wires the views, then starts SpecialDetailTask and SpecialInfoTask, which both
 * post "GetSpecialById". The detail task fills every section and builds the adapters, while the
 * info task refreshes album text, review data and the star breakdown. The adapters and the
 * load-more, share, favorite and playlist actions all read shared fields such as specialId,
 * musicList, reviews and page. Playback, download and playlist requests leave this screen only as
 * broadcasts with action "cn.taldabex.music" and a "msg" extra.
 */
package cn.taldabex.music.Album;

import common.data.store.local.prefs.PrefsStore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicFragmentAcitivity;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.Music.MusicPost;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollListener so onScrollChanged receives the scroll offsets of the MyScrollView
 * registered in initViews.
 */
public class AlbumInfoActivity extends BasicFragmentAcitivity implements
		MyScrollView.ScrollListener {

	/**
	 * 专辑操作按钮点击
	 * 
	 * @param v
	 */
	public void albumMenu(View v) {
		// Dispatches album button clicks by view id; ids other than the four listed do nothing.
		switch (v.getId()) {
		case R.id.album_btn_favorite:

			// Favoriting needs a logged-in user. Otherwise the launch Intent itself is retargeted
			// at UserLoginActivity, so it still carries this screen's extras such as "f_id".
			if (AppUtils.isLogin(activity)) {
				favoriteTask = new FavoriteTask();
				favoriteTask.execute("");
			} else {
				launchIntent.setClass(activity, UserLoginActivity.class);
				activity.startActivity(launchIntent);
			}

			break;

		case R.id.album_btn_share:
			// Only a share object that arrived empty blocks sharing. A null shareInfo, as before
			// SpecialDetailTask finishes, still starts ShareMInfoTask, which fetches its own share
			// data.
			if (shareInfo != null && shareInfo.length() == 0) {
				AppUtils.showMessage(activity, "分享失败您的网络状态似乎不太好");
				return;
			} else {
				shareMTask = new ShareMInfoTask();
				shareMTask.execute("");
			}

			break;

		case R.id.album_btn_add:
			AddAllToPlaylistTask addAllTask = new AddAllToPlaylistTask();
			addAllTask.execute("");
			break;

		// Opens MusicPost with request code 0 and the album id; onActivityResult reloads the album
		// when that screen reports success.
		case R.id.line_top:
			Intent intent = new Intent();
			intent.putExtra("f_id", specialId);
			intent.setClass(activity, MusicPost.class);
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && swipeHelper != null) {
			return swipeHelper.findViewById(id);
		}
		return v;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 0 (MusicPost) is handled. An absent "ISTRUE" extra defaults to 1, so
		// only an explicit 0 triggers reloadSpecial.
		if (requestCode == 0) {
			if (intent != null) {
				int isTrue = intent.getIntExtra("ISTRUE", 1);
				if (isTrue == 0) {
					reloadSpecial();
				}
			}
		}
	}

	private RelativeLayout tabOnePane;
	private RelativeLayout tabTwoPane;
	private RelativeLayout tabOneSelected;
	private RelativeLayout tabTwoSelected;

	private RelativeLayout musicTabButton;
	private RelativeLayout reviewTabButton;
	private RelativeLayout contentLayout;
	private RelativeLayout bottomPanel;

	private ListView musicListView;
	private XListView reviewListView;

	private LinearLayout headerContainer;
	private LinearLayout stickyContainer;
	
	private View tabHeaderView;
	private View ratingHeaderView;
	/**
	 * Row currently showing its detail panel in the song list. The adapter uses it to collapse one
	 * row when another expands.
	 */
	private View expandedMusicView;

	/**
	 * 1 while the song tab is shown, 2 while the review tab is shown; SpecialInfoTask uses it to
	 * pick which list is visible after a refresh.
	 */
	private int tabMode = 1;
	private String specialId;
	private boolean emptyMode = false;
	/**
	 * Zero-based review page last requested. onLoadMore advances it before LoadMoreReviewsTask
	 * sends it, and the task steps it back when that page returns nothing.
	 */
	private int page = 0;
	/**
	 * Page count from the server's "total" field; onLoadMore stops once page + 1 reaches it.
	 */
	private int totalPages = 0;

	private ImageView emptyView;
	/**
	 * Album share data from SpecialDetailTask's "share" field; albumMenu checks it before sharing.
	 */
	private JSONObject shareInfo;
	private JSONObject adInfo;

	private LinearLayout adLayout;
	private ImageView adIconView;
	private TextView adTitleView;

	// loading数据需要使用的变量
	private SpecialInfoTask refreshTask;
	private SpecialDetailTask detailTask;
	private FavoriteTask favoriteTask;
	private SpecialInfoTask specialTask;
	private ShareMInfoTask shareMTask;
	private TopWidget topBar;
	private ApiClient requestClient;
	@Override
	public int getLayout() {
		return R.layout.aty_album_info_pull;
	}

	@Override
	public void onLoader() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The gesture helper is created and initialised before super.onCreate; findViewById falls
		// back to it, so it must exist before any view lookup.
		swipeHelper = new GestureHelper(this);
		swipeHelper.init();
		super.onCreate(savedInstanceState);
		
		gestureLayout = createGestureLayout();
		gestureLayout.setEdgeTrackingEnabled(1);
		requestClient = new ApiClient(activity);
		localCache = new PrefsStore(activity);
		launchIntent = getIntent();

		// initViews must run before readIntentExtras, because readIntentExtras hides
		// reviewEntryView, which initViews looks up. Both must finish before the two tasks start,
		// since their onPostExecute writes into these views.
		initViews();
		bottomPanel.setVisibility(View.GONE);
		readIntentExtras();
		bindTabListeners();

		// The tab texts start in the song-tab colors: tv_review pink, while tv_comment keeps its
		// layout color until a tab is clicked.
		reviewTabText.setTextColor(Color.rgb(0xf2, 0x66, 0x85));

		// Both tasks post "GetSpecialById" for the same id. Only the detail task shows the loading
		// dialog and sets up the adapters, the song list and the ad; the info task updates reviews
		// and rating text.
		loadSpecialDetail();
		reloadSpecial();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// topBar is set in getTopWidget. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, and any such exception is ignored here.
		if (topBar.playReceiver != null) {
			try {
				unregisterReceiver(topBar.playReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// attach runs after the base onPostCreate, once onCreate has set the content up.
		swipeHelper.attach();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Stores the bottom of the album content as the scroll offset where the tab bar gets
			// pinned, measured once the window has focus and layout has happened. Before that the
			// threshold is 0, so any scroll report pins the bar.
			headerThreshold = contentLayout.getBottom();
		}
	}

	/**
	 * The review tab click delegates to showReviewTab; the song tab click restores tabMode 1
	 * inline. Each switch makes the active tab's button unclickable and the other clickable.
	 */
	private void bindTabListeners() {
		reviewTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReviewTab();
			}
		});
		musicTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tabOneSelected.setVisibility(View.INVISIBLE);
				tabTwoSelected.setVisibility(View.VISIBLE);
				tabOnePane.setVisibility(View.VISIBLE);
				tabTwoPane.setVisibility(View.INVISIBLE);
				musicTabButton.setClickable(false);
				reviewTabButton.setClickable(true);
				tabMode = 1;
				bottomPanel.setVisibility(View.GONE);
				musicListView.setVisibility(View.VISIBLE);
				reviewListView.setVisibility(View.GONE);
				// The song tab shows the empty image only when no song list has arrived; a loaded
				// list clears emptyMode and hides the image.
				if (musicList == null) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyMode = false;
					emptyView.setVisibility(View.GONE);
				}
				reviewTabText.setTextColor(Color.rgb(0xf2, 0x66, 0x85));
				commentTabText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			}
		});
	}

	private void loadSpecialDetail() {
		// Without network neither fetch runs, and the screen keeps its layout defaults.
		if (AppUtils.isNetworkAvailable(activity)) {
			detailTask = new SpecialDetailTask();
			detailTask.execute("");
		}
	}

	private void reloadSpecial() {
		if (AppUtils.isNetworkAvailable(activity)) {

			specialTask = new SpecialInfoTask();
			specialTask.execute("");
		}
	}

	/**
	 * The tab header and the rating header are inflated separately. The tab header goes into
	 * headerContainer here and onScrollChanged later moves it; the rating header is attached to
	 * bottomPanel by SpecialDetailTask only when star data arrives.
	 */
	private void initViews() {
		reviewEntryView = (TextView) findViewById(R.id.album_btn_favorite);
		emptyView = (ImageView) findViewById(R.id.art_empty);
		bottomPanel = (RelativeLayout) findViewById(R.id.rating_bottom);
		headerContainer = (LinearLayout) findViewById(R.id.album_header_container);
		tabHeaderView = LayoutInflater.from(activity).inflate(R.layout.widget_album_tabs, null);
		ratingHeaderView = LayoutInflater.from(activity).inflate(R.layout.list_item_rating_header, null);
		markTopView = (TextView) ratingHeaderView.findViewById(R.id.album_btn_mark_top);
		reviewCountView = (TextView) ratingHeaderView.findViewById(R.id.album_review_count);
		fiveStarView = (TextView) ratingHeaderView.findViewById(R.id.five_star_text);
		fourStarView = (TextView) ratingHeaderView.findViewById(R.id.four_star_text);
		threeStarView = (TextView) ratingHeaderView.findViewById(R.id.three_star_text);
		twoStarView = (TextView) ratingHeaderView.findViewById(R.id.two_star_text);
		oneStarView = (TextView) ratingHeaderView.findViewById(R.id.one_star_text);
		fiveStarBar = (ProgressBar) ratingHeaderView.findViewById(R.id.five_star_progress);
		fourStarBar = (ProgressBar) ratingHeaderView.findViewById(R.id.four_star_progress);
		threeStarBar = (ProgressBar) ratingHeaderView.findViewById(R.id.three_star_progress);
		twoStarBar = (ProgressBar) ratingHeaderView.findViewById(R.id.two_star_progress);
		oneStarBar = (ProgressBar) ratingHeaderView.findViewById(R.id.one_star_progress);
		adLayout = (LinearLayout) findViewById(R.id.atl_layout);
		adIconView = (ImageView) findViewById(R.id.atl_icon);
		adTitleView = (TextView) findViewById(R.id.atl_text);
		stickyContainer = (LinearLayout) findViewById(R.id.album_tab_bar_container);
		// Raising the pinned container above the scroll content keeps the tab bar visible once
		// onScrollChanged moves it there.
		stickyContainer.bringToFront();
		contentLayout = (RelativeLayout) findViewById(R.id.fl_content);
		contentLayout.setFocusable(true);
		contentLayout.setFocusableInTouchMode(true);
		contentLayout.requestFocus();

		// 自定义scroll
		scrollView = (MyScrollView) findViewById(R.id.album_scroll);
		scrollView.setOnScrollListener(this);

		// 获取选项卡
		musicTabButton = (RelativeLayout) tabHeaderView.findViewById(R.id.rl_select_1);
		reviewTabButton = (RelativeLayout) tabHeaderView.findViewById(R.id.rl_select_2);
		reviewTabText = (TextView) tabHeaderView.findViewById(R.id.tv_review);
		commentTabText = (TextView) tabHeaderView.findViewById(R.id.tv_comment);
		// 选项卡pane和分割条
		tabOnePane = (RelativeLayout) tabHeaderView.findViewById(R.id.tab_one_pane);
		tabOneSelected = (RelativeLayout) tabHeaderView.findViewById(R.id.tab_one_selected);
		tabTwoPane = (RelativeLayout) tabHeaderView.findViewById(R.id.tab_two_pane);
		tabTwoSelected = (RelativeLayout) tabHeaderView.findViewById(R.id.tab_two_selected);
		musicTabButton.setClickable(false);
		// The song tab button ends up clickable.
		musicTabButton.setClickable(true);
		// 选项卡被添加到滚动布局
		headerContainer.addView(tabHeaderView);
		// 专辑中的歌曲
		musicListView = (ListView) findViewById(R.id.album_music_list);
		// 专辑评论
		reviewListView = (XListView) findViewById(R.id.album_review_listView);
		reviewListView.setDividerHeight(0);
		// Pull-to-refresh is off, so reviews only grow through onLoadMore; onRefresh still resets
		// to page 0 and reloads when called.
		reviewListView.setPullRefreshEnable(false);
		reviewListView.setPullLoadEnable(true);
		reviewListView.setXListViewListener(new XListView.IXListViewListener() {

			private LoadMoreReviewsTask loadMoreTask;

			@Override
			public void onRefresh() {
				refreshTask = new SpecialInfoTask();
				page = 0;
				refreshTask.execute("");
				// stopRefresh runs right after the task starts, so the refresh indicator does not
				// wait for the response.
				reviewListView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// With totalPages 3: from page 1 the check 2 < 3 passes and page 2 is requested.
				// From page 2 the check 3 < 3 fails and the last-page message is shown instead.
				if ((page + 1) < totalPages) {
					page++;
					loadMoreTask = new LoadMoreReviewsTask();
					loadMoreTask.execute("");
				} else {
					AppUtils.showMessage(activity, "已经是最后一页了");
					reviewListView.stopLoadMore();
				}

			}
		});
	}

	/**
	 * 刷新专辑信息
	 */
	private void bindAlbumInfo() {

		// Needs albumInfo and the header views found in readIntentExtras; called only from
		// SpecialDetailTask after a non-empty response.
		titleView.setText(albumInfo.optString("f_name"));
		trackCountView.setText(albumInfo.optString("f_num") + "首");
		descView.setText(albumInfo.optString("f_desc"));
		markView.setText(albumInfo.optString("f_mark"));
		markTopView.setText(albumInfo.optString("f_mark"));
		reviewCountView.setText(albumInfo.optString("f_reviews") + "人评论");
		commentTabText.setText("评价(" + albumInfo.optString("f_reviews") + ")");

		// An "isWifi" preference of 1 means covers are not downloaded off Wi-Fi.
		int isWifiShow = localCache.getInt("isWifi");
		String url = "special_" + albumInfo.optString("f_picurl");
		// A bundled drawable named "special_" plus f_picurl wins over the network, and
		// getIdentifier returns 0 when no such drawable exists. Failing that, off Wi-Fi with the
		// preference set the placeholder s1 is shown; otherwise the image is loaded from f_picurl.
		int resID = getResources().getIdentifier(url, "drawable",
				getPackageName());

		if (resID != 0) {
			coverView.setImageResource(resID);
		} else if (!AppUtils.isWifi(activity) && isWifiShow == 1) {
			coverView.setImageResource(R.drawable.s1);
		} else if (albumInfo != null && coverView != null) {
			AppUtils.loadImage(albumInfo.optString("f_picurl"), coverView,
					null, 0);
		}
		// f_mark must be a numeric string: optString gives "" for a missing key, and
		// Float.parseFloat throws NumberFormatException on that.
		float mark = Float.parseFloat(albumInfo.optString("f_mark"));
		ratingBar.setRating(mark);
	}

	/**
	 * 读取Intent extras
	 */
	private void readIntentExtras() {
		// "f_id" must be a decimal integer string; Integer.valueOf throws NumberFormatException
		// otherwise, including when the extra is missing.
		specialId = launchIntent.getStringExtra("f_id");

		Integer id = Integer.valueOf(specialId);
		// Ids 1001 through 1010 get no favorite button.
		if (id >= 1001 && id <= 1010) {
			reviewEntryView.setVisibility(View.GONE);
		}
		
		// Records the album id in the preferences store together with the "pingjiaId" argument.
		localCache.put(specialId, "pingjiaId");

		// 获取专辑各字段显示组件
		titleView = (TextView) findViewById(R.id.album_title);
		trackCountView = (TextView) findViewById(R.id.album_track_count);
		descView = (TextView) findViewById(R.id.album_desc);
		markView = (TextView) findViewById(R.id.album_mark);

		coverView = (ImageView) findViewById(R.id.album_cover);
		ratingBar = (RatingBar) findViewById(R.id.album_btn_mark);

	}

	/**
	 * 点击评价切换到评价列表
	 */
	private void showReviewTab() {

		tabOneSelected.setVisibility(View.VISIBLE);
		tabTwoSelected.setVisibility(View.GONE);
		tabOnePane.setVisibility(View.GONE);
		tabTwoPane.setVisibility(View.VISIBLE);
		musicTabButton.setClickable(true);
		reviewTabButton.setClickable(false);

		tabMode = 2;
		commentTabText.setTextColor(Color.rgb(0xf2, 0x66, 0x85));
		reviewTabText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		musicListView.setVisibility(View.GONE);
		// With no reviews, the song list is hidden and only the empty image is shown, and the
		// review list and bottom panel keep their current visibility. Otherwise the review list
		// and the rating panel appear.
		if (reviews == null || reviews.length() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			reviewListView.setVisibility(View.VISIBLE);
			bottomPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the helper's layout; onCreate calls it once and enables edge tracking on it.
	 */
	public GestureBackLayout createGestureLayout() {
		return swipeHelper.getGestureLayout();
	}

	/**
	 * On Wi-Fi the download broadcast is sent at once. Otherwise a confirm dialog is shown, and
	 * the same broadcast, with an empty "f_file", is sent only when OK is pressed; Cancel just
	 * closes the dialog.
	 */
	public void showDownloadDialog(final JSONObject arg_musicItem) {
		if (AppUtils.isWifi(activity)) {
			Intent intent = new Intent();
			intent.setAction("cn.taldabex.music");
			intent.putExtra("msg", "download");
			intent.putExtra("f_id", arg_musicItem.optString("f_id"));
			intent.putExtra("f_name", arg_musicItem.optString("f_name"));
			intent.putExtra("f_music_size",
					arg_musicItem.optString("f_music_size"));
			intent.putExtra("f_file", "");
			activity.sendBroadcast(intent);

			showToast(
					activity,
					arg_musicItem.optString("f_name") + " 添加离线播放列表成功");

		} else {
			final View dialogView = AppUtils.showConfirmDialog(activity, "提示",
					"当前网络处在非wifi环境，" + arg_musicItem.optString("f_name")
							+ "是否允许下载？", false);
			Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("cn.taldabex.music");
					intent.putExtra("msg", "download");
					intent.putExtra("f_id", arg_musicItem.optString("f_id"));
					intent.putExtra("f_name",
							arg_musicItem.optString("f_name"));
					intent.putExtra("f_music_size",
							arg_musicItem.optString("f_music_size"));
					intent.putExtra("f_file", "");
					activity.sendBroadcast(intent);

					showToast(
							activity,
							arg_musicItem.optString("f_name") + " 添加离线播放列表成功");

					AppUtils.dismissDialog(activity, dialogView);
				}
			});
			Button cancelButton = (Button) dialogView
					.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppUtils.dismissDialog(activity, dialogView);
				}
			});
		}
	}

	public static void showToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Song list adapter over the JSONArray given at construction. getItem returns null and
	 * getItemId 0, so every listener works by position into arrMusicList.
	 */
	class MusicListAdapter extends BaseAdapter {
		private JSONArray arrMusicList;

		private View currentView;

		private Activity activity;

		public MusicListAdapter(Activity activity, JSONArray arrMusicList) {
			this.activity = activity;
			this.arrMusicList = arrMusicList;
		}

		@Override
		public int getCount() {
			return arrMusicList.length();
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
			// currentView is a field reused by every call, so the final local copy below is what
			// the click listeners capture. Without it, a listener would act on whichever row was
			// bound last.
			currentView = null;
			final MusicViewHolder curViewHolder;
			if (convertView == null) {
				currentView = LayoutInflater.from(activity).inflate(
						R.layout.list_item_music_album, null);
				curViewHolder = new MusicViewHolder();
				curViewHolder.songTitleView = (TextView) currentView
						.findViewById(R.id.song_title);
				curViewHolder.arrowView = (ImageView) currentView
						.findViewById(R.id.song_arrow);
				curViewHolder.downloadButton = (ImageView) currentView
						.findViewById(R.id.song_btn_download);
				curViewHolder.shareButton = (ImageView) currentView
						.findViewById(R.id.song_btn_share);
				curViewHolder.addButton = (ImageView) currentView
						.findViewById(R.id.song_btn_add);
				curViewHolder.detailLayout = (LinearLayout) currentView
						.findViewById(R.id.ll_playlist_music_detail);
				curViewHolder.rowLayout = (RelativeLayout) currentView
						.findViewById(R.id.rl_playlist_music);
				currentView.setTag(curViewHolder);
				// playLayout is looked up after setTag, which still works because the tag is the
				// same holder object.
				curViewHolder.playLayout = (LinearLayout) currentView
						.findViewById(R.id.row_play);
			} else {
				currentView = convertView;
				curViewHolder = (MusicViewHolder) currentView.getTag();
			}
			final View currentView = this.currentView;

			// Listeners are set on every bind, not only at inflation, because a recycled row gets
			// a new position and the closures must read the current one.
			curViewHolder.downloadButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDownloadDialog(arrMusicList
									.optJSONObject(position));
						}
					});
			curViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accordion toggle. Expanding collapses the row held in expandedMusicView
					// (hiding its detail, resetting the arrow and graying the title) and records
					// this row; collapsing this row clears expandedMusicView. Setting the same
					// layout params again makes the row lay itself out at its new height.
					if (curViewHolder.detailLayout.getVisibility() == View.GONE) {
						if ((expandedMusicView != null)
								&& (expandedMusicView.getTag() != null)) {

							MusicViewHolder expandViewHolder = (MusicViewHolder) expandedMusicView
									.getTag();
							expandViewHolder.detailLayout
									.setVisibility(View.GONE);
							ViewGroup.LayoutParams expandedParams = expandedMusicView
									.getLayoutParams();
							expandedMusicView.setLayoutParams(expandedParams);
							expandViewHolder.arrowView
									.setImageResource(R.drawable.btn_playlist_expand);
							expandViewHolder.songTitleView.setTextColor(Color
									.rgb(0x77, 0x77, 0x77));
						}
						curViewHolder.detailLayout.setVisibility(View.VISIBLE);
						curViewHolder.arrowView
								.setImageResource(R.drawable.btn_playlist_collapse);
						curViewHolder.songTitleView.setTextColor(Color.rgb(
								0xf2, 0x66, 0x85));
						ViewGroup.LayoutParams curParams = currentView
								.getLayoutParams();
						currentView.setLayoutParams(curParams);
						expandedMusicView = currentView;
						expandedMusicView.setTag(curViewHolder);
					} else if (curViewHolder.detailLayout.getVisibility() == View.VISIBLE) {
						curViewHolder.detailLayout.setVisibility(View.GONE);
						ViewGroup.LayoutParams curParams = currentView
								.getLayoutParams();
						currentView.setLayoutParams(curParams);
						curViewHolder.arrowView
								.setImageResource(R.drawable.btn_playlist_expand);
						curViewHolder.songTitleView.setTextColor(Color.rgb(
								0x77, 0x77, 0x77));
						expandedMusicView = null;
					}
				}
			});
			curViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the song id in the outer shareId field, which ShareYInfoTask reads on
					// its background thread.
					shareId = arrMusicList.optJSONObject(position)
							.optString("f_id");
					ShareYInfoTask shareYTask = new ShareYInfoTask();
					shareYTask.execute("");
				}
			});
			curViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToOfflinePlaylist(arrMusicList.optJSONObject(position));
					AppUtils.showMessage(activity, arrMusicList.optJSONObject(
							position).optString("f_name")
							+ "已添加到播放列表");
				}
			});

			curViewHolder.songTitleView.setText(arrMusicList.optJSONObject(
					position).optString("f_name"));
			// Same toggle as the row, but expanding also broadcasts "addAndPlayMusic" with
			// "isOnline" true for this song; collapsing only closes the panel and sends nothing.
			curViewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (curViewHolder.detailLayout.getVisibility() == View.GONE) {
						if ((expandedMusicView != null)
								&& (expandedMusicView.getTag() != null)) {
							MusicViewHolder expandViewHolder = (MusicViewHolder) expandedMusicView
									.getTag();
							expandViewHolder.detailLayout
									.setVisibility(View.GONE);

							ViewGroup.LayoutParams expandedParams = expandedMusicView
									.getLayoutParams();
							expandedMusicView.setLayoutParams(expandedParams);
							expandViewHolder.arrowView
									.setImageResource(R.drawable.btn_playlist_expand);
							expandViewHolder.songTitleView.setTextColor(Color
									.rgb(0x77, 0x77, 0x77));
						}
						curViewHolder.detailLayout.setVisibility(View.VISIBLE);
						curViewHolder.arrowView
								.setImageResource(R.drawable.btn_playlist_collapse);
						curViewHolder.songTitleView.setTextColor(Color.rgb(
								0xf2, 0x66, 0x85));
						ViewGroup.LayoutParams curParams = currentView
								.getLayoutParams();
						currentView.setLayoutParams(curParams);
						expandedMusicView = currentView;
						expandedMusicView.setTag(curViewHolder);

						JSONObject itemMusic = arrMusicList
								.optJSONObject(position);
						Intent intent = new Intent();
						intent.setAction("cn.taldabex.music");
						intent.putExtra("msg", "addAndPlayMusic");
						intent.putExtra("f_id", itemMusic.optString("f_id"));
						intent.putExtra("f_name",
								itemMusic.optString("f_name"));
						intent.putExtra("f_music_size",
								itemMusic.optString("f_music_size"));
						intent.putExtra("f_file", "");
						intent.putExtra("isOnline", true);
						activity.sendBroadcast(intent);
						AppUtils.showMessage(activity,
								"正在播放《" + itemMusic.optString("f_name") + "》");

					} else if (curViewHolder.detailLayout.getVisibility() == View.VISIBLE) {
						curViewHolder.detailLayout.setVisibility(View.GONE);
						ViewGroup.LayoutParams curParams = currentView
								.getLayoutParams();
						currentView.setLayoutParams(curParams);
						curViewHolder.arrowView
								.setImageResource(R.drawable.btn_playlist_expand);
						curViewHolder.songTitleView.setTextColor(Color.rgb(
								0x77, 0x77, 0x77));
						expandedMusicView = null;
					}
				}
			});

			return currentView;
		}

	}
	class MusicViewHolder {

		TextView songTitleView;
		ImageView arrowView;
		ImageView downloadButton;
		ImageView shareButton;
		ImageView addButton;
		LinearLayout detailLayout;
		RelativeLayout rowLayout;

		LinearLayout playLayout;

	}

	/**
	 * Reads the outer reviews array on every call, so after SpecialInfoTask replaces it or
	 * LoadMoreReviewsTask appends to it, notifyDataSetChanged is enough for the list to follow.
	 * reviews must be non-null once this adapter is attached.
	 */
	class ReviewListAdapter extends BaseAdapter {
		private Activity activity;

		public ReviewListAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return reviews.length();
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

			ReviewViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.list_item_review, null);
				holder = new ReviewViewHolder();
				holder.userNameView = (TextView) convertView
						.findViewById(R.id.review_btn_artist);
				holder.commentView = (TextView) convertView
						.findViewById(R.id.review_btn_love);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.review_btn_share);
				holder.reviewRatingBar = (RatingBar) convertView
						.findViewById(R.id.review_btn_mark);
				convertView.setTag(holder);
			} else {
				holder = (ReviewViewHolder) convertView.getTag();
			}

			holder.userNameView.setText(reviews.optJSONObject(position)
					.optString("f_uname"));
			String comment = reviews.optJSONObject(position).optString(
					"f_comment");
			String txtR = "";
			// 点评内容超过17个字时，在第17个字后换行
			int len = 17;
			if (comment.length() > len) {
				txtR = comment.substring(0, len) + "\n";
				txtR += comment.substring(len, comment.length());
			} else {
				txtR = comment;
			}

			holder.commentView.setText(txtR);
			String commentDate = reviews.optJSONObject(position).optString(
					"f_timefield");
			commentDate = AppUtils.formatDate(commentDate);
			holder.dateView.setText(commentDate);
			// As with the album mark, each review's f_mark must parse as a float.
			float mark = Float.parseFloat((reviews.optJSONObject(position)
					.optString("f_mark")));
			holder.reviewRatingBar.setRating(mark);

			return convertView;
		}

	}
	class ReviewViewHolder {

		TextView userNameView;
		TextView commentView;
		TextView dateView;
		RatingBar reviewRatingBar;

	}

	@Override
	public void onScrollChanged(final int scrollY) {
		// Moves the single tab header between the scrolling container and the pinned one when
		// scrollY crosses headerThreshold. The parent checks make repeated scroll events no-ops,
		// since adding a view that already has a parent throws IllegalStateException.
		if (scrollY >= headerThreshold) {
			if (tabHeaderView.getParent() != stickyContainer) {

				headerContainer.removeView(tabHeaderView);
				stickyContainer.addView(tabHeaderView);
			}
		} else {
			if (tabHeaderView.getParent() != headerContainer) {
				stickyContainer.removeView(tabHeaderView);
				headerContainer.addView(tabHeaderView);
			}
		}

	}

	/**
	 * Sizes a ListView inside the scroll view to the full height of its rows, so it needs no
	 * scrolling of its own. Each row is built fresh with getView and measured with unspecified
	 * width and height.
	 */
	public void measureListView(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int totalHeight = 0;
		// 按所有条目的高度计算列表高度
		for (int i = 0; i < count; i++) {
			View itemView = listAdapter.getView(i, null, listView);
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Uses the outer page field: on page 0 the height is the row sum, and after later pages
		// 100 px is added. Five rows of 120 px give 600 on page 0 and 700 afterwards.
		if (page == 0) {
			params.height = totalHeight;
		} else {
			totalHeight += 100;
			params.height = totalHeight;
		}
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(params);
	}

	/**
	 * Same row sum as measureListView plus 50 dp converted with the display density; with density
	 * 2.0 and 10 rows of 90 px the height is 900 + 100 = 1000.
	 */
	public static void measureListViewWithDensity(ListView listView,
			Activity activity) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View itemView = listAdapter.getView(i, null, listView);
			itemView.measure(0, 0);
			totalHeight += itemView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 额外加上50dp的高度
		params.height = (int) (totalHeight + density * 50.0F);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(params);
	}

	/**
	 * Fetches the review page held in page and appends it to reviews.
	 */
	class LoadMoreReviewsTask extends AsyncTask<String, Integer, String> {
		JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity postData = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				postData.addPart("id", new StringBody(specialId));
				postData.addPart("page", new StringBody("" + page));
				// Any exception leaves result null, which onPostExecute treats like an empty page.
				result = requestClient.post("GetSpecialReviews", postData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String t) {
			super.onPostExecute(t);
			// Writing at length + i keeps existing reviews in order: with 10 held and 5 new, the
			// new ones land at 10 to 14. A null or empty result steps page back, so the next
			// load-more asks for the same page again.
			if (result != null && result.length() != 0) {
				JSONArray moreReviews = result.optJSONArray("reviews");
				int length = reviews.length();
				// 将下一页评论追加到已有评论之后
				for (int i = 0; i < moreReviews.length(); i++) {
					try {
						reviews.put(length + i, moreReviews.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				reviewAdapter.notifyDataSetChanged();
				measureListView(reviewListView);
				reviewListView.stopLoadMore();
			} else {
				page--;
				reviewListView.stopLoadMore();
			}
		}
	}

	/**
	 * Re-fetches the album to refresh review data and rating text. It replaces reviews with the
	 * first page, which is why onRefresh also uses it to start over at page 0.
	 */
	class SpecialInfoTask extends AsyncTask<String, Integer, String> {
		JSONObject result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MultipartEntity postData = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				postData.addPart("id", new StringBody(specialId));
				// Exceptions are only printed; result stays null and onPostExecute changes
				// nothing.
				result = requestClient.post("GetSpecialById", postData);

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
		protected void onPostExecute(String t) {
			super.onPostExecute(t);
			if (result != null && result.length() != 0) {
				// 刷新专辑信息
				albumInfo = result.optJSONObject("info");
				reviews = result.optJSONArray("reviews");
				if (reviews == null) {
					// An absent "reviews" array becomes an empty one so ReviewListAdapter.getCount
					// never sees null.
					reviews = new JSONArray();
				}
				totalPages = result.optInt("total");
				reviewStars = result.optJSONObject("reviewStar");

				if (reviewStars != null && reviewStars.length() != 0) {

					String oneStar = reviewStars.optString("oneStar");
					String twoStar = reviewStars.optString("twoStar");
					String threeStar = reviewStars.optString("threeStar");
					String fourStar = reviewStars.optString("fourStar");
					String fiveStar = reviewStars.optString("fiveStar");

					fiveStarView.setText(fiveStar);
					fourStarView.setText(fourStar);
					threeStarView.setText(threeStar);
					twoStarView.setText(twoStar);
					oneStarView.setText(oneStar);

					// Star shares arrive as percentage strings: "35%" is shown as text and, with
					// the sign removed, sets the bar to 35. A value that is not a number after
					// removing "%" throws NumberFormatException.
					int oneStarValue = Integer.parseInt(oneStar.replace("%", ""));
					int twoStarValue = Integer.parseInt(twoStar.replace("%", ""));
					int threeStarValue = Integer.parseInt(threeStar.replace("%",
							""));
					int fourStarValue = Integer.parseInt(fourStar.replace("%", ""));
					int fiveStarValue = Integer.parseInt(fiveStar.replace("%", ""));

					fiveStarBar.setProgress(fiveStarValue);
					fourStarBar.setProgress(fourStarValue);
					threeStarBar.setProgress(threeStarValue);
					twoStarBar.setProgress(twoStarValue);
					oneStarBar.setProgress(oneStarValue);
				}
				// 刷新评论信息
				reviewCountView.setText(albumInfo.optString("f_reviews") + "人评论");
				commentTabText.setText("评价(" + albumInfo.optString("f_reviews") + ")");

				// Visibility changes only when reviews exist; which list shows follows tabMode and
				// emptyMode.
				if (reviews != null && reviews != null && reviews.length() != 0) {
					// 当前页面评论数据加载成功
					if (reviewAdapter != null) {
						reviewAdapter.notifyDataSetChanged();
					}
					measureListView(reviewListView);
					if (tabMode == 2) {
						emptyView.setVisibility(View.GONE);
						musicListView.setVisibility(View.GONE);
						reviewListView.setVisibility(View.VISIBLE);
						bottomPanel.setVisibility(View.VISIBLE);
					} else if (tabMode == 1 && emptyMode) {
						emptyView.setVisibility(View.VISIBLE);
						musicListView.setVisibility(View.GONE);
						reviewListView.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
					} else if (tabMode == 1 && !emptyMode) {
						emptyView.setVisibility(View.GONE);
						musicListView.setVisibility(View.VISIBLE);
						reviewListView.setVisibility(View.GONE);
						bottomPanel.setVisibility(View.GONE);
					}
				}

			}
		}

	}

	class SpecialDetailTask extends
			AsyncTask<String, Integer, String> {

		private LoadingDialog progressDialog;
		/**
		 * Starts as an empty object, so when post throws, result keeps length 0 and onPostExecute
		 * only dismisses the dialog.
		 */
		JSONObject result = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MultipartEntity postData = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				postData.addPart("id", new StringBody(specialId));
				result = requestClient.post("GetSpecialById", postData);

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
		protected void onPostExecute(String t) {
			super.onPostExecute(t);
			if (result != null && result.length() != 0) {
				// Fills all shared album state from the response: share info, album info, song
				// list, reviews, page count and ad.
				shareInfo = result.optJSONObject("share");
				albumInfo = result.optJSONObject("info");
				musicList = result.optJSONArray("arrMusicList");
				reviews = result.optJSONArray("reviews");
				totalPages = result.optInt("total");
				adInfo = result.optJSONObject("adment");
				// The ad row is shown only for a non-empty "adment" object; clicking it opens the
				// article named by f_from and f_art_id.
				if (adInfo != null && adInfo.length() != 0) {
					adLayout.setVisibility(View.VISIBLE);
					adIconView.setImageResource(R.drawable.atl_icon);
					adTitleView.setText(adInfo.optString("f_title"));
					adLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppUtils.openArticle(activity,
									adInfo.optString("f_from"),
									adInfo.optString("f_art_id"), null);
						}
					});
				} else {
					adLayout.setVisibility(View.GONE);
				}

				reviewStars = result.optJSONObject("reviewStar");

				if (reviewStars != null && reviewStars.length() != 0) {
					// The rating header is attached here and nowhere else, so star data from
					// SpecialInfoTask only updates views already in place.
					bottomPanel.addView(ratingHeaderView);

					String oneStar = reviewStars.optString("oneStar");
					String twoStar = reviewStars.optString("twoStar");
					String threeStar = reviewStars.optString("threeStar");
					String fourStar = reviewStars.optString("fourStar");
					String fiveStar = reviewStars.optString("fiveStar");

					fiveStarView.setText(fiveStar);
					fourStarView.setText(fourStar);
					threeStarView.setText(threeStar);
					twoStarView.setText(twoStar);
					oneStarView.setText(oneStar);

					int oneStarValue = Integer.parseInt(oneStar.replace("%", ""));
					int twoStarValue = Integer.parseInt(twoStar.replace("%", ""));
					int threeStarValue = Integer.parseInt(threeStar.replace("%",
							""));
					int fourStarValue = Integer.parseInt(fourStar.replace("%", ""));
					int fiveStarValue = Integer.parseInt(fiveStar.replace("%", ""));

					fiveStarBar.setProgress(fiveStarValue);
					fourStarBar.setProgress(fourStarValue);
					threeStarBar.setProgress(threeStarValue);
					twoStarBar.setProgress(twoStarValue);
					oneStarBar.setProgress(oneStarValue);
				}

				bindAlbumInfo();

				if (musicList != null && musicList.length() != 0) {
					bindMusicList(musicList);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}

				// Both branches attach a ReviewListAdapter; the empty case first swaps in an empty
				// array so the adapter has something to count.
				if (reviews != null && reviews.length() != 0) {
					reviewAdapter = new ReviewListAdapter(activity);
					reviewListView.setAdapter(reviewAdapter);
					measureListView(reviewListView);
				} else {
					reviews = new JSONArray();
					reviewAdapter = new ReviewListAdapter(activity);
					reviewListView.setAdapter(reviewAdapter);
					measureListView(reviewListView);
				}

			}
			// The dialog is dismissed whether or not the response was usable.
			AppUtils.dismissLoading(activity, progressDialog);
		}

	}

	/**
	 * Shares a single song whose id the row's share button put in shareId. Its own shareInfo field
	 * hides the activity's album-level one.
	 */
	private class ShareYInfoTask extends AsyncTask<String, Integer, String> {

		JSONObject shareInfo;
		private LoadingDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(activity);
			
			PrefsStore pref = MusicApplication.getInstance().getPrefs(activity);
			// Records the share source "Y" and the song id in the application's preferences before
			// the request.
			pref.put("Y", "sharefrom");
			pref.put(shareId, "shareid");
			try {
				// The id goes into the query string of a GET to "GetShareInfo".
				shareInfo = client.get("GetShareInfo&from=Y&id="
						+ shareId);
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
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPreExecute() {

			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String t) {
			// The dialog is closed first on every path. A null response shows the network message.
			// An "error" of 0 passes title, content, url and picurl from "info" to the share call,
			// and any other value shows the server's "msg".
			AppUtils.dismissLoading(activity, progressDialog);
			if (shareInfo == null) {
				AppUtils.showMessage(activity, "分享失败您的网络状态似乎不太好");
				return;
			}
			int error = shareInfo.optInt("error");
			if (error == 0) {
				JSONObject shareContent = shareInfo.optJSONObject("info");
				String title = shareContent.optString("title");
				String content = shareContent.optString("content");
				String url = shareContent.optString("url");
				String picurl = shareContent.optString("picurl");

				AppUtils.shareContent(activity, title, content, url, picurl);
			} else {

				String message = shareInfo.optString("msg");
				AppUtils.showMessage(activity, message);
			}

		}

	}

	/**
	 * Same flow as ShareYInfoTask for the whole album, with source "M" and specialId in place of
	 * the song id.
	 */
	private class ShareMInfoTask extends AsyncTask<String, Integer, String> {

		JSONObject shareInfo;
		private LoadingDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(activity);
			PrefsStore pref = MusicApplication.getInstance().getPrefs(activity);
			pref.put("M", "sharefrom");
			pref.put(specialId, "shareid");
			try {
				shareInfo = client.get("GetShareInfo&from=M&id="
						+ specialId);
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
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPreExecute() {

			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String t) {
			AppUtils.dismissLoading(activity, progressDialog);
			if (shareInfo == null) {
				AppUtils.showMessage(activity, "分享失败您的网络状态似乎不太好");
				return;
			}
			int error = shareInfo.optInt("error");
			if (error == 0) {
				JSONObject shareContent = shareInfo.optJSONObject("info");
				String title = shareContent.optString("title");
				String content = shareContent.optString("content");
				String url = shareContent.optString("url");
				String picurl = shareContent.optString("picurl");

				AppUtils.shareContent(activity, title, content, url, picurl);
			} else {

				String message = shareInfo.optString("msg");
				AppUtils.showMessage(activity, message);
			}

		}

	}

	/**
	 * Broadcasts "addMusic" for one song; used by the row's add button and by AddAllToPlaylistTask
	 * for each song.
	 */
	public void addToOfflinePlaylist(JSONObject itemMusic) {
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "addMusic");
		intent.putExtra("f_id", itemMusic.optString("f_id"));
		intent.putExtra("f_name", itemMusic.optString("f_name"));
		intent.putExtra("f_music_size", itemMusic.optString("f_music_size"));
		intent.putExtra("f_file", "");
		activity.sendBroadcast(intent);

	}

	/**
	 * Queues every song of the album, then asks for playback starting from the first.
	 */
	private class AddAllToPlaylistTask extends
			AsyncTask<String, Integer, String> {

		private LoadingDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			// Null entries are skipped when queuing, and an empty or missing list sends nothing.
			// The "playZDMusicById" broadcast goes out only after all "addMusic" broadcasts,
			// carrying the first song's f_id.
			if (musicList != null && musicList.length() != 0) {
				int musicCount = musicList.length();
				JSONObject itemMusic;
				for (int i = 0; i < musicCount; i++) {
					itemMusic = musicList.optJSONObject(i);
					if (itemMusic != null) {
						addToOfflinePlaylist(itemMusic);
					}
				}
				Intent intent = new Intent();
				intent.setAction("cn.taldabex.music");
				intent.putExtra("msg", "playZDMusicById");
				intent.putExtra("id", musicList.optJSONObject(0)
						.optString("f_id"));
				activity.sendBroadcast(intent);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(activity, progressDialog);

		}

		@Override
		protected void onPreExecute() {

			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String t) {
			// The success toast is shown whether or not any broadcast was sent.
			AppUtils.dismissLoading(activity, progressDialog);
			showToast(activity, "添加播放列表成功，正在准备播放");
		}

	}

	/**
	 * Attaches the song adapter and sizes the list with measureListViewWithDensity so every song
	 * row fits inside the scroll view.
	 */
	private void bindMusicList(JSONArray musicList) {
		MusicListAdapter musicAdapter = new MusicListAdapter(activity, musicList);
		musicListView.setAdapter(musicAdapter);
		musicListView.setDividerHeight(0);
		measureListViewWithDensity(musicListView, activity);

	}

	@Override
	public TopWidget getTopWidget() {
		// Builds the title bar. onDestroy later reads its playReceiver, and topBar is assigned
		// only here.
		topBar = new TopWidget(this);
		topBar.setTitle("专辑详情");
		topBar.initWidget();
		topBar.setStyle(2);
		return topBar;
	}
	
	/**
	 * Asks the server to favorite this album with the stored user credentials.
	 */
	private class FavoriteTask extends AsyncTask<String, Integer, String> {
		JSONObject favoriteResult;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(activity);
			PrefsStore prefs = new PrefsStore(activity);
			try {

				// A stored "uid" other than "none" or "" sends "sid" as the token plus the user
				// id. Otherwise the token is the "userId" value and no user id is sent.
				if (!prefs.getString("uid").equals("none")
						&& !"".equals(prefs.getString("uid"))) {
					favoriteResult = client
							.get("SetFavoriteBy&token="
									+ prefs.getString("sid") + "&userid="
									+ prefs.getString("uid") + "&from=S&aid="
									+ specialId);
				} else {
					favoriteResult = client.get("SetFavoriteBy&token="
							+ prefs.getString("userId") + "&from=S&aid="
							+ specialId);
				}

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
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String t) {
			// A null result, which also follows any exception in doInBackground, shows the
			// already-favorited message. An "error" of 0 reports success, and any other value
			// shows the server's "msg".
			if (favoriteResult != null) {
				if (favoriteResult.optInt("error") == 0) {
					AppUtils.showMessage(activity, "添加收藏成功");
				} else {
					AppUtils.showMessage(activity,
							favoriteResult.optString("msg"));

				}
			} else {
				AppUtils.showMessage(activity, "已经收藏过此专辑");
			}

		}
	}

	/**
	 * Favorite button, looked up in initViews and hidden for ids 1001 to 1010.
	 */
	private TextView reviewEntryView;

	private Intent launchIntent;

	private PrefsStore localCache;

	private RatingBar ratingBar;

	private TextView markTopView;

	private TextView titleView;

	private TextView trackCountView;

	private TextView descView;

	private TextView markView;

	private TextView reviewTabText;

	private TextView commentTabText;

	private ImageView coverView;

	private ProgressBar fiveStarBar;

	private ProgressBar fourStarBar;

	private ProgressBar threeStarBar;

	private ProgressBar twoStarBar;

	private ProgressBar oneStarBar;

	private TextView reviewCountView;

	private TextView fiveStarView;

	private TextView fourStarView;

	private TextView threeStarView;

	private TextView twoStarView;

	private TextView oneStarView;
	
	private JSONObject reviewStars;

	/**
	 * Scroll offset in pixels at which the tab header becomes pinned; set on window focus.
	 */
	private int headerThreshold;

	private String shareId;

	private MyScrollView scrollView;

	private ReviewListAdapter reviewAdapter;

	/**
	 * Song list from SpecialDetailTask, null until it arrives; the song tab and
	 * AddAllToPlaylistTask both check for that.
	 */
	public JSONArray musicList;

	public GestureBackLayout gestureLayout;

	public GestureHelper swipeHelper;

	/**
	 * Review array shared by ReviewListAdapter, SpecialInfoTask (which replaces it) and
	 * LoadMoreReviewsTask (which appends to it).
	 */
	public JSONArray reviews;

	private JSONObject albumInfo;

}
