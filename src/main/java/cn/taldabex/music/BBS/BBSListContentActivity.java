/*
 * Shows a paged forum topic list for one category, with pinned topics first, then regular topics,
 * and an optional ad image under the last pinned row. onLoader wires the views, reads the category
 * and entry ids from the launching intent, and starts the first load through initData. loadTopics
 * runs a background multipart POST carrying the page, sort order and user id, then on the UI
 * thread merges the returned arrays into topTopics and topicList, which TopicAdapter reads by
 * position. Refresh, load-more, the sort buttons and the async task all share pageIndex and
 * totalPages. pageIndex is reset to 0 before each fresh load and is raised only by load-more.
 * Tapping an item opens the detail screen and the publish button opens posting or login, and both
 * pass the ids and child categories along.
 */
package cn.taldabex.music.BBS;

import common.util.data.store.prefs.PrefsStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;
import cn.taldabex.music.Music.MediaPlayerMusicActivity;
import cn.taldabex.music.User.UserLoginActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSListContentActivity extends BasicActivity implements XListView.IXListViewListener, View.OnClickListener {
	private XListView listView;
	/**
	 * topTopics holds pinned topics and topicList holds regular ones. Both stay null until the
	 * first page-0 result creates them, and later pages append to them.
	 */
	private JSONArray topTopics, topicList;
	private TextView titleView, threadCountView, reviewCountView;
	private View musicButton, topSeparator, filterPanel, headerView;
	private ImageView arrowIcon;
	private RadioButton dateOrderButton, defaultOrderButton, replayOrderButton;

	/**
	 * Ad data taken from the response's "adment" key. It is null when the response has no such
	 * object.
	 */
	private JSONObject adObject;

	/**
	 * pageIndex is the zero-based page sent as "page", and totalPages comes from the response's
	 * "total". totalPages starts at 1 so the first request passes the guard in doInBackground (0 +
	 * 1 > 1 is false). topFlag comes from the "istop" extra and selects the endpoint.
	 */
	private int pageIndex = 0, totalPages = 1, topFlag;

	/**
	 * orderType is "default", "date" or "replay" and is sent as "order". childCategories keeps the
	 * response's "childs" object as a JSON string for the detail and posting screens.
	 */
	private String orderType = "default", categoryId, entryId, refreshTimeText, childCategories;
	/**
	 * Time of the last load started by opening the screen or by pull-to-refresh. onRefresh uses it
	 * to ignore pulls that come less than 5 seconds apart.
	 */
	private long lastRefreshTime;

	/**
	 * Set in readIntentExtras and used as the Context for dialogs, prefs, the API client and new
	 * screens. bindListeners calls instance.findViewById, so it must run after readIntentExtras.
	 */
	public static BBSListContentActivity instance;
	private LinearLayout messageLayout;
	private TopicAdapter adapter;

	@Override
	public int getLayout() {
		return R.layout.bbs_list_item_layout;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public void onLoader() {
		// Order matters: views must exist before listeners are bound, and the ids from the intent
		// must be read before initData issues the first request with them.
		initViews();
		readIntentExtras();
		bindListeners();
		initData();

	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	/**
	 * Positions below topTopics.length() map to pinned topics, and the rest map into topicList
	 * after subtracting that length. For example, with 2 pinned and 10 regular topics the count is
	 * 12 and position 3 reads topicList index 1. Each call inflates a fresh row because the two
	 * sections use different layouts.
	 */
	public class TopicAdapter extends BaseAdapter {
		private JSONObject item;
		private TextView titleView, reviewView, authorView, timeView;
		private MyCircleImageView avatarView;
		private ImageView adImageView;

		@Override
		public int getCount() {
			// Both arrays must be non-null here. The adapter is only created in updateList after a
			// successful load has assigned them.
			return topTopics.length() + topicList.length();
		}

		@Override
		public Object getItem(int position) {
			// The position is returned as both item and id. The item-click handler relies on the
			// id being this position to index the data arrays.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < topTopics.length()) {
				try {
					item = topTopics.getJSONObject(position);
					convertView = View.inflate(getApplicationContext(), R.layout.list_item_two_line_header_layout, null);

					titleView = (TextView) convertView.findViewById(R.id.top_item_title);
					titleView.setText(item.optString("f_title"));
					topSeparator = convertView.findViewById(R.id.bbs_list_item_parting_divider);
					adImageView = (ImageView) convertView.findViewById(R.id.ad_image_view);

					// The divider shows only on the last pinned row, separating pinned topics from
					// regular ones.
					if (position == topTopics.length() - 1) {
						topSeparator.setVisibility(View.VISIBLE);
					} else {
						topSeparator.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The ad appears only on the last pinned row, and only when adObject has at least
				// two keys. With no pinned topics no ad is shown.
				if (position == topTopics.length() - 1 && adObject != null && adObject.length() > 0
						&& adObject.optString("f_picurl") != null && adObject.length() > 1) {
					adImageView.setVisibility(View.VISIBLE);
					AppUtils.loadImage(adObject.optString("f_picurl"), adImageView, null, 0);
					adImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openAdvert(instance, adObject.optString("f_from"), adObject.optString("f_art_id"),
									adObject);
						}
					});
				}

			} else {
				try {
					item = topicList.getJSONObject(position - topTopics.length());
					convertView = View.inflate(getApplicationContext(), R.layout.list_item_two_line_content_layout, null);

					titleView = (TextView) convertView.findViewById(R.id.bbs_list_item_title);
					// The four flags are passed as strings and parsed as integers inside
					// setTitleWithTags.
					setTitleWithTags(item.optString("f_title"), titleView, item.optString("f_digest"),
							item.optString("f_help"), item.optString("f_attachment"), item.optString("f_is_new"));

					authorView = (TextView) convertView.findViewById(R.id.bbs_list_item_operation);
					authorView.setText(" " + item.optString("f_uname"));

					reviewView = (TextView) convertView.findViewById(R.id.bbs_list_item_review_count);
					reviewView.setText(" " + item.optString("f_reviews"));

					timeView = (TextView) convertView.findViewById(R.id.bbs_list_item_review_duration);
					timeView.setText(" " + AppUtils.formatDate(item.optString("f_lasttime")));

					avatarView = (MyCircleImageView) convertView.findViewById(R.id.avatar_view);
					// 仅 Wi-Fi 加载图片且当前为移动网络，或没有头像时显示默认头像
					if ((new PrefsStore(BBSListContentActivity.instance)).getInt("isWifi") == 1
							&& AppUtils.getNetworkType(BBSListContentActivity.instance).equals("mobile")
							|| TextUtils.isEmpty(item.optString("f_avatar"))) {
						// && binds before ||, so an empty avatar falls back to the default image
						// whatever the network setting.
						avatarView.setImageResource(R.drawable.preference_personal_avatar_big);
					} else {
						AppUtils.loadImage(item.optString("f_avatar"), avatarView, null, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	/**
	 * Enables pull-to-refresh and load-more, records the first load time, adds the header, then
	 * starts loading page 0 with the default order.
	 */
	private void initData() {
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		// Stamping lastRefreshTime here means a pull within 5 seconds of opening does not reload.
		refreshTimeText = AppUtils.formatTimestamp(lastRefreshTime = System.currentTimeMillis());
		listView.setRefreshTime(refreshTimeText);

		// 添加列表头部
		listView.addHeaderView(headerView, null, true);

		loadTopics(orderType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title and the arrow both toggle the sort panel, and the arrow icon mirrors whether
		// the panel is open.
		case R.id.title_header_view:
		case R.id.activity_arrow_icon:
			if (filterPanel.getVisibility() == View.GONE) {
				arrowIcon.setImageResource(R.drawable.arrow_up_icon);
				filterPanel.setVisibility(View.VISIBLE);
			} else {
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
				filterPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.activity_defult_radioButton:
			// Each sort button resets pageIndex to 0 so the result replaces the list instead of
			// appending. It then closes the panel and highlights itself with a green background
			// and white text, giving the other two the reverse. The load is asynchronous, so these
			// UI changes happen before the data arrives.
			pageIndex = 0;
			orderType = "default";
			loadTopics(orderType);
			if (filterPanel.getVisibility() == View.VISIBLE) {
				filterPanel.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
			}
			defaultOrderButton.setTextColor(getResources().getColor(R.color.white));
			dateOrderButton.setTextColor(getResources().getColor(R.color.green));
			replayOrderButton.setTextColor(getResources().getColor(R.color.green));
			defaultOrderButton.setBackgroundColor(getResources().getColor(R.color.green));
			dateOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			replayOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			break;
		case R.id.activity_date_radioButton:
			pageIndex = 0;
			orderType = "date";
			loadTopics(orderType);
			if (filterPanel.getVisibility() == View.VISIBLE) {
				filterPanel.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
			}
			defaultOrderButton.setTextColor(getResources().getColor(R.color.green));
			dateOrderButton.setTextColor(getResources().getColor(R.color.white));
			replayOrderButton.setTextColor(getResources().getColor(R.color.green));
			defaultOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			dateOrderButton.setBackgroundColor(getResources().getColor(R.color.green));
			replayOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			break;

		case R.id.activity_replay_radioButton:
			pageIndex = 0;
			orderType = "replay";
			loadTopics(orderType);
			if (filterPanel.getVisibility() == View.VISIBLE) {
				filterPanel.setVisibility(View.GONE);
				arrowIcon.setImageResource(R.drawable.arrow_down_icon);
			}
			defaultOrderButton.setTextColor(getResources().getColor(R.color.green));
			dateOrderButton.setTextColor(getResources().getColor(R.color.green));
			replayOrderButton.setTextColor(getResources().getColor(R.color.white));
			defaultOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			dateOrderButton.setBackgroundColor(getResources().getColor(R.color.white));
			replayOrderButton.setBackgroundColor(getResources().getColor(R.color.green));
			break;

		// Opens the player screen with the app's open/close transition.
		case R.id.player_icon_layout:
			// 播放收听
			Intent it = new Intent();
			it.setClass(BBSListContentActivity.instance, MediaPlayerMusicActivity.class);
			BBSListContentActivity.instance.startActivity(it);
			BBSListContentActivity.instance.overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pulls within 5 seconds of the last load only stop the indicator. For example, a pull
		// 3000 ms later gives 3000 < 5000, so no request is sent.
		long refreshInterval = System.currentTimeMillis() - lastRefreshTime;

		if (refreshInterval < 5000) {
			listView.stopRefresh();
		} else {
			// The label is set to the previous time before the new one is recorded, so it shows
			// when the prior load happened.
			listView.setRefreshTime(refreshTimeText);
			refreshTimeText = AppUtils.formatTimestamp(lastRefreshTime = System.currentTimeMillis());

			// A totalPages of 0 means the last response reported no pages, so no request is made.
			if (totalPages == 0) {
				listView.stopRefresh();
				listView.stopLoadMore();
			} else {
				pageIndex = 0;
				loadTopics(orderType);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// pageIndex is zero-based and totalPages is a count, so the next index pageIndex + 1 must
		// stay below totalPages. With totalPages 3, pageIndex 1 gives 3 > 3, which is false, so
		// page 2 loads. pageIndex 2 gives 4 > 3, so the dialog shows instead.
		if (pageIndex + 2 > totalPages) {
			new AlertDialog.Builder(BBSListContentActivity.instance).setMessage("\u5df2\u7ecf\u8fbe\u5230\u6700\u540e\u4e00\u9875")
					.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
			listView.stopLoadMore();
		} else if (AppUtils.isNetworkAvailable(BBSListContentActivity.instance)) {
			// The index is raised before the request, and onPostExecute steps it back if nothing
			// comes back.
			++pageIndex;
			loadTopics(orderType);
		}
	}

	private void initViews() {
		filterPanel = findViewById(R.id.activity_title_panel);
		arrowIcon = (ImageView) findViewById(R.id.activity_arrow_icon);

		dateOrderButton = (RadioButton) findViewById(R.id.activity_date_radioButton);
		defaultOrderButton = (RadioButton) findViewById(R.id.activity_defult_radioButton);
		// The default sort button starts highlighted to match the initial orderType.
		defaultOrderButton.setTextColor(getResources().getColor(R.color.white));
		defaultOrderButton.setBackgroundColor(getResources().getColor(R.color.green));
		replayOrderButton = (RadioButton) findViewById(R.id.activity_replay_radioButton);

		musicButton = findViewById(R.id.player_icon_layout);
		messageLayout = (LinearLayout) findViewById(R.id.note_empty);
		titleView = (TextView) findViewById(R.id.title_header_view);

		// Inflated without a parent and added to the list in initData. Its two count views are
		// filled from "info" on each page-0 result.
		headerView = LayoutInflater.from(this).inflate(R.layout.bbs_category_top_view_layout, null);
		threadCountView = (TextView) headerView.findViewById(R.id.coral_posts_count_view);
		reviewCountView = (TextView) headerView.findViewById(R.id.coral_all_reviews_count_view);

		listView = (XListView) findViewById(R.id.bbs_list_item_listview);
	}

	/**
	 * Stops both pull indicators, then on page 0 builds a new adapter over the recreated arrays.
	 * Later pages only notify the existing adapter of the appended rows.
	 */
	private void updateList() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (pageIndex == 0) {
			adapter = new TopicAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void readIntentExtras() {
		instance = this;

		Intent intent = getIntent();
		entryId = intent.getStringExtra("eid");
		categoryId = intent.getStringExtra("cid");
		// An istop of 1 makes loadTopics call the other endpoint with different parameters.
		topFlag = intent.getIntExtra("istop", 0);// 如果istop==1则要取得不同的数据
		instance = this;
		AppUtils.registerActivity(this);

		pageIndex = 0;
	}

	/**
	 * Reloads page 0 with the current sort order, replacing the list.
	 */
	public void reload() {
		pageIndex = 0;
		loadTopics(orderType);
	}

	private void bindListeners() {
		arrowIcon.setOnClickListener(this);
		dateOrderButton.setOnClickListener(this);
		defaultOrderButton.setOnClickListener(this);
		replayOrderButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		titleView.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on positions 0 and 1, the rows above the adapter's items, are ignored.
				if (position != 0 && position != 1) {
					Intent it = new Intent();

					JSONObject obj;
					// id equals the adapter position, so it is split the same way as in getView.
					// Ids below the pinned count read topTopics, and the rest read topicList
					// offset by that count.
					if (id < topTopics.length()) {
						obj = topTopics.optJSONObject((int) id);
						// 代表是置顶话题
						it.putExtra("isTop", true);
					} else {
						obj = topicList.optJSONObject((int) id - topTopics.length());
					}

					it.putExtra("f_user_id", obj.optString("f_user_id"));
					// The topic id f_id is sent as a string under "aid".
					it.putExtra("aid", "" + obj.optInt("f_id"));
					if (obj.optInt("f_digest") != 0) {// f_digest 为0的话代表的是非精华帖子， 否则是精华
						it.putExtra("isJP", true);
					}
					// Child categories are forwarded only when a response supplied a non-empty
					// "childs" object.
					if (childCategories != null && childCategories.length() != 0) {
						AppUtils.printLog(childCategories);
						it.putExtra("cateStr", childCategories);
					}
					it.putExtra("eid", entryId);
					it.putExtra("cid", categoryId);
					it.setClass(instance, BBSWebInfoActivity.class);
					instance.startActivity(it);
				}
			}
		});
		// The publish button is looked up through instance, which must already be this activity.
		Button tmpBtn = (Button) instance.findViewById(R.id.note_publish_btn);
		tmpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("title", "");
				it.putExtra("cid", categoryId);
				it.putExtra("eid", entryId);
				if (childCategories != null && childCategories.length() != 0) {
					it.putExtra("cateStr", childCategories);
				}
				// Logged-out users go to the login screen instead, with the posting screen's class
				// name in the "activity" extra.
				if (AppUtils.isLoggedIn(instance)) {
					it.setClass(instance, BBSPostingActivity.class);
				} else {
					it.putExtra("activity", BBSPostingActivity.class.getName());
					it.setClass(instance, UserLoginActivity.class);
				}
				instance.startActivity(it);
			}
		});
	}

	/**
	 * Appends a placeholder word for each flag greater than 0, in the order attachment, digest,
	 * help, new. It then covers each word, but not its leading space, with an ImageSpan of that
	 * flag's icon. For example, title "Hi" with attachment 1 and help 2 gives "Hi f_attachment
	 * f_help". The help span runs from indexOf(" f_help") + 1 = 16 to 15 + 7 = 22. Each flag must
	 * be an integer string, or Integer.parseInt throws NumberFormatException.
	 */
	private void setTitleWithTags(String title, TextView titleView, String isDigest, String isHelp, String isAtt,
			String isNew) {
		StringBuilder sb = new StringBuilder(title);
		Drawable bestImg = getResources().getDrawable(R.drawable.digest_icon);
		// ImageSpan draws a drawable within its bounds, so each icon is given its intrinsic size
		// first.
		bestImg.setBounds(0, 0, bestImg.getIntrinsicWidth(), bestImg.getIntrinsicHeight());

		Drawable helpImg = getResources().getDrawable(R.drawable.help_icon);
		helpImg.setBounds(0, 0, helpImg.getIntrinsicWidth(), helpImg.getIntrinsicHeight());

		Drawable attImg = getResources().getDrawable(R.drawable.image_icon);
		attImg.setBounds(0, 0, attImg.getIntrinsicWidth(), attImg.getIntrinsicHeight());

		Drawable newImg = getResources().getDrawable(R.drawable.isnew_icon);
		newImg.setBounds(0, 0, newImg.getIntrinsicWidth(), newImg.getIntrinsicHeight());

		if (Integer.parseInt(isAtt) > 0) {
			sb.append(" f_attachment");
		}
		if (Integer.parseInt(isDigest) > 0) {
			sb.append(" f_digest");
		}
		if (Integer.parseInt(isHelp) > 0) {
			sb.append(" f_help");
		}
		if (Integer.parseInt(isNew) > 0) {
			sb.append(" f_is_new");
		}
		SpannableString span = new SpannableString(sb);

		if (Integer.parseInt(isDigest) > 0) {
			span.setSpan(new ImageSpan(bestImg, ImageSpan.ALIGN_BASELINE), sb.indexOf(" f_digest") + 1,
					sb.indexOf(" f_digest") + new String(" f_digest").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(isHelp) > 0) {
			span.setSpan(new ImageSpan(helpImg, ImageSpan.ALIGN_BASELINE), sb.indexOf(" f_help") + 1,
					sb.indexOf(" f_help") + new String(" f_help").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(isAtt) > 0) {
			span.setSpan(new ImageSpan(attImg, ImageSpan.ALIGN_BASELINE), sb.indexOf(" f_attachment") + 1,
					sb.indexOf(" f_attachment") + new String(" f_attachment").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Integer.parseInt(isNew) > 0) {
			span.setSpan(new ImageSpan(newImg, ImageSpan.ALIGN_BASELINE), sb.indexOf(" f_is_new") + 1,
					sb.indexOf(" f_is_new") + new String(" f_is_new").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		titleView.setText(span);
	}

	/**
	 * Shows a loading dialog, posts the form in the background, then merges the response into the
	 * shared arrays on the UI thread. The order argument is captured by the task, while the page
	 * and ids are read from the fields when the task runs.
	 */
	private void loadTopics(final String order) {
		new AsyncTask<Void, Void, Void>() {
			private JSONObject result;
			private JSONArray topicArray, topArray;
			private LoadingDialog loadingDialog;

			@Override
			protected Void doInBackground(Void... params) {
				// Asking past the last page returns with result still null, so onPostExecute steps
				// pageIndex back.
				if (pageIndex + 1 > totalPages) {
					return null;
				}
				ApiClient api = new ApiClient(BBSListContentActivity.instance);
				PrefsStore data = new PrefsStore(BBSListContentActivity.instance);
				MultipartEntity multipartContent;

				try {
					multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					String pageTp = pageIndex + ""; // 转化为String类型
					multipartContent.addPart("page", new StringBody(pageTp));
					multipartContent.addPart("order", new StringBody(order));

					String uid;
					// userid is the stored uid when logged in, and "0" when logged out or when the
					// stored uid is null or empty.
					if (AppUtils.isLoggedIn(BBSListContentActivity.instance)) {
						uid = data.getString("uid");
					} else {
						uid = "0";
					}
					if (null == uid || uid.length() < 1) {
						uid = "0";
					}
					// 用户userid
					multipartContent.addPart("userid", new StringBody(uid));

					if (topFlag == 1) {
						// Pinned mode sends entryId as "id" and an empty "eid" to a different
						// endpoint. It also clears categoryId, so later taps and posts pass an
						// empty cid.
						String Id = "" + entryId;
						multipartContent.addPart("id", new StringBody(Id));
						categoryId = "";
						multipartContent.addPart("eid", new StringBody(categoryId));
						result = api.postForm("MusicGetShowDisplay", multipartContent);
					} else {
						// In normal mode each id is sent only when its intent extra was present.
						if (null != categoryId) {
							String Id = "" + categoryId;
							multipartContent.addPart("id", new StringBody(Id));
						}
						if (null != entryId) {
							String Id = "" + entryId;
							multipartContent.addPart("eid", new StringBody(Id));
						}
						result = api.postForm("MusicGetShowType", multipartContent);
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
			protected void onPreExecute() {
				loadingDialog = AppUtils.showLoadingDialog(BBSListContentActivity.instance);
			}

			@Override
			protected void onPostExecute(Void arg0) {
				// The loading dialog is dismissed first, on every path.
				loadingDialog.cancel();
				if (result == null) {
					listView.stopRefresh();
					listView.stopLoadMore();
					// Only load-more raises the page index, so step it back to retry the same page.
					if (pageIndex > 0) {
						--pageIndex;
					}
					return;
				}
				// totalPages is updated from every response. When it is 0 the method returns here
				// without changing the list.
				totalPages = result.optInt("total");
				if (totalPages == 0) {
					return;
				}
				topArray = result.optJSONArray("topTopic");// top 置顶
				topicArray = result.optJSONArray("topicList");
				// topic
				adObject = new JSONObject();
				// adObject ends as the "adment" object or null, replacing the empty object created
				// just above.
				adObject = result.optJSONObject("adment");

				// If either topic array is missing, the list and header stay as they were.
				if (null == result || null == topicArray || null == topArray) {
					return;
				}
				// 第一页时刷新头部信息并清空列表数据
				if (pageIndex == 0) {
					try {
						// The title and the thread and review counts come from the response's
						// "info" object.
						titleView.setText(result.getJSONObject("info").optString("title"));

						threadCountView.setText(result.getJSONObject("info").optString("f_threads"));

						reviewCountView.setText(result.getJSONObject("info").optString("f_reviews"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The arrays are recreated only for page 0, so results for later pages append
					// to the existing rows.
					topicList = new JSONArray();
					topTopics = new JSONArray();
				}

				// An error of 1 shows the server message and adds no rows.
				if (result.optInt("error") == 1) {
					AppUtils.showToast(instance, result.optString("msg"));
					messageLayout.setVisibility(View.INVISIBLE);
				} else if (topArray.length() == 0 && topicArray.length() == 0) {
					listView.stopRefresh();
					listView.stopLoadMore();
					AppUtils.showToast(instance, "您没有更多信息了!");
				} else if (topicArray.length() < 1 && topArray.length() < 1) {
					listView.stopRefresh();
					listView.stopLoadMore();
					if (topicList.length() < 1 && topTopics.length() < 1) {
						listView.setVisibility(View.INVISIBLE);
						AppUtils.showToast(instance, "您没有相关信息");
					}
					messageLayout.setVisibility(View.INVISIBLE);
				} else if (totalPages == 0) {
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setVisibility(View.INVISIBLE);
					messageLayout.setVisibility(View.INVISIBLE);
				} else {
					// Regular and pinned topics are appended in response order.
					for (int i = 0; i < topicArray.length(); i++) {
						try {
							topicList.put(topicArray.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					for (int j = 0; j < topArray.length(); j++) {
						try {
							topTopics.put(topArray.get(j));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					JSONObject child = result.optJSONObject("childs");

					if (child != null) {
						childCategories = child.toString();
					}

					// A non-zero error other than 1 still adds the rows but also shows the server
					// message.
					if (result.optInt("error") != 0) {
						AppUtils.showToast(instance, result.optString("msg"));
					}

					// The empty-state layout is hidden once rows are added.
					messageLayout.setVisibility(View.GONE);

					updateList();
				}
			}
		}.execute();
	}
}
