/*
 * Second step of account registration: it collects a username and a password twice, then
 * RegisterTask posts them with the phone, location and birthday preferences, QQ login ids and the
 * stored token to "register". On error 0 it saves the returned session fields and the username,
 * sends a "loginOK" broadcast and closes. The header switches to password recovery when the
 * "isGetPassword" extra equals "isGetPassword".
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.data.prefs.store.PrefsStore;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegAcitivityTwo extends BasicActivity {

	private Activity activity;
	private String phone;
	private String openId;
	/**
	 * Comes from the "openfrom" extra and defaults to 0 when it is absent, which the code treats
	 * as QQ.
	 */
	private int openFrom;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	/**
	 * Stays "" until onLoader reads the extra, so the recovery title applies only if getTopWidget
	 * runs after onLoader. That branch also uses activity, which is set there.
	 */
	private String mode="";
	private String qqUnionId;
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget= new TopWidget(this);
		topWidget.setTitle("注册");
		topWidget.showBackButton();
		if(mode!=null&&mode.equals("isGetPassword"))
		{
			topWidget.setTitle("找回密码");

			// In recovery mode the header's right-side text is hidden.
			activity.findViewById(R.id.tps_rightText).setVisibility(View.GONE);
		}
		return topWidget;
	}

	@Override
	public void onLoader() {
		activity=this;
		phone = getIntent().getStringExtra("phone");
		openId=getIntent().getStringExtra("openid");
		openFrom=getIntent().getIntExtra("openfrom",0);//openfrom为0是QQ的登陆
		qqUnionId=getIntent().getStringExtra("qqunionid");//qq多用户体系的id
			mode=getIntent().getStringExtra("isGetPassword");
		RelativeLayout emotion_search_layout = (RelativeLayout) activity
				.findViewById(R.id.reg_entirelayout);
		TextView tv=(TextView)findViewById(R.id.reg_useagreement);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,UserAgreement.class);
				activity.startActivity(intent);
			}
		});
		emotion_search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					// Tapping the blank background toggles the soft keyboard while an input method
					// is active.
					inputMethodManager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		usernameEdit = (EditText) activity.findViewById(R.id.reg_username);
		passwordEdit=(EditText)activity.findViewById(R.id.reg_password);
		 confirmPasswordEdit=(EditText)activity.findViewById(R.id.reg_confirm_password);
		Button finishBtn=(Button)activity.findViewById(R.id.btn_finish);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty username, then empty password, then mismatched
				// confirmation. The first failure shows a toast and stops; nothing else is
				// validated.
				if(usernameEdit.getText().toString().length()==0)
				{
					AppUtils.showToast(activity, "用户名不能为空");
					return;
				}else if(passwordEdit.getText().toString().length()==0)
				{
					AppUtils.showToast(activity, "密码不能为空");
					return;
				}else if(!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())){
					AppUtils.showToast(activity, "两次输入密码不同");
					return;
				}
				register();
			}
		});
	}



	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public int getLayout() {
		return R.layout.user_reg_two;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	public void register() {
		// When checkNetwork fails, no task starts and no message is shown.
		if (AppUtils.checkNetwork(activity)) {
			RegisterTask registerTask = new RegisterTask();
			registerTask.execute("");
		}
	}
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
	private class RegisterTask extends AsyncTask<String, Integer, String> {
		/**
		 * Left null when any caught exception occurs, which onPostExecute reports as a network
		 * failure.
		 */
		JSONObject result;
		private LoadingDialog loadingDialog;
		@Override
		protected String doInBackground(String... params) {

			ApiClient client = new ApiClient(activity);
			try {
				if(phone==null)
				{
					// A missing phone is sent as an empty value rather than passed as null.
					phone="";
				} // 注册 用的手机
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
				multipartEntity.addPart("regname", new StringBody(usernameEdit
						.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartEntity.addPart("phone",
						new StringBody(phone, Charset.forName(HTTP.UTF_8)));
				multipartEntity.addPart("regpwd", new StringBody(passwordEdit
						.getText().toString(), Charset.forName(HTTP.UTF_8)));
				multipartEntity.addPart("rpwd", new StringBody(confirmPasswordEdit
						.getText().toString(), Charset.forName(HTTP.UTF_8)));
				PrefsStore prefsStore = new PrefsStore(activity);
				int province = prefsStore.getInt("province");
				int city = prefsStore.getInt("city");

				multipartEntity.addPart("province", new StringBody("" + province, Charset.forName(HTTP.UTF_8)));
				multipartEntity.addPart("city", new StringBody("" + city, Charset.forName(HTTP.UTF_8)));
				// bdstatus is "2" only when both province and city are non-zero. For example,
				// province 11 with city 0 sends "4".
				if(prefsStore.getInt("province") != 0&& prefsStore.getInt("city") != 0) {
					multipartEntity.addPart("bdstatus", new StringBody("2", Charset.forName(HTTP.UTF_8)));
				}else {
					multipartEntity.addPart("bdstatus", new StringBody("4", Charset.forName(HTTP.UTF_8)));
				}
				// openfrom and openid are sent only for third-party logins that supplied an
				// openid.
				if (openId!=null) {//qq的参数设置
					multipartEntity
							.addPart("openfrom", new StringBody("" + openFrom, Charset
									.forName(HTTP.UTF_8)));
					multipartEntity.addPart("openid", new StringBody("" + openId,
							Charset.forName(HTTP.UTF_8)));
				}
				// Sent whenever openFrom is 0, including when the extra was absent; a null
				// qqUnionId becomes the text "null".
				if(openFrom==0)
				{
					multipartEntity.addPart("qqunionid", new StringBody("" + qqUnionId,
							Charset.forName(HTTP.UTF_8)));
				}
				String bday = prefsStore.getString("bithdayText");
				// The stored birthday must be year-first and dash-separated: "2015-06-01" sends
				// bzyear "2015" and bzmouth "06".
				String[] split = bday.split("-");
				multipartEntity.addPart("bzmouth", new StringBody("" + split[1],
						Charset.forName(HTTP.UTF_8)));
				multipartEntity.addPart("bzyear", new StringBody("" + split[0],
						Charset.forName(HTTP.UTF_8)));
				String token = prefsStore.getString("userId");
				multipartEntity.addPart("token", new StringBody(token,
						Charset.forName(HTTP.UTF_8)));
				result = client.postJson("register",
						multipartEntity);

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
			// The dialog shows on the UI thread before the request, and onPostExecute dismisses it
			// first on every path.
			loadingDialog  = AppUtils.showLoading(activity);
		}
		@Override
		protected void onPostExecute(String aVoid) {
			AppUtils.dismissLoading(activity, loadingDialog);
			if (result == null) {
				AppUtils.showToast(activity, "注册失败，请检查网络后重试");
				return;
			}
			try {
				// getInt throws when "error" is missing; the catch below only logs it, so the user
				// sees no message.
				if(result.getInt("error")==0){
					PrefsStore prefsStore = new PrefsStore(activity);
					// Value-then-key order, as in the follow task; these fields become the
					// logged-in session.
					prefsStore.saveString(result.optString("sid"), "sid");
					prefsStore.saveString(result.optString("uid"), "uid");
					prefsStore.saveString(result.optString("code"), "code");
					prefsStore.saveString(result.optString("btime"), "btime");
					prefsStore.saveString(usernameEdit.getText().toString(), "uname");
					// 发送登录成功广播
					Intent intent = new Intent();
					// Any receiver registered for this action gets "loginOK" before this screen
					// finishes.
					intent.setAction("cn.taldabex.music");
					intent.putExtra("msg","loginOK");
					activity.sendBroadcast(intent);
					activity.finish();
				}else {
				// getString also throws when "msg" is absent, which ends in the same logged-only
				// catch.
				AppUtils.showToast(activity,result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
