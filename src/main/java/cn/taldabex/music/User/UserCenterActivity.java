/*
 * Shows the user's "me" page in one of two modes chosen by login state: a guest panel with login,
 * register and settings links, or a logged-in panel whose list header is filled from a user-info
 * request to the server. The session fields uid, sid, code and btime live in PrefsStore. Both
 * background tasks send them, write back the returned values on success, and on the first error
 * clear them and open the login screen. A broadcast receiver on action "cn.taldabex.music" lets
 * other screens switch the layout, reload the header, recache the avatar or sync messages. It is
 * registered in onCreate after the layout is built and unregistered in onDestroy.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;
import cn.taldabex.music.ActCity.ActCityActivity;
import cn.taldabex.music.More.SettingActivityFanKui;
import cn.taldabex.music.More.SettingActivitySCJ;

import app.core.data.local.storage.AlbumCache;
import app.core.data.local.storage.PrefsStore;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */
public class UserCenterActivity extends Activity implements XListView.IXListViewListener {
	
	private Activity activity;
	private PrefsStore ps;
	private MessageReceiver mMessageReceiver;
	private View headView;    //listview头部视图
	private TextView userNameTv, levelTv, bithdayTv;    //ListView头部用户名、等级、生日
	private MyCircleImageView avatarImage;    //头像圆形图片
	private ImageView signInBadge;//签到徽章
	private TextView signText; //签到文字
	private View infoPanel;    // 信息区域
	private TextView fortuneText;  // 市场币
	private TextView messageText;   // 通知内容
	private TextView systemMsgCount;   // 系统消息数量
	private TextView levelNumText;
	/**
	 * Shared by both tasks: the first server error sets it to 1, and nothing here resets it, so
	 * clearing the credentials and redirecting to login happens at most once per activity
	 * instance.
	 */
	private int retryCount = 0;
	
