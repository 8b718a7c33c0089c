/*
 * Lists the comments for one item, with pull-to-refresh and paging, and posts new comments.
 * onLoader reads the endpoint names and ids from the Intent, binds the send button and list
 * listeners, and starts the first load. ReviewLoadTask posts the page number and id to the list
 * endpoint, then replaces or extends the shared reviews array, which ReviewAdapter reads live.
 * CommentSubmitTask posts the text together with session values from PrefsStore and, on success,
 * reloads from page 0. Each task writes its reply to a field in the background and reads it back
 * in onPostExecute.
 */
package cn.taldabex.music.prenataledu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.data.local.store.PrefsStore;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎教评论
 * 
 *
 */
public class PCHMCommentAcitivity extends BasicActivity {

	private TopWidget topWidget;
	private ApiClient netClient;
	/**
	 * Reply of the latest list request; cleared at the start of each load, so it is null after a
	 * failed request.
	 */
	private JSONObject listResult;
	private Button sendButton;
	/**
	 * Rows shown by ReviewAdapter; replaced on page 0 and appended to for later pages.
	 */
	private JSONArray reviews;
	private XListView listView;
	private PrefsStore userSession;
	private ReviewAdapter reviewAdapter;
	private EditText commentInput;
	private InputMethodManager inputMethodManager;// 键盘管理对象
	private JSONObject commentResult;
	/**
	 * Zero-based page number sent as "p"; reset to 0 on refresh and after a successful post.
	 */
	private int pageIndex = 0;
	/**
	 * Taken from the reply's "total" and compared with pageIndex + 1 to decide whether another
	 * page exists.
	 */
	private int totalPages;
	private Activity activity;
	// 接收默认值
	private Intent intent;
	private String action;
	private String listAction;
	private String articleId;
	/**
	 * When non-empty, sent as "id" in place of articleId in both requests.
	 */
	private String alternateId;// 标识
	/**
	 * Copy of the input taken on the UI thread when send is tapped, then read by the background
	 * task.
	 */
	private String commentText;// 评论内容
	/**
	 * Empty-state tips view, added as a list header when there are no rows.
	 */
	private View headerView;

	@Override
	public TopWidget getTopWidget() {
		topWidget = new TopWidget(this);
		topWidget.setTitle("评论");
		topWidget.initView();
		return topWidget;
	}

