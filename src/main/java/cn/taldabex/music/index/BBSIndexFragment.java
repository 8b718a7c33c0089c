/*
 * Shows the forum's section list with a banner carousel in the list header. When the view is
 * created, it restores the last list and banner arrays saved in SessionPrefs, attaches the adapter
 * and header, and refreshes at once. LoadIndexTask posts the user id, then rebuilds indexList
 * (filtered through the liked-module preference unless that holds "none") and flashList, saves
 * them back and redraws. indexList and flashList are the shared state read by the adapter, the
 * pager and the page listener. onResume and onPause start and stop the carousel and report to
 * StatService.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.storage.SessionPrefs;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.framework.library.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.taldabex.framework.library.widget.autoscrollviewpager.CirclePage;
import cn.taldabex.framework.library.widget.autoscrollviewpager.ImagePagerAdapter;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;

import com.baidu.mobstat.StatService;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSIndexFragment extends Fragment implements XListView.XListViewListener
{
	/**
	 * Set to the latest created instance in onCreateView, giving other code a static handle to it.
	 */
	public static BBSIndexFragment instance;
	private XListView listView;

	private View headerView;
	private AutoScrollViewPager flashPager;
	private CirclePage indicator;
	private ImagePagerAdapter pagerAdapter;

	JSONArray indexList;
	private BbsListAdapter adapter;
	private JSONArray flashList;

	boolean needRefresh = false;
	private long lastResumeMillis;
	// the first time launch activity
	private boolean firstLoad = true;

	/**
	 * True until showFlash has built the pager adapter once; after that, refreshed banners go
	 * through updateFlash.
	 */
	private boolean flashNeedsInit = true;

	Activity activity;

	//////////////////////////////////////////////// Fragment Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.bbs_list_activity, container, false);

		instance = this;
		// The activity comes from MainActivity's static instance rather than getActivity(), so
		// that instance must already exist when this view is built.
		activity = MainActivity.instance;

		listView = (XListView) rootView.findViewById(R.id.listView);

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(R.layout.flash_view, null);
		firstLoad = true;
		flashNeedsInit = true;
		final RelativeLayout postLayout = (RelativeLayout) headerView.findViewById(R.id.rl_posttiezi);
		final RelativeLayout activityLayout = (RelativeLayout) headerView.findViewById(R.id.rl_activonline);
		final TextView addSectionView = (TextView) headerView.findViewById(R.id.add_bankuai);

		postLayout.setOnClickListener(new PostClickListener(this));
		activityLayout.setOnClickListener(new ActivityClickListener(this));
		addSectionView.setOnClickListener(new AddSectionClickListener(this));

		flashPager = (AutoScrollViewPager) headerView.findViewById(R.id.index_viewpager);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner height is three eighths of the screen width, e.g. 1080 px wide gives 405 px.
		flashPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * 3 / 8));
		indicator = (CirclePage) headerView.findViewById(R.id.indicator);

		// Only pull-to-refresh is used, which is why onLoadMore can stay empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new IndexItemClickListener(this));

		SessionPrefs sessionPrefs = new SessionPrefs(activity);
		String bbsIndex = sessionPrefs.getString("bbsIndex");
		String strFlash = sessionPrefs.getString("flashIndex");

		// Cached arrays from the previous successful load fill the list before the network
		// answers; if parsing fails the field keeps whatever value it had.
		if (strFlash != null) {
			try {
				flashList = new JSONArray(strFlash);
			} catch (JSONException e) {
			}
		} else {
			flashList = new JSONArray();
		}

		if (bbsIndex != null) {

			try {
				indexList = new JSONArray(bbsIndex);
			} catch (JSONException e) {
			}
		} else {
			indexList = new JSONArray();
		}

		adapter = new BbsListAdapter(activity, listView);
		listView.setHeaderDividersEnabled(false);
		listView.setAdapter(adapter);
		// The header is added only once per created view, tracked by firstLoad.
		if (firstLoad) {

			firstLoad = false;
			listView.setHeaderDividersEnabled(false);
			listView.addHeaderView(headerView, null, true);

		}
		if (flashList != null) {
			if (flashList.length() > 0) {
				showFlash();
			}
		}

		// A network refresh runs on every view creation, after the cached data has been shown.
		onRefresh();

		return rootView;
	}

	///////////////////////////////////////////////////////// List Refresh
	@Override
	public void onRefresh()
	{
		// Without a network only a toast is shown and the list keeps its cached rows.
		if (AppUtils.isNetworkAvailable(activity)) {
			new LoadIndexTask().execute("");
		} else {
			AppUtils.showToast(activity, "网络连接错误，请打开wifi或数据网络");
		}

	}

	@Override
	public void onLoadMore()
	{

	}

	///////////////////////////////////////////////////////// Data Array to List

	public class BbsListAdapter extends ArrayAdapter<Object>
	{
		private final Activity activity;

		public BbsListAdapter(Activity activity, ListView listView)
		{
			// Resource id 0 is passed because getView inflates its own row layout.
			super(activity, 0);
			this.activity = activity;

		}

		@Override
		public View getView(int index, View convertView, ViewGroup vg)
		{

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rootView = inflater.inflate(R.layout.bbs_list_item, null);

			RoundedImageView picView = (RoundedImageView) rootView.findViewById(R.id.iv_community_item_pic);
			TextView nameView = (TextView) rootView.findViewById(R.id.tv_community_name);
			TextView peopleNumView = (TextView) rootView.findViewById(R.id.tv_community_people_num);
			TextView newsNumView = (TextView) rootView.findViewById(R.id.tv_community_news_num);
			TextView newsContentView = (TextView) rootView.findViewById(R.id.tv_community_news_content);
			TextView todayNewsNumView = (TextView) rootView.findViewById(R.id.tv_community_todaynews_num);

			JSONObject indexItem = indexList.optJSONObject(index);

			nameView.setText(indexItem.optString("f_description"));
			peopleNumView.setText("  " + indexItem.optString("f_threads"));
			newsNumView.setText("  " + indexItem.optString("f_reviews"));
			newsContentView.setText(" " + indexItem.optString("f_rule"));
			todayNewsNumView.setText("今日 : " + indexItem.optString("f_todayreviews"));

			String url = indexItem.optString("f_picurl");
			picView.setCornerRadius(3.0F);
			SessionPrefs sessionPrefs = new SessionPrefs(BBSIndexFragment.this.activity);
			// Images are skipped when the isWifi preference is 1 and the connection type is
			// mobile, or when the row has no picture URL; otherwise a drawable cached under "bbs_"
			// plus f_id is used before falling back to loading the URL.
			if ((sessionPrefs.getInt("isWifi") == 1 && AppUtils.getNetworkType(BBSIndexFragment.this.activity).equals("mobile")) || url.length() == 0) {}

			else {

				Drawable cacheImage = AppUtils.getCachedDrawable(BBSIndexFragment.this.activity, "bbs_"
						+ indexItem.optString("f_id"));
				if (cacheImage != null) {
					picView.setImageDrawable(cacheImage);
				} else {
					AppUtils.loadImage(url, picView, null, 0);
				}
			}

			return rootView;
		}

		@Override
		public int getCount()
		{
			// Guards against a null indexList by reporting no rows.
			return indexList == null ? 0 : indexList.length();
		}

	}

	//////////////////////////////////////// load Index table
	private class LoadIndexTask extends AsyncTask<String, Void, String>
	{

		private LoadingDialog progressDialog;

		@Override
		protected void onPreExecute()
		{

			// The dialog is shown on the UI thread before the request and dismissed in
			// onPostExecute.
			progressDialog = AppUtils.showLoadingDialog(activity);

		}

		@Override
		protected String doInBackground(String... params)
		{

			ApiClient api = new ApiClient(activity);
			SessionPrefs sessionPrefs = new SessionPrefs(activity);
			try {
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The user id defaults to "0" when nobody is logged in or the stored uid is
				// missing or empty.
				String uid = "0";
				if (AppUtils.isLoggedIn(activity)) {
					uid = sessionPrefs.getString("uid");
				}
				if (uid == null || uid.length() < 1) {
					uid = "0";
				}
				entity.addPart("userid", new StringBody(uid));
				// The parsed response is kept in the result field while doInBackground returns
				// null, so onPostExecute's parameter is always null and a failed request leaves
				// the field null.
				result = api.postForJson("MusicGetDisplayList", entity);

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

		JSONObject result;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The dialog and both pull indicators are stopped first, so they end even when the
			// request failed.
			AppUtils.dismissLoadingDialog(activity, progressDialog);
			listView.stopRefresh();
			listView.stopLoadMore();

			JSONArray moduleArray, categoryArray, flashArray;

			SessionPrefs sessionPrefs = new SessionPrefs(activity);
			flashList = new JSONArray();
			// After a failed request indexList and the adapter keep their old rows; only flashList
			// has been reset above.
			if (this.result != null) {
				moduleArray = this.result.optJSONArray("module");
				categoryArray = this.result.optJSONArray("hidemodule");

				JSONArray myLikeModuleArray = null;
				String myLikeStr = sessionPrefs.getString("pLikeModule");

				try {
					myLikeModuleArray = new JSONArray(myLikeStr);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String isFirstNull = sessionPrefs.getString("pLikeModule");

				// Unless the pLikeModule preference holds "none", the list is the default modules
				// plus the liked hidden ones from filterModules; with "none" it is the default
				// modules in server order.
				if (!isFirstNull.equals("none")) {
					indexList = new JSONArray();
					indexList = filterModules(moduleArray, categoryArray, myLikeModuleArray);

				} else {
					indexList = new JSONArray();

					for (int i = 0; i < moduleArray.length(); i++) {
						try {
							indexList.put(moduleArray.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				flashArray = this.result.optJSONArray("flash");
				for (int i = 0; i < flashArray.length(); i++) {

					try {
						flashList.put(flashArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// SessionPrefs.putString takes the value first and the key second, matching the
				// keys read back in onCreateView and onActivityResult.
				sessionPrefs.putString(indexList.toString(), "bbsIndex");
				sessionPrefs.putString(flashArray.toString(), "flashIndex");
				sessionPrefs.putString(moduleArray.toString(), "defaultmodule");
				sessionPrefs.putString(categoryArray.toString(), "hidemodule");
				// The banner pager is hidden for an empty banner list; otherwise it is built once
				// through showFlash and rebuilt from flashList on later loads.
				if (flashList == null || flashList.length() == 0) {
					flashPager.setVisibility(View.GONE);
				} else {
					flashPager.setVisibility(View.VISIBLE);
					if (flashList.length() > 0) {
						if (flashNeedsInit) {
							showFlash();
						} else {
							updateFlash(flashList);
						}
					}

				}
				adapter.notifyDataSetChanged();
			}

		}
	}

	//////////////////////////////////////// Load Activity-Index Flashs
	public void showFlash()
	{
		// Clearing the flag first makes later loads take the updateFlash path instead of attaching
		// another page listener.
		flashNeedsInit = false;
		pagerAdapter = new ImagePagerAdapter(activity, true, flashList);
		flashPager.setAdapter(pagerAdapter);
		indicator.setCount(flashList.length());

		flashPager.setCycle(true);
		// Auto scroll cycles every 5000 ms, i.e. five seconds per banner.
		flashPager.setInterval(5000);
		flashPager.startAutoScroll();

		flashPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void updateFlash(JSONArray array)
	{
		pagerAdapter = new ImagePagerAdapter(activity, true, flashList);
		flashPager.setAdapter(pagerAdapter);
		indicator.setCount(flashList.length());

		flashPager.setCycle(true);
		flashPager.setInterval(5000);
		flashPager.startAutoScroll();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageSelected(int index)
		{
			// The length check avoids a modulo by zero; otherwise the pager position is folded
			// onto the dot count, e.g. position 7 with 3 banners selects dot 1.
			if (flashList.length() == 0) {
				indicator.setCurrentPage(0);
			} else {
				int selectId = index % flashList.length();
				indicator.setCurrentPage(selectId);
			}

		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int paramInt)
		{

		}
	}

	// Keeps the hidden modules the user liked (in order found) and merges them with the default modules
	private JSONArray filterModules(JSONArray moduleArray, JSONArray categoryArray, JSONArray myLikeArray)
	{

		JSONArray resultCategory = new JSONArray();

		int count = 0;
		int j = 0;
		int i = 0;
		// Each hidden module is compared by f_id with every liked entry and added once on its
		// first match, in the hidden list's order; e.g. hidden ids 5, 7, 9 and liked ids 9, 5 give
		// 5 then 9.
		for (i = 0; i < categoryArray.length(); i++) {
			for (j = 0; j < myLikeArray.length(); j++) {
				if (categoryArray.optJSONObject(i).optString("f_id")
						.equals(myLikeArray.optJSONObject(j).optString("f_id"))) {
					try {
						resultCategory.put(count, categoryArray.optJSONObject(i));
						count++;
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		JSONArray modulesList = new JSONArray();

		modulesList = AppUtils.mergeJsonArrays(moduleArray, resultCategory);

		SessionPrefs prefs = new SessionPrefs(activity);
		// The merged list is saved back as pLikeModule, so the next load filters against this
		// merged list.
		prefs.putString(modulesList.toString(), "pLikeModule");
		return modulesList;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatService.onResume(activity);
		// Auto scroll is restarted here and stopped in onPause, so the carousel runs only while
		// the fragment is resumed.
		flashPager.startAutoScroll();

		// The elapsed time is in milliseconds, so the 3600 threshold is 3.6 seconds; a refresh
		// also needs needRefresh, which is cleared after use.
		long pauseTime = System.currentTimeMillis() - this.lastResumeMillis;
		if (pauseTime > 3600 && this.needRefresh) {
			onRefresh();
			this.needRefresh = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code 200 replaces the list with the saved pLikeModule array; indexList is nulled
		// first, so a parse failure leaves it null and getCount reports no rows.
		if (requestCode == 200) {
			indexList = null;
			MusicApplication app = MusicApplication.getInstance();
			SessionPrefs prefs = app.getSessionPrefs(activity);
			String pLikeStr = prefs.getString("pLikeModule");

			try {
				indexList = new JSONArray(pLikeStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(activity);
		flashPager.stopAutoScroll();
	}
}
