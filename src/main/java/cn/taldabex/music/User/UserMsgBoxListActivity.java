/*
 * Shows one station letter thread, meaning its subject, its sender and its replies, and opens
 * UserMsgBoxHfActivity so the user can reply. onLoader reads mid and type from the Intent, sets
 * the inbox or outbox title, starts a load through onRefresh and registers MessageReceiver, which
 * reloads after a successful reply broadcast. ReplyLoadTask posts the session values, page and mid
 * to GetStationLettersById. Its background step copies the subject and participant fields into
 * activity fields. Its onPostExecute rebuilds the adapter, appends the reply array and stores the
 * returned session values. ReplyAdapter reads the activity's replies field directly, so the field
 * and the adapter are replaced together.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.data.storage.prefs.PrefsStore;

public class UserMsgBoxListActivity extends BasicActivity implements XListView.IXListViewListener  {
	private String mid;//站内信id
	private Activity activity;//当前Activity
    private ListView listView;//回复列表
    private TextView subjectView;
    private TextView senderView;
    private TextView titleView;
    /**
     * onRefresh and onLoadMore both set this to 0, and ReplyLoadTask treats 0 as a full reload
     * that replaces the list.
     */
    private int page = 0;//page=0 选择刷新
    /**
     * ReplyLoadTask resets this to 0 after every request.
     */
    private int totalPages = 0;//总页码
    /**
     * Replies whose f_user_id differs from this value update content and picUrl while rows are
     * drawn.
     */
    private int senderUid;
    private String subject;//主题
    private String senderName;
    private String subjectId;//主题id
	/**
	 * This is the text of the last row drawn from someone other than senderUid, and it is passed
	 * to the reply screen as "content".
	 */
	private String content="";//回复内容
	private String senderId;
	private String acceptName;//发件人名称
	private ReplyAdapter adapter;
	/**
	 * This is the backing array for ReplyAdapter. A new one is created on every page-0 load, and
	 * the task's page results are appended to it.
	 */
	private JSONArray replies;//接收的Json数据
	/**
	 * The background task writes this field, and the click handler and onPostExecute read it on
	 * the UI thread.
	 */
	JSONObject detail;
	private String type;
	private String picUrl;//接收的图片url
	private MessageReceiver receiver ;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with startReceiver in onLoader, so the receiver is registered only while the
		// activity exists.
		this.stopReceiver();
	}
	
	@Override
	public void onLoadMore() {
		// Because page is reset to 0 here, loading more behaves exactly like a full refresh.
		page = 0;
        LinearLayout loadingView = (LinearLayout) activity.findViewById(R.id.list_loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // The load task runs only when the network check passes.
        if(AppUtils.checkNetwork(activity)){
	        new ReplyLoadTask().execute("");
		}
	}
	
	@Override
	public void onLoader() {
		
		// The views are looked up before type is read, because the title depends on type.
		subjectView = (TextView) findViewById(R.id.title_subject);
     	senderView = (TextView) findViewById(R.id.sender_username);
     	titleView=(TextView) findViewById(R.id.txt_top_title);
     	
		activity = this;
		mid = getIntent().getStringExtra("mid");	
		type=getIntent().getStringExtra("type");
		// Any type other than "outBox", compared case-insensitively, gets the inbox title.
		if(type.equalsIgnoreCase("outBox")){//如果type为“outBox""设置标题为“发件箱”，否则为收件箱
			titleView.setText("发件箱");
		}else{
			titleView.setText("收件箱");
		}

		AppUtils.initActivity(activity);
		
		// onRefresh uses activity, so it must run after activity is assigned.
		onRefresh();
		this.startReceiver();
		
        TextView submit = (TextView) activity.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// These values come from the last finished ReplyLoadTask. Pressing the button
            	// before the first load completes sends nulls.
            	Intent intent = new Intent();
            	intent.putExtra("subject_id", subjectId);
            	intent.putExtra("subject", subject);
            	intent.putExtra("content", content);
            	intent.putExtra("accept", senderId);
            	// Both branches put acceptName, which holds the thread's f_sender_name, under the
            	// key "accetp_name".
            	if(type.equalsIgnoreCase("outBox")){
            		String f_rec_name=(detail==null||detail.optJSONObject("subject")==null)?"":detail.optJSONObject("subject").optString("f_rec_name");
            		intent.putExtra("accetp_name", acceptName);
            	}else{
            		String accetpName=acceptName;
            		intent.putExtra("accetp_name", acceptName);
            	}
            	
            	intent.setClass(activity, UserMsgBoxHfActivity.class);
            	activity.startActivity(intent);
            }
        });
    }

	
	@Override
	public void onRefresh() {
		page = 0;
        LinearLayout loadingView = (LinearLayout) activity.findViewById(R.id.list_loadingView);
        loadingView.setVisibility(View.VISIBLE);
        if(AppUtils.checkNetwork(activity)){
	        new ReplyLoadTask().execute("");
		}
	}

	public void stopReceiver(){
		 // The null check covers the case where startReceiver never ran.
		 if (receiver!=null) activity.unregisterReceiver(receiver);
	}
	
	public void startReceiver(){
		receiver = new MessageReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// This action must equal the one UserMsgBoxHfActivity broadcasts after a successful reply.
		intentFilter.addAction("cn.taldabex.bbsclient");
		activity.registerReceiver(receiver, intentFilter);
	}
	
       class MessageReceiver extends BroadcastReceiver{
    	   @Override
    	public void onReceive(Context context, Intent intent) {
    		Bundle b = intent.getExtras();
    		
    		// Only msg "hfrefresh" triggers a reload and the success toast. Other broadcasts on
    		// this action are ignored.
    		String msg = b.getString("msg");
	        	if(msg.equals("hfrefresh")){
	        		UserMsgBoxListActivity.this.onRefresh();
	        		AppUtils.showToast(activity, "回复成功");
	        	}
    		
    	}
	       
       }
      
    /**
     * The task's own replies field shadows the activity's field. It holds only this response's
     * array, which onPostExecute appends to the activity's array.
     */
    private class ReplyLoadTask extends AsyncTask<String, Integer, String> {
    	JSONArray replies;
    	
		@Override
		protected String doInBackground(String... params) {
			// With page 0, as onRefresh and onLoadMore set it, this never returns early. With page
			// 2 and totalPages 0 it would skip the request (3 > 0 and page != 0).
			if (page+1 > totalPages && page!=0) {return null;}
			
			ApiClient api = new ApiClient(activity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);	
				PrefsStore sp= new PrefsStore(activity);
	        	entity.addPart("userid", new StringBody(sp.getString("uid")));
	        	entity.addPart("sid", new StringBody(sp.getString("sid")));
	        	entity.addPart("code", new StringBody(sp.getString("code")) );
	        	entity.addPart("btime", new StringBody(sp.getString("btime")) );
	        	entity.addPart("sid", new StringBody(sp.getString("sid")) );
	        	entity.addPart("page", new StringBody("" + page));
	        	entity.addPart("id", new StringBody(""+mid));
	        	// detail is assigned before its fields are read, so a failed post leaves the
	        	// previous detail, or null, in place.
	        	detail = api.post("GetStationLettersById", entity);
	        	JSONObject topic = detail.optJSONObject("subject");
	        	JSONObject accept = detail.optJSONObject("accept");
            	AppUtils.logDebug("detjson", detail.toString());

	        	// These fields feed the header in onPostExecute and the extras passed by the reply
	        	// button.
	        	senderUid = detail.optInt("uid");
	        	subjectId=topic.optString("f_subject_id");
	        	subject= topic.optString("f_subject");
	        	senderId=accept.optString("userid");
	        	senderName=accept.optString("name");
	        	// The thread's f_sender_name is shown as the sender and is passed to the reply
	        	// screen as the recipient name.
	        	acceptName=topic.optString("f_sender_name");
	        	
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			totalPages = 0;
	    	// This is null when detail is null or when the response has no "reply" array. Either
	    	// case leads to the "no messages" toast.
	    	replies = detail == null ? null : detail.optJSONArray("reply");
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {}
		
		@Override
		protected void onPostExecute(String data) {
			// On page 0 a fresh array and adapter are installed before appending, so a reload
			// replaces the old rows instead of adding to them.
			if (page == 0) {
				UserMsgBoxListActivity.this.replies = new JSONArray();
				UserMsgBoxListActivity.this.showReplies(UserMsgBoxListActivity.this.replies);
			
		        if (TextUtils.isEmpty(subject)) {
		        	// An empty subject is replaced by placeholder text before it is shown.
		        	subject = "主题为空!";
	            }
				subjectView.setText(subject);
			    senderView.setText("发件人:"+acceptName);
			}

			// A response with no "reply" array shows a toast, and the list stays empty.
			if(replies==null){
		        AppUtils.showToast(activity, "您没有信息");
			}
			
			// The replies != null test in the loop condition skips appending when the response had
			// no reply array.
			for (int i=0; replies!=null && i< replies.length(); i++) {
				try {
					UserMsgBoxListActivity.this.replies.put(replies.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The adapter must already exist, which the page-0 branch above guarantees.
			adapter.notifyDataSetChanged();
            // On error 0 the session fields in the response are written back through PrefsStore
            // for later requests. On a nonzero error the server's msg is toasted.
            if (detail != null && detail.optInt("error") == 0) {
                PrefsStore sp = new PrefsStore(activity);
                sp.putString(detail.optString("sid"), "sid");
    			sp.putString(detail.optString("uid"), "uid");
    			sp.putString(detail.optString("code"), "code");
    			sp.putString(detail.optString("btime"), "btime");
            }else if (detail != null){
            	AppUtils.showToast(activity,detail.optString("msg"));
            }
  			// The loading view is hidden on every path through onPostExecute.
  			LinearLayout loadingView = (LinearLayout) activity.findViewById(R.id.list_loadingView);
			loadingView.setVisibility(View.GONE);
		}
	}
    
    /*****************************************************************************
     * 回复列表适配器
     *****************************************************************************/
    public class ReplyAdapter extends ArrayAdapter<Object> {
    	private Activity activity;
    	
        public ReplyAdapter(Activity activity, ListView listView) {
            // Resource id 0 is passed because getView inflates its own row layout and getCount
            // reads the outer replies array.
            super(activity, 0);
            this.activity = activity;
        }

        public int getCount() {
            // The count comes straight from the activity's replies array rather than from
            // ArrayAdapter's own list.
            return replies.length();
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.user_msgbox_hf_list_item, null);
            
            TextView content = (TextView) view.findViewById(R.id.msg_content);
            TextView dateline = (TextView) view.findViewById(R.id.timefield);
            MyCircleImageView avatar= (MyCircleImageView)view.findViewById(R.id.reply_photo);
            TextView fromName =(TextView)view.findViewById(R.id.reply_from_name);
            
            JSONObject json = replies.optJSONObject(i);
            // Drawing a row has a side effect. Each row from someone other than senderUid
            // overwrites content and picUrl, so what the reply button sends depends on which rows
            // were last drawn.
            if (json.optInt("f_user_id") != senderUid) {
            	UserMsgBoxListActivity.this.content=json.optString("f_content");
            	UserMsgBoxListActivity.this.picUrl=json.optString("pic");
            }
            
            fromName.setText(json.optString("f_username"));
            content.setText(json.optString("f_content"));
            // The raw f_timefield is formatted by AppUtils.formatTime before display.
            dateline.setText(AppUtils.formatTime(json.optString("f_timefield")));
            
            if(!TextUtils.isEmpty(json.optString("f_avatar"))){
            	// The avatar is loaded only when f_avatar is non-empty, with 0 as the placeholder
            	// resource.
            	AppUtils.displayImage(json.optString("f_avatar"), avatar,null,0);
    		}
 
    		return view;
        }
    }
    
    /*****************************************************************************
     * 初始化回复列表并设置适配器
     *****************************************************************************/
    public void showReplies(JSONArray replies) {
        // This runs on every page-0 load, building a new adapter that is bound to the outer
        // replies field.
        this.listView = (ListView) activity.findViewById(R.id.listview);
        listView.setSelected(false);
        
        adapter = new ReplyAdapter(activity, listView);
        listView.setAdapter(adapter);
    }
   
	@Override
	public int getLayout() {
		return R.layout.user_msgbox_list_layout;
	}
	
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}
	
	@Override
	public boolean isUseAccount() {
		return false;
	}

}
