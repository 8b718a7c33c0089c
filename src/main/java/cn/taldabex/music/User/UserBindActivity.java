/*
 * Binds a third-party sign-in, whose open id and source come in as extras, to an existing account
 * the user types in. onCreate reads the extras and wires the forgotten-password link, the OK
 * button and a root tap that toggles the keyboard. It then registers a broadcast receiver, which
 * onDestroy removes. The OK button checks the inputs and starts a background task that posts
 * BindAccount. On success the task stores the session values, sends a loginOK broadcast, opens any
 * pending target screen and closes the activity.
 */
package cn.taldabex.music.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;
import cn.taldabex.music.index.IndexListFragment;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.data.local.prefs.PrefsStore;

public class UserBindActivity extends BasicActivity {
	
	private EditText accountInput;
	private EditText passwordInput;
	/**
	 * Set by registerMsgReceiver and null until then, which is what unregisterMsgReceiver checks
	 * before unregistering.
	 */
	private MsgReceiver receiver;
	private String openId;
	/**
	 * Defaults to 0 when the "openfrom" extra is missing, and 0 is the value that makes the bind
	 * request add the QQ union id fields.
	 */
	private int openFrom;
	private String qqUnionId;


	
	/**
	 * Listens for "cn.taldabex.bbsclient" broadcasts. It is paired with unregisterMsgReceiver in
	 * onDestroy.
	 */
	public void registerMsgReceiver()    
    {    
        receiver = new MsgReceiver();    
        IntentFilter f = new IntentFilter();
        f.addAction("cn.taldabex.bbsclient");    
        this.thisActivity.registerReceiver(receiver, f);    
    }    
  
    
	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.setupLeftButton();
		topWidget.setupRightButton();
		topWidget.setTitle("用户绑定");
		return topWidget;
	}
	
	
    public void unregisterMsgReceiver()    
    {    
        if (receiver != null) {    
        	thisActivity.unregisterReceiver(receiver);    
        }    
    }   
    @Override  
    public void onDestroy() {    
        super.onDestroy();  
        unregisterMsgReceiver();    
    }
 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent= getIntent(); // 获取传过来的Intent
        
		openId=intent.getStringExtra("openid");
		openFrom=intent.getIntExtra("openfrom",  0);
		qqUnionId=intent.getStringExtra("qqunionid");
		 accountInput=(EditText) thisActivity.findViewById(R.id.et_account);
	     passwordInput=(EditText) thisActivity.findViewById(R.id.et_password);
		
		TextView getPsd=(TextView) thisActivity.findViewById(R.id.tv_get_password);
		getPsd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("isGetPassword","isGetPassword");
				intent.setClass(thisActivity, UserRegActivity.class);
				thisActivity.startActivity(intent);
			}});
		
         Button button=(Button) thisActivity.findViewById(R.id.btn_ok);
         RelativeLayout rootLayout=(RelativeLayout) thisActivity.findViewById(R.id.rl_root);
         button.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
 				// Checks run in order and stop at the first failure: empty account, then empty
 				// password, then a password shorter than 6 characters. For example, a 5-character
 				// password passes the second check and fails the third.
 				if(accountInput.getText().length()==0){
 					AppUtils.showToast(thisActivity, "用户名不能为空");
 					return ;
 				}
 				if(passwordInput.getText().length()==0){
 					AppUtils.showToast(thisActivity, "密码不能为空");
 					return ;
 				}
				if(passwordInput.getText().length()<6){
					AppUtils.showToast(thisActivity, "密码长度低于6位");
					return ;
				}
 				// 判断网络是否连接
 				if (AppUtils.isNetworkAvailable(thisActivity)) {
 					new BindAccountTask().execute("");
 				}
 				return ;
 			}
         });
         
 		/* 点击根布局时切换软键盘 */
 		rootLayout.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 		         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 		         if ( imm.isActive( ) ) {
 		             // toggleSoftInput flips the keyboard's state, so a root tap hides it when it
 		             // is shown and can also show it when it is hidden.
 		             imm.toggleSoftInput( 1, InputMethodManager.HIDE_NOT_ALWAYS );
 		         }
 			}

 		});
 	    // Registered last, after every view is wired; onDestroy pairs it with
 	    // unregisterMsgReceiver.
 	    registerMsgReceiver();
	    
	}
	
	
	
	/***
	 * 异步任务 绑定用户
	 */
	private  class BindAccountTask extends AsyncTask<String, Integer,String>{
		LinearLayout progressLayout;
		/**
		 * Written by doInBackground and read by onPostExecute; it stays null whenever the post
		 * throws.
		 */
		JSONObject result;

		@Override
		protected String doInBackground(String... params) {
			ApiClient client = new ApiClient(thisActivity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
             	// The text fields are read when the background work runs, not at the moment the
             	// button was tapped.
             	String username=accountInput.getText().toString();
              	String userpwd=passwordInput.getText().toString();
				entity.addPart("useremail", new StringBody(username,Charset.forName("UTF-8")));
				entity.addPart("userpwd",new StringBody(userpwd,Charset.forName("UTF-8")));
				PrefsStore prefs = new PrefsStore(thisActivity);
		        String token=prefs.getString("userId");
				entity.addPart("token",new StringBody(token));
				entity.addPart("openfrom",new StringBody(openFrom+"",Charset.forName("UTF-8")));
				// Concatenating with an empty string turns a null openId or qqUnionId into the
				// text "null" in the request.
				entity.addPart("openid",new StringBody(openId+"",Charset.forName("UTF-8")));
				// Only openfrom 0 adds the QQ union id and qqbind=unionid.
				if(openFrom==0){
					entity.addPart("qqunionid",new StringBody(qqUnionId+"",Charset.forName("UTF-8")));
					entity.addPart("qqbind",new StringBody("unionid",Charset.forName("UTF-8")));	
				}
				result = client.post("BindAccount", entity);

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
			progressLayout = (LinearLayout) thisActivity.findViewById(R.id.ll_progress);
			progressLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String s) {
			progressLayout.setVisibility(View.GONE);
			// result is null after any network or parse error. The progress view is hidden and a
			// failure message is shown.
			if (result == null) {
				AppUtils.showToast(thisActivity, "绑定失败，请稍后重试");
				return;
			}
			try {
				// optInt returns 0 when "error" is absent, so a response without that key takes
				// the success path.
				if (result.optInt("error") == 0) {
					PrefsStore prefs = new PrefsStore(thisActivity);
					prefs.saveString(result.optString("sid"), "sid");
					prefs.saveString(result.optString("uid"), "uid");
					prefs.saveString(result.optString("code"), "code");
					prefs.saveString(result.optString("btime"), "btime");
		        	String username=accountInput.getText().toString();
		        	prefs.saveString(username,"uname");
            		// If the index list is alive it is refreshed and the loginOK broadcast is sent
            		// here; otherwise it is sent below. Listeners receive it once.
            		if (IndexListFragment.instance != null) {
                        IndexListFragment.instance.refresh();
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "loginOK");
                        thisActivity.sendBroadcast(intent);
            		}	
            		if(UserLoginActivity.instance != null)
            		if (UserLoginActivity.instance.targetActivity != null) {
                        try {
                            // targetActivity holds a class name that Class.forName turns into a
                            // Class; if the class cannot be found, only a stack trace is printed
                            // and the activity still finishes below.
                            UserLoginActivity.instance.startTargetActivity(Class.forName(UserLoginActivity.instance.targetActivity));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
            		}
					if (IndexListFragment.instance == null) {
					Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "loginOK"); 
					thisActivity.sendBroadcast(intent);					
					}
			        thisActivity.finish();
				} else {
					// getString throws when "msg" is absent; the catch below only prints the
					// error, so in that case the user sees no message.
					AppUtils.showToast(thisActivity, result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
	
	
    class MsgReceiver extends BroadcastReceiver {    
        @Override  
        public void onReceive(Context context, Intent intent) {  
            Bundle bundle = intent.getExtras();  
            // Only a "msg" extra equal to "region" closes this screen; any other value is ignored.
            String MsgRt = bundle.getString("msg");                  
            if(MsgRt.equals("region")){  
            	thisActivity.finish();
            }
        }  
    }
	@Override
	public int getLayout() {
		return R.layout.activity_userbind;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}


	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}


	@Override
	public void onLoader() {
		
	}



	@Override
	public void onLoadMore() {
		
	}


	@Override
	public void onRefresh() {
		
	}



	@Override
	public void onPause() {
		super.onPause();
		// Page pause and resume are reported to Baidu's StatService alongside the lifecycle calls.
		StatService.onPause(thisActivity);
	}


	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(thisActivity);
	}

}
