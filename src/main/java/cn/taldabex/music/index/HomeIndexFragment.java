/*
 * Builds a scrolling home page inside a pull-to-refresh list. The fragment inflates its container
 * layout, finds its widgets through the host activity, wires click listeners and starts a
 * background fetch. LoadMainTask posts one request and keeps the JSON reply in its own field. Back
 * on the main thread it copies the reply's sections into the fragment's arrays and objects, then
 * calls bindData. bindData fills two ListViews through the inner adapters, rebuilds a horizontal
 * row of album items, shows a track's name and size, and shows or hides an ad image.
 */
package cn.taldabex.music.index;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.storage.SessionPrefs;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;
import cn.taldabex.music.MainActivity;
import cn.taldabex.music.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeIndexFragment extends Fragment {

	private LinearLayout albumLayout;// 专辑容器
	private ListView reyiList;
	private ListView taijiaoList;
	/**
	 * These five fields hold the latest server sections; showResult overwrites them on each
	 * successful load, and bindData reads them.
	 */
	JSONArray bbsArray;
	JSONArray todayArray;
	private JSONArray specialArray;
	JSONObject musicObject;
	JSONObject adObject;
	Activity activity;
	private ApiClient netClient;

	private ReyiAdapter reyiAdapter;
	private TodayAdapter taijiaoAdapter;
	private ImageView adImageView;
	private RelativeLayout playMusicLayout;

	private TextView musicNameView;
	private TextView musicTimeView;

	private XListView pullListView;

	/**
	 * Read by TodayAdapter for the isWifi setting, so it must be set before any adapter draws.
	 */
	private SessionPrefs prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_taijiao_listview,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The order below matters: pullListView, the list views and netClient must exist before
		// loadData, since the task and the no-network branch use them.
		activity = getActivity();

		prefs = new SessionPrefs(activity);

		initPullList();

		// Widgets are found through the activity rather than the fragment's own view, which works
		// only once the inflated layout is attached to the activity.
		albumLayout = (LinearLayout) getActivity().findViewById(
				R.id.album_layout);// 专辑容器
		playMusicLayout = (RelativeLayout) getActivity().findViewById(
				R.id.PlayMusicId);

		
		musicNameView = (TextView) getActivity().findViewById(R.id.home_tj_name);
		musicTimeView = (TextView) getActivity().findViewById(R.id.home_tj_time);

		netClient = new ApiClient(activity);

		initReyiList();

		pullListView.setPullRefreshEnable(true);

		// The fetch runs asynchronously, so the click listeners below are in place well before
		// bindData runs from the task's callback.
		loadData();

		pullListView.setXListViewListener(new RefreshListener(this));
		
		
		
		

		LinearLayout allMusicId = (LinearLayout) getActivity().findViewById(R.id.allMusicId);
		LinearLayout musicTaijiaoId = (LinearLayout) getActivity().findViewById(R.id.MusicTaijiaoId);
		LinearLayout parentsTaijiaoId = (LinearLayout) getActivity().findViewById(R.id.ParentsTaijiaoId);
		ImageView more_reyiId = (ImageView) getActivity().findViewById(R.id.more_reyiId);
		ImageView  taierfayuId = (ImageView) getActivity().findViewById(R.id.taierfayuId);
		ImageView  zaoyunfanyingId = (ImageView) getActivity().findViewById(R.id.zaoyunfanyingId);
		ImageView  yunqijianchaId = (ImageView) getActivity().findViewById(R.id.yunqijianchaId);
		ImageView  liuchanzaochanId = (ImageView) getActivity().findViewById(R.id.liuchanzaochanId);
		ImageView  yangyubaikeId = (ImageView) getActivity().findViewById(R.id.yangyubaikeId);
		ImageView  taijiaoId = (ImageView) getActivity().findViewById(R.id.taijiaoId);
		ImageView  yunqijibingId = (ImageView) getActivity().findViewById(R.id.yunqijibingId);
		ImageView  moreknowId = (ImageView) getActivity().findViewById(R.id.moreknowId);
		allMusicId.setOnClickListener(new AllMusicClickListener(this));
		more_reyiId.setOnClickListener(new MoreReyiClickListener(this));
		musicTaijiaoId.setOnClickListener(new MusicTaijiaoClickListener(this));
		parentsTaijiaoId.setOnClickListener(new ParentsTaijiaoClickListener(this));
		taierfayuId.setOnClickListener(new TaierfayuClickListener(this));
		zaoyunfanyingId.setOnClickListener(new ZaoyunfanyingClickListener(this));
		yunqijianchaId.setOnClickListener(new YunqijianchaClickListener(this));
		liuchanzaochanId.setOnClickListener(new LiuchanzaochanClickListener(this));
		yangyubaikeId.setOnClickListener(new PostClickListener(this));
		taijiaoId.setOnClickListener(new ActivityClickListener(this));
		yunqijibingId.setOnClickListener(new AddSectionClickListener(this));
		moreknowId.setOnClickListener(new MoreKnowClickListener(this));
		
		super.onActivityCreated(savedInstanceState);
	}

	private void initReyiList() {
		reyiList = (ListView) getActivity().findViewById(
				R.id.home_reyi_ListViewId);
		taijiaoList = (ListView) getActivity().findViewById(
				R.id.home_taijiao_ListViewId);

		reyiList.setDividerHeight(0);
		taijiaoList.setDividerHeight(0);

	}

	/**
	 * Sets up the outer pull-to-refresh list that holds the whole home page.
	 */
	private void initPullList() {
		pullListView = (XListView) getActivity().findViewById(
				R.id.fragment_taijiao_xListViewId);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_taijiao, null);
		
		// The ad image comes from the inflated footer layout, not from the activity, because it
		// lives inside this separately inflated view.
		adImageView=(ImageView) view.findViewById(R.id.home_adImg);
		
		// The footer is added before setAdapter, which older ListView versions require; with a
		// null adapter the list has no data rows and scrolls only this footer.
		pullListView.addFooterView(view);

		pullListView.setAdapter(null);

		pullListView.setDividerHeight(0);
		// Only pull-to-refresh is used; loading more at the bottom is turned off.
		pullListView.setPullLoadEnable(false);
	}

	/**
	 * Clears albumLayout and adds one inflated item per element of items. Each item gets a
	 * shortened name, an image and a click listener bound to the array and its index.
	 */
	public void addMusicItems(Activity activity, JSONArray items) {
		int count = items.length();

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		// 90 dp converted to pixels; at density 2.0 this gives 180 px for both sides.
		int imageViewHeight = (int) (90 * density);
		int imageViewWidth = (int) (90 * density);

		SessionPrefs prefs = new SessionPrefs(activity);

		albumLayout.removeAllViews();

		for (int i = 0; i < items.length(); i++) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.home_music_item, null, false);

			TextView textView = (TextView) view
					.findViewById(R.id.Home_music_item_textId);
			RoundedImageView imageView = (RoundedImageView) view
					.findViewById(R.id.Home_music_item_imgId);

			String name = items.optJSONObject(i).optString("f_name");
			// Names longer than six characters keep their first five plus an ellipsis, so
			// "abcdefg" becomes "abcde..."; a six-character name is left whole.
			if (name.length() > 6) {
				name = name.substring(0, 5) + "...";
			}
			textView.setText(name);

			int isWifi = prefs.getInt("isWifi");

			// A drawable named "special_" plus the f_picurl value is tried first; getIdentifier
			// returns 0 when no such resource exists.
			String imgId = "special_"+items.optJSONObject(i).optString("f_picurl");
			int img= activity.getResources().getIdentifier(imgId,"drawable",activity.getPackageName());
			// Image choice has three cases: a bundled drawable if one matched; the placeholder if
			// there is no Wi-Fi and the stored isWifi is 1; otherwise a download from f_picurl,
			// with the placeholder as fallback.
			if(img!=0){
				imageView.setImageResource(img);
			}else if (!AppUtils.isWifiConnected(activity) && isWifi == 1) {
				imageView.setImageResource(R.drawable.default_squre);
			}else{
				AppUtils.loadImage(items.optJSONObject(i).optString("f_picurl"),
						imageView, null, R.drawable.default_squre);
			}
			;

			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Height is the image height plus 80 px for the caption; at density 2.0 each item is
			// 180 px wide and 260 px tall.
			layoutParam.height = imageViewHeight + 80;
			layoutParam.width = imageViewWidth;
			
			
			// Every item except the first gets a 30 px left margin to space the row.
			if (i != 0) {
				layoutParam.setMargins(30, 0, 0, 0);
			}

			view.setLayoutParams(layoutParam);

			// Items are appended to albumLayout, which is emptied at the start of each call.
			albumLayout.addView(view);

			// The listener gets the whole array and this item's index.
			view.setOnClickListener(new MusicItemClickListener(this, items, i, activity));
		}
	}

	/**
	 * 按所有子项的高度重新计算ListView的高度
	 * 
	 * @param listView
	 */
	public static void fitListHeight(ListView listView) {

		// Sets the list's height to the sum of all its rows, so it shows every row without its own
		// scrolling.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			if (listItem != null) {
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for three 100 px rows and the zero divider
		// set in initReyiList, the height is 300 px. bindData calls this only for non-empty data,
		// so the count minus one never goes below zero there.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));

		listView.setLayoutParams(params);

	}

	public void loadData() {
		// With no network the refresh spinner is stopped at once, since no task will run to stop
		// it.
		if (AppUtils.isNetworkAvailable(activity)) {
			// 网络请求
			new LoadMainTask().execute("");
		} else {
			pullListView.stopRefresh();
			AppUtils.showToast(activity, "网络请求数据失败，请打开wifi或移动数据连接");
		}
	}

	/**
	 * Each section updates only when its data is present and non-empty; otherwise the views keep
	 * what an earlier load put there. The ad is the exception and is hidden when missing.
	 */
	public void bindData() {

		if (bbsArray != null && bbsArray.length() != 0) {
			// A new adapter is built on every load instead of updating the old one.
			reyiAdapter = new ReyiAdapter(activity, bbsArray);
			reyiList.setAdapter(reyiAdapter);
			fitListHeight(reyiList);
		}

		if (todayArray != null && todayArray.length() != 0) {
			taijiaoAdapter = new TodayAdapter(todayArray, activity);
			taijiaoList.setAdapter(taijiaoAdapter);
			fitListHeight(taijiaoList);
		}

		if (specialArray != null && specialArray.length() != 0) {
			addMusicItems(activity, specialArray);
		}

		if (musicObject != null && musicObject.length() != 0) {
			musicNameView.setText(musicObject.optString("f_name"));
			musicTimeView.setText(musicObject.optString("f_music_size"));
		}

		if (adObject != null && adObject.length() != 0) {
			adImageView.setVisibility(View.VISIBLE);
			AppUtils.loadImage(adObject.optString("f_picurl"),
					adImageView, null, 0);

			adImageView.setOnClickListener(new AdClickListener(this));
		}else{
			adImageView.setVisibility(View.GONE);
		}
		

		// The play-area click listener is attached only after the first successful load.
		playMusicLayout.setOnClickListener(new PlayMusicClickListener(this));

		bindItemClicks();
	}

	public void bindItemClicks() {
		reyiList.setOnItemClickListener(new IndexItemClickListener(this));
		taijiaoList.setOnItemClickListener(new TaijiaoItemClickListener(this));
	}


	/**
	 * Non-static inner class: it reads the fragment's prefs field and activity.
	 */
	public class TodayAdapter extends BaseAdapter {

		private Activity activity;
		private JSONArray items;

		public TodayAdapter(JSONArray items, Activity activity) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the element at position, or the position itself as an Integer if reading the
			// array fails.
			Object obj = position;

			try {
				obj = items.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.default_home_taijiao_listview,
					null);

			TextView titleView = (TextView) view
					.findViewById(R.id.default_home_list_title);
			TextView desView = (TextView) view
					.findViewById(R.id.default_home_list_content);
			ImageView picImage = (ImageView) view
					.findViewById(R.id.default_home_list_img);

			if (items.optJSONObject(position) != null) {
				JSONObject jsonObject = items.optJSONObject(position);

				titleView.setText(jsonObject.optString("f_title").trim());// 标题
				String tempString = jsonObject.optString("f_description");// 详细信息
				// Descriptions of 28 or more characters are cut to exactly 28.
				if (tempString.length() >= 28) {
					tempString = tempString.substring(0, 28);
				}
				desView.setText(tempString);

				int isWifi = prefs.getInt("isWifi");
				// 绑定图片
				if (AppUtils.isWifiConnected(HomeIndexFragment.this.activity) || isWifi != 1) {
					AppUtils.loadImage(
							jsonObject.optString("f_picurl"),
							picImage, null, R.drawable.default_long);
				} else {
					picImage.setImageResource(R.drawable.default_long);
				}
			}
			return view;
		}

	}

	/**
	 * Each row shows a title from the element and, when present, author, time and review count
	 * from its nested f_serialize object.
	 */
	private class ReyiAdapter extends BaseAdapter {

		private JSONArray items;

		private Activity activity;

		public ReyiAdapter(Activity activity, JSONArray items) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.default_home_reyi_listview,
					null);

			TextView title = (TextView) view
					.findViewById(R.id.home_reyi_item_title1Id);// 标题

			TextView auther = (TextView) view
					.findViewById(R.id.home_reyi_item_auther1Id);// 作者

			TextView time = (TextView) view
					.findViewById(R.id.home_reyi_item_timeId);// 时间

			TextView review = (TextView) view
					.findViewById(R.id.home_reyi_item_number1Id);// 评论

			title.setText(items.optJSONObject(position)
					.optString("f_title"));

			if (items.optJSONObject(position).optJSONObject("f_serialize") != null) {
				JSONObject subObject = items.optJSONObject(position)
						.optJSONObject("f_serialize");

				if (subObject != null && subObject.length() != 0) {

					auther.setText(subObject.optString("f_uname"));// 作者

					time.setText(AppUtils.formatTime(subObject
							.optString("f_lasttime")));// 时间

					// 评论数
					String pl = subObject.optString("f_reviews");
					// A review count that is empty or "0" hides the field; other values are shown
					// with two leading spaces.
					if (pl == null || pl.equals("0") || pl.length() == 0) {
						review.setVisibility(View.GONE);
					} else {
						review.setVisibility(View.VISIBLE);
						review.setText("  " + pl);
					}
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = position;

			try {
				obj = items.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Runs the home request off the main thread. The reply travels through the result field, not
	 * through the return value, which is always null.
	 */
	private class LoadMainTask extends AsyncTask<String, Object, Object> {

		/**
		 * Written in the background thread and read in showResult; AsyncTask makes that write
		 * visible to onPostExecute on the main thread.
		 */
		private JSONObject result;
		private LoadingDialog dialog;

		@Override
		protected Object doInBackground(String... params) {
			return fetchMainData(params);
		}

		@Override
		protected void onPostExecute(Object b) {
			// The argument passed on is always null; showResult uses the field instead.
			showResult((String) b);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pullListView.setPullRefreshEnable(true);

			// The loading dialog is tied to MainActivity.instance and dismissed in showResult.
			dialog = AppUtils.showLoadingDialog(MainActivity.instance);
		}

		protected String fetchMainData(String... params) {

			try {
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// The request is multipart with one field, version, set to "306", posted to
				// GetMain.
				mpEntity.addPart("version", new StringBody("306"));

				// On any caught exception result stays null, and showResult only stops the
				// refresh.
				result = netClient.post("GetMain", mpEntity);

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

		protected void showResult(String result) {
			// Calls AsyncTask's own onPostExecute, not this class's override, so it does not
			// recurse.
			super.onPostExecute(result);

			AppUtils.dismissLoadingDialog(MainActivity.instance, dialog);

			// A failed request leaves all stored sections and views unchanged.
			if (this.result == null) {
				pullListView.stopRefresh();
			} else {

				if (this.result != null && this.result.length() != 0) {
					// Missing keys give null, which bindData's null checks skip.
					bbsArray = this.result.optJSONArray("bbs");
					todayArray = this.result.optJSONArray("today");
					specialArray = this.result.optJSONArray("special");
					musicObject = this.result.optJSONObject("music");
					adObject = this.result.optJSONObject("adment");

					bindData();
				}

				pullListView.stopRefresh();
				// Pull-to-refresh stays enabled after every completed load.
				pullListView.setPullRefreshEnable(true);
			}

		}

	}

}
