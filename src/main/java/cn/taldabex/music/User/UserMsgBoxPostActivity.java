/*
 * Composes a new station letter to one recipient and sends it. The recipient id and name come from
 * the Intent extras "acepterid" and "acepter", and the name is shown in the recipient field. The
 * send button needs network, a non-empty subject and content, and a logged-in user; otherwise it
 * shows a toast or opens UserLoginActivity. MessageSendTask posts the session values from
 * PrefsStore, with subject, frid and content, to WriteMessage and reports the server's msg.
 * onCreate and onLoader carry the same setup steps, so a change to one needs the same change in
 * the other.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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

import app.common.data.storage.prefs.PrefsStore;

public class UserMsgBoxPostActivity extends BasicActivity {
	private Activity activity;//当前Activity
    private EditText subjectEdit;//主题
    private EditText recipientView;//收件人名称显示
    private EditText contentEdit;//内容
    private String recipientId;//收件人id
    private String recipientName;//收件人姓名
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		// onCreate sets the content view itself before looking up views, so the lookups find this
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msgbox_post_layout);
		activity = this;	
		AppUtils.initActivity(this);
		// The extra keys "acepterid" and "acepter" must match what the launching screen puts.
		recipientId=getIntent().getStringExtra("acepterid");
		recipientName=getIntent().getStringExtra("acepter");
		recipientView=(EditText)activity.findViewById(R.id.acepter_username);
		subjectEdit=(EditText)activity.findViewById(R.id.msg_subject);
		contentEdit=(EditText)activity.findViewById(R.id.content);
		
		recipientView.setText("收件人："+recipientName);
		 
	        ImageButton submit = (ImageButton) activity.findViewById(R.id.write_msg_send);
	        submit.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (AppUtils.checkNetwork(activity)) {
	                    // Only subject and content are checked; the recipient id is not validated
	                    // before sending.
	                    if (TextUtils.isEmpty(subjectEdit.getText().toString()) ||TextUtils.isEmpty(contentEdit.getText().toString()) ) {
	                        AppUtils.showToast(activity,
	                               "主题或内容不能为空!");
	                    } else if (AppUtils.isLoggedIn(activity)) {
	                        new MessageSendTask().execute("");
	                    } else {
	                    	// After logging in, the user comes back and must press send again,
	                    	// because nothing here resends the message.
	                    	Intent loginIntent = new Intent(UserMsgBoxPostActivity.this, UserLoginActivity.class);
	            	        startActivity(loginIntent);
	                    }
	                }
	            }
	        });
	   
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoader() {
		// This repeats onCreate's setup. If both run, the second setOnClickListener replaces the
		// first listener.
		activity = this;	
		AppUtils.initActivity(this);
		recipientId=getIntent().getStringExtra("acepterid");
		recipientName=getIntent().getStringExtra("acepter");
		recipientView=(EditText)activity.findViewById(R.id.acepter_username);
		subjectEdit=(EditText)activity.findViewById(R.id.msg_subject);
		contentEdit=(EditText)activity.findViewById(R.id.content);
		
		recipientView.setText("收件人："+recipientName);
		 
	        ImageButton submit = (ImageButton) activity.findViewById(R.id.write_msg_send);
	        submit.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (AppUtils.checkNetwork(activity)) {
	                    if (TextUtils.isEmpty(subjectEdit.getText().toString()) ||TextUtils.isEmpty(contentEdit.getText().toString()) ) {
	                        AppUtils.showToast(activity,
	                               "主题或内容不能为空!");
	                    } else if (AppUtils.isLoggedIn(activity)) {
	                        new MessageSendTask().execute("");
	                    } else {
	                    	Intent loginIntent = new Intent(UserMsgBoxPostActivity.this, UserLoginActivity.class);
	            	        startActivity(loginIntent);
	                    }
	                }
	            }
	        });
	   
	}

	@Override
	public int getLayout() {
		return R.layout.user_msgbox_post_layout;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}
	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
	
	
	    /**
	     * result is set in the background and read in onPostExecute; a null result means the
	     * request threw.
	     */
	    private class MessageSendTask extends AsyncTask<String, Integer, String> {
	    	LinearLayout loadingView;
	    	JSONObject result;
			@Override
			protected String doInBackground(String... params) {
				ApiClient api = new ApiClient(activity);
	            try {
		        	// UTF-8 is set on the entity and on the text bodies so Chinese subject and
		        	// content survive encoding.
		        	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
		        	PrefsStore sp= new PrefsStore(activity);
		        	entity.addPart("userid", new StringBody(sp.getString("uid")));
		        	entity.addPart("sid", new StringBody(sp.getString("sid")));
		        	entity.addPart("code", new StringBody(sp.getString("code")) );
		        	entity.addPart("btime", new StringBody(sp.getString("btime")) );
		        	entity.addPart("uname", new StringBody(sp.getString("uname"),Charset.forName("UTF-8"))  );
		            // Subject and content are read from the fields when the request is built.
		            entity.addPart("subject", new StringBody(subjectEdit.getText().toString(), Charset.forName("UTF-8")));
		            // The server receives the recipient id under the name "frid".
		            entity.addPart("frid", new StringBody(recipientId,Charset.forName("UTF-8")));
		            entity.addPart("content", new StringBody(contentEdit.getText().toString(),Charset.forName("UTF-8")) );
		            // Any caught exception leaves result null, so no message is shown afterwards.
		            result = api.post("WriteMessage",entity);
	            } catch (ClientProtocolException e) {
	                e.printStackTrace();
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
				return  null;
			}
			
			@Override
			protected void onCancelled() {
				
				super.onCancelled();
			}

			protected void onPreExecute() {
				loadingView = (LinearLayout) activity.findViewById(R.id.loadingView);
				loadingView.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(String postId) {
				loadingView.setVisibility(View.GONE);
				// A failed request only hides the loading view, and the user gets no message.
				if (result == null) {
					return;
				}
	            if (result.optInt("error") == 0) {
	                // On success the server's msg goes through showMessage with true. Unlike the
	                // reply screen, this screen does not finish itself here.
	                AppUtils.showMessage(activity, result.optString("msg"), true);
	            } else {
	                AppUtils.showToast(activity, result.optString("msg"));
	            }
			}
		}
}
