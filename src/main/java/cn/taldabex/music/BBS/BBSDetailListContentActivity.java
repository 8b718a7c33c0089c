/*
 * Shows a paged list of forum topics for one section, with pinned topics placed ahead of regular
 * ones. onCreate reads the "cid" and "eid" intent extras and calls initListView, which requests
 * page 0. Pull-to-load-more increments pageIndex and pull-to-refresh resets it to 0, and both then
 * go through loadData. loadData posts the ids and the page number in the background, then on the
 * main thread merges the returned arrays into the activity's topTopics and topicList, which
 * TopicAdapter reads directly.
 */
package cn.taldabex.music.BBS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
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

public class BBSDetailListContentActivity extends Activity {
	/**
	 * Regular topics accumulated across loaded pages; replaced with an empty array each time a
	 * page 0 response is handled.
	 */
	private JSONArray topicList;
	private JSONArray topTopics;
	private XListView listView;
	private TopicAdapter adapter;
	private Activity activity;
	private long lastRefreshTime;
	private String refreshTimeText;
	/**
	 * Zero-based page being requested; shared by the listeners and the background task.
	 */
	private int pageIndex = 0;
	/**
	 * Page count taken from the response's "total"; it starts at 1 so the first guard passes (0+1
	 * > 1 is false).
	 */
	private int totalPages = 1;
	private LinearLayout statusLayout;
	private String sectionId;
	private String extraId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only on API 26, and only for translucent or floating windows, orientation is adjusted
		// before super.onCreate runs.
		if(Build.VERSION.SDK_INT==26){
		 if(AppUtils.isTranslucentOrFloating(this)){
		 AppUtils.fixOrientation(this);
		 }
		 }
		 super.onCreate(savedInstanceState);
		  activity = this;
		  AppUtils.initWindow(BBSDetailListContentActivity.this, 0);
		  setContentView(R.layout.activity_detail_list);
		  AppUtils.setupActivity(activity);
		  statusLayout =(LinearLayout) findViewById(R.id.status_layout);
		  listView = (XListView) findViewById(R.id.listview);
		  sectionId = getIntent().getStringExtra("cid");
		  extraId = getIntent().getStringExtra("eid");
		  initListView();
	}
	/**
	 * Page 0 gets a new adapter, which redraws the list from the top; later pages only notify the
	 * existing adapter so appended rows show up.
	 */
	private void refreshList(){
		listView.stopRefresh();
		listView.stopLoadMore();
		if(pageIndex == 0){
			adapter = new TopicAdapter();
	        listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	private void loadData(){
		// The task's own topTopics and topicList hold just this page and shadow the activity
		// fields, so the merged data is reached through BBSDetailListContentActivity.this.
		AsyncTask<Void,Void,Void> loadTask = new AsyncTask<Void,Void,Void>(){
			private JSONArray topTopics;
			private JSONArray topicList;
			private JSONObject response;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				// With totalPages 3 and pageIndex 3, 4 > 3 skips the request; response stays null
				// and onPostExecute only stops the spinners.
				if(pageIndex+1 > totalPages){
					return null;
				}
				ApiClient ac = new ApiClient(activity);
				try {
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartEntity.addPart("id",new StringBody(sectionId));
					multipartEntity.addPart("eid",new StringBody(extraId));
					multipartEntity.addPart("page",new StringBody(pageIndex+""));
					// Any exception is printed and leaves response null.
					response = ac.postData("MusicGetShowType", multipartEntity);
					} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(response == null){
					return null;
				}
				totalPages = response.optInt("total");
				// A total of 0 leaves both arrays null, but onPostExecute returns on totalPages ==
				// 0 before reading them.
				if(totalPages == 0){
					return null;
				}
					topTopics = response.optJSONArray("topTopic");
					topicList = response.optJSONArray("topicList");
					// Missing arrays become empty ones so onPostExecute can call length() without
					// checks.
					if(topTopics == null){
						topTopics = new JSONArray();
					}
					if(topicList == null){
						topicList = new JSONArray();
					}
					AppUtils.log("in", response.toString());
					AppUtils.log("newarray", topicList.toString()+topicList.length());
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				if(response == null){
					listView.stopRefresh();
					listView.stopLoadMore();
					return;
				}
				// Error code 1 shows the server message and leaves the current list untouched.
				if(response.optInt("error")==1){
					AppUtils.showToast(activity, response.optString("msg"));
					statusLayout.setVisibility(View.INVISIBLE);
					return;
				}
				// A first load or a refresh discards previously merged topics before this page is
				// appended.
				if(pageIndex == 0){
					BBSDetailListContentActivity.this.topicList = new JSONArray();
					BBSDetailListContentActivity.this.topTopics = new JSONArray();
					if(adapter != null) adapter.notifyDataSetChanged();
				}
				if(totalPages == 0){
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setVisibility(View.INVISIBLE);
					statusLayout.setVisibility(View.INVISIBLE);
					return;
				}
				else if(pageIndex > 0 && topTopics.length() == 0 && topicList.length() == 0){
					listView.stopRefresh();
					listView.stopLoadMore();
					AppUtils.showToast(activity, "您没有更多信息了!");
					return;
				}else if(topicList.length() < 1 && topTopics.length() < 1 ){
					listView.stopRefresh();
					listView.stopLoadMore();
					if(BBSDetailListContentActivity.this.topicList.length() < 1 && BBSDetailListContentActivity.this.topTopics.length() < 1 ){
						listView.setVisibility(View.INVISIBLE);
						AppUtils.showToast(activity, "您没有相关信息");
					}
					statusLayout.setVisibility(View.INVISIBLE);
					return;
				}
				// Entries from this page are appended after those of earlier pages.
				for(int i = 0;i < topicList.length();i++){
					try {
						BBSDetailListContentActivity.this.topicList.put(topicList.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for(int i = 0;i < topTopics.length();i++){
					try {
						BBSDetailListContentActivity.this.topTopics.put(topTopics.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
				refreshList();
				// Error codes other than 0 and 1 still display the data and also show the message.
				if(response.optInt("error") !=0){
					AppUtils.showToast(activity, response.optString("msg"));
				}
				statusLayout.setVisibility(View.GONE);
			}
		};
		loadTask.execute();
	}
	public void initListView(){
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		lastRefreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(lastRefreshTime);
		listView.setRefreshTime(refreshTimeText);
		loadData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener(){
			@Override
			public void onLoadMore() {
				// With totalPages 3 at pageIndex 2, 3 > 3 is false, so pageIndex becomes 3 and the
				// fetch is skipped in doInBackground; the next attempt then shows this dialog.
				if(pageIndex+1 > totalPages){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setMessage("已经达到最后一页");
					alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alertDialog.show();
					listView.stopLoadMore();
					return;
				}
				// pageIndex advances only when the network is available, so an offline pull does
				// not skip a page.
				if(AppUtils.isNetworkAvailable(activity)){
					pageIndex ++;
					AppUtils.log("p",""+pageIndex+"="+totalPages+"");
					BBSDetailListContentActivity.this.loadData();
				}else{
					listView.stopLoadMore();
				}
			}
			@Override
			public void onRefresh() {
				// Refreshes within 5000 ms of the last one are ignored.
				if(System.currentTimeMillis() - lastRefreshTime < 5000){
					listView.stopRefresh();
				}else{
					// The header shows the previous refresh time before the new time is recorded.
					listView.setRefreshTime(refreshTimeText);
					lastRefreshTime = System.currentTimeMillis();
					refreshTimeText = AppUtils.formatTime(lastRefreshTime);
					// When the server reported no pages, a refresh does not request data again.
					if(totalPages == 0){
						listView.stopRefresh();
						listView.stopLoadMore();
					}
					else{
						pageIndex = 0;
						loadData();
					}
				}
			}
		});
	}
	public class TopicAdapter extends BaseAdapter{
		private JSONObject item;
		private TextView titleView;
		@Override
		public  int getCount() {
				// Positions below topTopics.length() are pinned topics, and the rest map to
				// topicList; e.g. 2 pinned and 5 regular give 7 rows, and position 4 reads
				// topicList index 2.
				return topTopics.length()+topicList.length();
		}
		@Override
		public Object getItem(int pos) {
			// Returns the position itself, not the JSON entry.
			return pos;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent){
			// pinned topics come first, then the regular topic list
			if(pos < topTopics.length()){
				try {
					item = topTopics.getJSONObject(pos);
					convertView = View.inflate(getApplicationContext(), R.layout.list_top_list_item, null);
					titleView = (TextView)convertView.findViewById(R.id.topTitle);
					titleView.setText(item.optString("f_title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					item = topicList.getJSONObject(pos-topTopics.length());
					convertView = View.inflate(getApplicationContext(), R.layout.list_detail_content, null);
					titleView = (TextView)convertView.findViewById(R.id.content_title);
					titleView.setText(item.optString("f_title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}
}
