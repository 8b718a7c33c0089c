/*
 * Shows a user's topic drafts in a pull-to-refresh XListView. Building the view sets up the list,
 * stamps the refresh time and starts LoadTopicsTask. The task, the refresh and item click
 * listeners, and the per-row menu, delete and edit listeners all receive this fragment or its
 * adapter. updateList is where loaded data reaches the screen. topicList, pageIndex and the view
 * fields are package-visible, so that code can read or set them, and onResume reloads once
 * whenever needReload has been set.
 */
package cn.taldabex.music.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserTopicdraft extends Fragment
{
	JSONArray topicList;

	private TopicAdapter adapter;
	long lastRefreshMillis;
	LoadingDialog loadingDialog;
	XListView listView;
	String refreshTime;
	boolean viewCreated;
	Bundle savedState;
	Activity activity;
	LinearLayout loadingLayout;
	int pageIndex = 0;
	int pageCount = 1;

	View rootView;
	 boolean needReload=false;
     public UserTopicdraft()
     {
     }

     /**
      * Keeps the given activity; onCreateView falls back to getActivity() only when none was
      * passed, as after the no-arg constructor.
      */
     public UserTopicdraft(Activity activity)
     {
    	 this.activity=activity;
     }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState)
    {
    	if (activity == null) {
    		activity = getActivity();
    	}
    	// Passes the savedState field rather than the framework bundle; on the first creation that
    	// field is still null, since initView stores it only after setupListView has used it.
    	return initView(inflater, activity, savedState);
    }
    
	public View initView(LayoutInflater inflater, Activity activity,
			Bundle savedInstanceState)
	{
		this.viewCreated = true;
		
		// Inflated without a parent, so no container's layout params are applied to the root view.
		rootView = inflater.inflate(R.layout.user_topic_listview, null);
		loadingLayout = (LinearLayout)rootView.findViewById(R.id.waiting_layout);
		this.activity = activity;
		setupListView(savedInstanceState);
		this.savedState = savedInstanceState;
		return rootView;
	}

	public void setupListView(Bundle savedInstanceState)
	{
		listView = (XListView)rootView.findViewById(R.id.lv_topic_dynmic);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The refresh label starts at the moment the list is set up, formatted by
		// AppUtils.formatTime.
		lastRefreshMillis = System.currentTimeMillis();
		refreshTime = AppUtils.formatTime(lastRefreshMillis);
		listView.setRefreshTime(refreshTime);
		// Loading starts before the click and refresh listeners are attached; the refresh listener
		// receives the same bundle this first load used.
		loadTopics(savedInstanceState);
		listView.setOnItemClickListener(new TopicItemClickListener2(this));
		listView.setXListViewListener(new TopicRefreshListener(this,
				savedInstanceState));
	}
    
    public void loadTopics(Bundle savedInstanceState)
	{
		new LoadTopicsTask(this, savedInstanceState).execute();
	}

	public void updateList()
	{
		// Both pull indicators are stopped whichever kind of load just finished.
		listView.stopRefresh();
		listView.stopLoadMore();
		// The adapter is created and attached only for the first page when none exists yet; every
		// later update reuses it and just signals changed data, so topicList must already hold the
		// loaded rows.
		if (this.pageIndex == 0 && adapter == null) {
			adapter = new TopicAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	///////////////////////////////////////////////////Adapter////////////////////////////////////////////////
	class TopicAdapter extends BaseAdapter {
		/**
		 * Row count reads topicList directly, so the array must be set before the adapter is
		 * attached.
		 */
		@Override
		public int getCount() {
			return topicList.length();
		}
		@Override
		public Object getItem(int position) {
			// The item and its id are both just the position; rows are read from topicList by
			// index.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its views once and caches them in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.user_topic_published_item, null);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_topic_published);
				holder.areaText = (TextView) convertView
						.findViewById(R.id.tv_area_topic);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_timestonow_topic);
				holder.menuLayout = (LinearLayout) convertView
						.findViewById(R.id.topic_menu);
				holder.editImage = (ImageView) convertView
						.findViewById(R.id.topic_edit);
				holder.deleteImage = (ImageView) convertView
						.findViewById(R.id.topic_del);
				holder.menuImage = (ImageView) convertView
						.findViewById(R.id.tv_topic_menuImg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject topic = topicList.optJSONObject(position);
			holder.titleText.setText(topic.optString("f_title"));
			holder.areaText.setText(topic.optString("f_typename"));
			holder.timeText.setText(AppUtils.formatTimeAgo(topic.optLong("f_timefield")));
			// Listeners are rebuilt on every bind because a recycled row may now show another
			// topic; the delete listener receives this row's JSON object.
			holder.menuImage.setOnClickListener(new TopicMenuClickListener2(this, holder));
			holder.deleteImage.setOnClickListener(new TopicDeleteClickListener2(this, holder, topic));
			holder.editImage.setOnClickListener(new TopicEditClickListener2(this));
			return convertView;
		}
	}
	
	class ViewHolder {
		TextView titleText;
		TextView areaText;
		TextView timeText;
		ImageView menuImage;
		LinearLayout menuLayout;
		ImageView deleteImage;
		ImageView editImage;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// needReload is a one-shot flag: the list reloads with the stored bundle on the next
		// resume and the flag is then cleared.
		if(needReload){
			loadTopics(savedState);
			needReload=false;
		}
	}
	
	
}
