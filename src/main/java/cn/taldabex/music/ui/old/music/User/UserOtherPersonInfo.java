/*
 * Shows another user's profile and lets the viewer follow them, message them or open their post
 * and reply lists. onLoader runs four steps in order. It reads the target id from the "uid" extra,
 * binds the views, attaches click listeners, and starts StrangeUserDataTask. That task stores the
 * server reply in userdatajson; on success updateUI copies its "userinfo" object into
 * userInfoObject and fills the views. Click handling reads the shared userInfoObject. The follow
 * button starts AddFocusTask, which, when the server accepts, marks the user as followed and saves
 * new sid, uid, code and btime values.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人主页
 * */
public class UserOtherPersonInfo extends BasicActivity implements View.OnClickListener {

	private TextView userName,babyDescription,userJifen,userRank,userGuanzhuNum,userFansNum;
	private ImageButton addGuanzhu,sendMessage;
	private RelativeLayout userPulishTopic,userReviewTopic;

	/**
	 * Id of the profile being viewed. It is sent in both server requests and passed on to the
	 * message and topic-list screens.
	 */
	private String strangeuserid;
	private Activity thisActivity;
	/**
	 * userInfoObject stays null until a profile load succeeds, and the follow and message clicks
	 * check for that.
	 */
	private JSONObject userInfoObject,jsonObject;
	private JSONObject userdatajson;
	
	private ImageView iv_headface;

	@Override
	public TopWidget getTopWidget() {
		TopWidget top = new TopWidget(this);
		//隐藏不必要的图标
		top.hideMusicIcon();
		top.hidePostInvidition();
		top.setTitle("用户信息");
		return top;
	}

	@Override
	public int getLayout() {
		return R.layout.other_personal_info;
	}

	/**
	 * Order matters: the id must be read before the request that sends it, and views must be found
	 * before listeners are attached or updateUI fills them.
	 */
	@Override
	public void onLoader() {
		// 初始化数据
		preInitData();
		// 查找view
		findViews();
		// 设置点击事件
		setListener();
		//获取数据了
		getData();

	}


	private void preInitData() {
		thisActivity = this;
		Intent intent =  getIntent();
		//得到intent传递过来的id
		strangeuserid = intent.getStringExtra("uid");
	}
	private void findViews() {
		iv_headface = (ImageView) findViewById(R.id.iv_headface);
		userName = (TextView) findViewById(R.id.userName);
		babyDescription = (TextView) findViewById(R.id.babyDescription);
		userJifen = (TextView) findViewById(R.id.userJifen);
		userRank = (TextView) findViewById(R.id.userRank);
		userGuanzhuNum = (TextView) findViewById(R.id.userGuanzhuNum);
		userFansNum = (TextView) findViewById(R.id.userFansNum);
		addGuanzhu = (ImageButton) findViewById(R.id.addGuanzhu);
		sendMessage = (ImageButton) findViewById(R.id.sendMessage);
		userPulishTopic = (RelativeLayout) findViewById(R.id.userPulishTopic);
		userReviewTopic = (RelativeLayout) findViewById(R.id.userReviewTopic);
	}
	private void setListener() {
		addGuanzhu.setOnClickListener(this);
		sendMessage.setOnClickListener(this);
		userPulishTopic.setOnClickListener(this);
		userReviewTopic.setOnClickListener(this);
	}
	private void getData() {
					StrangeUserDataTask sudt = new StrangeUserDataTask();
					// The argument is ignored; the result comes back through the userdatajson
					// field, not the return value.
					sudt.execute("");
	}
	/**
	 * Empty hooks: this page has no load-more or refresh. It returns no shared widgets and reports
	 * false for account use.
	 */
	public void onLoadMore(){
		
	};
	public void onRefresh() {
		
	};
	public PublicWidgets getPublicWidgets() {
	
		return null;
	};
	public boolean isUseAccount() {

		return false;
	};
	
	
	public class StrangeUserDataTask extends AsyncTask<String, Integer, String> {