	private XListView listView;
	private String avatarUrl;
	/**
	 * Time of the last accepted pull-to-refresh, used by onRefresh to ignore pulls that come less
	 * than 5 seconds apart.
	 */
	private long lastRefreshTime;
	/**
	 * Formatted form of lastRefreshTime; it is shown on the next pull, so the header shows when
	 * the previous refresh happened.
	 */
	private String refreshTimeText;
	/**
	 * Written on the background thread by MessageSyncTask.doInBackground and read in its
	 * onPostExecute on the UI thread.
	 */
	private JSONObject signCheckResult;
	/**
	 * Read from the "isTop" intent extra; only the logged-in layout uses it, to show the top bar
	 * with its back button.
	 */
	private boolean showTop;// 是否显示顶部返回
	/**
	 * Null until UserInfoTask succeeds and copies f_user_id; the market-coin click passes this
	 * value on as the "userid" extra.
	 */
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		//Android 8.0 (API 26) 下按需修正屏幕方向
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if (AppUtils.isOrientationFixNeeded(this)) {
				AppUtils.fixOrientation(this);
			}
		}
		super.onCreate(savedInstanceState);
		AppUtils.setStatusBarMode(this, 0);    //控制状态栏
		activity = this;
		ps = new PrefsStore(this);
		setContentView(R.layout.activity_usercenter);
		showTop = activity.getIntent().getBooleanExtra("isTop", false);
		
		new PrefsStore(activity).get("uid");
		TopWidget topWidget = new TopWidget(this);
		topWidget.setTitle("我的");
		topWidget.init();
		topWidget.setStyle(2);

        //初始化布局
		initLayoutByLogin();
		
		registerMessageReceiver();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver in onCreate; registering without unregistering would
        // leak the receiver past the activity.
        unregisterMessageReceiver();
    }

	@Override
	public void onPause() {
		super.onPause();
		// StatService page tracking is paired: onPause here and onResume below mark one page
		// visit.
		StatService.onPause(activity);
	}

	//下拉刷新数据
	@Override
	public void onRefresh() {
		// Reads the cached "bithdayText" preference and shows it first, before the 5-second
		// throttle is checked.
		String birthday = ps.get("bithdayText");
		if (!TextUtils.isEmpty(birthday) && !birthday.equals("none")) {
			if(bithdayTv != null && bithdayTv.length() > 0 && !bithdayTv.equals("0000-00-00")) {
				bithdayTv.setText("预产期：" + birthday);
			}
		}
		long current = System.currentTimeMillis();
		// Throttle: with lastRefreshTime at 10,000 ms and a pull at 13,000 ms, the gap of 3,000 is
		// under 5,000, so the spinner is just stopped and no request is sent.
		if(current - lastRefreshTime < 5 * 1000) {
			listView.stopRefresh();
		} else {
			if(listView != null) {
				// Shows the old timestamp text, then records the new time, so the next pull shows
				// this refresh's time.
				listView.setRefreshTime(refreshTimeText);
				lastRefreshTime = System.currentTimeMillis();
				refreshTimeText = AppUtils.formatTime(lastRefreshTime);
				// With no network the task isn't started, so nothing calls stopRefresh on this
				// path.
				if(AppUtils.isNetworkAvailable(activity)) {
				    //刷新数据
					new UserInfoTask().execute("");
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}
	
	//未登录/游客用户
	private void setupGuestLayout() {
		// login and denglu are sibling panels: the guest mode shows the first and hides the
		// second, and the logged-in mode does the reverse.
		RelativeLayout lLayout = (RelativeLayout) activity.findViewById(R.id.login);
		RelativeLayout dlLayout = (RelativeLayout) activity.findViewById(R.id.denglu);
		lLayout.setVisibility(View.VISIBLE);
		dlLayout.setVisibility(View.GONE);
		Button loginBtn = (Button) activity.findViewById(R.id.loginBtn);
		Button registratButton = (Button) activity.findViewById(R.id.registratButton);
		RelativeLayout chooseCityLayout = (RelativeLayout) activity.findViewById(R.id.guestChooseCityLayout);//切换城市
		RelativeLayout integralBuyLayout = (RelativeLayout) activity.findViewById(R.id.integralBuyLayout);
		RelativeLayout settingLayout = (RelativeLayout) activity.findViewById(R.id.settingLayout);//设置
		RelativeLayout fankuiLayout = (RelativeLayout) activity.findViewById(R.id.fankuiLayout);//反馈
		chooseCityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActCityActivity.class);
				// isFirst=false opens the city picker as a later change rather than the first-run
				// choice.
				intent.putExtra("isFirst", false);
				activity.startActivity(intent);
			}
  		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openActivity(activity, UserLoginActivity.class);
			}
		});
		registratButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openActivity(activity, UserRegActivity.class);
			}
		});
		integralBuyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserCenterActivity.this.startActivity(new Intent(activity, UserIntegralBuy.class));
			}
		});
		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, UserSetting.class);
				// Sets "back" to true for the settings screen, the same as the logged-in settings
				// link does.
				intent.putExtra("back", true);
				activity.startActivity(intent);
			}
		});
		fankuiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, SettingActivityFanKui.class));
			}
		});
	}

    //已登陆用户
	public void setupLoggedInLayout() {
		// Can run many times, from initLayoutByLogin and from the receiver through
		// refreshUserView; each call looks up the views again, reattaches listeners and starts a
		// new UserInfoTask.
		RelativeLayout lLayout = (RelativeLayout) activity.findViewById(R.id.login);
		RelativeLayout dlLayout = (RelativeLayout) activity.findViewById(R.id.denglu);
		lLayout.setVisibility(View.GONE);
		dlLayout.setVisibility(View.VISIBLE);
		listView = (XListView) activity.findViewById(R.id.userCenterListView);
		setupListView(listView);
		listView.setXListViewListener(this);
		
		// The header is inflated and added only once; later calls reuse it, so the list never gets
		// a second header.
		if(headView == null) {
			headView = LayoutInflater.from(activity).inflate(R.layout.user_header_new, null);
			listView.addHeaderView(headView);
			// The list has no rows of its own; every item shown is inside the header view.
			listView.setAdapter(null);
		}
		userNameTv = (TextView) headView.findViewById(R.id.userNameTv);
		levelTv = (TextView) headView.findViewById(R.id.levelTv);
		bithdayTv = (TextView) headView.findViewById(R.id.bithdayTv);
		avatarImage = (MyCircleImageView) headView.findViewById(R.id.avatarImage);
		fortuneText = (TextView) headView.findViewById(R.id.fortuneText);
		messageText = (TextView) headView.findViewById(R.id.messageText);
		signText = (TextView) headView.findViewById(R.id.signText);
		signInBadge = (ImageView) headView.findViewById(R.id.signInBadge);
		systemMsgCount = (TextView) headView.findViewById(R.id.systemMsgCount);
		levelNumText = (TextView) headView.findViewById(R.id.levelNumText);
		infoPanel = headView.findViewById(R.id.user_info_panel); 

		
		// Without a network the header views stay as the layout defines them, because only
		// UserInfoTask fills them.
		if(AppUtils.isNetworkAvailable(activity)) {    //联网
			new UserInfoTask().execute("");    //获取用户信息啦。
		}
		RelativeLayout topLayout = (RelativeLayout) activity.findViewById(R.id.top);
		// The top bar is only ever made visible here, never hidden.
		if(showTop) {
			topLayout.setVisibility(View.VISIBLE);
		}
		Button backBtn = (Button) activity.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		//以下是OnClick事件
		RelativeLayout listItem = (RelativeLayout) headView.findViewById(R.id.listItem);//编辑资料
		RelativeLayout checkInLayout = (RelativeLayout) headView.findViewById(R.id.checkInLayout);//签到
		RelativeLayout myMarketCoinLayout =  (RelativeLayout) headView.findViewById(R.id.myMarketCoinLayout);//市场币
		RelativeLayout integralBuyLayout =  (RelativeLayout) headView.findViewById(R.id.integralBuyLayout);//购买
		RelativeLayout systemMsgLayout = (RelativeLayout) headView.findViewById(R.id.systemMsgLayout);//系统通知
		RelativeLayout myDynamicLayout = (RelativeLayout) headView.findViewById(R.id.myDynamicLayout);//我的动态
		RelativeLayout myTopicLayout = (RelativeLayout) headView.findViewById(R.id.myTopicLayout);//我的发布
		RelativeLayout myHuodongLayout = (RelativeLayout) headView.findViewById(R.id.myHuodongLayout);//我的活动
		RelativeLayout scj = (RelativeLayout) headView.findViewById(R.id.scj);
		RelativeLayout manageFuncLayout = (RelativeLayout) headView.findViewById(R.id.manageFuncLayout);//关注/粉丝
		RelativeLayout notify = (RelativeLayout) headView.findViewById(R.id.messageLayout);//提醒
		RelativeLayout settingLayout = (RelativeLayout) headView.findViewById(R.id.settingLayout);//设置
		RelativeLayout fankuiLayout = (RelativeLayout) headView.findViewById(R.id.fankuiLayout);//反馈
		RelativeLayout shenqingLayout = (RelativeLayout) headView.findViewById(R.id.shenqingLayout);//申请
		RelativeLayout chooseCityLayout = (RelativeLayout) headView.findViewById(R.id.chooseCityLayout);//切换城市
		// This click handler has an empty body, so tapping the entry does nothing.
		shenqingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		chooseCityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ActCityActivity.class);
				intent.putExtra("isFirst", false);
				activity.startActivity(intent);
			}
		});
		// 编辑资料
		listItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, UserEditActivity.class));
			}
		});
		//签到
		checkInLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不显示小圆点，表示用户已签到
				if(signInBadge.getVisibility() == View.GONE) {
					AppUtils.showToast(activity, "您今天已经签到过了!");
					return;
				}
				startActivity(new Intent(activity, UserSignInActivity.class));
			}
		});
		//市场币
		myMarketCoinLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, UserIntegral.class);
				intent.putExtra("userid", userId);
				startActivity(intent);
			}
		});
		// 购买
		integralBuyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UserCenterActivity.this.startActivity(new Intent(activity, UserIntegralBuy.class));
			}
		});
		// 系统通知
		systemMsgLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent tzIntent = new Intent();
				// A logged-in user goes straight to the message list; otherwise the login screen
				// opens with the list's class name in the "activity" extra.
				if(AppUtils.isLoggedIn(activity)) {
				    tzIntent.setClass(activity, UserSystemMsgListActivity.class);
				} else {
					tzIntent.putExtra("activity", UserSystemMsgListActivity.class.getName());
					tzIntent.setClass(activity, UserLoginActivity.class);
				}
				activity.startActivity(tzIntent);	
			}
		});
		//我的动态
		myDynamicLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, UserDynamicActivity.class));

			}
		});
		//我的发布
		myTopicLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent fb = new Intent(activity, UserMyTopic.class);
				startActivity(fb);
			}
		});
		// 我的活动
		myHuodongLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, UserMyHD.class));
			}
		});
		scj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, SettingActivitySCJ.class));
			}
		});
		// 关注/粉丝
		manageFuncLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, UserFocusAndFans.class));
			}
		});
		// 提醒
		notify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(activity, UserMessageListsActivity.class));
			}
		});
		// 设置
		settingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, UserSetting.class);
				intent.putExtra("back", true);
				activity.startActivity(intent);
			}
		});
		// 反馈
		fankuiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(activity, SettingActivityFanKui.class));
			}
		});
		
	}

	//初始化布局
	public void initLayoutByLogin() {
		// Picks the layout from the login state at the time of the call; the receiver calls the
		// two layout methods directly when that state changes.
		if (AppUtils.isLoggedIn(activity)) {
			refreshUserView();    //刷新用户信息视图
		} else {
			setupGuestLayout();  //如果没有登陆就显示登陆布局
		}
	}
	
	//刷新已登录用户视图
	public void refreshUserView() {
		setupLoggedInLayout();
	}

	//注册广播接收器
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		// From API 33 the registerReceiver overload with a flag is used, and RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(mMessageReceiver, filter);
		}
	}

	//注销广播接收器
	public void unregisterMessageReceiver() {
		// Null check for when onDestroy runs without the receiver having been created.
		if (mMessageReceiver != null) {
			activity.unregisterReceiver(mMessageReceiver);
		}
	}
	
	//去登陆
	public void gotoLogin() {
		AppUtils.openActivity(activity, UserLoginActivity.class);
	}

	//配置ListView
	private void setupListView(XListView listView) {
		listView.setDividerHeight(0);
		// Loading more is disabled, which is why onLoadMore is empty; only pull-to-refresh is
		// used.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// Starts the throttle clock at setup time, so a pull within 5 seconds of building the list
		// is ignored.
		lastRefreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(lastRefreshTime);
		listView.setRefreshTime(refreshTimeText);
	}

	
	public void setSystemMsgCount(int count) {
		// The badge view exists only after the logged-in header has been built; before that the
		// count is dropped.
		if(systemMsgCount == null) {
			return;
		}
		// A count of 0 or below hides the badge rather than showing "0".
		if(count > 0) {
			systemMsgCount.setVisibility(View.VISIBLE);
			systemMsgCount.setText(count + "");
		} else {
			systemMsgCount.setVisibility(View.GONE);
		}
	}
	
	public void cacheAvatarImage() {
		if (TextUtils.isEmpty(avatarUrl)) {
			return;
		}
		// Takes the text between the last "/" and the last four characters: "…/img/abc123.jpg"
		// gives "abc123", stored as "album/abc123".
		String pure = avatarUrl.substring(avatarUrl.lastIndexOf("/") + 1, avatarUrl.length() - 4);
		AlbumCache imageCache = new AlbumCache(activity);
		imageCache.store("album/" + pure);
	}

	// 接受广播
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//未登录状态。返回到登陆页。
			if(intent.getExtras().getString("msg").equals("login")) {
				setupGuestLayout();
				gotoLogin();
			}
			// 城市变量已改变，通知刷新省份并刷新用户视图。
			if(intent.getExtras().getString("msg").equals("region")) {
				// Sends "province" on the same action this receiver listens to; no branch here
				// matches "province", so the rebroadcast does not loop back into this method.
				Intent regionIntent = new Intent();
				regionIntent.setAction("cn.taldabex.music");
				regionIntent.putExtra("msg", "province");
				activity.sendBroadcast(regionIntent);
				refreshUserView();
			}
			if(intent.getExtras().getString("msg").equals("loginOK")) {
				Intent loginIntent = new Intent();
				loginIntent.setAction("cn.taldabex.music");
				loginIntent.putExtra("msg", "province");
				activity.sendBroadcast(loginIntent);
				refreshUserView();
			}
			if(intent.getExtras().getString("msg").equals("userInfoUpdata")) {
				refreshUserView();
			}
			if(intent.getExtras().getString("msg").equals("headfaceUpdate")) {
				cacheAvatarImage();
			}
			// 刷新消息数量
			if(intent.getExtras().getString("msg").equals("messageNum")) {
				if(AppUtils.isNetworkAvailable(activity)) {
					PrefsStore ps = new PrefsStore(activity);
					String uid = ps.get("uid");
					// The sync starts only with a network and a stored uid; an empty uid means the
					// user is logged out.
					if(!uid.equals("")) {    //如果存在uid
						new MessageSyncTask().execute("");     //消息同步
					}
				}
			}
		}
	}

	//消息同步任务
	private class MessageSyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Response of GetMyMessages; it stays null if the request throws, which onPostExecute
		 * treats as a failure.
		 */
		JSONObject messageResult;

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(activity);
			try {
				MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore ps = new PrefsStore(activity);
				// The same form object is posted to both endpoints below, so both requests carry
				// identical session fields.
				form.addPart("userid", new StringBody(ps.get("uid")));
				form.addPart("sid", new StringBody(ps.get("sid")));
				form.addPart("code", new StringBody(ps.get("code")));
				form.addPart("btime", new StringBody(ps.get("btime")));
				form.addPart("sid", new StringBody(ps.get("sid")));
				
				// 获得消息
				messageResult = client.post("GetMyMessages", form);
				// 是否可以签到
				signCheckResult = client.post("signcheck", form);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The result string is unused; the task passes its results through the messageResult
			// and signCheckResult fields.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

		}

		//任务结束更新数据
		@Override
		protected void onPostExecute(String result) {
			// 请求失败时没有结果
			if (messageResult == null || signCheckResult == null) {
				return;
			}
			try {
				// getInt throws JSONException when "error" is missing, and the catch below then
				// skips all updates.
				int merror = messageResult.getInt("error");
				// 不能签到的错误码
				int serror = signCheckResult.getInt("error");
				//消息成功
				if(merror == 0) {
					PrefsStore ps = new PrefsStore(activity);
					// PrefsStore.put takes the value first and the key second; each session field
					// the server returns replaces the stored one.
					ps.put(messageResult.optString("sid"), "sid");
					ps.put(messageResult.optString("uid"), "uid");
					ps.put(messageResult.optString("code"), "code");
					ps.put(messageResult.optString("btime"), "btime");
					messageText.setText(messageResult.optString("message"));
				} else {
					// On the first error only, the stored session is blanked and login opens;
					// later errors in this instance do nothing, since retryCount stays 1.
					if (retryCount == 0) {
						retryCount = 1;
						PrefsStore ps = new PrefsStore(activity);
						ps.put("", "sid");
						ps.put("", "uid");
						ps.put("", "code");
						ps.put("", "btime");
						gotoLogin();
					}
				}
				//不能签到
				if (serror != 0) {
					AppUtils.showWarning(activity, "您不可以签到哦！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//获取用户信息View
	private class UserInfoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Sub-objects of the response, kept so they can be saved to PrefsStore under the same
		 * keys.
		 */
		JSONObject userInfo;
		JSONObject babyInfo;
		JSONObject contactInfo;
		JSONObject userConfig;
		JSONObject userInfoResult;
		private LoadingDialog loadingDialog;

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(activity);
			try {
				MultipartEntity form = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore ps = new PrefsStore(activity);
				String uid = ps.get("uid");
				String sid = ps.get("sid");
				String btime = ps.get("btime");
				String code = ps.get("code");
				form.addPart("userid", new StringBody(uid));
				form.addPart("sid", new StringBody(sid));
				form.addPart("code", new StringBody(code));
				form.addPart("btime", new StringBody(btime));
				// Sent with an explicit UTF-8 charset, unlike the other parts, which use
				// StringBody's default.
				form.addPart("v", new StringBody("312", Charset.forName("UTF-8")));

				//获取用户信息
				userInfoResult = client.post("GetUserInfoByUid", form);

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
			// The dialog shown here is always dismissed first thing in onPostExecute, whether the
			// request succeeded or not.
			loadingDialog = AppUtils.showLoadingDialog(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoadingDialog(activity, loadingDialog);
			// listView is assigned before any UserInfoTask starts, both in setupLoggedInLayout and
			// behind the null check in onRefresh.
			listView.stopRefresh();
			if (userInfoResult != null) {
				// optInt returns 0 when "error" is missing, so a response without that key counts
				// as success.
				int error = userInfoResult.optInt("error");    //错误码
				if (error == 0) {    //如果无error，登陆信息存入缓存
					PrefsStore ps = new PrefsStore(activity);
					ps.put(userInfoResult.optString("sid"), "sid");
					ps.put(userInfoResult.optString("uid"), "uid");
					ps.put(userInfoResult.optString("code"), "code");
					ps.put(userInfoResult.optString("btime"), "btime");
					// The info panel is shown only after a successful load.
					infoPanel.setVisibility(View.VISIBLE);

					userInfo = userInfoResult.optJSONObject("userinfo");
					userId = userInfo.optString("f_user_id");
					babyInfo = userInfoResult.optJSONObject("baby");
					contactInfo = userInfoResult.optJSONObject("contact");
					userConfig = userInfoResult.optJSONObject("userconfig");
					ps.putJson(userInfo, "userinfo");
					ps.putJson(babyInfo, "baby");
					ps.putJson(contactInfo, "contact");
					ps.putJson(userConfig, "userconfig");
					userNameTv.setText(userInfo.optString("f_loginname"));    //设置名字。
					levelTv.setText(userInfo.optString("f_level"));      //等级
					levelNumText.setText("LV." + userInfo.optString("f_level_num"));
					String bithdayText =userInfo.optString("f_babybirth");
					// Birthday cases: "0000-00-00" or "" clears the text; "2024-05-01" shows
					// "预产期：2024-05-01"; "none" falls through to the last branch and is shown as
					// "预产期：none".
					if(bithdayText.equals("0000-00-00") || bithdayText.length() == 0) {
						bithdayTv.setText("");
					} else if (!TextUtils.isEmpty(bithdayText) && !bithdayText.equals("none")) {
						bithdayTv.setText("预产期：" + bithdayText);    //设置用户生日
					}else {
						bithdayTv.setText("预产期：" + userInfo.optString("f_babybirth"));    //设置用户生日
					}
					avatarUrl = userInfo.optString("f_avatar");    //头像链接地址
					// An empty avatar URL skips loading, so the image view keeps whatever it
					// showed before.
					if(avatarUrl.length() != 0) {
						AppUtils.loadImage(avatarUrl, avatarImage, null, 0);    //加载头像
					}
					fortuneText.setText(userInfo.optString("f_fortune"));    //市场币
					JSONObject signInfo = userInfoResult.optJSONObject("sign");    //签到信息
					signText.setText(signInfo.optString("text"));    //签到文字
					// isview 0 hides the badge, which the check-in click reads as already signed.
					if (signInfo.optInt("isview") == 0) {    //   签到
						signInBadge.setVisibility(View.GONE);
					} else {
						signInBadge.setVisibility(View.VISIBLE);
					}

					JSONObject msgObject = userInfoResult.optJSONObject("msg");    //获取新消息
					// setSystemMsgCount hides the badge when "system" is 0 or missing.
					setSystemMsgCount(msgObject.optInt("system"));    //设置消息数量
					messageText.setText(msgObject.optString("message"));    //设置通知内容
				} else {
					// Same one-time logout as in MessageSyncTask, sharing the same retryCount, so
					// an error in either task blocks the redirect in the other.
					if (retryCount == 0) {
						retryCount = 1;
						PrefsStore ps = new PrefsStore(activity);
						ps.put("", "sid");
						ps.put("", "uid");
						ps.put("", "code");
						ps.put("", "btime");
						gotoLogin();
					}
				}
			}
		}
	}
}
