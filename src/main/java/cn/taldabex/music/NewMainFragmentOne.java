/*
 * Builds the home tab: onActivityCreated looks up the views, adds a footer holding the ad image,
 * and calls loadData. When a network is available, loadData runs MainLoadTask, which posts
 * "GetMain" through ApiClient on a background thread and keeps the JSON in its result field. On
 * the UI thread the task splits that JSON into the bbs, today, special, music and adment fields,
 * then calls fillViews. fillViews binds the three inner adapters, sizes the two ListViews to their
 * full content and the grid to one row, and attaches click listeners. The image-showing adapters
 * read the PrefsStore "isWifi" setting to decide between a placeholder and a network image.
 */
package cn.taldabex.music;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.storage.PrefsStore;
import cn.taldabex.framework.library.utils.CommonUtils;
import cn.taldabex.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.framework.library.widget.XListView.XListView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainFragmentOne extends Fragment {

	private XListView mainListView;
	private GridView musicGrid;
	private ApiClient netService;
	private ReyiAdapter reyiAdapter;
	private TaijiaoAdapter taijiaoAdapter;
	private ListView reyiListView;
	private ListView taijiaoListView;
	private TextView nameText;
	private TextView timeText;
	private RelativeLayout playMusicLayout;
	private ImageView adImage;

	Activity activity;
	JSONArray bbsArray;
	JSONArray todayArray;
	JSONArray specialArray;
	JSONObject musicObject;
	JSONObject adObject;
	private PrefsStore settings;

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		return paramLayoutInflater.inflate(R.layout.fragment_home_taijiao_listview, paramViewGroup, false);
	}

	public void onActivityCreated(Bundle paramBundle) {

		// activity and settings are assigned first because loadData, fillViews and the adapters'
		// getView all read them.
		activity = getActivity();
		settings = new PrefsStore(activity);
		mainListView = (XListView) getActivity().findViewById(R.id.fragment_taijiao_xListViewId);
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_taijiao, null);
		adImage = (ImageView) footerView.findViewById(R.id.home_adImg);
		// The footer is added before setAdapter, since older ListView versions reject footers
		// added after an adapter is set.
		mainListView.addFooterView(footerView);
		mainListView.setAdapter(null);
		mainListView.setDividerHeight(0);
		mainListView.b(false);
		musicGrid = (GridView) getActivity().findViewById(R.id.home_music_GridViewId);
		playMusicLayout = (RelativeLayout) getActivity().findViewById(R.id.PlayMusicId);
		nameText = (TextView) getActivity().findViewById(R.id.home_tj_name);
		timeText = (TextView) getActivity().findViewById(R.id.home_tj_time);
		netService = new ApiClient(activity);
		reyiListView = (ListView) getActivity().findViewById(R.id.home_reyi_ListViewId);
		taijiaoListView = (ListView) getActivity().findViewById(R.id.home_taijiao_ListViewId);
		reyiListView.setDividerHeight(0);
		taijiaoListView.setDividerHeight(0);
		mainListView.a(true);
		loadData();
		mainListView.a(new RefreshListener(this));
		super.onActivityCreated(paramBundle);
	}

	/**
	 * 动态设置ListView的高度
	 * 
	 * @param listView
	 */
	private static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row is built without a recycled view and measured with zero (unspecified) specs,
		// giving its natural height; e.g. 3 rows of 60px with the 0px dividers set in
		// onActivityCreated give 180 + 0 * 2 = 180px.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listViewItem = listAdapter.getView(i, null, listView);
			if (listViewItem != null) {
				listViewItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// fillViews calls this only for non-empty arrays, so count - 1 is never negative there;
		// the explicit height makes the inner list show every row at once instead of scrolling
		// inside a smaller box.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public final void loadData() {
		if (CommonUtils.isNetworkAvailable((Context) activity)) {
			new MainLoadTask().execute("");
		} else {
			// Without a network no task runs; only mainListView.a() is called and a toast asks the
			// user to turn on wifi or mobile data.
			mainListView.a();
			CommonUtils.showToast((Context) activity, "网络请求数据失败，请打开wifi或移动数据连接");
		}
	}

	/**
	 * The response travels through the result field, not the return value: requestData always
	 * returns null, and onPostExecute tests result instead.
	 */
	private final class MainLoadTask extends AsyncTask {
		private LoadingDialog loadingDialog;
		private JSONObject result;

		protected final Object doInBackground(Object... paramObject) {
			return requestData();
		}

		protected final void onPostExecute(Object paramObject) {
			super.onPostExecute((String) paramObject);
			CommonUtils.dismissLoadingDialog(loadingDialog);
			// result stays null when the post threw (the exceptions are only printed) or returned
			// null; then the fields keep whatever an earlier load stored.
			if (result == null) {
				mainListView.a();
			} else {
				// An empty object skips fillViews but still makes the grid visible.
				if (result != null && result.length() != 0) {
					bbsArray = result.optJSONArray("bbs");
					todayArray = result.optJSONArray("today");
					specialArray = result.optJSONArray("special");
					musicObject = result.optJSONObject("music");
					adObject = result.optJSONObject("adment");
					fillViews();
				}
				mainListView.a();
				musicGrid.setVisibility(View.VISIBLE);
				mainListView.a(true);
			}
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			mainListView.a(true);
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is stored
			// here for onPostExecute to dismiss.
			loadingDialog = CommonUtils.showLoadingDialog(activity);
		}

		private String requestData() {
			// The entity carries no parts, so the request is identified only by the "GetMain"
			// action name.
			MultipartEntity localMultipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				result = netService.post("GetMain", localMultipartEntity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Each block runs only when its part is present and non-empty, so a missing part leaves
	 * earlier content in place; the ad image is the exception and is hidden when adment is absent.
	 * Listeners are reattached on every call.
	 */
	public final void fillViews() {

		if (bbsArray != null && bbsArray.length() != 0) {
			reyiAdapter = new ReyiAdapter(activity, bbsArray);
			reyiListView.setAdapter(reyiAdapter);
			setListViewHeight(reyiListView);
		}

		if (todayArray != null && todayArray.length() != 0) {
			taijiaoAdapter = new TaijiaoAdapter(todayArray, activity);
			taijiaoListView.setAdapter(taijiaoAdapter);
			setListViewHeight(taijiaoListView);
		}
		if (specialArray != null && specialArray.length() != 0) {
			SpecialAdapter specialAdapter = new SpecialAdapter(specialArray,
					activity);
			musicGrid.setAdapter(specialAdapter);
			GridView gridview = musicGrid;
			Activity context = activity;
			int length = specialArray.length();
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density=metrics.density;
			// Width is length columns of 90dp plus length - 1 gaps of 14dp, in pixels; e.g. 4
			// items at density 2.0 give 4 * 90 * 2 + 3 * 14 * 2 = 720 + 84 = 804px.
			gridview.setLayoutParams(new LinearLayout.LayoutParams((int) (length * 90 * density+ (length - 1) * 14 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
			gridview.setColumnWidth((int) (90 *density));
			// NO_STRETCH with as many columns as items keeps every item on one row at the fixed
			// 90dp column width.
			gridview.setStretchMode(GridView.NO_STRETCH);
			gridview.setNumColumns(length);
		}
		if (musicObject != null && musicObject.length() != 0) {
			nameText.setText(musicObject.optString("f_name"));
			timeText.setText(musicObject.optString("f_music_size"));
		}
		if (adObject != null && adObject.length() != 0) {
			adImage.setVisibility(View.VISIBLE);
			CommonUtils.loadImage(adObject.optString("f_picurl"), adImage, null, 0);
			adImage.setOnClickListener(new AdClickListener(this));
		} else {
			adImage.setVisibility(View.GONE);
		}

		playMusicLayout.setOnClickListener(new PlayMusicClickListener(this));
		reyiListView.setOnItemClickListener(new ReyiItemClickListener(this));
		taijiaoListView.setOnItemClickListener(new TaijiaoItemClickListener(this));
		musicGrid.setOnItemClickListener(new SpecialItemClickListener(this));
	}

	/*
	 * 热议帖子列表
	 */
	private final class ReyiAdapter extends BaseAdapter {

		private Activity activity;
		private JSONArray items;

		public ReyiAdapter(Activity activity, JSONArray items) {
			this.items = items;
			this.activity = activity;
		}

		public final int getCount() {
			return this.items.length();
		}

		/**
		 * An index items.get rejects falls back to returning the position itself, boxed as an
		 * Integer.
		 */
		public final Object getItem(int paramInt) {
			Object localObject = null;
			try {
				localObject = items.get(paramInt);
			} catch (JSONException e) {
				e.printStackTrace();
				localObject = paramInt;
			}
			return localObject;
		}

		public final long getItemId(int paramInt) {
			return 0;
		}

		public final View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			// A fresh row is inflated on every call and paramView is ignored, which also fits
			// setListViewHeight passing null.
			View localView = ((LayoutInflater) activity
					.getSystemService("layout_inflater")).inflate(
					R.layout.default_home_reyi_listview, null);
			TextView title = (TextView) localView
					.findViewById(R.id.home_reyi_item_title1Id);
			TextView author = (TextView) localView
					.findViewById(R.id.home_reyi_item_auther1Id);
			TextView date = (TextView) localView
					.findViewById(R.id.home_reyi_item_timeId);
			TextView numberAction1 = (TextView) localView
					.findViewById(R.id.home_reyi_item_number1Id);

			title.setText(  items.optJSONObject(paramInt)
					.optString("f_title"));
			// Items without an f_serialize object, or with an empty one, show only the title,
			// leaving author, time and count as inflated.
			if (items.optJSONObject(paramInt).optJSONObject("f_serialize") == null) {
				return localView;
			}

			JSONObject serialize = items.optJSONObject(paramInt).optJSONObject(
					"f_serialize");
			if (serialize == null || serialize.length() == 0) {
				return localView;
			}
			author.setText(serialize.optString("f_uname"));
			date.setText(CommonUtils.formatTime(serialize
					.optString("f_lasttime")));

			String reviews = serialize.optString("f_reviews");
			// The count is hidden when empty or "0"; otherwise it gets two leading spaces, e.g.
			// "12" shows as "  12".
			if (reviews == null || reviews.equals("0") || reviews.length() == 0) {
				numberAction1.setVisibility(View.GONE);
			} else {
				numberAction1.setVisibility(View.VISIBLE);
				numberAction1.setText("  " + reviews);
			}
			return localView;

		}
	}

	/*
	 * 胎教列表
	 */
	public final class TaijiaoAdapter extends BaseAdapter {

		private JSONArray items;
		private Activity activity;

		public TaijiaoAdapter(JSONArray items, Activity activity) {
			this.items = items;
			this.activity = activity;
		}

		public final int getCount() {
			return this.items.length();
		}

		public final Object getItem(int paramInt) {
			Object localObject = null;
			try {
				localObject = items.get(paramInt);
			} catch (JSONException e) {
				e.printStackTrace();
				localObject = paramInt;
			}
			return localObject;
		}

		public final long getItemId(int paramInt) {
			return 0;
		}

		public final View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			View v1 = ((LayoutInflater) activity
					.getSystemService("layout_inflater")).inflate(
					R.layout.default_home_taijiao_listview, null);
			TextView titleView = (TextView) v1
					.findViewById(R.id.default_home_list_title);
			TextView contentView = (TextView) v1
					.findViewById(R.id.default_home_list_content);
			ImageView image = (ImageView) v1
					.findViewById(R.id.default_home_list_img);

			JSONObject obj = null;

			// Entries that are not JSON objects return the bare inflated layout.
			JSONObject localItem = items.optJSONObject(paramInt);
			if (localItem == null)
				return v1;
			obj = localItem;

			titleView.setText(obj.optString("f_title").trim());
			String description = obj.optString("f_description");
			// Keeps at most the first 28 characters; e.g. a 40-character description shows
			// characters 0 to 27, and one of exactly 28 is kept whole.
			contentView
					.setText((description.length() >= 28) ? description
							.substring(0, 28) : description);
			// settings is the fragment's PrefsStore, so this needs onActivityCreated to have run;
			// only isWifi == 1 with no wifi skips loading, otherwise f_picurl loads with
			// default_long as fallback.
			int isWifi = settings.getInt("isWifi");
			//当前是数据网络，与用户的配置不一致，显示默认图片，否则显示正常图片
			if (!CommonUtils.isWifiConnected((Context) NewMainFragmentOne.this.activity)&&isWifi==Integer.valueOf(1)) {
				image.setImageResource(R.drawable.default_long);
			} else {
				CommonUtils.loadImage(obj.optString("f_picurl"), image,
						null, R.drawable.default_long);
			}
			return v1;
		}
	}

	/*
	 * 推荐主题内容，
	 */
	public final class SpecialAdapter extends BaseAdapter {

		private JSONArray items;
		private Activity activity;

		public SpecialAdapter(JSONArray items, Activity activity) {
			this.items = items;
			this.activity = activity;
		}

		public final int getCount() {
			return this.items.length();
		}

		public final Object getItem(int paramInt) {
			return null;
		}

		public final long getItemId(int paramInt) {
			return 0;
		}

		public final View getView(int paramInt, View paramView,
				ViewGroup paramViewGroup) {
			View v = ((LayoutInflater) activity
					.getSystemService("layout_inflater")).inflate(
					R.layout.home_music_item, null);
			TextView titleView = (TextView) v
					.findViewById(R.id.Home_music_item_textId);
			RoundedImageView image = (RoundedImageView) v
					.findViewById(R.id.Home_music_item_imgId);

			// Names over 6 characters become their first 5 plus "...", e.g. a 7-character name
			// shows 5 characters and "..."; a 6-character name is kept whole.
			String strTitle = items.optJSONObject(paramInt).optString("f_name");
			titleView
					.setText(strTitle.length() > 6 ? (strTitle.substring(0, 5) + "...")
							: strTitle);
			int isWifi = settings.getInt("isWifi");
			String pic ="special_"+items.optJSONObject(paramInt).optString("f_picurl");
			// 优先使用本地内置的专题图片
			int id = getResources().getIdentifier(pic, "drawable",NewMainFragmentOne.this.getActivity().getPackageName());  
			// getIdentifier returns 0 when no drawable is named "special_" plus f_picurl, so only
			// then does the wifi check decide between default_squre and a network load.
			if (id != 0) {  
			    image.setImageResource(id);
			} else if (!CommonUtils.isWifiConnected((Context) NewMainFragmentOne.this.activity)&&isWifi==Integer.valueOf(1)) {
				image.setImageResource(R.drawable.default_squre);
			} else {
				CommonUtils.loadImage(items.optJSONObject(paramInt).optString(
						"f_picurl"), image, null, R.drawable.default_squre);
			}

			return v;
		}
	}

}
