/*
 * Full-screen viewer for a photo collection with an attached song list, opened with an "id" extra.
 * initViews updates a per-id open counter, requests the collection, then builds the playlist popup
 * and wires the listeners; onResponse later fills the pager from "f_item" and the popup's playlist
 * from "f_music", may switch to landscape, and may offer to play the first song. Songs reach the
 * player only through broadcasts with action cn.taldabex.music carrying an addMusic or
 * addAndPlayMusic message. The popup, pager and JSON arrays are shared fields that the listeners
 * read once the response has arrived.
 */
package cn.taldabex.music.More;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.taldabex.customview.ConfirmDialog2;
import cn.taldabex.framework.library.net.ApiRequestTask;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.R;
import cn.taldabex.service.MusicService;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.local.prefs.PrefsStore;

public class MoreCheckImg extends FragmentActivity implements ApiRequestTask.ResponseListener {

	private boolean popupShowing = false;

	private PhotoPagerAdapter pagerAdapter;
	private PlaylistAdapter playlistAdapter;

	private PopupWindow popup;

	private View popupView;

	private ListView playlistView;
	private TextView addAllButton;
	private TextView playButton;
	private ImageView closeButton;

	private int[] location;
	/**
	 * Replaced by the response's f_item array; each entry supplies the f_text caption and the
	 * f_picurl image of one page.
	 */
	private JSONArray pageArray = new JSONArray();
	/**
	 * The response's f_music array; null until the response arrives or when it has none, which the
	 * popup buttons check before use.
	 */
	private JSONArray musicArray;
	private Activity activity;
	private ViewPager pager;
	private TextView titleView;
	private TextView countView;
	private ImageView backButton;
	private ImageView menuButton;

	/**
	 * Number of pages, set only when the response has at least one page; used as the total in the
	 * "(n/count)" label.
	 */
	private int count;
	private int mode;
	private String id;
	/**
	 * Decided in initViews from the per-id open counter; when true, the user is asked whether to
	 * play the first song once songs arrive.
	 */
	private boolean autoPlay = false;

