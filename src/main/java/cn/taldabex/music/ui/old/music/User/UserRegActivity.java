/*
 * Runs the phone-number step of sign-up, and of password recovery when the launching intent's
 * "isGetPassword" extra equals "isGetPassword" (kept in Password). onLoader reads the intent
 * extras. If an openid is present it forwards straight to UserRegAcitivityTwo; otherwise reg1
 * builds the form. The code button runs IsRegTask, which asks the server whether the phone is
 * registered and, if the mode allows, opens UserRegCodeActivity for a captcha. A RESULT_OK from it
 * starts a 120-second countdown on btn_code, driven by MyTask and handler. Submitting runs
 * PhoneValidateTask, which checks phone and code with the server and then moves to
 * UserChangePassword or UserRegAcitivityTwo.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.utils.AgreementUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UserRegActivity extends BasicActivity {

	private EditText edit_city, edit_mail, edit_username, edit_password, edit_repassword, edit_province, edit_phone;
	private Button btn_code;
	private EditText edit_code;
	private Activity thisActivity;
	private CheckBox oIvAgreementSelect;
	/**
	 * openfrom defaults to 0 when the extra is absent, and 0 is the only value for which the
	 * qqunionid extra is passed on.
	 */
	private int province, city, openfrom;
	/**
	 * Password holds the "isGetPassword" intent extra; only the exact value "isGetPassword"
	 * switches the screen and both tasks into recovery mode.
	 */
	private String userId, shengqing, openid, Password = "", getIbox, sQQUnionid;
	private TopWidget topWidget;
	// handler处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_code.setEnabled(true);
			}
			btn_code.setText("免费获取短信验证码");
		}

	};
	/**
	 * Created for each captcha RESULT_OK in onActivityResult, then cancelled either by MyTask at
	 * zero or by onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left on the resend countdown; set on the UI thread and decremented on the Timer
	 * thread.
	 */
	public int count;

	// 立即注册
	public void reg1() {
		// setContentView creates fresh views, so every findViewById below must run after it and
		// listeners must be attached again.
		setContentView(R.layout.user_activity_reg);
		topWidget=new TopWidget(this);
		topWidget.hidePostInvidition();
		topWidget.hideMusicIcon();
		topWidget.setTitle("注册");
		View sa_login = thisActivity
				.findViewById(R.id.user_activity_reg_sa_login);
		View btnQQ = thisActivity.findViewById(R.id.user_activity_reg_btn_qq);
		View btnWX = thisActivity.findViewById(R.id.user_activity_reg_btn_wx);
		// Each third-party button needs the agreement box ticked, then passes a marker extra
		// ("SA", "QQ" or "WX") to UserLoginActivity and closes this screen.
		sa_login.setOnClickListener(v -> {
			if (oIvAgreementSelect.isChecked()){
				Intent intent = new Intent();
				intent.setClass(thisActivity, UserLoginActivity.class);
				intent.putExtra("SA", "xx");
				startActivity(intent);
				thisActivity.finish();				
			}else{
				Toast.makeText(thisActivity, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
			}
		});

		btnQQ.setOnClickListener(v -> {
			if (oIvAgreementSelect.isChecked()){
				Intent intent = new Intent();
				intent.setClass(thisActivity, UserLoginActivity.class);
				intent.putExtra("QQ", "xx");
				startActivity(intent);
				thisActivity.finish();				
			}else{
				Toast.makeText(thisActivity, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
			}
		});

		btnWX.setOnClickListener(v -> {
			if (oIvAgreementSelect.isChecked()){
				Intent intent = new Intent();
				intent.setClass(thisActivity, UserLoginActivity.class);
				intent.putExtra("WX", "xx");
				startActivity(intent);
				thisActivity.finish();				
			}else{
				Toast.makeText(thisActivity, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
			}
		});
		// 重新加载布局时保留已输入的手机号和验证码
		if (edit_phone!=null) {
			String sPhone=edit_phone.getText().toString();
			String sCode=edit_code.getText().toString();
			// The old EditText references point at views that setContentView discarded, so their
			// text is copied into the newly found views.
			edit_phone = (EditText) thisActivity.findViewById(R.id.user_register_edt_mobile);
			edit_code = (EditText) thisActivity.findViewById(R.id.user_register_edt_code);
			edit_phone.setText(sPhone);
			edit_code.setText(sCode);
		}else {
			edit_phone = (EditText) thisActivity.findViewById(R.id.user_register_edt_mobile);
			edit_code = (EditText) thisActivity.findViewById(R.id.user_register_edt_code);
		}
		btn_code = (Button) thisActivity
				.findViewById(R.id.user_register_btn_code);
		Button ts = (Button) thisActivity.findViewById(R.id.user_register_btn_next_step);
		Button regone = (Button) thisActivity.findViewById(R.id.user_register_btn_onekey);
		btn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only length is checked: a 9-digit entry is rejected, while any entry of 10 or
				// more characters is sent.
				if (edit_phone.getText().length()<10) {
					Utils.showMessageToast(thisActivity, "请先输入正确的手机号码！");
					return;
				}
				// Disabling blocks repeat requests. The button comes back on through IsRegTask's
				// failure branches, a cancelled captcha, or the countdown reaching zero.
				btn_code.setEnabled(false);
				final IsRegTask task = new IsRegTask();
				task.execute("");
			}
		});
		regone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (oIvAgreementSelect.isChecked()){
					if (edit_phone.getText().toString().length() == 0) {
						Utils.showMessage(thisActivity, "手机号码不能为空");
						return;
					}
					if (edit_code.getText().toString().length() == 0) {
						Utils.showMessage(thisActivity, "验证码不能为空");
						return;
					}
					final PhoneValidateTask task = new PhoneValidateTask();
					task.execute("");
				}else{
					Toast.makeText(thisActivity, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Opens UserRegAcitivityTwo with whatever phone text is present and no server check;
		// onLoader hides this button in recovery mode.
		ts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRegActivity.this,
						UserRegAcitivityTwo.class);
				intent.putExtra("phone", edit_phone.getText().toString());
				startActivity(intent);
				thisActivity.finish();
			}
		});
		RelativeLayout check = (RelativeLayout) thisActivity
				.findViewById(R.id.chek);
		TextView oTvAgreement = thisActivity.findViewById(R.id.tvAgreement);
		// Assigned after the click listeners above, which is fine because they read the checkbox
		// only when tapped.
		oIvAgreementSelect = thisActivity.findViewById(R.id.ivAgreementSelect);
		// LinkMovementMethod lets the clickable agreement spans appended below respond to taps.
		oTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		oTvAgreement.setText("勾选即同意");
		//协议跳转
		oTvAgreement.append(AgreementUtils.getAgreement(thisActivity,"《用户协议》",()->AgreementUtils.skipAgreement(thisActivity,1)));
		oTvAgreement.append("和");
		oTvAgreement.append(AgreementUtils.getAgreement(thisActivity,"《隐私政策》",()->AgreementUtils.skipAgreement(thisActivity,2)));
		oTvAgreement.append("。");
	}

	/**
	 * Joins the asset's lines with no separators, so a file holding "a\nb" returns "ab". Any
	 * failure, such as a missing asset, prints the trace and returns null.
	 */
	public String getFromAssets(String fileName) {
		try (InputStreamReader inputReader = new InputStreamReader(getResources()
					.getAssets().open(fileName));

			BufferedReader bufReader = new BufferedReader(inputReader)) {

			String line = "";

			String Result = "";

			while ((line = bufReader.readLine()) != null)
				Result += line;

			return Result;   

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;   
	}

	/**
	 * Sends phone and code to the server action "PhoneValidate" and routes the user on success.
	 */
	public class PhoneValidateTask extends AsyncTask<String, Integer, String> {
		public AppProgressDialog waitdialog;
		public JSONObject jsonObject;

		private PhoneValidateTask() {
		}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		protected String doInBackground(String... needreg) {
			Transceiver oTransceiver = new Transceiver();
			FormBody.Builder oFormBody = oTransceiver.getFormBodyBuilder();
			try {
				oFormBody.add("phone", edit_phone.getText().toString());
				oFormBody.add("code", edit_code.getText().toString());
				// On an exception jsonObject stays null, so onPostExecute hides the dialog and
				// shows an error message.
				jsonObject = oTransceiver.getBbsJSONObject("PhoneValidate",
						oFormBody);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String temp) {//在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
			Utils.hideWait(waitdialog);
			if (jsonObject == null) {
				Utils.showMessageToast(thisActivity, "验证失败，请检查网络后重试");
				return;
			}
			// optInt yields 0 when "error" is absent or not numeric, so such a reply takes this
			// branch as well.
			if (jsonObject.optInt("error") == 0) {
				// Recovery mode hands the phone to UserChangePassword. Sign-up passes the phone
				// plus any openid/openfrom (and qqunionid for openfrom 0) to the next step.
				if ((Password != null) && Password.equals("isGetPassword")) {
					Intent netIntent = new Intent(thisActivity,
							UserChangePassword.class);
					netIntent.putExtra("phone", edit_phone.getText().toString());
					thisActivity.startActivity(netIntent);

					thisActivity.finish();


				} else {

					Intent intent = new Intent(UserRegActivity.this,
							UserRegAcitivityTwo.class);
					intent.putExtra("phone", edit_phone.getText().toString());
					intent.putExtra("openid", openid);
					intent.putExtra("openfrom", openfrom);
					if (openfrom == 0) {
						intent.putExtra("qqunionid", sQQUnionid);
					}
					startActivity(intent);
					thisActivity.finish();
				}

			} else {
				Utils.showMessage(thisActivity, jsonObject.optString("msg"));
			}
		}
	}

	/**
	 * Asks the server action "IsRegByPhone" whether the phone is registered, then decides whether
	 * a code may be requested.
	 */
	public class IsRegTask extends AsyncTask<String, Integer, String> {
		public AppProgressDialog waitdialog;
		public JSONObject jsonObject;

		private IsRegTask() {
		}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}

		protected String doInBackground(String... needreg) {
			Transceiver oTransceiver = new Transceiver();
			FormBody.Builder oFormBody = oTransceiver.getFormBodyBuilder();
			try {
				oFormBody.add("phone", edit_phone.getText().toString());
				jsonObject = oTransceiver.getBbsJSONObject(
						"IsRegByPhone", oFormBody);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String temp) {//在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
			Utils.hideWait(waitdialog);
			// A failed request leaves jsonObject null; the button is re-enabled with no message.
			if (jsonObject == null) {
				btn_code.setEnabled(true);
				return;
			}
			try {
				// A missing or non-numeric "error" throws here. The catch below then re-enables the
				// button.
				int k = jsonObject.getInt("error");
				// Error 0 means the phone exists. Recovery needs an existing account and sign-up
				// needs a new one, so the two modes take opposite branches here and for 1.
				if (k == 0) {//已存在
					if ((Password != null) && Password.equals("isGetPassword")) {
						Intent getImg = new Intent();
						getImg.setClass(thisActivity, UserRegCodeActivity.class);
						getImg.putExtra("mobile", edit_phone.getText().toString());
						// Request code 1 is what onActivityResult matches; btn_code stays disabled
						// until that result arrives.
						startActivityForResult(getImg, 1);
					}else {
						Utils.showMessage(thisActivity, "抱歉！该用户已存在。");
						btn_code.setEnabled(true);
					}
				} else if (k == 1) {//不存在
					if ((Password != null) && Password.equals("isGetPassword")) {
						Utils.showMessage(thisActivity, "该用户没有注册!");
						btn_code.setEnabled(true);
					} else {
						Intent getImg = new Intent();
						getImg.setClass(thisActivity, UserRegCodeActivity.class);
						getImg.putExtra("mobile", edit_phone.getText().toString());
						startActivityForResult(getImg, 1);
					}
				} else {
					Utils.showMessage(thisActivity, jsonObject.getString("msg"));
					btn_code.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showMessageToast(thisActivity, "获取验证码失败，请重试");
				btn_code.setEnabled(true);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops MyTask from touching btn_code after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		final TopWidget.musicPlayReceiver musicInfoReceiver = topWidget.musicInfoReceiver;
		if (musicInfoReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; the catch absorbs that.
				unregisterReceiver(musicInfoReceiver);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Gets the "verify" field of the captcha result JSON: an empty string if the field is absent,
	 * unchanged if the result is not valid JSON.
	 */
	private String captchaVerifyParam;
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches both startActivityForResult calls. Pressing back in the captcha
		// screen gives RESULT_CANCELED and re-enables the button.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String rsp_data = data.getStringExtra("SlideCodeResult");
			try {
				JSONObject jsonObject = new JSONObject(rsp_data);
				captchaVerifyParam = jsonObject.optString("verify");
			} catch (JSONException ignored) {}
			// With a 0 delay and a 1000 ms period, the first tick runs at once and shows 119. The
			// 121st tick finds count at 0, cancels the timer and signals handler, about 120
			// seconds later. Timer(true) uses a daemon thread.
			count = 120;
			timer = new Timer(true);
			timer.schedule(new MyTask(), 0, 1000);
		} else if (requestCode == 1) {
			btn_code.setEnabled(true);
		}
	}


	/**
	 * Runs on the Timer thread, so the label update is posted with runOnUiThread.
	 */
	public class MyTask extends TimerTask {

		@Override
		public void run() {
			if (count != 0) {
				count--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						btn_code.setText("重发短信（" + count + "秒后）");
					}
				});
			} else {
				timer.cancel();
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public TopWidget getTopWidget() {
		// Builds the same title bar that reg1 builds again after its setContentView.
		topWidget=new TopWidget(this);
		topWidget.hidePostInvidition();
		topWidget.hideMusicIcon();
		topWidget.setTitle("注册");
		return topWidget;
	}


	@Override
	public boolean isUseAccount() {
		return false;
	}


	@Override
	public int getLayout() {
		return R.layout.user_regtwo;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onLoader() {
		// Must be set before reg1 runs or either task starts, since they all use thisActivity.
		thisActivity = this;
		openid = getIntent().getStringExtra("openid");
		openfrom = getIntent().getIntExtra("openfrom", 0);
		Password = getIntent().getStringExtra("isGetPassword");
		sQQUnionid = getIntent().getStringExtra("qqunionid");
		// A third-party sign-in with an openid skips the phone form and goes straight to the
		// second step.
		if (openid != null) {
			Intent oIntent = new Intent(this, UserRegAcitivityTwo.class);
			oIntent.putExtra("openid", openid);
			oIntent.putExtra("openfrom", openfrom);
			if (openfrom == 0) {
				oIntent.putExtra("qqunionid", sQQUnionid);
			}
			startActivity(oIntent);
			thisActivity.finish();
		} else {
			reg1();
		}

		// Recovery mode retitles the screen and removes the unchecked next-step shortcut.
		if ((Password != null) && Password.equals("isGetPassword")) {
			topWidget.setTitle("找回密码");
			thisActivity.findViewById(R.id.user_register_btn_next_step).setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {

	}
}
