/*
 * Shows a paged, pull-to-refresh feed of activity records, rendering each JSON entry as a time, a
 * user name, an action line, an optional topic and an optional photo. createView inflates the
 * layout and calls initViews, which sets up the XListView, stamps the refresh time, starts
 * LoadDynamicTask and attaches DynamicListViewListener. refreshList is the shared completion step.
 * When pageNo is 0 it builds a fresh DynamicAdapter, otherwise it notifies the existing one, so
 * dynamics and pageNo must be set before it is called. The adapter reads the dynamics field on
 * every call, so replacing or growing that array changes what it shows.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.framework.library.frame.BaseFragment;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicFragment extends BaseFragment {

	Activity activity;
	private DynamicAdapter dynamicAdapter;
	private LayoutInflater inflater;
	XListView listView;
	JSONArray dynamics;
	long refreshTime;
	String refreshTimeText;
	JSONObject dynamicData;
	/**
	 * 0 marks the first page; refreshList uses it to choose between a new adapter and a notify.
	 */
	int pageNo = 0;
	boolean isReady;
	LinearLayout waitingLayout;
	int pageStep = 1;

	@Override
	public View createView(LayoutInflater inflater, final Activity activity,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		pageNo = 0;
		this.activity = activity;

		rootView = inflater.inflate(R.layout.user_dynamic_listview, null);
		waitingLayout = (LinearLayout) rootView
				.findViewById(R.id.waiting_layout);
		initViews(new Bundle());
		isReady = true;
		listView.setOnItemClickListener(new DynamicItemClickListener(this));
		return rootView;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		listView = (XListView) rootView.findViewById(R.id.lv_focus_dynmic);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		// The refresh label starts with the time this view was created.
		refreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(refreshTime);
		listView.setRefreshTime(refreshTimeText);

		// The first load starts as soon as the list exists, before any pull gesture is handled.
		loadDynamics();
		listView.setXListViewListener(new DynamicListViewListener(this));
	}

	public void loadDynamics() {
		new LoadDynamicTask(this).execute(new Void[0]);
	}

	final void refreshList() {
		listView.a();
		listView.b();

		// Page 0 gets a new adapter, which resets the list to its first row; later pages only
		// notify, because the adapter already reads the grown dynamics array.
		if (pageNo == 0) {
			dynamicAdapter = new DynamicAdapter();
			listView.setAdapter(dynamicAdapter);
		} else {
			dynamicAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void loadData() {
		if (dynamics != null && dynamics.length() <= 1) {
		}
	}

	public class DynamicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// dynamics must be non-null by the time an adapter is attached, because this reads its
			// length.
			return dynamics.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Overwritten on every getView call, so it only refers to the current row during that
		 * call.
		 */
		private DynamicViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new DynamicViewHolder();

				convertView = inflater.inflate(
						R.layout.user_dynamic_listview_new_item, null);

				holder.time = (TextView) convertView
						.findViewById(R.id.tv_dynamic_time_write);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_name_content);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_user_content);
				holder.topic = (TextView) convertView
						.findViewById(R.id.tv_user_content_topic);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.iv_user_dynamicofphtoto);
				holder.dynamicIcon = (ImageView) convertView
						.findViewById(R.id.dynamic_img);
				convertView.setTag(holder);
			} else {
				holder = (DynamicViewHolder) convertView.getTag();
			}

			try {
				// getJSONObject throws when the position holds no object; the catch below logs it
				// and returns the row with its earlier content.
				JSONObject curObject = dynamics.getJSONObject(position);
				String timeForDis = AppUtils.formatFeedTime(curObject
						.optString("f_timefield"));
				holder.time.setText(timeForDis);
				// optInt gives 0 for a missing field, so only a value of exactly 1 selects
				// dynamic_img.
				int flag = curObject.optInt("f_today");
				if (flag != 1) {
					holder.dynamicIcon.setImageResource(R.drawable.dynamic_img2);
				} else {
					holder.dynamicIcon.setImageResource(R.drawable.dynamic_img);
				}

				holder.userName.setText(curObject.optString("f_uname"));
				JSONObject data = curObject.optJSONObject("f_data");
				String from = curObject.optString("f_from");
				// f_from picks the action line: U lists followed names, S shows a sign-in time, R
				// a reply and T a new post. Any other value leaves content and topic as a recycled
				// row last had them.
				if (from.equalsIgnoreCase("U")) {
					// Each name in "touser" is appended with a leading space, so names a and b
					// give " a b".
					JSONArray jArray = data.optJSONArray("touser");
					StringBuilder sb = new StringBuilder();
					String content = null;
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject job;
						try {
							job = jArray.getJSONObject(i);
							String str = job.optString("fname");
							sb.append(" " + str);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// The else branch also clears the topic, so a recycled row does not keep a
					// subject from an earlier entry.
					if ((String) holder.topic.getText() == null) {
						content = "关注了" + sb.toString();
						holder.content.setText(content);
					} else {
						content = "关注了" + sb.toString();
						holder.content.setText(content);
						holder.topic.setText("");
					}
				} else if (from.equalsIgnoreCase("S")) {
					holder.content.setText("在"
							+ AppUtils.formatSignTime(data.optString("times"))
							+ "完成签到啦!");
					// optString gives an empty string for a missing subject, and that case clears
					// the topic instead of leaving an older one.
					if (!TextUtils.isEmpty(data.optString("subject"))) {
						holder.topic.setText(data.optString("subject"));
					} else {
						holder.topic.setText("");
					}

				} else if (from.equalsIgnoreCase("R")) {
					holder.content.setText("回复了论坛帖");
					if (!TextUtils.isEmpty(data.optString("subject"))) {
						holder.topic.setText(data.optString("subject"));
					} else {
						holder.topic.setText("");
					}

				} else if (from.equalsIgnoreCase("T")) {
					holder.content.setText("在论坛上发表了新帖!");
					if (!TextUtils.isEmpty(data.optString("subject"))) {
						holder.topic.setText(data.optString("subject"));
					} else {
						holder.topic.setText("");
					}

				}
				// Hiding the photo when f_picurl is empty keeps a recycled row from showing an
				// earlier image.
				if (TextUtils.isEmpty(curObject.optString("f_picurl"))) {
					holder.photo.setVisibility(View.GONE);
				} else {
					holder.photo.setVisibility(View.VISIBLE);
					AppUtils.loadImage(curObject.optString("f_picurl"),
							holder.photo, null, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class DynamicViewHolder {
		TextView time;
		TextView userName;
		TextView content;
		TextView topic;
		ImageView photo;
		ImageView dynamicIcon;
	}
}