		private StrangeUserDataTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			Transceiver net = new Transceiver();
			FormBody.Builder builder = net.getFormBodyBuilder();
			try {
				DataSave dataSave = DataSave.getDataSave();
				// String concatenation sends the text "null" when the extra was absent.
				builder.add("strangid", ""+strangeuserid);
				builder.add("userid", dataSave.Load_String("uid"));
				userdatajson = net.getJSONObjectForUser("GetUserInfoByStrangerId", builder);
				Utils.printLog("test",userdatajson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			//判断是否有数据返回
			if(userdatajson != null && userdatajson.optInt("error")==0){
				updateUI();
			}
		}
	}
	
	
	private void updateUI() {
		userInfoObject = userdatajson.optJSONObject("userinfo");
		String result = userInfoObject.optString("f_avatar");
		// An empty avatar URL falls back to the bundled default user image.
		if(!TextUtils.isEmpty(result)){
			Utils.asyncImageLoad(result, iv_headface,null, 0 );
		}else{
			iv_headface.setBackgroundResource(R.mipmap.user);
		}
		userName.setText(userInfoObject.optString("f_loginname"));
		userRank.setText(userInfoObject.optString("f_level"));
		userJifen.setText(userInfoObject.optString("f_fortune"));
		userFansNum.setText(userInfoObject.optString("f_follow_friend"));
		userGuanzhuNum.setText(userInfoObject.optString("f_friend_total"));

		String birthday = userInfoObject.optString("f_babybirth");

		babyDescription.setText(birthday);

		//判断是否关注过
		isFocus = userInfoObject.optInt("f_is_friend");
		// A value of 0 means not yet followed and shows focus_press. Any other value shows
		// focus_default, the same image AddFocusTask sets after a successful follow.
		if(userInfoObject.optInt("f_is_friend")==0){
			addGuanzhu.setBackgroundResource(R.mipmap.focus_press);
		}else{
			addGuanzhu.setBackgroundResource(R.mipmap.focus_default);
		}
	}
	private int isFocus;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addGuanzhu: {
				// Taps before the profile has loaded, or on a user already followed, send no
				// request.
				if(userInfoObject!=null){
					//判断是否被关注；
					if(userInfoObject.optInt("f_is_friend")==0){
						AddFocusTask affTask = new AddFocusTask();
						affTask.execute("");
					
					}
				}
			}
			break;
			case R.id.sendMessage: {
				//发私信界面
				if(userInfoObject==null) break;
				// The recipient's login name and id are passed under the keys "acepter" and
				// "acepterid".
				Intent intent = new Intent(thisActivity,UserMsgBoxPostActivity.class);
				intent.putExtra("acepter",userInfoObject.optString("f_loginname"));
				intent.putExtra("acepterid",strangeuserid);
				startActivity(intent);
			}
			break;

			//用户发表的帖子列表
			case R.id.userPulishTopic: {
				//跳转到用户发表的帖子列表界面
				Intent intent = new Intent(thisActivity,UserPostandReview.class);
				// 发贴的列表
				intent.putExtra("title", "发表的帖子");
				intent.putExtra("userid",strangeuserid );
				thisActivity.startActivity(intent);
			}
			break;

			//用户回复帖子列表
			case R.id.userReviewTopic: {
				//跳转到用户回复的帖子列表界面
				Intent intent = new Intent(thisActivity,UserPostandReview.class);
				intent.putExtra("title", "回复的帖子");
				intent.putExtra("userid", strangeuserid);
				thisActivity.startActivity(intent);
			}
			break;
			default:
				break;
		}
	}
	//添加关注の异步请求
	public class AddFocusTask extends AsyncTask<String, Integer, String> {

		public JSONObject jsattention;

		private AddFocusTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Transceiver net = new Transceiver();
				DataSave dataSave = DataSave.getDataSave();
				FormBody.Builder builder = net.getFormBodyBuilder();
				// The token comes from the stored "userId" key, a different entry from "uid".
				builder.add("token", dataSave.Load_String("userId"));
				builder.add("userid",dataSave.Load_String("uid"));
				builder.add("frienduid", strangeuserid);
				//加入验证；
				builder.add("sid", dataSave.Load_String("sid"));
				builder.add("code", dataSave.Load_String("code"));
				builder.add("btime", dataSave.Load_String("btime"));
				jsattention= net.getBbsJSONObject("FollowUser", builder);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (jsattention == null) {
				return;
			}

			// Here an "error" of 1 is the success case.
			if(jsattention.optInt("error")==1){
				Utils.showMessageToast(thisActivity,"关注成功！");
				addGuanzhu.setBackgroundResource(R.mipmap.focus_default);
				try {
					// Setting f_is_friend to 1 makes later taps on the follow button skip the
					// request.
					userInfoObject.put("f_is_friend", 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				//保存服务器重新分配的认证
				DataSave dataSave = DataSave.getDataSave();
				// Save_String takes the value first and the key second, matching the keys read
				// back with Load_String before the next request.
				dataSave.Save_String(jsattention.optString("sid"), "sid");
				dataSave.Save_String(jsattention.optString("uid"), "uid");
				dataSave.Save_String(jsattention.optString("code"), "code");
				dataSave.Save_String(jsattention.optString("btime"), "btime");
			} else {
				// Otherwise the server's "msg" text is shown to the user.
				Utils.showMessage(thisActivity, jsattention
						.optString("msg"));
			}
		}
	}

}
