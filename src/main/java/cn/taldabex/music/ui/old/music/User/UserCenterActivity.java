/*
 * Shows a user center screen that switches between a logged-out panel and a logged-in panel by
 * Utils.isLogin(), and binds click handlers that open other screens. When logged in, it inflates a
 * profile header once into a pull-to-refresh XListView and fills it from a GetUserInfoByUid
 * request run by UserTask. Each successful response overwrites the stored session values sid, uid,
 * code and btime, which the next request sends. RefreshReceiver, registered in onCreate and
 * unregistered in onDestroy, reacts to the app's own broadcasts by rebuilding a panel, deleting
 * the cached avatar or starting MessageTask. Both tasks share the type field, so a failed response
 * clears the session and opens login at most once per activity instance.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.library.data.DataBase;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.data.FileUtils;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.ActCity.ActCityActivity;
import cn.taldabex.music.ui.old.music.More.SettingActivityFanKui;
import cn.taldabex.music.ui.old.music.More.SettingActivitySCJ;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user center screen. It shows either a logged-in or a logged-out layout and reacts to in-app
 * broadcasts on the action "cn.taldabex.music".
 */
public class UserCenterActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Same object as this; anonymous listeners and the inner tasks use it as their Context.
	 */
	private Activity thisActivity;
	private XListView xlistview;
	private View topview;
	private View user_center_view;
	private MyCircleImageView user_imgicon;
	private TextView nick_name;
	private TextView range_name;
	private TextView range_num;
	private TextView birthday;
	private TextView rl_msg_textdescrip;
	private ImageView ll_qiandao_new;
	private TextView rl_sysmsg_new;
	private TextView ll_qiandao_textdescrip, ll_jifen_textdescrip;
	/**
	 * Created in regReceiver; stays null until then, which is what unRegReceiver checks.
	 */
	private RefreshReceiver refreshReceiver;
	/**
	 * Read from the "isTop" intent extra; when true, initView makes the top bar with its back
	 * button visible.
	 */
	private boolean isTop;
	private DataSave dataSave;
	private String userid;
	private RotateAnimation animation;
	// 刷新时间
	private long lastTime;
	/**
	 * Label text for the list's refresh time; onRefresh passes the old value to the list before
	 * making a new one, so the label shows the previous refresh.
	 */
	private String strTimeLastResh;
	/**
	 * Avatar path from the last successful UserTask; delHeadFace derives the cache file name from
	 * it.
	 */
	private String pic;
	/**
	 * Starts at 0 and becomes 1 on the first failed response from either task, so the session is
	 * cleared and login opened only once.
	 */
	private int type = 0;

	/**
	 * Held on the activity rather than the task; MessageTask fills it in the background and reads
	 * it in onPostExecute.
	 */
	private JSONObject isSignObject;

	public static UserCenterActivity UserCenterActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only on API level 26 (Build.VERSION_CODES.O) and only for a translucent or floating
		// window, Utils.fixOrientation runs, and it must run before super.onCreate.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Utils.isTranslucentOrFloating(this)) {
			Utils.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		Utils.setStatusBar(this,0);
		thisActivity = this;
		dataSave = DataSave.getDataSave();
		// The layout must be set before login() looks up the two panels by id.
		setContentView(R.layout.layt_activity_user_center);
		isTop = thisActivity.getIntent().getBooleanExtra("isTop", false);
		DataSave.getDataSave().Load_String("uid");

		TopWidget top = new TopWidget(UserCenterActivity.this);
		top.setTitle("我的");
		top.hidePostInvidition();
		top.showSearchBtn(2);

		// The panel is built first and the receiver registered after, so a broadcast never arrives
		// before the views exist.
		login();
		regReceiver();
	}

	/**
	 * Set to true each time login() runs.
	 */
	public boolean isInit = false;

	/**
	 * Entry from onCreate; RefreshReceiver calls loginMain or unLoginMain directly instead of
	 * going through this check.
	 */
	public void login() {
		isInit = true;
		if (Utils.isLogin())
			loginMain();
		else
			unLoginMain();
	}

	/**
	 * Looks up its views on the activity rather than the profile header, so these ids belong to
	 * the activity layout; listeners are bound again on each call.
	 */
	private void unLoginMain() {
		RelativeLayout unLogin = (RelativeLayout) thisActivity.findViewById(R.id.user_center_unlogin);
		RelativeLayout login = (RelativeLayout) thisActivity.findViewById(R.id.user_center_login);
		unLogin.setVisibility(View.VISIBLE);
		login.setVisibility(View.GONE);

		Button btnLogin = (Button) this.thisActivity.findViewById(R.id.user_center_loginLogin);
		Button btnReg = (Button) this.thisActivity.findViewById(R.id.user_center_unLoginButtonreg);

		RelativeLayout city = (RelativeLayout) this.thisActivity.findViewById(R.id.rl_city);

		RelativeLayout user_center_integralBuy = (RelativeLayout) this.thisActivity.findViewById(R.id.user_center_integral_buy);
		RelativeLayout setting = (RelativeLayout) this.thisActivity.findViewById(R.id.user_center_setting);
		RelativeLayout fankui = (RelativeLayout) this.thisActivity.findViewById(R.id.user_center_fankui);
		TextView textVersion = (TextView) this.thisActivity.findViewById(R.id.user_tetl_version);

		// Opens a fixed public web page in whatever app handles ACTION_VIEW for that URL.
		textVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"));
				startActivity(intent);
			}
		});

		city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(thisActivity, ActCityActivity.class);
				// The city chooser gets isFirst set to false here and in the logged-in panel.
				intent.putExtra("isFirst", false);
				thisActivity.startActivity(intent);
			}
		});

		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.goToActivity(thisActivity, UserLoginActivity.class);
			}
		});

		btnReg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.goToActivity(thisActivity, UserRegActivity.class);
			}
		});
		user_center_integralBuy.setOnClickListener(new OnClickListener() {//积分商城

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserIntegralBuy.class));
			}
		});

		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, UserSetting.class);
				intent.putExtra("back", true);
				thisActivity.startActivity(intent);
			}
		});
		fankui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, SettingActivityFanKui.class));
			}
		});
	}
	
	/**
	 * Shared exit for the failure paths in both tasks and for the "login" broadcast.
	 */
	public void goLogin(){
		Utils.goToActivity(thisActivity, UserLoginActivity.class);
	}

	// 用户登录时，创建用户主页
	public void loginMain() {
		initView();
	}

	// 用户登录时，创建用户主页
	public void initView() {
		// Swaps panel visibility the opposite way to unLoginMain; called again on every "region",
		// "loginOK" and "userInfoUpdata" broadcast.
		RelativeLayout unLogin = (RelativeLayout) thisActivity.findViewById(R.id.user_center_unlogin);
		RelativeLayout login = (RelativeLayout) thisActivity.findViewById(R.id.user_center_login);
		unLogin.setVisibility(View.GONE);
		login.setVisibility(View.VISIBLE);

		xlistview = (XListView) thisActivity.findViewById(R.id.user_center_xlistview);
		// Reconfigured on every call, which also restamps lastTime and restarts the 5-second
		// refresh guard.
		initXlistView(xlistview);
		xlistview.setXListViewListener(this);
		// The header is inflated and added only once; later calls reuse it and just look up its
		// views and bind listeners again. The header is added before setAdapter, the order
		// ListView needs on older API levels.
		if (user_center_view == null) {
			user_center_view = LayoutInflater.from(thisActivity).inflate(R.layout.layt_content_user_center, null);
			xlistview.addHeaderView(user_center_view);
			xlistview.setAdapter(null);
		}
		// 个人
		nick_name = (TextView) user_center_view.findViewById(R.id.user_center_nickName);
		range_name = (TextView) user_center_view.findViewById(R.id.user_center_range);
		birthday = (TextView) user_center_view.findViewById(R.id.user_btnCheck);
		user_imgicon = (MyCircleImageView) user_center_view.findViewById(R.id.user_center_headiconImageView);
		ll_jifen_textdescrip = (TextView) user_center_view.findViewById(R.id.ll_jifen_textdescrip);
		rl_msg_textdescrip = (TextView) user_center_view.findViewById(R.id.rl_msg_textdescrip);
		ll_qiandao_textdescrip = (TextView) user_center_view.findViewById(R.id.ll_qiandao_textdescrip);
		ll_qiandao_new = (ImageView) user_center_view.findViewById(R.id.ll_qiandao_new);
		rl_sysmsg_new = (TextView) user_center_view.findViewById(R.id.rl_sysmsg_new);
		range_num = (TextView) user_center_view.findViewById(R.id.user_center_range_num);
		// 个人信息
		topview = user_center_view.findViewById(R.id.topview);
		// Without a network no request runs, so the header keeps whatever the last successful
		// UserTask wrote into it.
		if (Utils.isNetWorkAvailable(thisActivity))
			new UserTask().execute("");

		RelativeLayout topbar = (RelativeLayout) thisActivity.findViewById(R.id.topbar);
		// The top bar is only ever shown here, never hidden.
		if (isTop) {
			topbar.setVisibility(View.VISIBLE);
		}
		Button btnBack = (Button) thisActivity.findViewById(R.id.top_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				thisActivity.finish();
			}
		});

		// 编辑资料
		RelativeLayout user_center_edit = (RelativeLayout) user_center_view.findViewById(R.id.user_center_edit);
		// 个人信息
		RelativeLayout user_center_sign = (RelativeLayout) user_center_view.findViewById(R.id.user_center_sign);
		RelativeLayout user_center_integral = (RelativeLayout) user_center_view.findViewById(R.id.user_center_integral);
		RelativeLayout user_center_integralBuy = (RelativeLayout) user_center_view.findViewById(R.id.user_center_integral_buy);

		// 个人动态
		RelativeLayout user_center_SystemMSG = (RelativeLayout) user_center_view.findViewById(R.id.user_center_SystemMSG);
		RelativeLayout user_center_dynamic = (RelativeLayout) user_center_view.findViewById(R.id.user_center_dynamic);
		RelativeLayout user_center_mytopic = (RelativeLayout) user_center_view.findViewById(R.id.user_center_mytopic);
		RelativeLayout user_center_myhd = (RelativeLayout) user_center_view.findViewById(R.id.user_center_myhd);
		RelativeLayout user_center_SCJ = (RelativeLayout) user_center_view.findViewById(R.id.user_center_SCJ);
		// 好友
		RelativeLayout user_center_friends = (RelativeLayout) user_center_view.findViewById(R.id.user_center_freindsLayout);
		RelativeLayout user_center_message = (RelativeLayout) user_center_view.findViewById(R.id.user_center_messageLayout);
		// 设置
		RelativeLayout user_center_setting = (RelativeLayout) user_center_view.findViewById(R.id.user_center_setting);
		RelativeLayout user_center_fankui = (RelativeLayout) user_center_view.findViewById(R.id.user_center_fankui);

		//手机验证和城市切换
		//获取按钮，设置监听事件
		RelativeLayout user_center_gotoverification=user_center_view.findViewById(R.id.user_center_gotoverification);//立即验证
		RelativeLayout rl_city = user_center_view.findViewById(R.id.ll_city);//城市切换

		user_center_gotoverification.setOnClickListener(new OnClickListener(){//立即验证
			@Override
			public void onClick(View view){
			}
		});

		rl_city.setOnClickListener(new OnClickListener(){//城市切换
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(thisActivity, ActCityActivity.class);
				intent.putExtra("isFirst", false);
				thisActivity.startActivity(intent);
			}
		});

		// 编辑资料
		user_center_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserEditActivity.class));
			}
		});

		user_center_sign.setOnClickListener(new OnClickListener() {// 签到

			@Override
			public void onClick(View v) {
				//判断签到条件
				if (ll_qiandao_new.getVisibility() == View.GONE) {
					Utils.showMessageToast(thisActivity, "您今天已经签到过了!");
				} else {
					UserCenterActivity.this.startActivity(new Intent(thisActivity, UserSignInActivity.class));
				}
			}
		});
		user_center_integral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, UserIntegral.class);
				// userid is null until a UserTask has succeeded.
				intent.putExtra("userid", userid);
				UserCenterActivity.this.startActivity(intent);
			}
		});
		user_center_integralBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserIntegralBuy.class));
			}
		});
		user_center_SystemMSG.setOnClickListener(new OnClickListener() {//系统消息

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Login is checked at click time; when logged out, the login screen receives this
				// screen's class name in the "activity" extra.
				if (Utils.isLogin()) {
					intent.setClass(thisActivity, UserSystemMsgListActivity.class);
				} else {
					intent.putExtra("activity", UserSystemMsgListActivity.class.getName());
					intent.setClass(thisActivity, UserLoginActivity.class);
				}
				thisActivity.startActivity(intent);
			}

		});
		user_center_dynamic.setOnClickListener(new OnClickListener() {// 我的动态

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserDynamicActivity.class));
			}
		});
		user_center_mytopic.setOnClickListener(new OnClickListener() {
			// 我的话题

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, UserMyTopic.class);
				UserCenterActivity.this.startActivity(intent);
			}
		});
		user_center_myhd.setOnClickListener(new OnClickListener() {//我的活动

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserMyHD.class));
			}
		});

		user_center_SCJ.setOnClickListener(new OnClickListener() {//我的收藏

			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity,SettingActivitySCJ.class));
			}
		});
		user_center_friends.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, UserFocusAndFans.class));
			}
		});
		user_center_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, UserMessageListsActivity.class);

				UserCenterActivity.this.startActivity(intent);
			}
		});

		user_center_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, UserSetting.class);
				intent.putExtra("back", true);
				thisActivity.startActivity(intent);
			}
		});
		user_center_fankui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.startActivity(new Intent(thisActivity, SettingActivityFanKui.class));
			}
		});
	}

	private void initXlistView(XListView xListView) {
		// Pull-to-refresh on, load-more off, no dividers; the current time becomes the first
		// refresh stamp.
		xListView.setDividerHeight(0);
		// 设置XListView的头部和底部
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
		xListView.setRefreshTime(strTimeLastResh);
	}

	//设置未读图标右上角显示和隐藏
	public void setSystemmsg(int numNew) {
		// Returns before initView has bound the badge. For example, 3 shows "3"; 0 or a negative
		// count hides it.
		if (rl_sysmsg_new == null) {
			return;
		}
		if (numNew > 0) {
			rl_sysmsg_new.setVisibility(View.VISIBLE);
			rl_sysmsg_new.setText("" + numNew);
		} else {
			rl_sysmsg_new.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the local database through DataBase and returns f_description from the first row whose
	 * f_id matches; an IOException while creating the database is rethrown as an Error.
	 */
	public String getTerritory(String id) {
		DataBase myDbHelper = new DataBase();
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		SQLiteDatabase myDataBase = myDbHelper.openDataBase();

		// The id is bound as a query argument rather than joined into the SQL text.
		Cursor cur = myDataBase.rawQuery("select f_id,f_description from em_territory where f_id = ?", new String[] { String.valueOf(id) });
		cur.moveToFirst();
		String pName = cur.getString(cur.getColumnIndex("f_description"));
		cur.close();
		myDataBase.close();
		return pName;
	}

	/**
	 * The String result is always null; the response is handed to onPostExecute through the
	 * jsonObject field instead.
	 */
	public class UserTask extends AsyncTask<String, String, String> {
		public JSONObject jsonObject;
		public JSONObject userinfo;
		public JSONObject baby;
		public JSONObject contact;
		public JSONObject userconfig;
		public AppProgressDialog waitdialog;

		private UserTask() {
		}

		@Override
		public void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		public String doInBackground(String... params) {
			String result = null;
			Transceiver transceiver = new Transceiver();
			FormBody.Builder builder = transceiver.getFormBodyBuilder();
			try {
				DataSave dataSave = DataSave.getDataSave();
				String uid = dataSave.Load_String("uid");
				String sid = dataSave.Load_String("sid");
				String btime = dataSave.Load_String("btime");
				String code = dataSave.Load_String("code");

				// The form carries the stored session values plus a fixed "v" of "312".
				builder.add("userid", uid);
				builder.add("sid", sid);
				builder.add("code", code);
				builder.add("btime", btime);
				builder.add("v", "312");

				// Any JSONException or IOException is only logged, which leaves jsonObject null.
				jsonObject = transceiver.getBbsJSONObject("GetUserInfoByUid", builder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onPostExecute(String result) {
			// The dialog and the pull-refresh indicator are stopped before any check, so both end
			// even when the request failed.
			Utils.hideWait(waitdialog);
			xlistview.stopRefresh();
			if (jsonObject == null) {
				return;
			}
			// optInt gives 0 when "error" is missing, so a response without that key takes the
			// success branch.
			int error = jsonObject.optInt("error");
			if (error == 0) {
				DataSave dataSave = DataSave.getDataSave();
				// The session values from the response replace the stored ones, and the next
				// request sends them.
				dataSave.Save_String(jsonObject.optString("sid"), "sid");
				dataSave.Save_String(jsonObject.optString("uid"), "uid");
				dataSave.Save_String(jsonObject.optString("code"), "code");
				dataSave.Save_String(jsonObject.optString("btime"), "btime");
				topview.setVisibility(View.VISIBLE);
				userinfo = jsonObject.optJSONObject("userinfo");
				userid = userinfo.optString("f_user_id");
				baby = jsonObject.optJSONObject("baby");
				contact = jsonObject.optJSONObject("contact");
				userconfig = jsonObject.optJSONObject("userconfig");
				dataSave.SaveJson(userinfo, "userinfo");
				dataSave.SaveJson(baby, "baby");
				dataSave.SaveJson(contact, "contact");
				dataSave.SaveJson(userconfig, "userconfig");
				nick_name.setText(userinfo.optString("f_loginname"));

				range_name.setText(userinfo.optString("f_level"));
				range_num.setText("LV." + userinfo.optString("f_level_num"));
				String strTmpBirth = userinfo.optString("f_babybirth");
				// An empty value or "0000-00-00" clears the text; any other value, including
				// "none", which falls to the last branch, is shown after the same "预产期：" prefix.
				if (strTmpBirth.equals("0000-00-00") || strTmpBirth.length() == 0) {
					birthday.setText("");
				} else if (!TextUtils.isEmpty(strTmpBirth) && !strTmpBirth.equals("none")){
					birthday.setText("预产期：" + strTmpBirth);
				} else {
					birthday.setText("预产期：" + userinfo.optString("f_babybirth"));
				}
				pic = userinfo.optString("f_avatar");
				// The avatar loads only for a non-empty path; pic is kept either way for
				// delHeadFace.
				if (pic.length() != 0) {
					Utils.asyncImageLoad(pic, user_imgicon, null, 0);
				}
				ll_jifen_textdescrip.setText(userinfo.optString("f_fortune"));
				JSONObject signTemp = jsonObject.optJSONObject("sign");
				ll_qiandao_textdescrip.setText(signTemp.optString("text"));
				// An isview of 0 hides the marker, and the sign-in click handler then reports that
				// today's sign-in is done.
				if (signTemp.optInt("isview") == 0) {
					ll_qiandao_new.setVisibility(View.GONE);
				} else {
					ll_qiandao_new.setVisibility(View.VISIBLE);
				}
				JSONObject msg = jsonObject.optJSONObject("msg");
				setSystemmsg(msg.optInt("system"));
				rl_msg_textdescrip.setText(msg.optString("message"));
			} else {
				// Only the first failure clears the stored session and opens login; later failures
				// do nothing because type stays 1.
				if (type == 0) {
					type = 1;
					DataSave dataSave = DataSave.getDataSave();
					dataSave.Save_String("", "sid");
					dataSave.Save_String("", "uid");
					dataSave.Save_String("", "code");
					dataSave.Save_String("", "btime");
					goLogin();
				}
				// 清空登录记录
			}
		}
	}

	// 接收
	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each branch reads the "msg" extra, so every broadcast on this action has to carry
			// it; more than one branch never matches the same message.
			if (intent.getExtras().getString("msg").equals("login")) {// 验证失败
				unLoginMain();
				goLogin();
			}
			if (intent.getExtras().getString("msg").equals("region")) {// 启动城市选择
				// The "province" broadcast goes out on this same action, so this receiver gets it
				// too, but no branch matches "province" and it is ignored here.
				Intent intent1 = new Intent();
				intent1.setAction("cn.taldabex.music");
				intent1.putExtra("msg", "province");
				thisActivity.sendBroadcast(intent1);
				loginMain();
			}
			if (intent.getExtras().getString("msg").equals("loginOK")) {
				Intent intent1 = new Intent();
				intent1.setAction("cn.taldabex.music");
				intent1.putExtra("msg", "province");
				thisActivity.sendBroadcast(intent1);
				loginMain();
			}
			if (intent.getExtras().getString("msg").equals("userInfoUpdata")) {
				loginMain();
			}
			if (intent.getExtras().getString("msg").equals("headfaceUpdate")) {
				delHeadFace();
			}
			if (intent.getExtras().getString("msg").equals("messageNum")) {
				// MessageTask starts only with a network and a non-empty stored uid.
				if (Utils.isNetWorkAvailable(thisActivity) && !DataSave.getDataSave().Load_String("uid").equals("")) {
					new MessageTask().execute("");
				}
			}
		}
	}

	//删除头像缓存文件
	public void delHeadFace() {
		// The cache file name is the last path segment of pic minus its final four characters. For
		// example, "a/b/face.jpg" gives "face" and deletes "album/face". Without a pic from a
		// successful UserTask nothing is deleted.
		if (TextUtils.isEmpty(pic)) {
			return;
		}
		String md5file = pic.substring(pic.lastIndexOf("/") + 1, pic.length() - 4);
		FileUtils fileUtils = new FileUtils();
		fileUtils.delFile("album/" + md5file);
	}

	//设置头像
	public void setHead(Bitmap bitmap) {
		// Guards calls made before initView has bound the avatar view.
		if (user_imgicon != null) {
			user_imgicon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Unlike the "messageNum" broadcast, this starts MessageTask with no network or uid check.
	 */
	public void refreshMsg() {
		new MessageTask().execute("");
	}

	public void regReceiver() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.taldabex.music");
		// RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent by this app.
		thisActivity.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void unRegReceiver() {
		if (refreshReceiver != null)
			thisActivity.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; refreshReceiver is non-null by then because
		// regReceiver runs in onCreate.
		unRegReceiver();
	}

	@Override
	public void onRefresh() {
		//重新从本地缓存数据获取预产期
		String babyStr=dataSave.Load_String("bithdayText");
		if(!TextUtils.isEmpty(babyStr)&&!babyStr.equals("none")){
			if(birthday!=null&&birthday.length()>0&&!birthday.equals("0000-00-00"))
				birthday.setText("预产期："+babyStr);
		}
		// Pulls are throttled: with lastTime at 10,000 ms, a pull at 13,000 ms only stops the
		// indicator, while one at 16,000 ms restamps the time and starts a new UserTask.
		if (System.currentTimeMillis() - lastTime < 5000) {
			xlistview.stopRefresh();
			return;
		}
		if (xlistview != null) {
			xlistview.setRefreshTime(strTimeLastResh);
			lastTime = System.currentTimeMillis();
			strTimeLastResh = Utils.getStrTimeLastResh(lastTime);
			// Offline, the indicator is stopped here; online, UserTask.onPostExecute stops it.
			if (Utils.isNetWorkAvailable(thisActivity))
				new UserTask().execute("");
			else
				xlistview.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Sends two requests in sequence with the same form builder, GetMyMessages and then signcheck,
	 * and hands both replies to onPostExecute through fields.
	 */
	public class MessageTask extends AsyncTask<String, String, String> {
		public JSONObject jsonObject;

		private MessageTask() {
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(String... arg0) {
			String result = null;
			Transceiver transceiver = new Transceiver();
			FormBody.Builder builder = transceiver.getFormBodyBuilder();
			try {
				DataSave dataSave = DataSave.getDataSave();
				String uid = dataSave.Load_String("uid");
				String sid = dataSave.Load_String("sid");
				String btime = dataSave.Load_String("btime");
				String code = dataSave.Load_String("code");
				builder.add("userid", uid);
				builder.add("sid", sid);
				builder.add("code", code);
				builder.add("btime", btime);
				// The form is built from the stored session values exactly as UserTask builds it,
				// minus "v".
				builder.add("sid", dataSave.Load_String("sid"));
				jsonObject = transceiver.getBbsJSONObject("GetMyMessages", builder);
				isSignObject = transceiver.getBbsJSONObject("signcheck", builder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onCancelled() {
			super.onCancelled();

		}

		@SuppressWarnings("unused")
		@Override
		public void onPostExecute(String result) {
			// 请求失败时没有返回数据
			if (jsonObject == null || isSignObject == null) {
				return;
			}
			try {
				// getInt throws when "error" is missing, and the catch below logs it and skips the
				// rest, unlike UserTask's optInt.
				int error = jsonObject.getInt("error");
				int isOK = isSignObject.getInt("error");
				if (error == 0) {
					DataSave dataSave = DataSave.getDataSave();
					dataSave.Save_String(jsonObject.optString("sid"), "sid");
					dataSave.Save_String(jsonObject.optString("uid"), "uid");
					dataSave.Save_String(jsonObject.optString("code"), "code");
					dataSave.Save_String(jsonObject.optString("btime"), "btime");
					rl_msg_textdescrip.setText(jsonObject.optString("message"));
				} else {
					// 清空登录记录
					if (type == 0) {
						type = 1;
						DataSave dataSave = DataSave.getDataSave();
						dataSave.Save_String("", "sid");
						dataSave.Save_String("", "uid");
						dataSave.Save_String("", "code");
						dataSave.Save_String("", "btime");
						goLogin();
					}
				}
				// A non-zero signcheck error shows its message whatever the message request
				// returned.
				if (isOK != 0) {
					Utils.showMessage(thisActivity, "您不可以签到哦！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/* 初始化旋转动画 */
	public void discIntAnim() {
		// Builds a linear rotation about the view's centre, one full turn per 8000 ms, repeated
		// 9999 times and kept at its end state; it is stored in animation and not started here.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(9999);
		animation.setFillAfter(true);
		animation.setDuration(8000);
	}




}
