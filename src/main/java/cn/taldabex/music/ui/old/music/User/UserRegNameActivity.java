/*
 * Finishes a third-party sign-up after the nickname from the launching Intent turned out to be
 * taken, collecting a new nickname, a phone number and an SMS code. The code button runs
 * IsRegTask, which on error 1 chains PhoneSendSmsTask, whose success starts a 120-second countdown
 * through MyTask and the handler. The send button runs PhoneValidateTask, which on success chains
 * DSFLoginTask to post the Intent identity data and stored region and birthday to OpenAutoLogin. A
 * successful login saves session values, broadcasts "loginOK" and finishes. btn_code stays
 * disabled from its click until a failure path or the end of the countdown re-enables it.
 */
package cn.taldabex.music.ui.old.music.User;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegNameActivity extends BasicActivity {
	private EditText edit_username,edit_phone,edit_code;
	private Button btn_code,btn_send;
	private int openfrom;
	/**
	 * Read once from the launching Intent in onLoader and sent unchanged by DSFLoginTask.
	 */
	private String openid,wxunionid,regname,profileImage,qqunionid;
	/**
	 * Seconds left before a resend; decremented on the timer thread by MyTask and read on the UI
	 * thread for the label.
	 */
	public int count;
	/**
	 * Created only after a successful SMS send; cancelled when the countdown ends or the activity
	 * is destroyed.
	 */
	private Timer timer;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_code.setEnabled(true);
				break;
			}
			btn_code.setText("免费获取短信验证码");
		};
	};
	@Override
	public void onDestroy() {
		// The timer is null unless an SMS was sent; cancelling stops MyTask from posting label
		// updates after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	@Override
	public int getLayout() {
		return R.layout.activity_user_regname;
	}

	@Override
	public void onLoader() {
		openid = getIntent().getStringExtra("openid");
		// Falls back to 3 when the extra is absent; DSFLoginTask adds a unionid only for 2
		// (wxunionid) or 0 (qqunionid).
		openfrom = getIntent().getIntExtra("openfrom", 3);
		wxunionid=getIntent().getStringExtra("wxunionid");
		regname=getIntent().getStringExtra("regname");
		profileImage=getIntent().getStringExtra("profileImage");
		qqunionid=getIntent().getStringExtra("qqunionid");
		edit_username=(EditText)thisActivity.findViewById(R.id.edit_username);
		edit_phone=(EditText)thisActivity.findViewById(R.id.edit_phone);
		edit_code=(EditText)thisActivity.findViewById(R.id.edit_code);
		btn_code=(Button)thisActivity.findViewById(R.id.btn_code);
		btn_send=(Button)thisActivity.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the length is checked, so any input of 10 or more characters passes.
				if (edit_phone.getText().length()<10) {
					Utils.showMessageToast(thisActivity, "请先输入正确的手机号码！");
					return;
				}
				if (edit_code.getText().length()==0) {
					Utils.showMessageToast(thisActivity, "验证码不能为空！");
					return;
				}
				// A fresh task per click, since an AsyncTask instance can be executed only once.
				PhoneValidateTask PhoneValidate = new PhoneValidateTask();
				PhoneValidate.execute("");
			}
		});
		btn_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edit_phone.getText().length()<10) {
					Utils.showMessageToast(thisActivity, "请先输入正确的手机号码！");
					return;
				}
				// Disabled before the request so repeated presses cannot start parallel checks.
				btn_code.setEnabled(false);
				IsRegTask isReg = new IsRegTask();
				isReg.execute("");
			}
		});
		// Tells the user on open that the nickname is already taken and a new one is needed.
		Utils.showMessage(thisActivity, "您的账户昵称已经被占用，请填写新的昵称");
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	public class PhoneValidateTask extends AsyncTask<String, Void, String> {
		public JSONObject jsonObject;
		public AppProgressDialog waitdialog;

		private PhoneValidateTask() {}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			Transceiver trans = new Transceiver();
			FormBody.Builder formBody = trans.getFormBodyBuilder();
			try {
				formBody.add("phone", edit_phone.getText().toString());
				formBody.add("code", edit_code.getText().toString());
				// On an exception jsonObject stays null, and onPostExecute then just hides the
				// dialog with no message.
				jsonObject = trans.getBbsJSONObject("PhoneValidate", formBody);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject==null) {
				return;
			}
			// optInt yields 0 when "error" is missing, so such a response also proceeds to the
			// login step.
			if (jsonObject.optInt("error")==0) {
				DSFLoginTask DSFLogin = new DSFLoginTask();
				DSFLogin.execute("");
			} else {
				Utils.showMessage(thisActivity, jsonObject.optString("msg"));
			}
		}
	}
	// Counts down the resend delay once per second, then re-enables the code button
	public class MyTask extends TimerTask {

		@Override
		public void run() {
			// Checked before decrementing: starting at 120, runs show 119 down to 0, and the 121st
			// run, about 120 seconds after the first, stops the timer and re-enables the button.
			if(count==0){
				timer.cancel();
				handler.sendEmptyMessage(0);
				return;
			}
			count--;
			// TimerTask runs off the UI thread, so the label change is posted; the runnable reads
			// count when it runs, not when posted.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btn_code.setText("重发短信（" + count + "秒后）");
				}
			});
		}
	}
	public class PhoneSendSmsTask extends AsyncTask<String, Void, String> {
		public JSONObject jsonObject;
		public AppProgressDialog waitdialog;

		private PhoneSendSmsTask() {}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			Transceiver trans = new Transceiver();
			FormBody.Builder formBody = trans.getFormBodyBuilder();
			try {
				formBody.add("phone", edit_phone.getText().toString());
				jsonObject = trans.getBbsJSONObject("PhoneSendSms", formBody);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject==null) {
				// No response, so the button is released for another try; no countdown starts.
				btn_code.setEnabled(true);
				return;
			}
			if (jsonObject.optInt("error")==0) {
				// Resend delay in seconds, counted down by MyTask.
				count=120;
				// A daemon timer, first tick immediately (delay 0), then every 1000 ms.
				timer = new Timer(true);
                timer.schedule(new MyTask(), 0, 1000);
			} else {
				Utils.showMessage(thisActivity, jsonObject.optString("msg"));
				btn_code.setEnabled(true);
			}
		}
	}
	public class IsRegTask extends AsyncTask<String, Void, String> {
		public JSONObject jsonObject;
		public AppProgressDialog waitdialog;

		private IsRegTask() {}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			Transceiver trans = new Transceiver();
			FormBody.Builder formBody = trans.getFormBodyBuilder();
			try {
				formBody.add("phone", edit_phone.getText().toString());
				jsonObject = trans.getBbsJSONObject("IsRegByPhone", formBody);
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
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject==null) {
				btn_code.setEnabled(true);
				return;
			}
			try {
				// getInt throws when "error" is missing, which lands in the catch and re-enables
				// the button.
				int error=jsonObject.getInt("error");
				// Here 0 means the phone is already registered; 1 means it is free and an SMS code
				// is requested.
				if (error==0) {
					Utils.showMessage(thisActivity, "该手机号已注册，请更换手机号");
					btn_code.setEnabled(true);
				} else if (error==1){
					PhoneSendSmsTask PhoneSendSms = new PhoneSendSmsTask();
					PhoneSendSms.execute("");
				} else {
					Utils.showMessage(thisActivity, jsonObject.getString("msg"));
					btn_code.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				btn_code.setEnabled(true);
			}
			
		}
	}
	public class DSFLoginTask extends AsyncTask<String, Void, String> {
		public JSONObject jsonObject;
		public AppProgressDialog waitdialog;

		private DSFLoginTask() {}

		@Override
		protected void onPreExecute() {
			waitdialog = Utils.showWait(thisActivity);
		}
		@Override
		protected String doInBackground(String... params) {
			Transceiver trans = new Transceiver();
			FormBody.Builder formBody = trans.getFormBodyBuilder();
			try {
				DataSave dataSave=DataSave.getDataSave();
				String userId=dataSave.Load_String("userId");
				// The stored userId is sent as token only when present and not the "none" marker.
				if(userId!=null&&!userId.equals("none")){
					formBody.add("token", userId);
				}
				formBody.add("openfrom", ""+ openfrom);
				// String concatenation turns a missing extra into the text "null" rather than
				// omitting the field.
				formBody.add("openid", ""+ openid);
				int provinceId=dataSave.Load_Int("province");
				int cityId=dataSave.Load_Int("city");
				formBody.add("province", ""+ provinceId);
				formBody.add("city", ""+ cityId);
				// Birthday fields are sent only when both stored province and city are nonzero
				// (bdstatus 2), else bdstatus 4.
				if(dataSave.Load_Int("province")!=0&&dataSave.Load_Int("city")!=0){
					String bzday=dataSave.Load_String("bithdayText");
					// Split on "-" as year-month-day: "1990-05-12" gives bzyear 1990, bzmouth 05,
					// bzday 12.
					String[] bzdayArr=bzday.split("-");
					formBody.add("bzday", ""+ bzdayArr[2]);
					formBody.add("bzmouth", ""+ bzdayArr[1]);
					formBody.add("bzyear", ""+ bzdayArr[0]);
					formBody.add("bdstatus", "2");
				}else{
					formBody.add("bdstatus", "4");
				}
				if(openfrom==2){
					formBody.add("wxunionid", ""+ wxunionid);
				}
				if(openfrom==0){
					formBody.add("qqunionid", ""+ qqunionid);
				}
				formBody.add("regname", ""+ edit_username.getText().toString());
				formBody.add("profileImage", ""+ profileImage);
				formBody.add("phone", ""+ edit_phone.getText().toString());
				jsonObject = trans.getBbsJSONObject("OpenAutoLogin", formBody);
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
		protected void onPostExecute(String result) {
			Utils.hideWait(waitdialog);
			if (jsonObject==null) {
				return;
			}
			try {
				// Only 0 and 2 are handled; other codes give no feedback, and a missing "error"
				// shows the cannot-log-in message.
				int error=jsonObject.getInt("error");
				if (error == 0) {
					DataSave dataSave=DataSave.getDataSave();
					// Save_String takes the value first and the key second.
					dataSave.Save_String(jsonObject.optString("sid"), "sid");
					dataSave.Save_String(jsonObject.optString("uid"), "uid");
					dataSave.Save_String(jsonObject.optString("code"), "code");
					dataSave.Save_String(jsonObject.optString("btime"), "btime");
					dataSave.Save_String(edit_username.getText().toString(), "uname");
					Intent intent = new Intent();
					// Announces the login to receivers registered for this action, then closes the
					// page.
					intent.setAction("cn.taldabex.music");
					intent.putExtra("msg", "loginOK");
					thisActivity.sendBroadcast(intent);
					thisActivity.finish();
				}else if(error == 2){
					Utils.showMessage(thisActivity, "对不起该用户名已经存在，请重新输入");
				}
			} catch (JSONException e) {
				Utils.showMessage(thisActivity, "无法登录");
			}
		}
	}
	@Override
	public TopWidget getTopWidget() {
		// Header titled "register", with the invitation and music icons hidden.
		topWidget = new TopWidget(this);
		topWidget.hidePostInvidition();
		topWidget.hideMusicIcon();
		topWidget.setTitle("注册");
		return topWidget;
	}

}
