/*
 * Shows a paged, pull-to-refresh list of the user's fans, each with an avatar, a name, a baby
 * birthday and a follow button whose state comes from the entry. createView and initViews set up
 * the XListView, start LoadFansTask and attach FansListViewListener. refreshList then builds a new
 * FansAdapter for page 0, or notifies the current one for later pages. The adapter reads the fans
 * field directly and records each bound position's mutual-follow flag in followedMap.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.taldabex.framework.library.frame.BaseFragment;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFansFragment extends BaseFragment {
	Activity activity;
	private LayoutInflater inflater;
	XListView listView;
	JSONArray fans;
	long refreshTime;
	String refreshTimeText;
	int page = 0;
	int pageStep = 1;
	boolean isReady = true;
	private FansAdapter fansAdapter;
	/**
	 * Filled only as rows are bound, so a position never scrolled into view has no entry;
	 * rebinding a row overwrites its entry with the latest flag.
	 */
	Map<Integer, Boolean> followedMap = new HashMap<Integer, Boolean>();

	@Override
	public View createView(final LayoutInflater inflater,
			final Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.inflater = inflater;
		page = 0;
		rootView = inflater.inflate(R.layout.user_focus_listview, null);
		initViews(new Bundle());
		isReady = true;
		return rootView;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		listView = (XListView) rootView.findViewById(R.id.lv_focus_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		refreshTime = System.currentTimeMillis();
		refreshTimeText = AppUtils.formatTime(refreshTime);
		listView.setRefreshTime(refreshTimeText);

		loadFans();
		listView.setXListViewListener(new FansListViewListener(this));
	}

	final void loadFans() {
		new LoadFansTask(this).execute(new Void[0]);
	}

	final void refreshList() {
		listView.a();
		listView.b();

		if (page == 0) {
			fansAdapter = new FansAdapter();
			listView.setAdapter(fansAdapter);
		} else {
			fansAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void loadData() {
		// Only writes a log line.
		AppUtils.log("================");
	}

	public class FansAdapter extends BaseAdapter {
		private String birthday;
		private String friendId;

		@Override
		public int getCount() {
			return fans.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		FansViewHolder holder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.user_fans_list_item,
						null);
				holder = new FansViewHolder();

				holder.avatar = (MyCircleImageView) convertView
						.findViewById(R.id.user_focus_circleiv_photo);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_focus_name);
				holder.birthday = (TextView) convertView
						.findViewById(R.id.user_focus_times);
				holder.followText = (TextView) convertView
						.findViewById(R.id.user_focus_post_innews);
				// Saved once per inflated view, so an unfollowed row can restore the original
				// colors after a followed entry changed them.
				holder.followTextColors = holder.followText.getTextColors();
				convertView.setTag(holder);
			} else {
				holder = (FansViewHolder) convertView.getTag();
			}
			final JSONObject curObject = fans.optJSONObject(position);
			final String mfriendName;
			friendId = curObject.optString("f_user_id");
			mfriendName = curObject.optString("f_frd_name");
			holder.userName.setText(mfriendName);
			// Checking both has and isEmpty makes a missing or empty f_babybirth show the
			// placeholder text.
			if (curObject.has("f_babybirth")
					&& !TextUtils.isEmpty(curObject.optString("f_babybirth"))) {
				birthday = curObject.optString("f_babybirth");
			} else {
				birthday = "宝宝生日未填写";
			}
			holder.birthday.setText(birthday);

			// With an empty f_avatar no image is loaded, and the view keeps whatever it showed
			// before.
			if (!TextUtils.isEmpty(curObject.optString("f_avatar"))) {
				AppUtils.loadImage(curObject.optString("f_avatar"),
						holder.avatar, null, 0);
			}
			// optInt gives 0 for a missing field, so only a value of exactly 1 shows the followed
			// state.
			int isFans = curObject.optInt("f_is_mutualfans");
			if (isFans == 1) {

				holder.followText.setBackgroundResource(R.drawable.tv_gray_shape);
				holder.followText.setText("已关注");
				holder.followText.setTextColor(activity.getResources().getColor(
						R.color.user_hasfocus));
				followedMap.put(position, true);
			} else {
				followedMap.put(position, false);
				holder.followText.setBackgroundResource(R.drawable.btn_red_shape);
				holder.followText.setText("加关注");
				holder.followText.setTextColor(holder.followTextColors);
			}
			// A new listener on every bind captures the current position and JSON object, so a
			// recycled view acts on the entry it now shows.
			holder.followText.setOnClickListener(new FansFocusClickListener(
					this, position, curObject));
			return convertView;
		}

	}

	class FansViewHolder {
		MyCircleImageView avatar;
		TextView userName;
		TextView birthday;
		TextView followText;
		ColorStateList followTextColors;
	}
}
