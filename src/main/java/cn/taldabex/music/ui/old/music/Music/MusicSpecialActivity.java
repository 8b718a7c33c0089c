/*
 * Shows a pull-to-refresh list of music specials fetched from "GetSpecialList", with an optional
 * ad row inserted. disList checks the network and runs ListTask. Its onPostExecute builds the
 * shared array field and sets key and FLAG, which MyAdapter.getView reads to decide which row is
 * the ad. setData installs a new adapter and click listener on each load, and tapping a row opens
 * AlbumInfoActivity with that row's f_id. Load-more is disabled, so a pull-down refresh reruns the
 * whole fetch.
 */
package cn.taldabex.music.ui.old.music.Music;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.customview.TopWidget;
import cn.taldabex.music.ui.old.framework.activity.BasicActivity;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.PublicWidgets;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.framework.library.widget.Rounded.RoundedImageView;
import cn.taldabex.music.ui.old.framework.library.widget.XListView.XListView;
import cn.taldabex.music.ui.old.music.Album.AlbumInfoActivity;

import java.io.IOException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSpecialActivity extends BasicActivity {
	/**
	 * Rows as displayed, including the ad object when one is inserted; the adapter and the click
	 * listener index this same array.
	 */
	private JSONArray array;
	private Transceiver tranceiver;
	private XListView xlv;
	private JSONObject adment;
	/**
	 * FLAG is true only when the latest response carried an "adment" object; getView shows the ad
	 * row only when FLAG is true and the position equals key.
	 */
	private boolean FLAG = true;
	private int key;
	private DataSave dataSave;

	@Override
	public int getLayout() {
		return R.layout.activity_songlist;
	}

	@Override
	public PublicWidgets getPublicWidgets() {
		return null;
	}

	@Override
	public TopWidget getTopWidget() {
		TopWidget topWidget = new TopWidget(thisActivity);
		topWidget.hidePostInvidition();
		topWidget.setTitle("音乐专辑");
		return topWidget;
	}

	@Override
	public void onLoader() {
		xlv = (XListView) findViewById(R.id.songlist_mxlistview);
		xlv.setDividerHeight(0);
		xlv.setHeaderDividersEnabled(false);
		tranceiver = new Transceiver();
		dataSave = DataSave.getDataSave();
		disList();
		// With load-more off, the only reload path is the pull-down refresh listener below.
		xlv.setPullLoadEnable(false);
		xlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				disList();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean isUseAccount() {
		return false;
	}

	/**
	 * Without a network connection only a toast is shown, and the current list stays as it is.
	 */
	public void disList() {
		if (Utils.isNetWorkAvailable(thisActivity)) {
			new ListTask().execute("");
		} else {
			Utils.showMessageToast(thisActivity, "网络请求数据失败，请打开wifi或移动数据连接");
		}
	}

	public class ListTask extends AsyncTask<String, Void, String> {
		public JSONObject obj;
		public JSONArray fArray;
		public AppProgressDialog waitdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitdialog = Utils.showWait(thisActivity);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The request adds no fields to the builder returned by getFormBodyBuilder.
				FormBody.Builder builder = tranceiver.getFormBodyBuilder();
				obj = tranceiver.getMusicJSONObject("GetSpecialList", builder);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When the request failed or the response lacks "special", the list is left unchanged,
			// but the refresh indicator and the wait dialog are still cleared below.
			if (obj != null && obj.optJSONArray("special") != null) {
				adment = obj.optJSONObject("adment");
				fArray = obj.optJSONArray("special");
				if (adment != null) {
					// 在 f_key 位置插入广告
					array = new JSONArray();
					FLAG = true;
					// A missing "f_key" reads as 0, which puts the ad in the first row.
					key = adment.optInt("f_key");
					if (key < fArray.length()) {
						// Items before key keep their index, the ad takes index key, and later
						// items shift by one. With three items and key 1, the loop yields [f0, ad,
						// f1].
						for (int i = 0; i < fArray.length(); i++) {
							try {
								if (i < key) {
									array.put(i, fArray.get(i));
								}
								if (i == key) {
									array.put(key, adment);
								}
								if (i > key) {
									array.put(i, fArray.get(i - 1));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						try {
							// The loop places only items up to fArray[n-2] after the ad, so the
							// last item is appended here. In the example this gives [f0, ad, f1,
							// f2].
							array.put(fArray.length(), fArray.get(fArray.length() - 1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (key >= fArray.length()) {
						// Here the ad is written into the server array itself at index key. When
						// key equals the length, the ad is simply appended. A larger key is moved
						// back to the length, so no gap is left before the ad.
						array = fArray;
						key = fArray.length();
						try {
							array.put(key, adment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					setData(array, thisActivity);
					xlv.stopRefresh();
				} else {
					array = fArray;
					// FLAG false stops getView from drawing an ad, whatever value key still holds
					// from an earlier load.
					FLAG = false;
					setData(array, thisActivity);
					xlv.stopRefresh();
				}
			}
			// This runs on every outcome, so the spinner and the wait dialog never stay up after a
			// failed load.
			xlv.stopRefresh();
			Utils.hideWait(waitdialog);
		}
	}

	/**
	 * The listener captures the array passed in, so clicks always match the adapter built from the
	 * same array.
	 */
	public void setData(final JSONArray array, final Activity thisActivity) {
		xlv.setAdapter(new MyAdapter(array, thisActivity));

		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// 减去列表头的位置
				JSONObject jsobj = array.optJSONObject(arg2 - 1);
				intent.putExtra("f_id", jsobj.optString("f_id")+"");
				intent.setClass(MusicSpecialActivity.this.thisActivity, AlbumInfoActivity.class);
				thisActivity.startActivity(intent);
			}
		});
	}

	public class MyAdapter extends BaseAdapter {
		public JSONArray array;
		public Activity thisActivity;

		public MyAdapter(JSONArray array, Activity thisActivity) {
			this.array = array;
			this.thisActivity = thisActivity;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ad row inflates its own layout on every call, and the image loads from
			// "f_picurl". Tapping the image hands "f_from" and "f_art_id" to Utils.checkGoto.
			if (position == key && FLAG) {
				View adview = LayoutInflater.from(thisActivity).inflate(
						R.layout.ad_layout, null);
				ImageView img = (ImageView) adview
						.findViewById(R.id.ad_art_art);
				Utils.asyncImageLoad(adment.optString("f_picurl"), img, null, 0);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.checkGoto(thisActivity,
								adment.optString("f_from"),
								adment.optString("f_art_id"), null);
					}
				});
				// The non-null tag keeps this view out of the reuse branch below if it comes back
				// as convertView.
				adview.setTag(FLAG);
				return adview;
			} else {
				final ViewHolder holder;
				if (convertView != null && convertView.getTag() == null) {
					if (convertView.getTag() == null) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						holder = null;
						convertView = null;
					}
				} else {
					new View(thisActivity);
					holder = new ViewHolder();
					convertView = LayoutInflater.from(thisActivity).inflate(
							R.layout.disk_item, null);
					holder.title = (TextView) convertView
							.findViewById(R.id.disk_name);
					holder.content = (TextView) convertView
							.findViewById(R.id.disk_content);
					holder.num = (TextView) convertView
							.findViewById(R.id.disk_num);
					holder.score = (TextView) convertView
							.findViewById(R.id.disk_score);
					holder.img = (RoundedImageView) convertView
							.findViewById(R.id.disk_Img);
					holder.bar = (RatingBar) convertView
							.findViewById(R.id.disk_ratingbar);
					convertView.setTag(holder);
				}

				JSONObject object = array.optJSONObject(position);
				// An empty description leaves the content text as the layout inflated it.
				if (object.optString("f_desc") != null
						&& object.optString("f_desc").length() != 0) {
					String str = object.optString("f_desc");
					// Text over 25 characters is cut to 24 plus "...". A 30-character description
					// therefore shows 24 characters and the ellipsis.
					if (str.length() > 25) {
						String str2 = str.substring(0, 24) + "...";
						holder.content.setText(str2);
					} else {
						holder.content.setText(str);
					}
				}

				holder.title.setText(object.optString("f_name"));
				holder.num.setText(object.optString("f_num") + "首");
				String mark = object.optString("f_mark");
				// A missing mark shows as "3", and the same string sets the star rating.
				if (mark == null || mark.length() == 0) {
					mark = "3";
				}
				holder.score.setText(mark);
				holder.img.setTag(object.optString("f_picurl"));
				float f = Float.parseFloat(mark);
				holder.bar.setRating(f);

				int keyImg = 0;
				int isWifi = dataSave.Load_Int("isWifi");
				// A bundled drawable named "special_" plus the picture URL takes priority;
				// getIdentifier returns 0 when none exists.
				final String strUrl = "special_" + holder.img.getTag().toString();

				keyImg = getResources().getIdentifier(strUrl, "drawable",
						getPackageName());
				if (keyImg != 0) {
					holder.img.setImageResource(keyImg);
				} else {
					// When the device is not on Wi-Fi and the saved "isWifi" value is 1, a
					// placeholder is shown instead of downloading the image.
					if ((!Utils.isWifi(thisActivity)&&isWifi==1)) {
						holder.img.setImageResource(R.drawable.nopic);
					}else{
						Utils.asyncImageLoad(holder.img.getTag().toString(),
								holder.img, null, 0);
					}
				}

				return convertView;
			}

		}

		/**
		 * Holds the row's child views, found once when the row is inflated and then stored as the
		 * row's tag.
		 */
		public class ViewHolder {
			public TextView title;
			public TextView content;
			public TextView num;
			public TextView score;
			public RatingBar bar;
			public RoundedImageView img;
		}

	}

}
