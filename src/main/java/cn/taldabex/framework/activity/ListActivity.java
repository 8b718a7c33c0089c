/*
 * Paged list base built on XListView. onLoader creates an empty items array, the wait dialog and
 * the adapter, finds the list view and calls onRefresh. onRefresh resets page to 0, onLoadMore
 * increments it, and each then starts ListLoadTask, which posts the page number with the session
 * parts and calls requestPage. On the UI thread, a page-0 result first clears items; then
 * onPageLoaded receives the response and the adapter is notified. totalPages stays 0 unless a
 * subclass sets it, and while it is 0, onLoadMore only shows the last-page dialog.
 */
package cn.taldabex.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.XListView.XListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.local.prefs.store.PrefsStore;

public abstract class ListActivity extends BasicActivity implements XListView.IXListViewListener {
	public LoadingDialog progressDialog;
	public ListAdapter2 adapter;
	public XListView listView;
	/**
	 * Zero-based page index. The value 0 marks a refresh, which clears items when the result
	 * arrives.
	 */
	public int page = 0;
	public int totalPages = 0;


	public JSONArray items;

	public int getItemCount() {
		// Throws NullPointerException if items is null; onLoader and every page-0 result assign a
		// fresh array.
		return items.length();
	}

	public abstract View getItemView(final int i, ViewGroup viewGroup);

	public abstract JSONObject requestPage(ApiClient api, MultipartEntity params, PrefsStore session) throws ClientProtocolException, JSONException, IOException;

	public abstract XListView findListView();

	public abstract void onPageLoaded(JSONObject result);
	
	
	/**
	 * Built with no resource and no items. getCount and getView are overridden to read the
	 * activity's items and call getItemView, so ArrayAdapter's own list stays empty.
	 */
	public class ListAdapter2 extends ArrayAdapter<Object>{



		
		public ListAdapter2(Activity activity) {
			super(activity, 0);

		}

		public void setItems(JSONArray items){
			// Replaces the array that getCount reads; the change shows only after
			// notifyDataSetChanged.
			ListActivity.this.items = items;
		}
		
		
		@Override
		public int getCount() {
			return ListActivity.this.getItemCount();
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			v = ListActivity.this.getItemView(position, parent);	


			return v;

		}
		


	}
	



	

	private class ListLoadTask extends AsyncTask<String, Integer, String> {
		Boolean failed = false;
		JSONObject result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... path) {
			// 已超过最后一页时不再请求
			if (page+1 > totalPages && page != 0) {
				// Example: with totalPages 3 and page 3, 4 > 3 holds, so the task returns and
				// result stays null. Page 0 is always requested, even when totalPages is 0.
				return null;
			}
			ApiClient api = new ApiClient(thisActivity);

			MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			PrefsStore store = new PrefsStore(thisActivity);
			if (isUseAccount) {
				try {
					params.addPart("userid", new StringBody(store.getValue("uid"), Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"), Charset.forName("UTF-8")));
					params.addPart("code", new StringBody(store.getValue("code"), Charset.forName("UTF-8")));
					params.addPart("btime", new StringBody(store.getValue("btime"), Charset.forName("UTF-8")));
					params.addPart("sid", new StringBody(store.getValue("sid"), Charset.forName("UTF-8")));

				} catch (UnsupportedEncodingException e) {
				}
			}
			try {
				// The page goes out as decimal text; for example, page 2 becomes the part "page"
				// with value "2".
				params.addPart("page", new StringBody(page + ""));
			} catch (UnsupportedEncodingException e1) {
			}
			try {
				result = requestPage(api, params, store);
			} catch (JSONException e) {
				failed = true;
			} catch (IOException e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			AppUtils.dismissWaitDialog(thisActivity, progressDialog);

			// A page-0 result empties items before onPageLoaded runs, so a refresh replaces the
			// rows instead of appending. listView is also looked up again here.
			if(page ==0){
				items = new JSONArray();
				listView = findListView();
				adapter.notifyDataSetChanged();
			}
			if (failed) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
			}
			AppUtils.dismissWaitDialog(thisActivity, progressDialog);
			// Both indicators are stopped on every path that reaches here, whether the load
			// succeeded or failed.
			listView.stopRefresh();
			listView.stopLoadMore();
			// After the last-page early return or a caught exception, result is null, so the error
			// is shown and onPageLoaded is skipped.
			if (result == null) {
				AppUtils.showErrorMessage(thisActivity, "获取列表数据错误");
				return;
			}

			// error defaults to 0 when missing. The adapter is notified only after onPageLoaded,
			// which may add rows to items.
			if (result.optInt("error") == 0) {
				if (isUseAccount) {
					PrefsStore store = new PrefsStore(thisActivity);
					store.saveValue(result.optString("sid"), "sid");
					store.saveValue(result.optString("uid"), "uid");
					store.saveValue(result.optString("code"), "code");
					store.saveValue(result.optString("btime"), "btime");
				}
				onPageLoaded(result);
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onRefresh() {
		// page is reset before the network check, so it is 0 even when no refresh task starts.
		page = 0;
		if(AppUtils.isNetworkAvailable(thisActivity)){
			new ListLoadTask().execute("");
		}else{
			AppUtils.dismissWaitDialog(thisActivity, progressDialog);
			listView.stopRefresh();
			listView.stopLoadMore();
		}


	}

	@Override
	public void onLoadMore() {
		// Since && binds tighter than ||, the test reads (page+1 > totalPages && page != 0) ||
		// totalPages == 0. Example: with totalPages 2 and page 1, 2 > 2 is false, so page 2 loads;
		// at page 2, 3 > 2 shows the dialog instead.
		if (page+1 > totalPages && page != 0 || totalPages == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
			builder.setMessage("已经达到最后一页").setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			listView.stopLoadMore();
			return;
		}
		if (AppUtils.isNetworkAvailable(thisActivity)) {
			// page is advanced before the task starts, because the task reads the field itself. A
			// failed load still leaves page advanced.
			page++;
			new ListLoadTask().execute("");
		} else {
			listView.stopLoadMore();
		}
	}
	@Override
	public void onLoader() {
		// items is created before the adapter because getCount dereferences it.
		items = new JSONArray();
		this.progressDialog = AppUtils.showWaitDialog(thisActivity);
		this.adapter = new ListAdapter2(thisActivity);
		this.listView = findListView();
		onRefresh();
	}

}
