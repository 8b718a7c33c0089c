/*
 * Shows the user center inside the host activity: a login prompt with shortcut rows when nobody is
 * logged in, or else a pull-to-refresh list whose only content is a header with the profile, sign
 * and message rows. onCreateView chooses between the two through updateView and registers a
 * broadcast receiver on the host activity; broadcasts with the action "cn.taldabex.music" switch
 * the screen, rebuild it, or start a message query. Two AsyncTasks post the session values kept in
 * SessionPrefs (uid, sid, code, btime), save the session values the server returns, and fill the
 * header. The first error response from either task clears the session and opens the login screen.
 * The sign row's click handler reads the sign-check result that the message task leaves behind.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.data.FileCache;
import cn.taldabex.framework.library.data.SessionPrefs;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.R;
import cn.taldabex.music.User.UserLoginActivity;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own XListView listener, so pull-to-refresh gestures arrive at onRefresh and
 * onLoadMore.
 */
public class UserIndexFragment extends Fragment implements XListView.XListViewListener {

	/**
	 * Set in onCreateView, so it always points at the fragment whose view was created most
	 * recently.
	 */
	public static UserIndexFragment instance = null;
	/**
	 * Taken from MainActivity.instance rather than getActivity(), and used as the context for
	 * every preference, network, toast and receiver call.
	 */
	Activity activity;
	String userId;
	/**
	 * 是否有新的签到
	 */
	ImageView signNewImage;

	View rootView;
	private LayoutInflater layoutInflater;
	private ViewGroup container;
	/**
	 * XListView控件
	 */
	private XListView listView;
	/**
	 * Time of the last accepted refresh. onRefresh uses it for its five-second throttle, and
	 * setupListView resets it each time the user center is built.
	 */
	private long lastRefreshMillis;
	/**
	 * Label shown on the next accepted pull, so the list shows when the previous refresh happened,
	 * not the current one.
	 */
	private String refreshTime;
	private View headerView;

	private TextView nickName, rangeName, birthday, fortuneText,
			msgDescription, signDescription, sysMsgNew, rangeNum;
	private MyCircleImageView userIcon;
	View nicknameLayout;

	/**
	 * 头像地址
	 */
	private String avatarUrl;
	private MessageReceiver receiver;
	/**
	 * Shared by both tasks. The first error response sets it to 1, and after that errors neither
	 * clear the session nor open login again. Nothing shown sets it back to 0.
	 */
	private int loginRetry = 0;
	/**
	 * 签到信息
	 */
	private JSONObject signCheckResult;
	/**
	 * 是否是从顶部中心过来的
	 */
	private boolean fromTop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		activity = MainActivity.instance;
		rootView = inflater.inflate(R.layout.user_center_layout, container,
				false);
		// The host intent's "isTop" extra (false when absent) decides whether setupUserCenter
		// shows the top bar with its back button.
		fromTop = activity.getIntent().getBooleanExtra("isTop", false);
		SessionPrefs sPrefs = new SessionPrefs(activity);
		sPrefs.getString("uid");

