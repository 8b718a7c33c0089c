/*
 * Shows a list of activity titles fetched from the server. onCreate sets up the XListView with a
 * HuodongAdapter and calls getData, which starts a HuoDongTask only when a network is available.
 * The task fetches the "list" array of the GetActivitys request in the background. Back on the UI
 * thread it stores that array in HuoArray and notifies the adapter, which reads HuoArray for its
 * row count and for each row's f_title.
 */
package cn.taldabex.music.ui.old.music.BBS;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;

public class OnLineActivity extends BasicActivity {


	private XListView listView;

	/**
	 * Holds the running task; getData creates a new one on each call.
	 */
	private HuoDongTask huoTask;

	/**
	 * Null until a fetch succeeds; getCount treats null as an empty list, so no rows show before
	 * then.
	 */
	private JSONArray HuoArray;


	@Override
	public int getLayout() {
		return R.layout.activity_huodong;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget top=new TopWidget(thisActivity);
		top.hidePostInvidition();
		top.setTitle("在线活动");
		return top;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onLoader() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = (XListView) findViewById(R.id.online_listview);
		// Both pull gestures are switched off, which matches the empty onLoadMore and onRefresh
		// overrides.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// The adapter is attached before the data arrives, so it starts with zero rows.
		adapter = new HuodongAdapter(thisActivity);
		listView.setAdapter(adapter);
		getData();


	}



	private void getData(){
		if(Utils.isNetWorkAvailable(thisActivity)){
			huoTask = new HuoDongTask();
			// The string argument is never read by doInBackground.
			huoTask.execute("");
		}else{
			Utils.showMessage(thisActivity, "当前网络不可用，请检查您的网络");
		}
	}


	public class HuoDongTask extends AsyncTask<String, Void, String>{

		public AppProgressDialog waitdialog;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
		 * the UI thread sees the value set in the background.
		 */
		private JSONArray events;


		@Override
		public void onPreExecute() {
			super.onPreExecute();
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.hideWait(waitdialog);
			// events stays null if any exception was thrown or the response had no "list" array,
			// and both cases show the failure message.
			if (events != null) {
				HuoArray = events;
				adapter.notifyDataSetChanged();
			} else {
				Utils.showMessage(thisActivity, "获取活动列表失败，请稍后重试");
			}
		}


		@Override
		public String doInBackground(String... params) {
			try {
				Transceiver trans = new Transceiver();
				events = trans.getMusicJSONObject("GetActivitys", trans.getFormBodyBuilder()).optJSONArray("list");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is unused; the outcome is passed through events instead.
			return null;
		}

	}

	private HuodongAdapter adapter;

	public class HuodongAdapter extends  BaseAdapter{

		public Activity thisActivity;

		public HuodongAdapter(Activity activity){
			this.thisActivity = activity;
		}

		@Override
		public int getCount() {
			return HuoArray == null ? 0 : HuoArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled: a view is inflated and its holder cached in the tag only
			// when no old view is passed in.
			if(convertView == null){
				convertView = LayoutInflater.from(thisActivity).inflate(R.layout.zaixianhuodong_item, null);
				holder = new ViewHolder();
				holder.tv_action_title = (TextView) convertView.findViewById(R.id.huodong_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_action_title.setText(HuoArray.optJSONObject(position).optString("f_title"));
			return convertView;
		}

		private class ViewHolder{
			TextView tv_action_title;
		}
	}

}
