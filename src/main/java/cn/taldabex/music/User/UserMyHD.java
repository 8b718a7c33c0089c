/*
 * Shows the activities the user has joined as a paged list, loaded from the "GetMyActivity" API,
 * and lets the user submit a report URL for an activity. The paging flow mirrors the inbox screen:
 * onRefresh or onLoadMore sets page, and ActivityLoadTask posts session values. A page-0 result
 * rebuilds the list through initList. Tapping a row's tag image stores that row's f_id in
 * activityId and sends "IsSignActivity" with request code 1. A successful reply opens an
 * InputDialog prefilled with the stored URL, and the entered value is sent through
 * "ActivitySetURL" with request code 0. onResponse tells the two replies apart by that request
 * code.
 */
package cn.taldabex.music.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.data.local.prefs.store.PrefsStore;
import cn.taldabex.customview.InputDialog;
import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMyHD extends BasicActivity implements XListView.IXListViewListener,ApiRequestTask.ResponseListener {

	/**
	 * 页面参数相关
	 */
	private int page = 0;
	/**
	 * Starts at 1 and is replaced by the response's "total"; valid pages run from 0 to totalPages
	 * - 1.
	 */
	private int totalPages = 1;
	private ActivityAdapter adapter;

	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.setupDefault();
		topWidget.setTitle("我的活动");
		return topWidget;
	}


	/**
	 * 上拉加载
	 * 
	 */
	public void onLoadMore() {
		// Example: with total 3, page 2 gives 3 >= 3 and stops, while page 1 loads page 2. Before
		// any response, page 0 gives 1 >= 1, so load-more is refused.
		if (this.page + 1 >= this.totalPages) {
			new AlertDialog.Builder(thisActivity)
					.setMessage("已经达到最后一页")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
			this.listView.stopLoadMore();
			return;
		}
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			this.page = this.page + 1;
			new ActivityLoadTask().execute("");
		} else {
			// Without network no task runs, so the footer's loading state is ended here.
			this.listView.stopLoadMore();
		}

	}

	private class ActivityLoadTask extends AsyncTask<String, Integer, String> {
		private LoadingDialog loadingDialog;
		JSONObject response;

		JSONArray list;

		protected void onPreExecute() {
			// The dialog is kept in the task so onPostExecute can dismiss it first, whatever the
			// outcome.
			loadingDialog = AppUtils.showLoading(thisActivity);

		}

		protected String doInBackground(String... params) {

			// Returning here leaves list null, so onPostExecute treats it as an empty page and
			// steps page back.
			if (page + 1 > totalPages && page != 0) {

				return null;
			}
			ApiClient client = new ApiClient(thisActivity);
			try {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				PrefsStore ps = new PrefsStore(thisActivity);
				entity.addPart("userid", new StringBody(ps.get("uid")));
				entity.addPart("sid", new StringBody(ps.get("sid")));
				entity.addPart("code", new StringBody(ps.get("code")));
				entity.addPart("btime", new StringBody(ps.get("btime")));
				entity.addPart("sid", new StringBody((ps.get("sid"))));
				entity.addPart("page", new StringBody((page + "")));

				// A thrown exception is only logged and leaves response null, which onPostExecute
				// reports as a network failure.
				response = client.post("GetMyActivity", entity);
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
				try {
					// getInt and getJSONArray throw when a key is missing. The empty catch can
					// leave totalPages updated while list stays null.
					totalPages = response.getInt("total");
					jArray = response.getJSONArray("list");
					list = jArray;
				} catch (JSONException e) {
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(thisActivity, loadingDialog);
			// A page-0 result starts from an empty array and a new adapter, so rows from earlier
			// pages are dropped.
			if (page == 0) {
				items = new JSONArray();
				initList(items);
			}
			// An empty or missing page shows the noContent view (0 is View.VISIBLE) and steps page
			// back. Example: page 2 returns no rows, so page becomes 1 and the next load-more asks
			// for page 2 again.
			if (list == null || list.length() < 1) {
				findViewById(R.id.noContent).setVisibility(0);
				listView.stopRefresh();
				listView.stopLoadMore();
				if (page > 0) {
					page = page - 1;
				}
				
				// A null response means the request failed. Otherwise the list is hidden only when
				// there are no rows at all.
				if (response == null) {
					AppUtils.showMessage(thisActivity,"加载失败，请检查网络");
				} else if (items == null || items.length() < 1) {
					AppUtils.showMessage(thisActivity,"您没有参加活动");
					listView.setVisibility(View.INVISIBLE);
				}
				
				return;
			}else{
				findViewById(R.id.noContent).setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// 填数据
			for (int i = 0; i < list.length(); i++) {
				try {
					items.put(list.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			listView.stopRefresh();
			listView.stopLoadMore();
			try {
				// getInt throws when "error" is missing; that is only logged, and the session
				// fields are not saved.
				if (response.getInt("error") == 0) {
					PrefsStore p = new PrefsStore(thisActivity);
					p.save(response.optString("sid"), "sid");
					p.save(response.optString("uid"), "uid");
					p.save(response.optString("code"), "code");
					p.save(response.optString("btime"), "btime");
				} else {
					AppUtils.showMessage(thisActivity, response.getString("msg"));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
		}

		protected void onCancelled() {
			super.onCancelled();
		}

	}

	private XListView listView;
	private JSONArray items;
	private long lastRefreshTime;
	private String refreshTimeText;

	

	/**
	 * Sets the list's refresh-time label from the current time, then loads page 0.
	 */
	public void onLoader() {
		this.page = 0;
		this.listView = (XListView) thisActivity.findViewById(R.id.xListView);
		this.lastRefreshTime = System.currentTimeMillis();
		this.refreshTimeText = AppUtils.formatTimestamp(this.lastRefreshTime);
		this.listView.setRefreshTime(this.refreshTimeText);
		this.onRefresh();
	}

	/**
	 * Does not touch the existing rows; the page-0 result replaces them in onPostExecute.
	 */
	public void onRefresh() {
		this.page = 0;
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			new ActivityLoadTask().execute("");
		}
	}

	public void initList(final JSONArray array) {

		listView = (XListView) thisActivity.findViewById(R.id.xListView);

		listView.setPullLoadEnable(true);

		listView.setXListViewListener(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ActivityAdapter(thisActivity, this.listView);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long index) {
				try {
					// The row id equals the adapter position under ArrayAdapter, so it indexes the
					// captured array.
					JSONObject json = array.getJSONObject((int) index);
					// The topic id goes to AppUtils.openPage as a string, together with the "F"
					// argument.
					AppUtils.openPage(thisActivity, "F",json.getInt("f_topic_id")+"",null);

				} catch (JSONException e) {

					e.printStackTrace();

				}

			}
		});

	}

	/**
	 * Reads the outer items array directly; getCount overrides the empty item list given to super.
	 */
	public class ActivityAdapter extends ArrayAdapter<Object> {

		private Activity activity;

		public ActivityAdapter(Activity act, ListView listView) {

			super(act, 0);

			activity = act;

		}

		public int getCount() {

			return items.length();

		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			View v = view;

			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on every call, and a new click listener is bound to its tag
			// image.
			v = vi.inflate(R.layout.user_my_hd_list_item, null);

			TextView h1 = (TextView) v.findViewById(R.id.textView_news_title);

			TextView h2 = (TextView) v.findViewById(R.id.textView3);

			TextView h3 = (TextView) v.findViewById(R.id.textView5);

			ImageView reportNow = (ImageView) v.findViewById(R.id.bgtag);
			reportNow.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					try {
						// Stored in the field, not passed along, because the dialog callback in
						// onResponse reads activityId later.
						activityId = items.getJSONObject(position)
								.optString("f_id");
						checkSignUp(activityId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			try {
				JSONObject json = items.getJSONObject(position);

				String title = json.getString("f_title");;

				// Titles longer than 25 characters are cut to their first 23 plus an ellipsis; a
				// 30-character title shows 23 characters and "……".
				if (title.length() > 25){
					title = title.substring(0, 23) + "……";
				}

				// The report button is visible only when "f_status" is 1.
				if (json.optInt("f_status") == 1) {
					reportNow.setVisibility(View.VISIBLE);
				} else {
					reportNow.setVisibility(View.INVISIBLE);
				}
				
				h1.setText(title);
				h2.setText("  报名时间：");
				// getString throws when "f_timefield" is missing; that is logged and the row keeps
				// whatever was already set.
				h3.setText(AppUtils.formatTime(json.getString("f_timefield")));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return v;
		}
	}

	public boolean isUseAccount() {
		return false;
	}

	public int getLayout() {

		return R.layout.user_my_hd;

	}
	/**
	 * Carries the tapped activity's f_id from checkSignUp through to setReportUrl.
	 */
	private String activityId;
	
	private void checkSignUp(String activityId) {
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("activityid", new StringBody(activityId));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
		// The last constructor argument, 1, is the request code that onResponse uses to pick the
		// sign-up branch.
		ApiRequestTask apiTask = new ApiRequestTask(thisActivity,
				"IsSignActivity", entity, 1);
		apiTask.setListener(this);
		apiTask.setFlag(100);
		apiTask.setModule("music");
		apiTask.execute();
	}
	private void setReportUrl(String activityId, String reportUrl) {
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("activityid", new StringBody(activityId));
			entity.addPart("sURL", new StringBody(reportUrl));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Request code 0 routes this reply to the submit-result branch of onResponse.
		ApiRequestTask apiTask = new ApiRequestTask(thisActivity,
				"ActivitySetURL", entity, 0);
		apiTask.setListener(this);
		apiTask.setModule("music");
		apiTask.execute();
	}
	@Override
	public void onResponse(JSONObject json, int requestCode) {
		// optInt yields 0 when "result" is absent, which is treated as success.
		int result = json.optInt("result");
		if (requestCode == 0) {
			if (result == 0) {
				AppUtils.showNotice(thisActivity, "提交报道成功！");
			} else {
				AppUtils.showNotice(thisActivity, json.optString("msg"));
			}
		}
		if (requestCode == 1) {
			if (result == 0) {
				JSONObject obj = json.optJSONObject("info");
				String url = obj.optString("f_url");
				// A literal "null" string from optString is replaced by an empty string so the
				// dialog opens blank.
				if(url.equals("null")){
					url="";
				}
				new InputDialog(this,new InputDialog.InputListener() {
					@Override
					public void cancel() {
					}
					@Override
					public void onInput(String value) {
						// An empty entry only shows a notice and sends nothing.
						if(value.length()==0){
							AppUtils.showNotice(thisActivity, "报告的访问地址不能为空");
							return;
						}
						// The soft keyboard is toggled off before the URL is submitted.
						InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						setReportUrl(activityId,value);
					}
				},url).show();
			} else {
				AppUtils.showNotice(thisActivity, json.optString("msg"));
			}
		}
	}
	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}
}
