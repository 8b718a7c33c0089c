/*
 * Shows a pull-to-refresh list of albums and mixes in at most one ad row, placed at the list
 * position given by the first ad entry's f_key. On create, the album and ad arrays are read from
 * the preference cache, and a refresh is started. AlbumListTask then fetches a new list, replaces
 * both arrays, writes them back to the cache and notifies the adapter. AlbumAdapter and the item
 * click handler turn a list position into a specialList index in the same way: they step back by
 * one past the ad row. A refresh runs on create, on pull-down, and on resume once an hour has
 * passed since the last request began.
 */
package cn.taldabex.music.Album;

import common.data.local.prefs.store.PreferenceStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.StartupHelper;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.service.MusicService;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumIndexActivity extends Activity implements XListView.IXListViewListener {

	private XListView listView;
	private Activity activity;

	private AlbumAdapter adapter;

	/**
	 * Album objects shown as rows; the adapter and click handler read this array in place, and
	 * onPostExecute replaces it wholesale.
	 */
	private JSONArray specialList;

	/**
	 * Only index 0 is ever read; its f_key is the list position the ad row takes, and the ad row
	 * counts toward getCount.
	 */
	private JSONArray adList;

	/**
	 * Milliseconds when the last request began; it is set in doInBackground and compared in
	 * onResume, and it starts at 0.
	 */
	private long lastRefreshTime;

	@Override
	public void onBackPressed() {
		// Offers three choices: minimize sends a home intent and leaves this activity alive,
		// cancel closes the dialog, and exit stops the music service and ends the process.
		new android.app.AlertDialog.Builder(this).setMessage("是否退出")
				.setPositiveButton("最小化", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setNeutralButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The instance is null when the service is not running, so stopSelf is
						// called only when it exists.
						Service musicService = MusicService.instance;
						if (musicService != null) {
							musicService.stopSelf();
						}
						System.exit(0);
					}
				}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation workaround is applied only on API 26, and it runs before super.onCreate.
		if (Build.VERSION.SDK_INT == 26
				&& AppUtils.needsOrientationFix(this)) {
			AppUtils.fixOrientation(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(2131361940);
		AppUtils.initWindow(this, 0);
		activity = this;

		// Cached arrays let the list show the last loaded data before the network answers; a
		// missing or malformed cache value falls back to an empty array, so getCount never sees
		// null.
		PreferenceStore sp = new PreferenceStore(this);
		String strAdList = sp.getString("AlbumAdment");
		String strSpecialList = sp.getString("albumArray");

		if (strAdList != null) {
			try {
				adList = new JSONArray(strAdList);
			} catch (JSONException e) {
				adList = new JSONArray();
			}
		} else {
			adList = new JSONArray();
		}
		if (strSpecialList != null) {
			try {
				specialList = new JSONArray(strSpecialList);
			} catch (JSONException e) {
				specialList = new JSONArray();
			}
		} else {
			specialList = new JSONArray();
		}

		new StartupHelper(this).run();

		// initListView must come before onRefresh, because onPostExecute touches listView and
		// adapter.
		initListView();
		onRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onRefresh() {
		// When offline, no task is started and only a toast is shown.
		if (AppUtils.isNetworkAvailable(activity)) {
			new AlbumListTask().execute("");
		} else {
			AppUtils.showToast(activity, "网络连接错误，请打开wifi或数据网络");
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
		// 60 * 60 * 1000 = 3,600,000 ms, so a resume triggers a refresh only when more than one
		// hour has passed.
		if (System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000) {
			onRefresh();
		}
	}

	public void initListView() {
		listView = (XListView) activity.findViewById(2131231409);
		// Pull-up loading is disabled, which fits the empty onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new AlbumAdapter(activity, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row id, not the position, is the index into the adapter's data; the ad row
				// is then mapped out of it below.
				int listId = (int) id;
				Intent i = new Intent();

				// the ad takes the row at f_key, so the rows after it shift by one
				if (adList.length() > 0) {
					// Example: with f_key 2, tapping id 2 opens the ad, tapping id 5 opens
					// specialList[4], and tapping id 1 opens specialList[1].
					JSONObject ad = adList.optJSONObject(0);
					if (ad.optInt("f_key") == listId) {
						AppUtils.openAdLink(activity, ad.optString("f_from"),
								ad.optString("f_art_id"), null);
						return;
					} else if (ad.optInt("f_key") < listId) {
						listId = listId - 1;
					}
				}

				JSONObject object = specialList.optJSONObject(listId);

				i.putExtra("title", object.optString("f_name"));
				// The album id is passed as a string extra together with the album name.
				i.putExtra("aid", object.optString("f_id") + "");

				i.setClass(activity, AlbumInfoActivity.class);
				activity.startActivity(i);
			}
		});
	}

	/**
	 * The string parameter is ignored. The response is kept in the result field, and the UI thread
	 * reads it in onPostExecute.
	 */
	private class AlbumListTask extends AsyncTask<String, Integer, String> {

		JSONObject result;

		private LoadingDialog progressDialog;

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is shown on the UI thread; onPostExecute hides it whatever the
			// outcome.
			progressDialog = AppUtils.showLoading(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			// The time is recorded before the request, so a failed request still restarts the
			// one-hour timer.
			lastRefreshTime = System.currentTimeMillis();
			ApiClient api = new ApiClient(activity);
			PreferenceStore sp = new PreferenceStore(activity);
			int provinceId = sp.getInt("province");
			int cityId = sp.getInt("city");
			sp.getString("bithdayText");
			try {

				// This first request has no body. Its result stays only if the second request
				// throws before assigning result.
				result = api.postEntity("GetSpecialList", null);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				String callMethod;
				// isRewrite == 1 sends date, province and city as name/value pairs; otherwise a
				// multipart body carrying only the date is posted.
				int isRewrite = sp.getInt("isRewrite");
				String date = sp.getString("bithdayText");
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("date", new StringBody(date, Charset.forName("UTF-8")));

				// Each row is a name/value pair; the ids are sent as decimal strings.
				String[][] data = new String[3][2];
				data[0][0] = "date";
				data[0][1] = date;
				data[1][0] = "province";
				data[1][1] = provinceId + "";
				data[2][0] = "city";
				data[2][1] = cityId + "";

				callMethod = "GetSpecialList";

				if (isRewrite == 1) {
					result = api.postParams(callMethod, data);
				} else {
					result = api.postEntity(callMethod, entity);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute works from the result field.
			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			AppUtils.hideLoading(activity, progressDialog);
			listView.stopRefresh();
			listView.stopLoadMore();
			// On a failed request or a response with no "special" array, the current lists and
			// cache are kept, and the loading indicators are still stopped.
			if (result == null || result.optJSONArray("special") == null) {
				return;
			}
			// Fresh arrays are built rather than reusing the old ones, and the albums are copied
			// one element at a time.
			specialList = new JSONArray();
			adList = new JSONArray();
			JSONArray list = result.optJSONArray("special");

			for (int i = 0; i < list.length(); i++) {
				try {
					specialList.put(list.get(i));
				} catch (JSONException e) {
				}
			}
			JSONObject ad = result.optJSONObject("adment");
			// An empty adment object counts as no ad, which leaves adList empty.
			if (ad != null && ad.length() != 0) {
				adList.put(result.optJSONObject("adment"));
			}

			PreferenceStore sp = new PreferenceStore(activity);
			// The arrays are written back under the same keys onCreate reads, so the next launch
			// starts from this data.
			sp.saveString(specialList.toString(), "albumArray");
			sp.saveString(adList.toString(), "AlbumAdment");

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds no items of its own; the count and every row come from the activity's specialList and
	 * adList.
	 */
	public class AlbumAdapter extends ArrayAdapter<Object> {

		private Activity activity;

		public AlbumAdapter(Activity context, ListView lv) {
			super(context, 0);
			activity = context;
		}

		@Override
		public int getCount() {
			// With one ad and 10 albums, the list has 11 rows.
			return specialList.length() + adList.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int listPosition = position;
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a fresh album row and does not reuse convertView; the ad case
			// below swaps in a different layout.
			View view = inflater.inflate(2131361939, null);

			if (adList.length() > 0) {
				JSONObject ad = adList.optJSONObject(0);
				// Example: with f_key 3, position 3 shows the ad, positions 0 to 2 map to albums 0
				// to 2, and position 4 maps to album 3.
				if (ad.optInt("f_key") == listPosition) {
					view = inflater.inflate(2131361938, null);
					ProgressBar progress = (ProgressBar) view
							.findViewById(2131232524);
					ImageView image = (ImageView) view
							.findViewById(2131230797);
					String picurl = ad.optString("f_picurl");
					if (picurl.length() != 0) {
						AppUtils.loadImage(picurl, image, progress, 0);
					}
					return view;
				} else if (ad.optInt("f_key") < listPosition) {
					listPosition = listPosition - 1;
				}
			}

			TextView name = (TextView) view.findViewById(2131230804);
			TextView desc = (TextView) view.findViewById(2131230803);
			TextView num = (TextView) view.findViewById(2131230805);
			ImageView image = (ImageView) view.findViewById(2131230807);
			ProgressBar progress = (ProgressBar) view
					.findViewById(2131232524);

			JSONObject obj = specialList.optJSONObject(listPosition);
			name.setText(obj.optString("f_name"));
			desc.setText(obj.optString("f_desc"));
			// The label is built from the album's song count, f_num.
			num.setText("歌曲共" + obj.optString("f_num") + "首");
			String url = obj.optString("f_picurl");
			if (url.length() != 0) {
				AppUtils.loadImage(url, image, progress, 0);
			} else {
				// With no picture URL, a placeholder image is shown and the progress spinner is
				// hidden, because no load will finish it.
				image.setImageResource(2131165870);
				progress.setVisibility(View.GONE);
			}

			return view;
		}
	}

}