		layoutInflater = inflater;
		this.container = container;
		// Cleared because the root view is new, so setupUserCenter inflates a fresh header for
		// this view instead of reusing one attached to an old list.
		headerView = null;
		updateView();
		// Registered on the host activity, and undone in onDestroyView through
		// unregisterMessageReceiver.
		registerMessageReceiver();
		return rootView;
	}

	/**
	 * 更新视图
	 */
	public void updateView() {
		// Login state alone picks the branch. Both branches fetch their views from rootView, so
		// this must run after rootView is inflated.
		if (AppUtils.isLoggedIn(activity)) {
			showUserCenter();
		} else {
			showLoginPrompt();
		}
	}

	/**
	 * 显示登陆提示
	 */
	private void showLoginPrompt() {
		// The two layouts are exclusive: this method shows the no-login one and hides the user
		// center, and setupUserCenter does the opposite.
		RelativeLayout rLayoutNoLogin = (RelativeLayout) rootView
				.findViewById(R.id.rLayout_noLogin);
		RelativeLayout rLayoutUserCenter = (RelativeLayout) rootView
				.findViewById(R.id.rLayout_usercenter);
		rLayoutNoLogin.setVisibility(View.VISIBLE);
		rLayoutUserCenter.setVisibility(View.GONE);
		Button loginButton = (Button) rootView.findViewById(R.id.login);
		Button regis = (Button) rootView.findViewById(R.id.regis);
		RelativeLayout rl_yuchanqi = (RelativeLayout) rootView
				.findViewById(R.id.rl_yuchanqi);
		RelativeLayout rl_jifen = (RelativeLayout) rootView
				.findViewById(R.id.rl_jifen);
		RelativeLayout rl_setting = (RelativeLayout) rootView
				.findViewById(R.id.rl_setting);
		RelativeLayout rl_idea = (RelativeLayout) rootView
				.findViewById(R.id.rl_idea);
		rl_yuchanqi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.startActivity(activity, SelectRegionActivity.class);
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openLogin();
			}
		});
		regis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens registration and also finishes the host activity, unlike the other rows,
				// which leave it open.
				AppUtils.startActivity((Activity) rootView.getContext(),
						RegisterActivity.class);
				activity.finish();
			}
		});
		rl_jifen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.startActivity(activity, JifenSystem.class);
			}
		});
		rl_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(rootView.getContext(),
						SettingActivity.class);
				startActivity(intent);
			}
		});
		rl_idea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.startActivity(activity, IdeaActivity.class);
			}
		});
	}

	public void openLogin() {
		AppUtils.startActivity(activity, UserLoginActivity.class);
	}

	/**
	 * 显示用户中心
	 */
	public void showUserCenter() {
		// Rebuilding is the whole of showing, so the broadcast handlers can call this repeatedly
		// to reload the header and its data.
		setupUserCenter();
	}

	/**
	 * 设置用户中心
	 */
	public void setupUserCenter() {
		RelativeLayout rLayoutNoLogin = (RelativeLayout) rootView
				.findViewById(R.id.rLayout_noLogin);
		RelativeLayout rLayoutUserCenter = (RelativeLayout) rootView
				.findViewById(R.id.rLayout_usercenter);
		rLayoutNoLogin.setVisibility(View.GONE);
		rLayoutUserCenter.setVisibility(View.VISIBLE);

		listView = (XListView) rootView.findViewById(R.id.xlistview);
		setupListView(listView);
		listView.setXListViewListener(this);
		// Guarded so repeated rebuilds triggered by broadcasts add the header only once. Setting a
		// null adapter leaves the header as the list's only content.
		if (headerView == null) {
			headerView = LayoutInflater.from(activity).inflate(
					R.layout.user_center_view, null);
			listView.addHeaderView(headerView);
			listView.setAdapter(null);
		}
		// Looked up again on every rebuild. The tasks and setMessageCount write to these fields,
		// so they must be set before any task is started.
		nickName = (TextView) headerView.findViewById(R.id.nick_name);
		rangeName = (TextView) headerView.findViewById(R.id.range_name);
		birthday = (TextView) headerView.findViewById(R.id.birthday);
		userIcon = (MyCircleImageView) headerView.findViewById(R.id.user_imgicon);
		fortuneText = (TextView) headerView.findViewById(R.id.ll_jifen_textdescrip);
		msgDescription = (TextView) headerView
				.findViewById(R.id.rl_msg_textdescrip);
		signDescription = (TextView) headerView
				.findViewById(R.id.ll_qiandao_textdescrip);
		signNewImage = (ImageView) headerView.findViewById(R.id.ll_qiandao_new);
		sysMsgNew = (TextView) headerView.findViewById(R.id.rl_sysmsg_new);
		rangeNum = (TextView) headerView.findViewById(R.id.range_num);
		nicknameLayout = headerView.findViewById(R.id.ll_nickname);

		// Without a network no request is made, and the header keeps whatever text it already
		// shows.
		if (AppUtils.isNetworkAvailable(activity)) {
			new UserInfoTask().execute(new String[] { "" });
		}

		RelativeLayout topLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_top);
		// Only ever made visible here, so a screen that was not opened from the top keeps whatever
		// visibility the layout gives the bar.
		if (fromTop) {
			topLayout.setVisibility(View.VISIBLE);
		}

		Button buttonBack = (Button) rootView.findViewById(R.id.button_go_back);
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});

		RelativeLayout rl_user_center = (RelativeLayout) headerView
				.findViewById(R.id.rl_user_center);
		RelativeLayout rl_qiandao = (RelativeLayout) headerView
				.findViewById(R.id.ll_qiandao);
		RelativeLayout rl_jifen = (RelativeLayout) headerView
				.findViewById(R.id.ll_jifen);
		
		RelativeLayout rl_jifen2 = (RelativeLayout) headerView
				.findViewById(R.id.rl_jifen);
		RelativeLayout rl_wodexiaoxi = (RelativeLayout) headerView
				.findViewById(R.id.rl_sysmsg);
		RelativeLayout rl_dongtai = (RelativeLayout) headerView
				.findViewById(R.id.rl_dongtai);
		RelativeLayout rl_tiezi = (RelativeLayout) headerView
				.findViewById(R.id.rl_invitation);
		RelativeLayout rl_huodong = (RelativeLayout) headerView
				.findViewById(R.id.rl_activities);
		RelativeLayout rl_collect = (RelativeLayout) headerView
				.findViewById(R.id.rl_collect);
		RelativeLayout rl_guanzhu = (RelativeLayout) headerView
				.findViewById(R.id.rl_guanzhufensi);
		RelativeLayout rl_msg = (RelativeLayout) headerView
				.findViewById(R.id.rl_msg);
		RelativeLayout rl_setting = (RelativeLayout) headerView
				.findViewById(R.id.rl_setting);
		RelativeLayout rl_idea = (RelativeLayout) headerView
				.findViewById(R.id.rl_idea);
		rl_user_center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(rootView.getContext(),
						UserInfoActivity.class);
				startActivity(intent);
			}
		});
		rl_qiandao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// signCheckResult is only set by MessageTask. When it is absent the sign page
				// opens directly. When "view" is 0 a toast is shown and nothing opens. Otherwise a
				// toast that depends on "flag" being 1 is shown before the page opens.
				if (signCheckResult != null) {
					if (signCheckResult.optInt("view") == 0) {
						AppUtils.showToast(activity, "您当前无法签到！");
					} else {
						if (signCheckResult.optInt("flag") == 1) {
							AppUtils.showToast(activity, "您主动签到了哦！");
						} else {
							AppUtils.showToast(activity, "您还可以签到！");
						}
						// Consumed on use, so the next click skips the toasts and goes straight to
						// the sign page until another message query stores a new result.
						signCheckResult = null;
						Intent intent = new Intent(activity,
								SignActivity.class);
						startActivity(intent);
						// Hides the badge that handleUserInfo shows when the server's sign
						// "isview" value is nonzero.
						signNewImage.setVisibility(View.GONE);
					}
				} else {
					signNewImage.setVisibility(View.GONE);
					Intent intent = new Intent(activity, SignActivity.class);
					startActivity(intent);
				}
			}
		});
		rl_jifen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.startActivity(activity, JifenSystem.class);
			}
		});
		
		rl_jifen2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.startActivity(activity, JifenSystem.class);
			}
		});
		rl_wodexiaoxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),
						SystemMessageActivity.class));
			}
		});

		rl_dongtai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), DongtaiActivity.class));
			}
		});

		rl_tiezi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), TieziActivity.class));
			}
		});

		rl_huodong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), HuodongActivity.class));
			}
		});

		rl_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						CollectionActivity.class));
			}
		});

		rl_guanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						FollowAndFansActivity.class));
			}
		});

		rl_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
			}
		});
		rl_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(rootView.getContext(),
						SettingActivity.class);
				startActivity(intent);
			}
		});
		rl_idea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),IdeaActivity.class));
			}
		});

	}

	/**
	 * 设置列表样式
	 */
	private void setupListView(XListView listView) {
		// Pull-to-load is off because the list has no pages. Only pull-to-refresh is enabled, and
		// it is handled by onRefresh.
		listView.setDividerHeight(0);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// Starting the clock here means a pull within five seconds of building the user center is
		// stopped without a request.
		lastRefreshMillis = System.currentTimeMillis();
		refreshTime = AppUtils.formatTime(lastRefreshMillis);
		listView.setRefreshTime(refreshTime);
	}

	/**
	 * 设置信息数量
	 */
	public void setMessageCount(int msgCount) {
		// sysMsgNew is null until the header has been built. A count of 3 shows the badge with
		// "3", while 0 or a negative count hides it.
		if (sysMsgNew != null) {
			if (msgCount > 0) {
				sysMsgNew.setVisibility(View.VISIBLE);
				sysMsgNew.setText("" + msgCount);
			} else {
				sysMsgNew.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 注册广播
	 */
	public void registerMessageReceiver() {
		// The receiver's action is the same one it sends "province" broadcasts on, so it also
		// receives its own broadcasts. "province" matches none of its branches, so those are
		// ignored.
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播
	 */
	public void unregisterMessageReceiver() {
		// The null check and reset make the second call harmless when both onDestroyView and
		// onDestroy run.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 缓存头像图片
	 */
	public void cacheAvatar() {
		// Takes the file name after the last slash and drops its last four characters. For
		// example, ".../a/b123.jpg" gives "b123", which is cached as "album/b123". Nothing is
		// cached while avatarUrl is unset or too short to hold such a name.
		if (avatarUrl == null
				|| avatarUrl.lastIndexOf("/") + 1 > avatarUrl.length() - 4) {
			return;
		}
		String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1,
				avatarUrl.length() - 4);
			FileCache cacheUtil = new FileCache(
					activity);
			cacheUtil.cache("album/" + fileName);
	}

	/**
	 * 设置头像
	 */
	public void setAvatar(Bitmap bitmap) {
		// userIcon is null until the user center header exists, so a call before then does
		// nothing.
		if (userIcon != null) {
			userIcon.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call in onPause, so the analytics library can time
		// how long the page stays visible.
		StatService.onResume(activity);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterMessageReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMessageReceiver();
	}

	/**
	 * 广播接收器
	 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The branches are separate ifs, but the msg values differ, so at most one runs. A
			// "login" message switches to the prompt and opens the login screen.
			if (intent.getExtras().getString("msg").equals("login")) {
				showLoginPrompt();
				openLogin();
			}
			if (intent.getExtras().getString("msg").equals("region")) {
				// Before rebuilding, it sends a "province" broadcast on the same action. Any other
				// receiver of that action is told as well, and this receiver ignores it.
				Intent intent1 = new Intent();
				intent1.setAction("cn.taldabex.music");
				intent1.putExtra("msg", "province");
				activity.sendBroadcast(intent1);
				showUserCenter();
			}
			if (intent.getExtras().getString("msg").equals("loginOK")) {
				Intent intent1 = new Intent();
				intent1.setAction("cn.taldabex.music");
				intent1.putExtra("msg", "province");
				activity.sendBroadcast(intent1);
				showUserCenter();
			}
			// A profile change only needs a rebuild, and the rebuild starts a new UserInfoTask
			// when a network is available.
			if (intent.getExtras().getString("msg").equals("userInfoUpdata")) {
				showUserCenter();
			}
			if (intent.getExtras().getString("msg").equals("headfaceUpdate")) {
				// Uses the avatarUrl stored by the last successful user-info response. If none has
				// arrived, cacheAvatar returns without caching.
				cacheAvatar();
			}
			if (intent.getExtras().getString("msg").equals("messageNum")) {
				// Starts a query only when a network is available and a non-empty uid is stored. A
				// logged-out user gets no request.
				if (AppUtils.isNetworkAvailable(activity)) {
					SessionPrefs sPrefs = new SessionPrefs(activity);
					String userId = sPrefs.getString("uid");
					if (!userId.equals("")) {
						new MessageTask().execute(new String[] { "" });
					}
				}
			}

		}

	}

	@Override
	public void onRefresh() {
		// Throttle example: if the last refresh was at 10000 ms and the user pulls at 13000 ms,
		// the gap of 3000 is under 5000, so the spinner stops at once. A pull at 16000 ms
		// refreshes.
		if (System.currentTimeMillis() - lastRefreshMillis < 5000) {
			listView.stopRefresh();
		} else {
			// The old label is applied before the timestamp and label are advanced, which is why
			// the list shows the previous refresh time.
			listView.setRefreshTime(refreshTime);
			lastRefreshMillis = System.currentTimeMillis();
			refreshTime = AppUtils.formatTime(lastRefreshMillis);
			if (AppUtils.isNetworkAvailable(activity)) {
				// The spinner started by this pull is stopped in handleUserInfo once the task
				// finishes.
				new UserInfoTask().execute(new String[] { "" });
			}
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * @ClassName: MessageTask
	 */
	private class MessageTask extends AsyncTask<String, Void, String> {

		/** 查询结果 */
		JSONObject messageResult;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs off the UI thread. Results go into fields rather than the returned String,
			// which is always null.
			return requestMessages(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleMessages(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 查询信息数量
		 */
		protected String requestMessages(String... params) {
			// The same multipart body is posted to "GetMyMessages" and then "signcheck". A failure
			// leaves a field null, and handleMessages then returns without changes.
			// signCheckResult is the fragment's field, so the sign row's click handler sees this
			// value.
			ApiClient apiClient = new ApiClient(activity);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				SessionPrefs sPrefs = new SessionPrefs(activity);
				String uid = sPrefs.getString("uid");
				String sid = sPrefs.getString("sid");
				String code = sPrefs.getString("code");
				String btime = sPrefs.getString("btime");
				entity.addPart("userid", new StringBody(uid));
				entity.addPart("sid", new StringBody(sid));
				entity.addPart("code", new StringBody(code));
				entity.addPart("btime", new StringBody(btime));
				entity.addPart("sid", new StringBody(sid));
				messageResult = apiClient.post("GetMyMessages", entity);
				signCheckResult = apiClient.post("signcheck", entity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 处理查询结果
		 */
		protected void handleMessages(String result) {
			// 请求失败时没有结果
			if (messageResult == null || signCheckResult == null) {
				return;
			}
			try {

				// getInt throws when "error" is missing in either response, and the catch then
				// ends handling without changes.
				int error = messageResult.getInt("error");
				int signError = signCheckResult.getInt("error");
				// 已经登录
				if (error == 0) {
					SessionPrefs sPrefs = new SessionPrefs(activity);
					// On success, the session values from the response replace the stored ones, so
					// the next request sends them.
					sPrefs.saveString(messageResult.optString("sid"), "sid");
					sPrefs.saveString(messageResult.optString("uid"), "uid");
					sPrefs.saveString(messageResult.optString("code"), "code");
					sPrefs.saveString(messageResult.optString("btime"), "btime");
					msgDescription.setText(messageResult.optString("message"));
				}
				// 没有登录
				else {
					if (loginRetry == 0) {
						loginRetry = 1;
						SessionPrefs sPrefs = new SessionPrefs(activity);
						sPrefs.saveString("", "sid");
						sPrefs.saveString("", "uid");
						sPrefs.saveString("", "code");
						sPrefs.saveString("", "btime");
						openLogin();
					}
				}
				// Checked separately from the message error, so the toast also appears when the
				// message query succeeded.
				if (signError != 0) {
					AppUtils.showToast(activity, "您不可以签到哦！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @ClassName: UserInfoTask
	 * @Description: 用户信息任务
	 */
	private class UserInfoTask extends AsyncTask<String, Void, String> {

		/** 查询结果 */
		JSONObject result, userInfo, babyInfo, contactInfo, userConfig;
		/** 加载层 */
		private LoadingDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request. handleUserInfo dismisses it whatever the
			// outcome.
			progressDialog = AppUtils.showLoadingDialog(activity);
		}

		@Override
		protected String doInBackground(String... params) {

			return requestUserInfo(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUserInfo(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 获取用户信息
		 */
		protected String requestUserInfo(String... params) {
			// Posts the stored session values to "GetUserInfoByUid". On any exception the result
			// field stays null, and handleUserInfo then only closes the dialog and stops the
			// refresh.
			ApiClient apiClient = new ApiClient(activity);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				SessionPrefs sPrefs = new SessionPrefs(activity);
				String uid = sPrefs.getString("uid");
				String sid = sPrefs.getString("sid");
				String btime = sPrefs.getString("btime");
				String code = sPrefs.getString("code");
				entity.addPart("userid", new StringBody(uid));
				entity.addPart("sid", new StringBody(sid));
				entity.addPart("code", new StringBody(code));
				entity.addPart("btime", new StringBody(btime));
				result = apiClient.post("GetUserInfoByUid", entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 处理用户信息
		 */
		protected void handleUserInfo(String result) {
			// Runs before the result check, so the dialog and the refresh spinner end even when
			// the request failed.
			AppUtils.dismissLoadingDialog(activity, progressDialog);
			listView.stopRefresh();
			if (this.result != null) {
				// optInt gives 0 when "error" is missing, so a response without it is handled as a
				// success.
				int error = this.result.optInt("error");
				if (error == 0) {
					SessionPrefs sPrefs = new SessionPrefs(activity);
					sPrefs.saveString(this.result.optString("sid"), "sid");
					sPrefs.saveString(this.result.optString("uid"), "uid");
					sPrefs.saveString(this.result.optString("code"), "code");
					sPrefs.saveString(this.result.optString("btime"), "btime");

					nicknameLayout.setVisibility(View.VISIBLE);
					// Each nested object is also saved to SessionPrefs under the same key it has
					// in the response.
					userInfo = this.result.optJSONObject("userinfo");
					userId = userInfo.optString("f_user_id");
					babyInfo = this.result.optJSONObject("baby");
					contactInfo = this.result.optJSONObject("contact");
					userConfig = this.result.optJSONObject("userconfig");

					sPrefs.saveJson(userInfo, "userinfo");
					sPrefs.saveJson(babyInfo, "baby");
					sPrefs.saveJson(contactInfo, "contact");
					sPrefs.saveJson(userConfig, "userconfig");

					nickName.setText(userInfo.optString("f_loginname"));
					rangeName.setText(userInfo.optString("f_level"));

					// For example, an "f_level_num" of "3" is displayed as "LV.3".
					rangeNum.setText("LV." + userInfo.optString("f_level_num"));
					birthday.setText("预产期：" + userInfo.optString("f_babybirth"));
					// Kept for cacheAvatar. An empty value skips loading, leaving the icon as it
					// was.
					avatarUrl = userInfo.optString("f_avatar");
					if (avatarUrl.length() != 0) {
						AppUtils.loadImage(avatarUrl, userIcon, null, 0);
					}
					fortuneText.setText(userInfo.optString("f_fortune"));

					JSONObject sign = this.result.optJSONObject("sign");
					signDescription.setText(sign.optString("text"));
					// An "isview" of 0 hides the sign badge. Any other value shows it until the
					// sign row is clicked.
					if (sign.optInt("isview") == 0) {
						signNewImage.setVisibility(View.GONE);
					} else {
						signNewImage.setVisibility(View.VISIBLE);
					}

					JSONObject msg = this.result.optJSONObject("msg");
					// The "system" count goes through setMessageCount, so a count of 0 hides the
					// badge.
					setMessageCount(msg.optInt("system"));
					msgDescription.setText(msg.optString("message"));
				}
				// 没有登录
				else {
					// Same one-time handling as in MessageTask: the first error clears the stored
					// session values and opens login.
					if (loginRetry == 0) {
						loginRetry = 1;
						SessionPrefs sPrefs = new SessionPrefs(activity);
						sPrefs.saveString("", "sid");
						sPrefs.saveString("", "uid");
						sPrefs.saveString("", "code");
						sPrefs.saveString("", "btime");
						openLogin();
					}
				}
			}
		}

	}

}
