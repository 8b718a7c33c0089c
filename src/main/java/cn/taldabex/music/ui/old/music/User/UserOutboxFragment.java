/*
 * Shows the signed-in user's sent messages as a paged pull-to-refresh list, fetched from the
 * "GetOutBox" endpoint. initView inflates the layout and calls initData, which wires the list
 * listeners and starts the first fetch. onRefresh resets page to 0 and onLoadMore advances it, and
 * both then call getRefreshData. Its background task sends the stored session values, saves the
 * refreshed ones on error 0, and appends the returned rows to inboxListArray, which FocusAdapter
 * reads directly. The fields page and total are shared by the listeners and the task, and a result
 * for a page that is no longer current is dropped.
 */
package cn.taldabex.music.ui.old.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.frame.BaseFragment;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.CircleImage.MyCircleImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOutboxFragment extends BaseFragment {

	/**
	 * Kept so FocusAdapter.getView can inflate rows with the inflater passed to initView.
	 */
	private LayoutInflater inflater;

	private Activity thisActivity;

	private XListView listView;

	private FocusAdapter adapter;

	/**
	 * Rows from every loaded page, in order; replaced by a new array on each successful page-0
	 * result and appended to for later pages.
	 */
	private JSONArray inboxListArray;

	/**
	 * page is the zero-based page last requested; total starts at 1 so the first request passes
	 * the guard in doInBackground, since 0 + 1 > 1 is false.
	 */
	private int page = 0;
	private int total = 1;

	/**
	 * The no-data view is made visible at most once after each initView, the first time an empty
	 * list is seen.
	 */
	private boolean isFirst;

	@Override
	public View initView(LayoutInflater inflater, Activity activity,
						 Bundle savedInstanceState) {
		isFirst = true;
		this.thisActivity = activity;
		this.inflater = inflater;

		page = 0;

		view = inflater.inflate(R.layout.user_inbox_info, null);

		initData(new Bundle());

		return view;
	}

	/**
	 * lastTime is when the last refresh started, and strTimeLastResh is its label; onRefresh shows
	 * the old label before computing a new one.
	 */
	private long lastTime;
	private String strTimeLastResh;

	@Override
	public void initData(Bundle savedInstanceState) {

		listView = (XListView) view.findViewById(R.id.user_inbox_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		lastTime = System.currentTimeMillis();
		strTimeLastResh = Utils.getStrTimeLastResh(lastTime);

		listView.setRefreshTime(strTimeLastResh);
		getRefreshData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long arg) {
				Intent intent = new Intent();
				// The row index comes from the item id, which FocusAdapter sets to the adapter
				// position.
				JSONObject temp = inboxListArray.optJSONObject((int) arg);
				intent.putExtra("mid", "" + temp.optInt("f_subject_id"));
				intent.putExtra("photourl", temp.optString("f_rec_avatar"));
				intent.putExtra("type", "outBox");
				intent.setClass(thisActivity, UserMsgBoxListActivity.class);
				thisActivity.startActivity(intent);
			}

		});
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull within 5000 ms of the last refresh is ignored; for example, a pull 3000
				// ms later only stops the indicator and sends no request.
				if (System.currentTimeMillis() - lastTime < 5000) {
					listView.stopRefresh();
					return;
				}

				listView.setRefreshTime(strTimeLastResh);
				lastTime = System.currentTimeMillis();
				strTimeLastResh = Utils.getStrTimeLastResh(lastTime);

				// A response with total 0 must not stop later pulls from asking again.
				if (total == 0)
					total = 1;

				page = 0;
				getRefreshData();
			}

			@Override
			public void onLoadMore() {
				// Pages are zero-based, so with total 3 the last page is 2, and a pull there shows
				// the dialog.
				if (page + 1 >= total) {
					new AlertDialog.Builder(thisActivity).setMessage("已经达到最后一页")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.cancel();
										}
									}).show();
					listView.stopLoadMore();
					return;
				}

				// When offline, page is not advanced, so the next pull asks for the same page.
				if (Utils.isNetWorkAvailable(thisActivity)) {
					page++;
					getRefreshData();
				} else {
					listView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * Runs one request on a background thread; reqPage captures page when the task is created, so
	 * later page changes don't alter what is requested.
	 */
	private void getRefreshData() {
		new AsyncTask<Void, Void, Void>() {

			public JSONObject jsonObject;
			public JSONArray newArray;
			private boolean failed;
			private final int reqPage = page;

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// For example, with total 2 a request for page 2 is skipped, jsonObject stays null
				// and onPostExecute only handles the empty result.
				if (reqPage + 1 > total)
					return null;

				Transceiver transceiver = new Transceiver();
				FormBody.Builder formBodyBuilder = transceiver
						.getFormBodyBuilder();

				try {
					DataSave dataSave = DataSave.getDataSave();

					formBodyBuilder.add("userid", dataSave.Load_String("uid"));
					formBodyBuilder.add("sid", dataSave.Load_String("sid"));
					formBodyBuilder.add("code", dataSave.Load_String("code"));
					formBodyBuilder.add("btime", dataSave.Load_String("btime"));
					formBodyBuilder.add("sid", dataSave.Load_String("sid"));
					formBodyBuilder.add("page", reqPage + "");

					jsonObject = transceiver.getBbsJSONObject("GetOutBox",
							formBodyBuilder);

					// the response carries session credentials, so only the total is logged
					Utils.printLog("outjson", "total=" + jsonObject.optInt("total"));
				} catch (JSONException e) {
					failed = true;
					e.printStackTrace();
				} catch (IOException e) {
					failed = true;
					e.printStackTrace();
				}

				// After an IOException or JSONException jsonObject is still null, so total and
				// newArray keep their earlier values.
				if (jsonObject == null)
					return null;

				// Overwrites the shared total; a response without "total" gives 0, and newArray is
				// then left null.
				total = jsonObject.optInt("total");

				if (total == 0)
					return null;

				newArray = jsonObject.optJSONArray("list");

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Error 0 carries refreshed session values that replace the stored ones for the
				// next request, whether or not the response has rows.
				if (jsonObject != null && jsonObject.optInt("error") == 0) {
					DataSave dataSave = DataSave.getDataSave();
					dataSave.Save_String(jsonObject.optString("sid"), "sid");
					dataSave.Save_String(jsonObject.optString("uid"), "uid");
					dataSave.Save_String(jsonObject.optString("code"), "code");
					dataSave.Save_String(jsonObject.optString("btime"), "btime");
				} else if (jsonObject != null) {
					Utils.showMessage(thisActivity,
							jsonObject.optString("msg"));
				}

				// A result for a page that is no longer current is dropped.
				if (reqPage != page)
					return;

				// This must run before the empty check, so a page-0 result always starts from a
				// fresh array. A failed request leaves the rows as they are.
				if (page == 0 && !failed) {
					inboxListArray = new JSONArray();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}

				// A failed request takes the page counter back so the same page is requested again.
				if (failed && page > 0)
					page--;

				// With no new rows both indicators stop; the list is hidden only when nothing at
				// all is loaded, as after a page-0 result that reset the array.
				if (newArray == null || newArray.length() < 1) {
					listView.stopRefresh();
					listView.stopLoadMore();
					if (inboxListArray == null || inboxListArray.length() < 1) {
						if (isFirst) {
							view.findViewById(R.id.user_no_data).setVisibility(
									View.VISIBLE);
							isFirst = false;
						}
						listView.setVisibility(View.INVISIBLE);
					}
					return;
				}

				if (total == 0) {
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setVisibility(View.INVISIBLE);
					return;
				}

				// Rows are appended after existing ones; a row that fails to read is skipped and
				// its stack trace printed.
				for (int i = 0; i < newArray.length(); i++) {
					try {
						inboxListArray.put(newArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				parseData();
			}

		}.execute();
	}

	/**
	 * Page 0 installs a new adapter on the list; later pages only notify the existing adapter of
	 * the appended rows.
	 */
	private void parseData() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.user_no_data).setVisibility(View.GONE);
		if (page == 0) {
			adapter = new FocusAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads inboxListArray directly, so the count and rows follow appends once
	 * notifyDataSetChanged is called.
	 */
	public class FocusAdapter extends BaseAdapter {

		public int getCount() {
			return inboxListArray.length();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call rather than reusing convertView; the avatar is loaded
		 * only when f_rec_avatar is non-empty, and the user_inbox_item_red image is always hidden.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View currView = inflater.inflate(R.layout.user_inbox_info_item,
					null);
			TextView currName = (TextView) currView
					.findViewById(R.id.user_inbox_item_username);
			TextView currContent = (TextView) currView
					.findViewById(R.id.user_inbox_item_content);
			MyCircleImageView currPhoto = (MyCircleImageView) currView
					.findViewById(R.id.user_inbox_item_photo);
			TextView currTime = (TextView) currView
					.findViewById(R.id.user_inbox_item_time);
			JSONObject tempJsonObject = inboxListArray.optJSONObject(position);

			currContent.setText(tempJsonObject.optString("f_content"));
			currName.setText(tempJsonObject.optString("f_rec_name"));
			currTime.setText(Utils.getStandardDate(tempJsonObject
					.optString("f_timefield")));

			if (!TextUtils.isEmpty(tempJsonObject.optString("f_rec_avatar"))) {
				Utils.asyncImageLoad(tempJsonObject.optString("f_rec_avatar"),
						currPhoto, null, 0);
			}

			((ImageView) currView.findViewById(R.id.user_inbox_item_red))
					.setVisibility(View.GONE);

			return currView;
		}
	}

	/**
	 * Shows a notice only when no rows have been loaded.
	 */
	@Override
	public void showMessage()
	{
		if (inboxListArray == null || inboxListArray.length() < 1) {
			Utils.showMessage(thisActivity, "您没有相关信息");
		}
	}
}