	/**
	 * Paging is driven by the listener set in bindListeners, not by these overrides.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	class ReviewViewHolder {
		TextView nickname;
		TextView time;
		TextView content;
		MyCircleImageView avatar;
	}

	class ReviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the field on each call, so a newly assigned reviews array shows up without a
			// new adapter.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ReviewViewHolder holder;
			// Rows are inflated once; on recycling they reuse their holder through the view tag.
			if (convertView == null) {
				holder = new ReviewViewHolder();
				convertView = LayoutInflater.from(PCHMCommentAcitivity.this).inflate(R.layout.pcba_comment_list_item, null);
				holder.avatar = (MyCircleImageView) convertView.findViewById(R.id.img);
				holder.nickname = (TextView) convertView.findViewById(R.id.tv_name);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);

			} else {
				holder = (ReviewViewHolder) convertView.getTag();
			}

			JSONObject review = reviews.optJSONObject(position);
			holder.nickname.setText(review.optString("f_name"));
			holder.content.setText(review.optString("f_content"));
			String timeS = AppUtils.formatTime(review.optString("f_timefield"));
			holder.time.setText(timeS);
			// 无图模式
			int isPic = userSession.getInt("isWifi");
			if (!AppUtils.isWifiConnected(activity) && isPic == 1) {
				holder.avatar.setImageResource(R.drawable.default_head);
			} else {
				AppUtils.loadImage(review.optString("f_avatar"), holder.avatar, null, R.drawable.default_head);
			}
			return convertView;
		}
	}

	@Override
	public void onLoader() {
		// 第一步，先显示框架

		activity = this;
		listView = (XListView) findViewById(R.id.listView);
		// 取消分割线
		listView.setDividerHeight(0);
		commentInput = (EditText) findViewById(R.id.et_comment);
		sendButton = (Button) findViewById(R.id.btn_send);

		// 加载handerview
		headerView = LayoutInflater.from(activity).inflate(R.layout.holder_nothing_tips, null);

		intent = this.getIntent();
		action = intent.getStringExtra("action");// 评论对应接口方法
		listAction = intent.getStringExtra("ListAction");// 获取列表方法
		articleId = intent.getStringExtra("id");// 标识
		alternateId = intent.getStringExtra("aid");// 标识

		netClient = new ApiClient(activity);
		userSession = new PrefsStore(activity);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		bindListeners();
		loadReviews();

	}

	private void bindListeners() {
		// 第三步，绑定事件
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: network, then login (which opens the login screen if it
				// fails), then non-empty text. Only when all three pass is the text captured and
				// posted; whitespace alone passes, since only the length is tested.
				if (AppUtils.isNetworkAvailable(activity)) {
					if (AppUtils.isLoggedIn(activity)) {
						if (commentInput.getText().toString().length() != 0) {
							commentText = commentInput.getText().toString();
							submitComment();
						} else {
							AppUtils.showToast(activity, "请先输入内容~");
						}
					} else {
						activity.startActivity(new Intent(activity, UserLoginActivity.class));
					}
				} else {
					AppUtils.showMessage(activity, "请先检查您的网络");
				}

			}
		});
		// 上拉加载，下拉刷新
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				pageIndex = 0;
				loadReviews();
			}

			@Override
			public void onLoadMore() {
				// 上拉加载更多
				if (pageIndex + 1 < totalPages) {
					pageIndex++;
					loadReviews();
				} else {
					listView.stopLoadMore();
					AppUtils.showToast(activity, "已经是最后一页了~");
				}

			}
		});
	}

	private void loadReviews() {
		// Without a network only a message is shown; no task runs and the list's pull settings are
		// left as they are.
		if (AppUtils.isNetworkAvailable(activity)) {
			new ReviewLoadTask().execute("");
		} else {
			AppUtils.showMessage(activity, "请先检查您的网络~");
		}
	}

	class ReviewLoadTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Cleared first, so an exception or a failed post leaves it null and onPostExecute
			// skips the data update.
			listResult = null;
			try {
				entity.addPart("p", new StringBody(pageIndex + ""));
				// The alternate id wins over articleId whenever it is non-empty.
				if (alternateId == null || alternateId.equals("")) {
					entity.addPart("id", new StringBody(articleId));
				} else {
					entity.addPart("id", new StringBody(alternateId));
				}
				listResult = netClient.post(listAction, entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = AppUtils.showLoadingDialog(activity);
			// Pull gestures stay off during the load so another load cannot start; they come back
			// on below only when rows exist.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (listResult != null && listResult.length() != 0) {
				totalPages = listResult.optInt("total");

				if (pageIndex == 0) {
					// 第一页的时候直接读取，刷新全部数据，并且显示评论热
					reviews = listResult.optJSONArray("reviews");
					if (reviews == null) {
						reviews = new JSONArray();
					}
					// 更新adapter
					if (reviews != null && reviews.length() != 0) {
						reviewAdapter = new ReviewAdapter();
						listView.setAdapter(reviewAdapter);
					}
				} else {
					// 其他页刷新部分数据
					JSONArray appendReviews = listResult.optJSONArray("reviews");
					// 获取已经存在的长度
					int start = reviews.length();
					for (int i = 0; i < appendReviews.length(); i++) {
						try {
							reviews.put(start + i, appendReviews.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					reviewAdapter.notifyDataSetChanged();
				}
			}
			AppUtils.dismissLoadingDialog(activity, dialog);
			listView.stopLoadMore();
			listView.stopRefresh();
			// With no rows, the tips header is shown and both pull gestures are turned off, so an
			// empty list cannot be pulled to refresh. Otherwise the header is removed and both
			// gestures are enabled.
			if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
				listView.addHeaderView(headerView);
				listView.setAdapter(null);
				listView.setPullRefreshEnable(false);
				listView.setPullLoadEnable(false);
			} else {
				listView.removeHeaderView(headerView);
				listView.setPullRefreshEnable(true);
				listView.setPullLoadEnable(true);
			}
		}
	}// end Task

	private void submitComment() {
		new CommentSubmitTask().execute("");
	}

	class CommentSubmitTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Null after any failure, in which case onPostExecute only closes the dialog.
			commentResult = null;
			try {
				if (alternateId == null || alternateId.equals("")) {
					entity.addPart("id", new StringBody(articleId));
				} else {
					entity.addPart("id", new StringBody(alternateId));
				}
				// The stored session values are sent as UTF-8 text parts alongside the comment.
				entity.addPart("sid", new StringBody(userSession.getString("sid"), Charset.forName("UTF-8")));
				entity.addPart("uid", new StringBody(userSession.getString("uid"), Charset.forName("UTF-8")));
				entity.addPart("code", new StringBody(userSession.getString("code"), Charset.forName("UTF-8")));
				entity.addPart("btime", new StringBody(userSession.getString("btime"), Charset.forName("UTF-8")));
				entity.addPart("comment", new StringBody(commentText, Charset.forName("UTF-8")));
				commentResult = netClient.post(action, entity);// 请求接口
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = AppUtils.showLoadingDialog(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (commentResult != null && commentResult.length() != 0) {
				// On success the keyboard is hidden, the input is cleared and the list is reloaded
				// from the server's first page.
				if (commentResult.optInt("error") == 0) {

					// 关掉键盘
					inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
					AppUtils.showToast(activity, "评论成功");
					commentInput.setText("");
					pageIndex = 0;
					loadReviews();
				} else {
					// Shows the server's message when one is present, otherwise a generic failure
					// text.
					String errorMsg = commentResult.optString("msg");
					if (errorMsg != null && errorMsg.length() != 0) {
						AppUtils.showMessage(activity, errorMsg);
					} else {
						AppUtils.showMessage(activity, "评论失败");
					}
				}
			}
			AppUtils.dismissLoadingDialog(activity, dialog);
		}
	}// end CommentSubmitTask

	@Override
	public int getLayout() {
		return R.layout.pcba_comment_layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are ignored, as in the other screens.
		if (this.topWidget.musicReceiver != null) {
			try {
				unregisterReceiver(this.topWidget.musicReceiver);
			} catch (Exception e) {
			}
		}
	}
}
