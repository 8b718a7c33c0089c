/*
 * Screen for setting a new password, either by changing it for a logged-in account or by resetting
 * it for a phone number reached through the forgotten-password flow. onCreate reads the intent
 * extras, decides whether the old-password field is shown, and wires the submit button to one of
 * two background tasks chosen by whether phone is set. For logged-in users a third task asks the
 * server whether a password exists and may hide the old-password field. Each task posts a
 * multipart form through ApiClient and handles the JSON reply on the UI thread.
 */
package cn.taldabex.music.User;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.data.local.prefs.store.PrefsStore;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

//修改密码
public class UserChangePassword extends BasicActivity{

	private EditText oldPasswordView;
	private EditText newPasswordView;
	private EditText confirmPasswordView;
	/**
	 * The empty default is overwritten in onCreate by the reGetPassword extra, so this is null
	 * whenever the extra is absent.
	 */
	private String reGetPassword=""; //重置密码
	/**
	 * Non-null phone selects ResetPasswordTask on submit and null selects EditPasswordTask; it is
	 * set once in onCreate from the phone extra, or from telNum in the reset flow.
	 */
	private String phone; //手机重置密码 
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
	public void onLoader() {

	}
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.showBackButton();
		topWidget.setTitle("修改密码");
		return topWidget;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	
	@Override
	public int getLayout() {
		return R.layout.activity_user_change_password;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//判断是否从 来忘记密码
		reGetPassword=getIntent().getStringExtra("reGetPassword");
		String telNum = getIntent().getStringExtra("telNum"); //获取确认手机号码用于 重置密码
	
		oldPasswordView = (EditText)thisActivity.findViewById(R.id.password);
		newPasswordView = (EditText)thisActivity.findViewById(R.id.newpassword);
		confirmPasswordView = (EditText)thisActivity.findViewById(R.id.password_confirm);
		
		Button changePasswordSubmitBut = (Button)thisActivity.findViewById(R.id.change_password_submit_but);
		
		//如果是忘记密码 重置那么旧密码隐藏起来
		if(reGetPassword !=null && reGetPassword.equals("reGetPassword")){
			// This only hides the field. Which task runs on submit depends on phone alone, which
			// this flow fills from the confirmed number below.
			oldPasswordView.setVisibility(View.GONE);
		}
		//判断是否从短信忘记密码中进入的 ，显示对应的操作
		phone = getIntent().getStringExtra("phone");
		// Falls back to telNum only when no phone extra was passed and the caller marked the reset
		// flow; putting the constant first keeps equals safe when reGetPassword is null.
		if(phone == null && "reGetPassword".equals(reGetPassword)){
			phone = telNum;
		}
		// Any route that yields a phone number is handled as a reset, where the old password is
		// not asked for.
		if(phone != null){ 
			oldPasswordView.setVisibility(View.GONE);
		}
		changePasswordSubmitBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a network no task is started.
				if(AppUtils.isNetworkAvailable(thisActivity)){
					//从短信重置密码进入则重置密码，否则修改密码
					if(phone != null){
						new ResetPasswordTask().execute("");
					}else{
						new EditPasswordTask().execute("");
					}
				}
			}
		});
		//检测是否已设置密码
		if(AppUtils.isLoggedIn(thisActivity)){
			new CheckPwdsTask().execute("");
		}
	}

	/**
	 * Changes the password of the logged-in account: sends the stored session values plus all
	 * three password fields to EditPassword, and on success stores the session values the server
	 * returns and closes the screen.
	 */
	private class EditPasswordTask extends AsyncTask<String, Integer, String> {
		LinearLayout progressLayout;
		/**
		 * Set by doInBackground and read by onPostExecute; it stays null when the request throws.
		 */
		JSONObject result;	
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient apiClient = new ApiClient(thisActivity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore prefs = new PrefsStore(thisActivity);
				String uid = prefs.read("uid");
				String sid = prefs.read("sid");
				String code = prefs.read("code");
				String btime = prefs.read("btime");
				entity.addPart("userid", new StringBody(uid, Charset.forName("UTF-8")));
				entity.addPart("sid", new StringBody(sid, Charset.forName("UTF-8")));
				entity.addPart("code", new StringBody(code, Charset.forName("UTF-8")));
				entity.addPart("btime", new StringBody(btime, Charset.forName("UTF-8")));
				
				entity.addPart("oldpwd", new StringBody(oldPasswordView.getText().toString(), Charset.forName("UTF-8")));
				entity.addPart("inputpwd", new StringBody(newPasswordView.getText().toString(), Charset.forName("UTF-8")));
				entity.addPart("rinputpwd", new StringBody(confirmPasswordView.getText().toString(), Charset.forName("UTF-8")));

				this.result = apiClient.post("EditPassword", entity);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value is unused; the reply reaches onPostExecute through result instead.
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			progressLayout = (LinearLayout) thisActivity.findViewById(R.id.progressLayout);
			progressLayout.setVisibility(View.VISIBLE);
		}

		
		@Override
		protected void onPostExecute(String r) {
			progressLayout.setVisibility(View.GONE);
			// A failed request leaves result null, so the progress bar is hidden and the user sees
			// no message.
			if(result == null){
				return;
			}
			try {
				if(result.getInt("error") == 0){
					// If a UserBindThreeActivity instance exists, unbindAccount is called with its
					// own openFrom value before the session values are replaced.
					if(UserBindThreeActivity.instance != null){
						UserBindThreeActivity.instance.unbindAccount(UserBindThreeActivity.instance.openFrom);
					}
					// The success reply carries new session values that replace the stored ones;
					// write takes the value first and the key second, and optString stores an
					// empty string for any key the reply lacks.
					PrefsStore prefs = new PrefsStore(thisActivity);
					prefs.write(result.optString("sid"), "sid");
					prefs.write(result.optString("uid"), "uid");
					prefs.write(result.optString("code"), "code");
					prefs.write(result.optString("btime"), "btime");
					thisActivity.finish();
				}else{
					// If msg is missing, getString throws and the catch below only logs it, so no
					// toast appears.
					AppUtils.showToast(thisActivity,result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//重置密码 
	
	private class ResetPasswordTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Filled by doInBackground and null after any request exception; unlike EditPasswordTask,
		 * this task shows no progress indicator.
		 */
		JSONObject result;	
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient apiClient = new ApiClient(thisActivity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
				// phone is non-null here because the click handler starts this task only when
				// phone is set.
				entity.addPart("phone", new StringBody(phone.toString(),Charset.forName("UTF-8")));
				entity.addPart("inputpwd", new StringBody(newPasswordView.getText().toString(), Charset.forName("UTF-8")));
				entity.addPart("rinputpwd", new StringBody(confirmPasswordView.getText().toString(), Charset.forName("UTF-8")));

				this.result = apiClient.post("ResetPassword", entity);
				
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
	
		}

		
		@Override
		protected void onPostExecute(String r) {
			if(this.result == null){
				return;
			}
			// optInt yields 0 when error is absent, so a reply without that key is handled as
			// success.
			if(this.result.optInt("error") == 0){
				AppUtils.showToast(thisActivity, "密码重置成功！");
				thisActivity.finish();
			}else{
				AppUtils.showToast(thisActivity, this.result.optString("msg"));
			}
		}
	}
	@Override
	public void onDestroy() {
		// Sets awaitingAuthReturn on a live UserBindThreeActivity on every destroy, whether or not
		// the password was changed.
		if(UserBindThreeActivity.instance!=null){
			UserBindThreeActivity.instance.awaitingAuthReturn = true;
		}
		super.onDestroy();
	}
	
	/**
	 * Asks CheckPwds about the logged-in account and hides the old-password field when the reply
	 * has setpasswd equal to 1; any error reply is shown as a toast.
	 */
	private class CheckPwdsTask extends AsyncTask<String, Integer, String> {
		LoadingDialog loadingDialog;
		JSONObject result;	
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient apiClient = new ApiClient(thisActivity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore prefs = new PrefsStore(thisActivity);
				String uid = prefs.read("uid");
				String sid = prefs.read("sid");
				String code = prefs.read("code");
				String btime = prefs.read("btime");
				entity.addPart("userid", new StringBody(uid, Charset.forName("UTF-8")));
				entity.addPart("sid", new StringBody(sid, Charset.forName("UTF-8")));
				entity.addPart("code", new StringBody(code, Charset.forName("UTF-8")));
				entity.addPart("btime", new StringBody(btime, Charset.forName("UTF-8")));
				
				entity.addPart("sid", new StringBody(prefs.read("sid"), Charset.forName("UTF-8")));
				this.result = apiClient.post("CheckPwds", entity);
				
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
			// Keeps the dialog handle so onPostExecute dismisses the same dialog.
			loadingDialog = AppUtils.showLoading(thisActivity);
		}

		@Override
		protected void onPostExecute(String r) {
			// Dismissed first so the dialog closes even when result is null.
			AppUtils.dismissLoading(thisActivity, loadingDialog);
			if(this.result == null){
				return;
			}
			if(this.result.optInt("error") == 0 ){
				// Any other setpasswd value leaves the field as onCreate set it.
				if(this.result.optInt("setpasswd") == 1){
					oldPasswordView.setVisibility(View.GONE);
				}
			}else{
				AppUtils.showToast(thisActivity, this.result.optString("msg"));
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Baidu page statistics need the onResume and onPause calls kept in pairs.
		StatService.onResume(thisActivity);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(thisActivity);
	}
}
