/*
 * Offers a user signed in through a third party three choices: bind an existing account, cancel,
 * or continue with a new one. onLoader stretches the window and copies the open id, source and
 * profile extras into fields. The click handler and the login task then read those fields. Binding
 * forwards the ids to UserBindActivity. Continuing posts LoginByOpen, which either stores a
 * session and broadcasts loginOK, or on any non-zero error sends the same details on to
 * UserRegNameActivity.
 */
package cn.taldabex.music.User;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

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
import org.json.JSONException;
import org.json.JSONObject;

import app.core.data.local.prefs.PrefsStore;

public class UserBindDialogActivity extends BasicActivity {

	private String openId;
	private int openFrom;
	private String regName;
	private String profileImage;
	private String wxUnionId;
	private String qqUnionId;


	@Override
	public void onLoader() {
	    getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Intent intent= getIntent(); // 获取传过来的Intent    
        openId=intent.getStringExtra("openid");
		// openfrom defaults to 3 here, unlike the bind screen's 0. In the branches below, 0 adds
		// the QQ union id and 2 the WeChat one.
		openFrom=intent.getIntExtra("openfrom",  3);
		wxUnionId=intent.getStringExtra("wxunionid");
		regName=intent.getStringExtra("regname");
		profileImage=intent.getStringExtra("profileImage");
		qqUnionId=intent.getStringExtra("qqunionid");
	}

	@Override
	public void onRefresh() {
	    
	}

	@Override
	public void onLoadMore() {
		
	}
	
	
	/**
	 * Click handler for the three bind buttons, chosen by view id; any other id is ignored.
	 */
	public void AllTouch(View view){
		Intent intent;
		switch(view.getId()){
		case R.id.btn_bind_ok:
			intent = new Intent();
			intent.putExtra("openid",openId);
			intent.putExtra("openfrom",openFrom);
			// Only the QQ case forwards a union id; the profile and wxunionid extras are not
			// passed to the bind screen.
			if(openFrom==0){
				intent.putExtra("qqunionid",qqUnionId);	
			}
			
			intent.setClass(UserBindDialogActivity.this, UserBindActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_bind_cancel:
			finish();
			break;
		case R.id.btn_bind_new:
				new LoginByOpenTask().execute("");
			break;
		default:
			break;
		}
	}
	

	/***
     * 第三方登录
     */
    private  class LoginByOpenTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog progressDialog;
		JSONObject result;

		@Override
    	protected String doInBackground(String... params) {
			 ApiClient client = new ApiClient(thisActivity);
    		try {
				 PrefsStore prefs = new PrefsStore(thisActivity);
			     MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);				
				 String token=prefs.getString("userId");
				 // The stored userId is sent as token only when it is set and is not the text
				 // "none".
				 if(token!=null&&!token.equals("none")){
					 entity.addPart("token",new StringBody(token,Charset.forName("UTF-8")));
				 }
				 entity.addPart("openfrom",new StringBody(openFrom+"",Charset.forName("UTF-8")));
				 entity.addPart("openid",new StringBody(openId+"",Charset.forName("UTF-8")));
				 int province=prefs.getInt("province");
				 int city=prefs.getInt("city");
				 entity.addPart("province",new StringBody(province+"",Charset.forName("UTF-8")));
				 entity.addPart("city",new StringBody(city+"",Charset.forName("UTF-8")));
				    
				 // If province or city is 0, bdstatus 4 is sent with no birthday. Otherwise
				 // bithdayText is split on dashes as year-month-day, so "a-b-c" sends bzyear a,
				 // bzmouth b, bzday c, with bdstatus 2. That branch expects three parts.
				 if(prefs.getInt("province")==0||prefs.getInt("city")==0){
					 entity.addPart("bdstatus",new StringBody("4",Charset.forName("UTF-8")));
				}else{
					String bithdayText=prefs.getString("bithdayText");
					String[] bithdays = bithdayText.split("-");
					entity.addPart("bzday", new StringBody(bithdays[2]+"",Charset.forName("UTF-8")));
					entity.addPart("bzmouth", new StringBody(bithdays[1]+"",Charset.forName("UTF-8")));
					entity.addPart("bzyear", new StringBody(bithdays[0]+"",Charset.forName("UTF-8")));
					entity.addPart("bdstatus",new StringBody("2",Charset.forName("UTF-8")));
				}
				 if(openFrom==0){
				     entity.addPart("qqunionid",new StringBody(qqUnionId+"",Charset.forName("UTF-8")));
                     entity.addPart("qqbind",new StringBody("unionid",Charset.forName("UTF-8")));
				}
				 // These three fields are always sent; a null extra becomes the text "null".
				 entity.addPart("wxunionid",new StringBody(wxUnionId+"",Charset.forName("UTF-8")));
 			     entity.addPart("regname",new StringBody(regName+"",Charset.forName("UTF-8")));
 			     entity.addPart("profileImage",new StringBody(profileImage+"",Charset.forName("UTF-8")));
				result = client.post("LoginByOpen", entity);	
				 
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
			progressDialog = AppUtils.showLoading(thisActivity);
		}
		@Override
		protected void onPostExecute(String s) {
			 AppUtils.dismissLoading(thisActivity, progressDialog);
			 // A null result means the post failed or threw; the loading dialog was already
			 // dismissed above.
			 if(result==null){
				 AppUtils.showToast(thisActivity,"无法登录");
				 return;
			 }
			 try {
				// getInt throws if "error" is missing, which lands in the catch and shows the same
				// failure toast.
				if (result.getInt("error") == 0) {
				     PrefsStore prefs = new PrefsStore(thisActivity);
				     prefs.saveString(result.optString("sid"),"sid");
				     prefs.saveString(result.optString("uid"),"uid");
				     prefs.saveString(result.optString("code"),"code");
				     prefs.saveString(result.optString("btime"),"btime");
		             Intent intent = new Intent();
		 		     intent.setAction("cn.taldabex.music");
		 		     intent.putExtra("msg", "loginOK"); 
		 			 thisActivity.sendBroadcast(intent);
		 		     thisActivity.finish();
				} else {
						// Any non-zero error routes to UserRegNameActivity with the open id,
						// source, name and image. wxunionid is added only for source 2 and
						// qqunionid only for source 0.
						Intent intent;
						intent = new Intent(thisActivity, UserRegNameActivity.class);
						intent.putExtra("openid", openId);
						intent.putExtra("openfrom", openFrom);
						intent.putExtra("regname", regName);	
						intent.putExtra("profileImage", profileImage);
	    				if(openFrom==2){
	    					intent.putExtra("wxunionid", wxUnionId);
	    				}else if (openFrom==0) {
	    					intent.putExtra("qqunionid", qqUnionId);
	    				}
						startActivity(intent);
						finish();
				}
			} catch (JSONException e) {
			    AppUtils.showToast(thisActivity,"无法登录");				
			}

		}
	}

	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public int getLayout() {
		return R.layout.activity_userbind_dialog;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	
	@Override
	public TopWidget getTopWidget() {
		return null;
	}
	

	
}
