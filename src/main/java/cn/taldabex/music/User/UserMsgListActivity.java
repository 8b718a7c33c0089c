/*
 * Shows the user's inbox as a paged list, loaded from the "GetInBox" API, that supports
 * pull-to-refresh and load-more. onRefresh resets page to 0 and onLoadMore advances it. Each then
 * starts an InboxLoadTask, which posts the stored session values and the page number off the UI
 * thread. Back on the UI thread, the task appends the returned "list" entries to the shared
 * messages array that InboxAdapter reads. A page-0 result replaces messages and rebuilds the list
 * and adapter through initList, so that must happen before any later page can be appended.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.local.prefs.store.PrefsStore;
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

public class UserMsgListActivity extends BasicActivity implements XListView.IXListViewListener{

	/**
	 * Always this activity; used as the Context for view lookups, PrefsStore, ApiClient and
	 * dialogs.
	 */
	private Activity activity;
	private XListView listView;
	private JSONArray messages;
	/**
	 * Zero-based page index sent as the "page" part; 0 marks a fresh load that replaces all rows.
	 */
	private int page = 0;
	/**
	 * Set from the response's "total" on the background thread and read by onLoadMore to detect
	 * the last page.
	 */
	private int totalPages = 0;
	private LinearLayout loadingLayout;
	private ProgressBar loadingBar;
	private InboxAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlistview); // 切换布局
		this.activity = UserMsgListActivity.this;
		this.loadingLayout = (LinearLayout) this.activity
				.findViewById(R.id.loading);
		this.loadingBar = (ProgressBar) this.activity
				.findViewById(R.id.progressBar1);
		AppUtils.initPage(this.activity);
		// The first page-0 load is what creates the list's adapter, so nothing can be appended
		// before it finishes.
		this.onRefresh();
	}

	/**
	 * 下拉刷新
	 * 
	 */
	public void onRefresh() {

		// 初始化布局对象
		this.page = 0;
		this.loadingLayout = (LinearLayout) this.activity
				.findViewById(R.id.loading);
		this.loadingLayout.setVisibility(View.VISIBLE);
		if (AppUtils.isNetworkAvailable(activity)) {
			new InboxLoadTask().execute("");
		}
	}

	/**
	 * 上拉加载
	 * 
	 */
	public void onLoadMore() {
		// Example: after a response with total 3, page 3 gives 4 > 3 and shows the dialog, while
		// page 2 gives 3 > 3, which is false, so page 3 is loaded. The page != 0 test lets a
		// load-more go ahead before any response has set totalPages.
		if (this.page + 1 > this.totalPages && this.page != 0) {
			new AlertDialog.Builder(this.activity)
					.setMessage("已经达到最后一页")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			// No task runs on this path, so the footer's loading state is ended here.
			this.listView.stopLoadMore();
			return;
		}
		if (AppUtils.isNetworkAvailable(activity)) {
			// The page is advanced before the task starts because doInBackground reads the field
			// directly.
			this.page = this.page + 1;
			new InboxLoadTask().execute("");
		}

	}

	/**
	 * Each load uses a new instance; response and list are filled in doInBackground and read in
	 * onPostExecute.
	 */
	private class InboxLoadTask extends AsyncTask<String, Integer, String> {

		JSONObject response;
		
		JSONArray list;
		protected void onPreExecute() {

		}

		protected String doInBackground(String... params) {

			// Returning here leaves list null, so onPostExecute takes the no-data path.
			if (page > totalPages && page != 0) {

				return null;
			}
			ApiClient client = new ApiClient(activity);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				
				PrefsStore ps = new PrefsStore(activity);
				// Session values come from PrefsStore; the page number is sent as a decimal
				// string.
				entity.addPart("userid", new StringBody(ps.get("uid")));
				entity.addPart("sid", new StringBody(ps.get("sid")));
				entity.addPart("code", new StringBody(ps.get("code")));
				entity.addPart("btime", new StringBody(ps.get("btime")));
				entity.addPart("sid", new StringBody((ps.get("sid"))));
				entity.addPart("page", new StringBody((page + "")));				
				// A thrown exception is only logged and leaves response null.
				response = client.post("GetInBox", entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			JSONArray jArray;
			// the request may have failed and left no response
			if (response != null) {
				// optInt yields 0 when "total" is absent; list stays null when "list" is missing
				// or not an array.
				totalPages = response.optInt("total");			
				jArray = response.optJSONArray("list");	
				list = jArray;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// A page-0 result starts from an empty array and a new adapter, so rows from earlier
			// pages are dropped.
			if (page == 0) {
				messages = new JSONArray();
				initList(messages);
			}
			// A failed request, a guard return or a missing "list" all end here: loading
			// indicators stop and the list is hidden.
			if(list==null){
				listView.stopRefresh();
				listView.stopLoadMore();
				AppUtils.showMessage(activity, "您没有信息");
				listView.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				return;
			}
			// 填数据
			for (int i = 0; i < list.length(); i++) {
				try {
					messages.put(list.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();
			// Only reached when list is non-null, which means response was set; an "error" of 0
			// stores the returned session fields for the next request.
			if (response.optInt("error") == 0) {
				PrefsStore p = new PrefsStore(activity);
				p.save(response.optString("sid"), "sid");
				p.save(response.optString("uid"), "uid");
				p.save(response.optString("code"), "code");
				p.save(response.optString("btime"), "btime");
			} else {
				AppUtils.showMessage(activity, response.optString("msg"));
			}
			loadingLayout = (LinearLayout) activity
					.findViewById(R.id.loading);
			loadingLayout.setVisibility(View.GONE);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
		
		

	}
	
	/**
	 * The click listener captures the same array object that later pages are appended to, so rows
	 * from any page resolve.
	 */
	public void initList(final JSONArray array) {

		listView = (XListView) this.activity.findViewById(R.id.xListView);

		listView.setPullLoadEnable(true);

		listView.setXListViewListener(this);

	

		adapter = new InboxAdapter(this.activity, this.listView);

		listView.setAdapter(adapter);
        //点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long index) {
				
				Intent intent = new Intent();
			// Uses the row id, which ArrayAdapter sets to the item's position in the adapter,
			// rather than arg2.
			JSONObject ob=array.optJSONObject((int)index);
			// The subject id is passed to UserMsgBoxListActivity as a string extra named "mid".
			intent.putExtra("mid", ob.optInt("f_subject_id")+"");
			intent.setClass(activity, UserMsgBoxListActivity.class);
			activity.startActivity(intent);
		

			}
		});

	}
	
	
	/**
	 * Reads the outer messages array directly; getCount overrides the empty item list given to
	 * super.
	 */
	public class InboxAdapter extends ArrayAdapter<Object> {

		private Activity activity;

		public InboxAdapter(Activity act, ListView listView) {

			super(act, 0);

			activity = act;

		}

		public int getCount() {

			return messages.length();

		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			View v = view;

			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, and the recycled view is not reused.
			v = vi.inflate(R.layout.listviewaboutme, null);

			TextView name = (TextView) v.findViewById(R.id.textView1);
			
			TextView msg = (TextView) v.findViewById(R.id.textView2);
			
			MyCircleImageView avatar=(MyCircleImageView)v.findViewById(R.id.imageView_avatar90);
			
			TextView time=(TextView)v.findViewById(R.id.textView_time);
			JSONObject ob = messages.optJSONObject(position);			
			msg.setText(ob.optString("f_content"));
			name.setText(ob.optString("f_sender_name"));
			time.setText(AppUtils.formatTime(ob.optString("f_timefield")));
			// The avatar is only requested when the entry has a non-empty "f_avatar".
			if(!TextUtils.isEmpty(ob.optString("f_avatar"))){
				AppUtils.loadImage(ob.optString("f_avatar"), avatar, null, 0);
			}
			
			return v;
		}
	}

	public boolean isUseAccount() {
		return false;
	}

	public int getLayout() {

		return R.layout.userlistview;

	}

	/**
	 * Repeats the view setup from onCreate, except setContentView, and then reloads from page 0.
	 */
	public void onLoader() {
		this.activity = UserMsgListActivity.this;
		this.loadingLayout = (LinearLayout) this.activity
				.findViewById(R.id.loading);
		this.loadingBar = (ProgressBar) this.activity
				.findViewById(R.id.progressBar1);
		AppUtils.initPage(this.activity);
		this.onRefresh();
	}

	@Override
	public TopWidget getTopWidget() {
		return null;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

}
