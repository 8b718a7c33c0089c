/*
 * Screen that lists recommended apps fetched from the server and opens an app's link when its row
 * is tapped. onLoader sets up the activity, then loadApps checks connectivity, starts LoadAppsTask
 * and binds an AppAdapter to the shared apps list straight away. The task fetches rows off the UI
 * thread through fetchApps and, once done, refills that same list and notifies the adapter. Both
 * the adapter and the task depend on apps being the one list instance created in onLoader.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import cn.taldabex.customview.TopWidget;
import cn.taldabex.framework.activity.BasicActivity;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.ActivityInitializer;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.utils.PublicWidgets;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.model.AppItem;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class MoreAPPActivity extends BasicActivity {

	private Activity activity;
	private ArrayList<AppItem> apps;
	private ApiClient requester;
	private AppAdapter adapter;

	private ListView listView;
	private LoadAppsTask loadTask;

	public void loadApps() {
		// With no connected network nothing is fetched and only the network error is shown, so the
		// list view gets no adapter.
		if (isNetworkAvailable(activity)) {

			loadTask = new LoadAppsTask();
			loadTask.execute("");
			// The adapter is bound here, before the task's result is delivered, so onPostExecute
			// finds a non-null adapter; the list starts empty and fills when the task finishes.
			this.showList(apps);
		} else {
			AppUtils.showNetworkError(activity, false);
		}
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget tw = new TopWidget(this);
		tw.applyDefaults();
		tw.setTitle("应用推荐");
		return tw;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoader() {
		new ActivityInitializer(this).init();
		activity = this;
		requester = new ApiClient(this);
		// The list is created only once, so a later onLoader call keeps the instance that the
		// adapter and the task share.
		if (apps == null)
			this.apps = new ArrayList<AppItem>();
		loadApps();
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

	public void showList(ArrayList<AppItem> newsItems) {
		// Each call looks up the list view and binds a new adapter over the given list; the
		// adapter reads that list directly, so later changes to it show after
		// notifyDataSetChanged.
		this.listView = (ListView) activity.findViewById(R.id.listAPP);

		this.adapter = new AppAdapter(activity, newsItems, this.listView);
		this.listView.setAdapter(adapter);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// ArrayAdapter reports an item's position as its id, so the cast id indexes
				// newsItems; e.g. tapping the third row gives id 2.
				String url = ((AppItem) newsItems.get((int) id)).getUrl();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					// If no installed app can handle the URL, the exception is only printed and
					// nothing opens.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private class LoadAppsTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created in onPreExecute and dismissed either on completion or on cancellation.
		 */
		private LoadingDialog pLoading;
		private ArrayList<AppItem> loaded;

		@Override
		protected String doInBackground(String... params) {

			// onPostExecute clears apps before adding these, so this replaces the previous rows
			// rather than appending to them.
			loaded = fetchApps("GetCommendImg", "&mobile_type=0");
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			AppUtils.dismissLoading(activity, pLoading);
		}

		@Override
		protected void onPreExecute() {
			pLoading = AppUtils.showLoading(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so the shared list is changed on the same thread where the
			// adapter reads it.
			apps.clear();
			apps.addAll(loaded);
			adapter.notifyDataSetChanged();
			AppUtils.dismissLoading(activity, pLoading);
		}
	}

	/**
	 * Returns an empty list when the request or its parsing throws.
	 */
	public ArrayList<AppItem> fetchApps(String method, String param) {
		// Starts empty so that any of the caught exceptions still yields a non-null list.
		ArrayList<AppItem> mAdapter = new ArrayList<AppItem>();
		try {
			requester.request(method, param);
			// The parsed items are read from the client after request returns, so the two calls
			// must stay in this order on the same client.
			mAdapter = requester.getAppItems();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mAdapter;
	}

	public static boolean isNetworkAvailable(Context context) {

		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		NetworkInfo activeNetwork = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		return activeNetwork != null && activeNetwork.isConnected();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_app;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	public class AppAdapter extends ArrayAdapter<AppItem> {
		private Activity activity;

		public AppAdapter(Activity act, List<AppItem> appItems, ListView listView) {
			// Resource id 0 is never inflated by the base class, because getView is overridden and
			// builds each row itself.
			super(act, 0, appItems);
			activity = act;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.list_apps, null);

			TextView appname = (TextView) vi.findViewById(R.id.app_name);
			TextView appsum = (TextView) vi.findViewById(R.id.app_sum);
			ImageView appimg = (ImageView) vi.findViewById(R.id.app_img_get);
			ProgressBar articleIcon = (ProgressBar) vi
					.findViewById(R.id.img_apps_progress);

			final AppItem appItem = (AppItem) getItem(position);

			appname.setText(appItem.getName());
			// Two full-width spaces indent the start of the summary text.
			appsum.setText("　　" + appItem.getSummary());

			String appsUrl = appItem.getImageUrl();
			// An empty image URL shows the bundled placeholder and hides the progress bar;
			// otherwise the image view and its progress bar are both passed to loadImage.
			if (appsUrl.length() != 0) {
				AppUtils.loadImage(appsUrl, appimg, articleIcon, 0);
			} else {
				appimg.setImageResource(R.drawable.apps_icon_load);
				articleIcon.setVisibility(View.GONE);
			}

			return vi;
		}
	}
}