	@Override
	public void onBackPressed() {
		// The popup is not focusable, so the back key reaches the activity and is used here to
		// close the popup before leaving.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			activity.finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picasso);
		this.activity = this;
		this.initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

	private void setListeners() {

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (popup.isShowing()) {
					popupShowing = false;
					popup.dismiss();
				} else {
					// Shown directly below the menu button with no offset.
					popup.showAsDropDown(v, 0, 0);
					popupShowing = true;
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				activity.finish();
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// Caption and counter follow the selected page; e.g. selecting index 2 of 5 pages
				// shows "(3/5)".
				titleView.setText(pageArray.optJSONObject(position).optString(
						"f_text"));
				countView.setText("(" + (position + 1) + "/" + count + ")");
				
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		addAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens before the song list has arrived.
				if (musicArray != null) {
					for (int i = 0; i < musicArray.length(); i++) {
						addToPlaylist(musicArray.optJSONObject(i));
					}
					AppUtils.showToast(activity, "已添加到播放列表~");
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues every song, then sends the first one with the play message so playback
				// begins at the top of the list.
				if (musicArray != null && musicArray.length() > 0) {
					for (int i = 0; i < musicArray.length(); i++) {
						addToPlaylist(musicArray.optJSONObject(i));
					}
					playMusic(musicArray.optJSONObject(0));
				}
			}
		});

		playlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The holder is the tag PlaylistAdapter set on the row; its icon switches
						// to the playing mark while the previously tapped row, if any, goes back
						// to the add mark.
						ItemHolder holder = (ItemHolder) v.getTag();
						// position indexes musicArray directly, since every item id from
						// PlaylistAdapter is 0.
						playMusic(musicArray.optJSONObject(position));
						holder.icon.setImageResource(R.drawable.now_playing);
						if (selectedHolder != null)
							selectedHolder.icon
									.setImageResource(R.drawable.add_play);
						selectedHolder = holder;
					}
				});
	}

	private void requestData() {
		// The collection id goes as a multipart form field; if it can't be encoded, the part is
		// skipped and the request is still sent.
		MultipartEntity mpe = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			mpe.addPart("id", new StringBody(id));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiRequestTask requester = new ApiRequestTask(activity,
				"GetPhotoCollectById", mpe, 100);
		requester.setMode(1);
		requester.setCategory("music");
		requester.setRequestCode(100);
		requester.setListener(this);
		requester.execute();
	}

	private void initPopup() {
		// Get Popup window view
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		popupView = layoutInflater.inflate(R.layout.windows_picplayer, null);

		playlistView = (ListView) popupView.findViewById(R.id.item_playList);
		playlistView.setDividerHeight(0);

		closeButton = (ImageView) popupView.findViewById(R.id.playlist_close);
		playButton = (TextView) popupView.findViewById(R.id.play_now);
		addAllButton = (TextView) popupView.findViewById(R.id.add_all);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// 235 dp converted to pixels; e.g. a density of 2.0 gives a 470 by 470 pixel popup.
		int width = (int) (235 * density);

		// Not focusable, so the popup takes no key input and back presses go to onBackPressed.
		popup = new PopupWindow(popupView,
				width, width, false);
		popup.setOutsideTouchable(false);
	}

	public void initViews() {
		pager = (ViewPager) activity.findViewById(R.id.pager);
		titleView = (TextView) activity.findViewById(R.id.pic_title);
		countView = (TextView) activity.findViewById(R.id.pic_count);
		backButton = (ImageView) activity.findViewById(R.id.pic_btn_back);
		menuButton = (ImageView) activity.findViewById(R.id.pic_btn_list);
		this.id = getIntent().getStringExtra("id");

		// With no id, no request is sent, but the popup and listeners are still set up below.
		if (this.id == null) {
			AppUtils.showMessage(activity, "无效的地址", true);
		} else if (AppUtils.isNetworkConnected(activity)) {

			PrefsStore prefs = new PrefsStore(activity);
			// Starting from 0 the stored count cycles per id: 0, or any value other than 1 to 3,
			// turns autoPlay on and stores count+1; 1 and 2 store the next value; 3 resets to 0.
			// So the play prompt comes on the first of every four openings.
			int clickTimes = prefs.getClickCount(this.id);
			if (clickTimes==1||clickTimes==2) {
				autoPlay = false;
				prefs.setClickCount(clickTimes + 1, this.id);
			} else if(clickTimes==3) {
				autoPlay = false;
				prefs.setClickCount(0, this.id);
			}else{
				autoPlay = true;
				prefs.setClickCount(clickTimes + 1, this.id);
			}
			requestData();
			
		} else {
			AppUtils.showMessage(activity, "网络请求失败，请检查您的网络", true);
		}

		this.location = new int[2];
		pager.getLocationOnScreen(location);

		// initPopup must run before setListeners, which attaches listeners to the playlist view
		// and buttons created there.
		this.initPopup();
		this.setListeners();
	}

	public void playMusic(JSONObject obj) {

		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "addAndPlayMusic");
		// Extras are read as strings from the song object; optString gives an empty string for a
		// missing key.
		intent.putExtra("f_id", obj.optString("f_id"));
		intent.putExtra("f_name", obj.optString("f_name"));
		// The song's own f_music_size is sent here, as in addToPlaylist.
		intent.putExtra("f_music_size", obj.optString("f_music_size"));
		intent.putExtra("f_file", "");
		// Only the play message carries isOnline.
		intent.putExtra("isOnline", true);
		activity.sendBroadcast(intent);
		AppUtils.showToast(activity, "已经添加到播放器");
	}

	public void addToPlaylist(JSONObject obj) {
		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.putExtra("msg", "addMusic");
		intent.putExtra("f_id", obj.optString("f_id"));
		intent.putExtra("f_name", obj.optString("f_name"));
		intent.putExtra("f_music_size", obj.optString("f_music_size"));
		intent.putExtra("f_file", "");
		activity.sendBroadcast(intent);
	}

	/**
	 * 页面适配器
	 * 
	 * 
	 */
	class PhotoPagerAdapter extends FragmentPagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageArray.length();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new PhotoFragment();
			Bundle bundle = new Bundle();
			// Each page fragment gets its picture URL as "path" and its index as "page".
			String item = pageArray.optJSONObject(position).optString(
					"f_picurl");
			bundle.putString("path", item);
			bundle.putInt("page", position);
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	class PlaylistAdapter extends BaseAdapter {

		private String playingId;

		public PlaylistAdapter() {
			// The playing song id is captured once, when the adapter is built, so the row marks
			// reflect playback at that moment.
			MusicService service = MusicService.instance;
			if (service != null && service.playing) {
				playingId = service.currentSongId;
			}
		}

		public int getCount() {
			return musicArray.length();
		}

		public Object getItem(int position) {
			// Rows read musicArray by position rather than through getItem, which returns null.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;

			// Recycled rows keep their holder in the view tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.record_list_item, parent, false);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			JSONObject item = musicArray.optJSONObject(position);
			String title = item.optString("f_name");

			holder.label.setText(title);
			holder.songId = item.optInt("f_id");

			// The numeric f_id is turned into a string to compare with the service's current song
			// id; e.g. f_id 42 matches "42".
			if (playingId != null && playingId.equals("" + holder.songId)) {
				holder.icon.setImageResource(R.drawable.now_playing);
			} else {
				holder.icon.setImageResource(R.drawable.add_play);
			}
			return convertView;

		}

	}

	ItemHolder selectedHolder;

	class ItemHolder {
		TextView label;
		ImageView icon;
		int songId;
	}

	@Override
	public void onResponse(JSONObject response, int reqType) {
		// Only code 100, the one requestData uses, is handled.
		if (reqType == 100) {
			// optInt gives 0 for a missing "error" key, so such a response is also handled as a
			// success.
			if (response.optInt("error") == 0) {
				// optJSONArray yields null if f_item is absent; in that case no pager adapter is
				// set.
				pageArray = response.optJSONArray("f_item");

				this.musicArray = response.optJSONArray("f_music");
				mode = response.optInt("mode");

				if (pageArray != null) {
					pagerAdapter = new PhotoPagerAdapter(
							getSupportFragmentManager());
					pager.setAdapter(pagerAdapter);
				}
				if (pageArray != null && pageArray.length() > 0) {
					titleView.setText(pageArray.optJSONObject(0).optString("f_text"));
					count = pageArray.length();
					// Keeps every page alive off screen, so swiping back does not rebuild the
					// fragments.
					pager.setOffscreenPageLimit(count);
					countView.setText("(1/" + count + ")");
				}

				// mode 1 forces landscape; any other value leaves the orientation as it is.
				if (mode == 1) {
					 activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				if (musicArray != null && musicArray.length() > 0) {
					playlistAdapter = new PlaylistAdapter();
					playlistView.setAdapter(playlistAdapter);
					// The dialog shows only on the openings chosen by the counter in initViews;
					// confirming plays the first song and cancelling does nothing.
					if(this.autoPlay){
						new ConfirmDialog2(activity, "播放提醒", "是否播放歌曲？", "取消", "确定", false,new ConfirmDialog2.ConfirmDialogListener() {
							
							@Override
							public void onCancel() {
								
							}
							
							@Override
							public void onConfirm() {
								playMusic(musicArray.optJSONObject(0));
							}
						}).show();
					}
				}
			} else {
				AppUtils.showMessage(activity, "获取数据失败", true);
			}
		}
	}
}
