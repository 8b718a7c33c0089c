/*
 * Shows a user's points summary. onCreateView inflates the layout, findViews caches the views, and
 * getData posts the userid from the host activity's intent to "GetUserScoreLimit" with request
 * code 0. finishExecute shows the server message on error 1; otherwise updateUI fills in the
 * avatar, login name, points total and five earning rules (points and text each), then lists the
 * "notices" strings through InvitationUseAdapter. The exchange image opens UserIntegralBuy.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.net.IbaybyTask;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIntegralFragment extends Fragment implements
		IbaybyTask.IbabyTaskListener {

	/**
	 * Captured in onCreateView before getData runs, then used by the request, the toast and the
	 * adapter's inflater.
	 */
	private Activity thisActivity;
	private View rootview;
	private ImageView inte_exchange;
	private TextView integral_count, nick_name, regis_count, regis_detail,self_count, self_detail, invitation_count, invitation_detail,reviews_count, reviews_detail, signin_count, signin_detail;
	private ListView listview;
	private ImageView user_imgicon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_user_integral, container,
				false);
		thisActivity = getActivity();
		findViews();
		getData();
		return rootview;
	}

	private void getData() {
		// A missing "userid" extra gives null, which the concatenation below sends as the string
		// "null".
		String userid = thisActivity.getIntent().getStringExtra("userid");
		FormBody.Builder params = new FormBody.Builder();
		params.add("userid", userid + "");
		// Code 0 is the only request code finishExecute handles.
		IbaybyTask task = new IbaybyTask(thisActivity, "GetUserScoreLimit",
				params, 0).showDialog(1);
		task.setListener(this);
		task.setDataType(100);
		task.execute();
	}

	/**
	 * 初始化控件
	 */
	public void findViews() {
		inte_exchange = (ImageView) rootview.findViewById(R.id.inte_exchange);
		integral_count = (TextView) rootview
				.findViewById(R.id.integral_count);
		nick_name = (TextView) rootview.findViewById(R.id.nick_name);
		regis_count = (TextView) rootview
				.findViewById(R.id.regis_count);
		regis_detail = (TextView) rootview
				.findViewById(R.id.regis_detail);
		self_count = (TextView) rootview
				.findViewById(R.id.self_count);
		self_detail = (TextView) rootview
				.findViewById(R.id.self_detail);
		invitation_count = (TextView) rootview
				.findViewById(R.id.invitation_count);
		invitation_detail = (TextView) rootview
				.findViewById(R.id.invitation_detail);
		reviews_count = (TextView) rootview
				.findViewById(R.id.reviews_count);
		reviews_detail = (TextView) rootview
				.findViewById(R.id.reviews_detail);
		signin_count = (TextView) rootview
				.findViewById(R.id.signin_count);
		signin_detail = (TextView) rootview
				.findViewById(R.id.signin_detail);
		listview = (ListView) rootview
				.findViewById(R.id.lv_frag_integral);
		user_imgicon = (ImageView) rootview
				.findViewById(R.id.user_imgicon_fregment_integral);

		// The exchange image leads to UserIntegralBuy; it is not tied to the loaded data.
		inte_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserIntegralBuy.class));
			}
		});
	}

	/**
	 * One list row per string in the response's "notices" array.
	 */
	public class InvitationUseAdapter extends BaseAdapter {

		public JSONArray jsonArray;
		
		public InvitationUseAdapter(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			// updateUI only builds this adapter from a non-empty array, so jsonArray is never null
			// here.
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores the recycled convertView.
			convertView = LayoutInflater.from(thisActivity).inflate(
					R.layout.fregment_user_integral_lv_item, null);
			TextView tv = (TextView) convertView
					.findViewById(R.id.tv_integer_fregment_uesr);
			tv.setText(jsonArray.optString(position));
			return convertView;
		}

	}

	@Override
	public void finishExecute(JSONObject data, int reqcode) {
		if (data.optInt("error") == 1) {
			Utils.showMessageToast(thisActivity, data.optString("msg"));
			return;
		}
		switch (reqcode) {
		case 0:
			updateUI(data);
			break;

		default:
			break;
		}
	}

	private void updateUI(JSONObject data) {
		JSONArray arraynotices = null;
		// The avatar has its own try block, so a missing user or avatar key still lets the text
		// fields below be filled.
		try {
			String f_avatar = data.getJSONObject("user").getString(
					"f_avatar");
			if (f_avatar != null && f_avatar.length() > 0) {
				Utils.asyncImageLoad(f_avatar, user_imgicon, null, 0);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// One try covers all text fields, so the first missing key stops the rest. Example:
		// without "topic", the invitation, reviews and sign-in rows stay unfilled.
		try {
			String nickname = data.getJSONObject("user").getString(
					"f_loginname");
			if (nickname != null) {
				nick_name.setText(nickname);
			}
			String integral = data.getJSONObject("user").getString(
					"f_fortune");
			if (integral != null) {
				integral_count.setText(integral);
			}

			// Each rule object (reg, profile, topic, replay, sign) is expected to hold "points"
			// and "text" strings.
			regis_count.setText(data.getJSONObject("reg").getString("points"));
			regis_detail.setText(data.getJSONObject("reg").getString("text"));

			self_count.setText(data.getJSONObject("profile").getString(
					"points"));
			self_detail.setText(data.getJSONObject("profile").getString("text"));

			invitation_count.setText(data.getJSONObject("topic").getString(
					"points"));
			invitation_detail.setText(data.getJSONObject("topic")
					.getString("text"));

			reviews_count.setText(data.getJSONObject("replay")
					.getString("points"));
			reviews_detail.setText(data.getJSONObject("replay")
					.getString("text"));

			signin_count.setText(data.getJSONObject("sign").getString(
					"points"));
			signin_detail.setText(data.getJSONObject("sign").getString("text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// getJSONArray throws when "notices" is absent; then, as with an empty array, no
			// adapter is set and the list keeps what it had.
			arraynotices = data.getJSONArray("notices");
			if (arraynotices == null || arraynotices.length() < 1) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		InvitationUseAdapter adapter = new InvitationUseAdapter(arraynotices);
		listview.setAdapter(adapter);
	}
}
