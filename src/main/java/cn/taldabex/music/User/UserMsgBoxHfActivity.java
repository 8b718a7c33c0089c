/*
 * Composes a reply in an existing station letter thread and posts it to the server. onLoader reads
 * the thread's subject id, subject, content, recipient id and recipient name from the launching
 * Intent, fills the header views and wires the submit button. Submit checks the network and a
 * non-empty reply, then runs ReplySubmitTask, which posts the session values from PrefsStore plus
 * the thread fields to ReplyStationLetters. On an error code of 0 the task broadcasts "hfrefresh"
 * and closes the screen; otherwise the server's msg is shown as a toast.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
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

public class UserMsgBoxHfActivity extends BasicActivity {
	private String subjectId;//主题的id
	private String content;//内容
	private String accept;//收件人id
    private Activity activity;//当前Activity
    private EditText contentEdit;//回复内容
    private TextView subjectView;
    private TextView receiverView;
    private String acceptName;//收件人姓名
    private String subject;//主题名称
    private PrefsStore store;
    private MyCircleImageView avatarView;//头像
    private String photoUrl;//头像URL地址
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoader() {
		// activity has to be set first, because the view lookups below and ReplySubmitTask all go
		// through it.
		activity = this;
		store=new PrefsStore(this);
		AppUtils.initActivity(activity);
		
		// These extra keys must match the ones UserMsgBoxListActivity puts, including the spelling
		// "accetp_name".
		subjectId=getIntent().getStringExtra("subject_id");
		subject=getIntent().getStringExtra("subject");
		content = getIntent().getStringExtra("content");
		accept=getIntent().getStringExtra("accept");
		// The avatar URL comes from stored preferences, not from the Intent, and is loaded only
		// when it is non-empty.
		photoUrl=store.getString("photoUrl");
		acceptName = getIntent().getStringExtra("accetp_name");

		
		receiverView=(TextView)activity.findViewById(R.id.reciever_username);
		subjectView=(TextView)activity.findViewById(R.id.subject);
        contentEdit = (EditText) activity.findViewById(R.id.content);
        avatarView=(MyCircleImageView)activity.findViewById(R.id.photo);
        
		receiverView.setText("收件人："+acceptName);
		// The subject view shows the "content" extra, which is the quoted message handed over by
		// the list screen.
		subjectView.setText(content);
		
		if(!TextUtils.isEmpty(photoUrl)){
			AppUtils.displayImage(photoUrl, avatarView,null,R.drawable.default_bg);
		}
		
        TextView submit = (TextView) activity.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.checkNetwork(activity)) {

                    // TextUtils.isEmpty checks only length, so this blocks an empty reply but lets
                    // whitespace-only text through.
                    if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                        AppUtils.showToast(activity, "请输入内容!");
                    } else {
                        // The "" argument is not read; the task takes every value from the
                        // activity's fields.
                        new ReplySubmitTask().execute("");
                    }

                }
            }
        });
    }

   @Override
	public int getLayout() {
		return R.layout.user_msgbox_hf_layout;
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
	 * result is written by doInBackground and read by onPostExecute; doInBackground always returns
	 * null, so the outcome travels only through this field.
	 */
	private class ReplySubmitTask extends AsyncTask<String, Integer, String> {
		LinearLayout loadingView;
		JSONObject result;
		@Override
		protected String doInBackground(String... params) {
			ApiClient api = new ApiClient(activity);
	        try {
	        	// The UTF-8 charset on the entity and on the text bodies keeps Chinese names and
	        	// content intact in the multipart form.
	        	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
	        	PrefsStore sp= new PrefsStore(activity);
	        	// Both "userid" and "uid" carry the stored uid.
	        	entity.addPart("userid", new StringBody(sp.getString("uid")));
	        	entity.addPart("uid", new StringBody(sp.getString("uid")));
	        	entity.addPart("sid", new StringBody(sp.getString("sid")));
	        	entity.addPart("code", new StringBody(sp.getString("code")) );
	        	entity.addPart("btime", new StringBody(sp.getString("btime")) );
	        	entity.addPart("sid", new StringBody(sp.getString("sid")) );
	        	entity.addPart("uname", new StringBody(sp.getString("uname"),Charset.forName("UTF-8")) );
	        	
	        	entity.addPart("subject_id", new StringBody( subjectId,Charset.forName("UTF-8")) );
	        	entity.addPart("subject", new StringBody(subject,Charset.forName("UTF-8")) );
	        	entity.addPart("accept", new StringBody(accept,Charset.forName("UTF-8")) );
	        	entity.addPart("accetp_name", new StringBody(acceptName,Charset.forName("UTF-8")) );
	        	// The reply text is read when the request is built, not when the button was
	        	// pressed.
	        	String content = contentEdit.getText().toString();
	            entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
	            // If any caught exception occurs, result stays null and onPostExecute only hides
	            // the loading view.
	            result = api.post("ReplyStationLetters",entity);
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
			loadingView = (LinearLayout) activity.findViewById(R.id.loadingView);
			loadingView.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String data) {
			loadingView.setVisibility(View.GONE);
			// A failed request gives the user no message; the loading view is already hidden at
			// this point.
			if (result == null) {
				return;
			}
			if (result.optInt("error") == 0) {
				Intent intent = new Intent();
				// This action matches the filter that UserMsgBoxListActivity registers, and its
				// receiver reloads the thread when msg is "hfrefresh".
				intent.setAction("cn.taldabex.bbsclient");
				intent.putExtra("msg", "hfrefresh");
				activity.sendBroadcast(intent);
				
				// Finishing here returns the user to the thread list, which by then is reloading
				// from the broadcast.
				activity.finish();
			} else {
				AppUtils.showToast(activity, result.optString("msg"));
			}
		}
	}
}
