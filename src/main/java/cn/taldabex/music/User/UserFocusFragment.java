/*
 * Shows a paged, pull-to-refresh list of users being followed, each with an avatar, a name, a baby
 * birthday and a post button. createView clears nameMap and idMap and resets page, then initViews
 * starts LoadFocusTask and attaches FocusListViewListener. refreshList builds a new FocusAdapter
 * for page 0, or notifies the existing one for later pages. While binding rows the adapter records
 * each position's name and id in the two maps, and FocusPostClickListener receives the adapter and
 * the position.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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

public class UserFocusFragment extends BaseFragment {

	Activity activity;
	private LayoutInflater inflater;
	XListView listView;
	JSONArray focusList;
	long refreshTime;
	String refreshTimeText;
	int page = 0;
	int pageStep = 1;
	boolean isReady = true;
	private FocusAdapter focusAdapter;
	/**
	 * Keyed by list position and filled only for rows that have been bound, so an unbound position
	 * gives null.
	 */
	Map<Integer, String> nameMap = new HashMap<Integer, String>();
	Map<Integer, String> idMap = new HashMap<Integer, String>();

	@Override
	public View createView(final LayoutInflater inflater,
			final Activity activity, Bundle savedInstanceState) {
		isReady = true;
		this.activity = activity;
		this.inflater = inflater;
		// Cleared on each view creation, so names and ids from an earlier list are not read for
		// the new one.
		nameMap.clear();
		idMap.clear();
		page = 0;

		rootView = inflater.inflate(R.layout.user_focus_listview, null);
		initViews(new Bundle());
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

		loadFocus();
		listView.setXListViewListener(new FocusListViewListener(this));
	}

	final void loadFocus() {
		new LoadFocusTask(this).execute(new Void[0]);
	}

	final void refreshList() {
		listView.a();
		listView.b();

		if (page == 0) {
			focusAdapter = new FocusAdapter();
			listView.setAdapter(focusAdapter);
		} else {
			focusAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void loadData() {

	}

	public class FocusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// focusList must be non-null once an adapter is attached, because this reads its
			// length.
			return focusList.length();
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
		 * Scratch fields overwritten on every getView call; they only hold the current row's
		 * values during that call.
		 */
		private FocusViewHolder holder;
		private String birthday;
		private String friendName;
		private String friendId;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.user_focus_list_item,
						null);
				holder = new FocusViewHolder();
				holder.avatar = (MyCircleImageView) convertView
						.findViewById(R.id.user_focus_circleiv_photo);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_focus_name);
				holder.birthday = (TextView) convertView
						.findViewById(R.id.user_focus_times);
				holder.postButton = (ImageButton) convertView
						.findViewById(R.id.user_focus_post_innews);
				convertView.setTag(holder);
			} else {
				holder = (FocusViewHolder) convertView.getTag();
			}
			final JSONObject curObject = focusList.optJSONObject(position);
			friendName = curObject.optString("f_frd_name");
			friendId = curObject.optString("f_frd_id");
			// Rebinding a position overwrites its entries, so the maps follow the latest data for
			// rows already shown.
			nameMap.put(position, friendName);
			idMap.put(position, friendId);
			holder.userName.setText(friendName);
			// A missing or empty f_babybirth shows the placeholder text instead.
			if (curObject.has("f_babybirth")
					&& !TextUtils.isEmpty(curObject.optString("f_babybirth"))) {
				birthday = curObject.optString("f_babybirth");
			} else {
				birthday = "宝宝生日未填写";
			}
			holder.birthday.setText(birthday);

			// An empty f_frd_avatar hides the avatar; the else branch makes it visible again,
			// because a recycled row may have hidden it.
			if (TextUtils.isEmpty(curObject.optString("f_frd_avatar"))) {
				holder.avatar.setVisibility(View.GONE);
			} else {
				holder.avatar.setVisibility(View.VISIBLE);
				AppUtils.loadImage(curObject.optString("f_frd_avatar"),
						holder.avatar, null, 0);
			}

			// A new listener on every bind, so its captured position matches the row after
			// recycling.
			holder.postButton.setOnClickListener(new FocusPostClickListener(
					this, position));
			return convertView;
		}
	}

	class FocusViewHolder {
		MyCircleImageView avatar;
		TextView userName;
		TextView birthday;
		ImageButton postButton;
	}
}
