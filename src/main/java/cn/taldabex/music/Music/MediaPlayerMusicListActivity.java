/*
 * Shows MusicService's online or offline song list and lets the user play, download, share or
 * remove songs from it. The activity reads its list from MusicService.instance, using
 * getOnlineList or getSongList according to onlineMode, and refreshMusicList rebuilds the ListView
 * adapter around it. The adapter draws from the shared musicList field, so each reassignment of
 * that field is seen on the next notifyDataSetChanged. Commands go out as broadcasts with action
 * "cn.taldabex.music" and a "msg" extra, and a MusicReceiver registered in onCreate and
 * unregistered in onDestroy redraws the list on "refresh". Edit mode swaps listLayout for
 * editLayout and draws rows as checkboxes whose state is kept on each Song.
 */
package cn.taldabex.music.Music;

import app.common.data.local.prefs.PrefsStore;
import app.common.model.Song;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.activity.gesture.GestureBackLayout;
import cn.taldabex.framework.activity.gesture.GestureHelper;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.service.MusicService;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerMusicListActivity extends Activity {
	/**
	 * Holds this same activity so the anonymous listeners and inner tasks can refer to it
	 * directly.
	 */
	private Activity activity;

	private Button backButton, closeButton, playAllButton, editButton, downloadButton, batchAddButton, doneButton;

	private RadioButton onlineRadio, offlineRadio;

	private TextView countText;

	private LinearLayout listLayout, editLayout;

	private CheckBox selectAllCheckBox;

	private ListView listView;

	private boolean fromPlayer;
	
	/**
	 * The list being shown, taken from MusicService in the current mode whenever the mode changes
	 * or songs are removed; the adapter's getCount and getView read this field, so it must be
	 * non-null before any row is drawn.
	 */
	private ArrayList<Song> musicList;

	public SongListAdapter adapter;
	/**
	 * When true, rows are drawn as checkboxes and editLayout replaces listLayout; every path that
	 * sets it false also restores the layouts and notifies the adapter so rows are inflated again
	 * in their normal form.
	 */
	private boolean editMode;
	private MusicReceiver receiver;

	/**
	 * Picks which MusicService list is shown and whether download broadcasts say "download" or
	 * "redownload"; onCreate may replace the default true from the network state and from
	 * MusicService.online.
	 */
	private boolean onlineMode = true;

	//gesture
	public GestureHelper gestureHelper;
	public GestureBackLayout gestureLayout;

	@Override
	public View findViewById(int id){
		// Falls back to the gesture helper's views when the normal lookup finds nothing; until
		// gestureHelper is created at the end of onCreate only the normal lookup is used.
		View v =  super.findViewById(id);
		if (v == null && this.gestureHelper != null){
			return this.gestureHelper.findViewById(id);
		}
		return v;
	}

	@Override
	public void onCreate(Bundle bundle) {
		// On API 26 a translucent or floating activity has AppUtils.fixOrientation applied before
		// super.onCreate runs.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AppUtils.isTranslucentOrFloating(this)){
			AppUtils.fixOrientation(this);
		}
		super.onCreate(bundle);
		setContentView(R.layout.activity_media_player_music_list);
		AppUtils.initStatusBar(this,0);
		this.activity = this;

		backButton = (Button) this.findViewById(R.id.baby_button_back);
		closeButton = (Button) this.activity.findViewById(R.id.close_button);
		playAllButton = (Button) this.activity.findViewById(R.id.play_all_button);
		editButton = (Button) this.activity.findViewById(R.id.edit_button);
		downloadButton = (Button) this.activity.findViewById(R.id.download_button);
		batchAddButton = (Button) this.activity.findViewById(R.id.delete_button);
		doneButton = (Button) this.activity.findViewById(R.id.done_button);

		onlineRadio = (RadioButton) this.activity.findViewById(R.id.online_radio);
		offlineRadio = (RadioButton) this.activity.findViewById(R.id.offline_radio);

		selectAllCheckBox = (CheckBox) this.activity.findViewById(R.id.select_all_checkbox);

		countText = (TextView) this.activity.findViewById(R.id.count_text);

		listLayout = (LinearLayout) this.activity.findViewById(R.id.list_layout);
		editLayout = (LinearLayout) this.activity.findViewById(R.id.edit_layout);

		// In edit mode back only returns to the normal list; otherwise it finishes this activity
		// and, when the player activity instance exists, calls its onResume.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(editMode){
					listLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
					editMode = false;
					adapter.notifyDataSetChanged();
				}else{
					activity.finish();

					if(MediaPlayerMusicActivity.instance!=null)
					MediaPlayerMusicActivity.instance.onResume();
				}
			}
		});

		// When fromPlayer is false, closing finishes both this list and
		// MediaPlayerMusicActivity.instance; otherwise only this activity closes.
		if(!fromPlayer){
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
				(MediaPlayerMusicActivity.instance).finish();
			}
		});
		}else{
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();

				}
			});
		}

		// Without wifi a confirm dialog is shown before switching to online: confirming sets the
		// service's stalled flag and loads the online list, while cancelling clears stalled and
		// online on the service, checks the offline radio so the radios match onlineMode, and
		// loads the offline list. On wifi the switch happens at once.
		onlineRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!AppUtils.isWifiConnected(activity)){
					final View dialog = AppUtils.showConfirmDialog(activity,"提示","当前网络处在非wifi环境，是否允许在线播放？",false);

					Button detailButton = (Button) dialog.findViewById(R.id.btn_confirm);
					detailButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MusicService musicService = MusicService.instance;
							if(musicService != null){
								musicService.stalled = true;
							}
							onlineMode = true;
							refreshMusicList(onlineMode);
							AppUtils.dismissDialog(activity,dialog);
						}
					});

					Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MusicService musicService = MusicService.instance;
							if(musicService != null){
								musicService.stalled = false;
								musicService.online = false;
							}
							onlineMode = false;
							offlineRadio.setChecked(true);
							refreshMusicList(onlineMode);
							AppUtils.dismissDialog(activity,dialog);
						}
					});
				}else{
					onlineMode = true;
					refreshMusicList(onlineMode);
				}
			}
		});

		offlineRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onlineMode = false;
				refreshMusicList(onlineMode);
			}
		});

		// With no network the list is forced offline and that choice is pushed to the service
		// first, so the read of MusicService.online below agrees with it; if the service is null
		// onlineMode stays false.
		if (!isNetworkAvailable(activity)){
			AppUtils.showTip(activity,"网络尚未连接播放器将切换为离线模式");
			onlineMode = false;
			offlineRadio.setChecked(true);
			MusicService musicService = MusicService.instance;
			if(musicService != null){
				musicService.online = onlineMode;
			}
		}

		// When a service exists its online flag decides the mode, overriding the default true; for
		// example network up and service.online false gives the offline list.
		MusicService musicService = MusicService.instance;
		if(musicService != null){
			onlineMode = musicService.online;
		}

		// Keeps the radio buttons in step with the mode just settled.
		if (onlineMode){
			onlineRadio.setChecked(true);
		}else {
			offlineRadio.setChecked(true);
		}

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(editMode){
					listLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
					editMode = false;
				}else{
					listLayout.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
					editMode = true;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Copies the select-all state onto every Song and redraws; unchecking a single row in
		// getView clears this box again.
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (musicList == null || adapter == null) {
					return;
				}
				for (int i = 0; i < musicList.size(); i++) {
					musicList.get(i).setChecked(selectAllCheckBox.isChecked());
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Confirmation sends one broadcast per checked song, with msg "download" in online mode or
		// "redownload" offline, plus the song's id, name, size and file. The wifi check chooses
		// between two branches that build the same intent. The toast appears once after the loop,
		// whether one song, several or none were checked.
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final View dialog = AppUtils.showConfirmDialog(activity,"提示","是否确认下载？",false);

				Button detailButton = (Button) dialog.findViewById(R.id.btn_confirm);
				Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

				detailButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.dismissDialog(activity,dialog);
						for (int i = 0; i < musicList.size(); i++) {
							Song song = musicList.get(i);
							if (song.isChecked()) {
								if (!AppUtils.isWifiConnected(activity)){
									Intent intent = new Intent();
									intent.setAction("cn.taldabex.music");
									intent.setPackage(activity.getPackageName());
									if(onlineMode){
										intent.putExtra("msg", "download");
									}else{
										intent.putExtra("msg", "redownload");
									}
									intent.putExtra("f_id", song.getId());
									intent.putExtra("f_name", song.getName());
									intent.putExtra("f_music_size", song.getMusicSize());
									intent.putExtra("f_file", song.getFile());
									activity.sendBroadcast(intent);
									AppUtils.dismissDialog(activity,dialog);

									Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
									cancelButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											AppUtils.dismissDialog(activity,dialog);
										}
									});

								}else{
									Intent intent = new Intent();
									intent.setAction("cn.taldabex.music");
									intent.setPackage(activity.getPackageName());
									if(onlineMode){
										intent.putExtra("msg", "download");
									}else{
										intent.putExtra("msg", "redownload");
									}
									intent.putExtra("f_id", song.getId());
									intent.putExtra("f_name", song.getName());
									intent.putExtra("f_music_size", song.getMusicSize());
									intent.putExtra("f_file", song.getFile());
									activity.sendBroadcast(intent);
								}

							}
						}
						showToast(activity," 添加离线播放列表成功");
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppUtils.dismissDialog(activity,dialog);
					}
				});

				// This redraw runs as soon as the dialog is shown, before the user answers it.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Hands the checked songs to SaveCheckedTask so stopIfCurrent and setSongOnline run off
		// the UI thread; the "" argument is not read by the task.
		batchAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new SaveCheckedTask().execute("");
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listLayout.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				editMode = false;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Starts the list only when the service's mode differs from the one shown or nothing is
		// playing. Example: service online and playing while the offline list is shown, so
		// playZDMusicById is sent for the first offline song with isOnline false. With no service,
		// or the same mode already playing, only a notice is shown.
		playAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MusicService musicService = MusicService.instance;
				if(musicService != null){
					if(onlineMode != musicService.online || !musicService.playing){
						if(musicList == null || musicList.size() == 0){
							AppUtils.showNotice(activity,"当前列表为空");
							return;
						}

						Song song = musicList.get(0);
						Intent intent = new Intent();
						intent.setAction("cn.taldabex.music");
						intent.setPackage(activity.getPackageName());
						intent.putExtra("msg", "playZDMusicById");
						intent.putExtra("id", song.getId());
						intent.putExtra("isOnline",onlineMode);
						activity.sendBroadcast(intent);
						return;
					}
				}
				AppUtils.showNotice(activity,"正在播放当前列表");
			}
		});

		// Runs after onlineMode is settled so the first list drawn matches the radios; the gesture
		// helper is created after all the lookups above, so they use the normal view tree only.
		refreshMusicList(onlineMode);
		this.registerMusicReceiver();
		//gesture
		gestureHelper = new GestureHelper(this);
		gestureHelper.onActivityCreate();
		gestureLayout = getGestureLayout();
		gestureLayout.setEdgeTrackingEnabled(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate; the two calls are paired.
		unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause of this activity to StatService, mirrored by onResume.
		StatService.onPause(activity);
	}

	@Override
	protected void onPostCreate(Bundle paramBundle) {
		super.onPostCreate(paramBundle);
		// Relies on gestureHelper having been created in onCreate, which runs before onPostCreate.
		gestureHelper.onPostCreate();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(activity);
	}

	/**
	 * Fetches share content for one song id given as params[0]. Before the request it saves "Y"
	 * and the id to the prefs store with the labels "sharefrom" and "shareid". Protocol, JSON and
	 * IO errors are printed and leave shareInfo null, which onPostExecute reports as a failed
	 * share.
	 */
	private class ShareInfoTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog loadingDialog;

		JSONObject shareInfo;

		@Override
		protected String doInBackground(String... params) {
			ApiClient ac = new ApiClient(activity);

			PrefsStore ps = MusicApplication.getInstance().getPrefs(activity);
			ps.save("Y", "sharefrom");
			ps.save(params[0], "shareid");

			try {
				shareInfo = ac.requestJson("GetShareInfo&from=Y&id=" + params[0]);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request and dismissed in onPostExecute whatever
			// the outcome.
			loadingDialog = AppUtils.showLoadingDialog(activity);

		}

		@Override
		protected void onPostExecute(String result) {
			AppUtils.dismissLoadingDialog(activity,loadingDialog);
			if (shareInfo != null) {
				// optInt returns 0 for a missing key as well, so a reply with no error field takes
				// the success path; content, url and picurl from "info" go to AppUtils.share, and
				// any other value shows the reply's msg.
				if (shareInfo.optInt("error") == 0) {
					JSONObject info = shareInfo.optJSONObject("info");
					AppUtils.share(activity, info.optString("content"), info.optString("url"), info.optString("picurl"));

				} else {
					AppUtils.showTip(activity,shareInfo.optString("msg"));
				}

			} else {
				AppUtils.showTip(
						activity,
						"分享失败" + "您的网络状态似乎不太好");
			}
		}

	}

	/**
	 * Applies stopIfCurrent and setSongOnline to each checked song in the background, then reloads
	 * the list on the UI thread.
	 */
	class SaveCheckedTask extends AsyncTask<String, Integer, String> {

		private LoadingDialog loadingDialog;

		@Override
		protected String doInBackground(String... params) {
			// Takes a local reference to the list before looping, so a reassignment of musicList
			// while the task runs does not change which list is walked.
			ArrayList<Song> songs = musicList;
			MusicService musicService = MusicService.instance;
			if (songs == null || musicService == null) {
				return null;
			}
			for (int i = 0; i < songs.size(); i++) {
				Song song = songs.get(i);
				if (song.isChecked()) {
					musicService.stopIfCurrent(song);
					musicService.setSongOnline(song.getId(),onlineMode);
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = AppUtils.showLoadingDialog(activity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			AppUtils.dismissLoadingDialog(activity,loadingDialog);
			// Reloads the list for the current mode, updates the count and redraws. If the
			// reloaded list is empty it clears the service's current title, duration, position,
			// artwork and artist and leaves edit mode.
			if (MusicService.instance == null || adapter == null) {
				return;
			}
			if (onlineMode){
				musicList = MusicService.instance.getOnlineList();
			}else {
				musicList = MusicService.instance.getSongList();
			}
			countText.setText("共"+musicList.size()+"首");
			adapter.notifyDataSetChanged();
			if (onlineMode){
				MusicService musicService = MusicService.instance;
				if (musicService != null && musicService.getOnlineList().size() == 0) {
					countText.setText("共"+musicList.size()+"首");
					MusicService.instance.currentTitle = null;
					MusicService.instance.durationText = null;
					MusicService.instance.positionText = null;
					MusicService.instance.currentArtwork = null;
					MusicService.instance.currentArtist = null;
					listLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
					editMode = false;
					adapter.notifyDataSetChanged();
				}
			}else {
				MusicService musicService = MusicService.instance;
				if (musicService != null && musicService.getSongList().size() == 0) {
					countText.setText("共"+musicList.size()+"首");
					MusicService.instance.currentTitle = null;
					MusicService.instance.durationText = null;
					MusicService.instance.positionText = null;
					MusicService.instance.currentArtwork = null;
					MusicService.instance.currentArtist = null;
					listLayout.setVisibility(View.VISIBLE);
					editLayout.setVisibility(View.GONE);
					editMode = false;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds storage dir + "music/" + the song's file name; getView checks this path and the
	 * service's own getLocalPath separately.
	 */
	public String getLocalPath(final Song song) {
		return AppUtils.getStorageDir(activity) + "music/" + song.getFile();
	}

	public GestureBackLayout getGestureLayout() {
		return gestureHelper.getGestureBackLayout();
	}

	/**
	 * Listens on the same action this activity uses for its commands, so its own broadcasts also
	 * arrive here, but only "refresh" is acted on.
	 */
	public void registerMusicReceiver() {

		receiver = new MusicReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		registerReceiver(receiver, filter);
	}

	/**
	 * Does nothing when the service is null, leaving musicList as it was. Otherwise it takes the
	 * list for the requested mode, sets the count text (three offline songs give "共3首"), and
	 * builds a new adapter through setupListView rather than updating the old one.
	 */
	public void refreshMusicList(Boolean online){
		if (MusicService.instance == null) {
			return;
		}

		if(online){
			musicList = MusicService.instance.getOnlineList();
		}else{
			musicList = MusicService.instance.getSongList();
		}
		countText.setText("共"+musicList.size()+"首");

		if (musicList != null) {
			setupListView(musicList);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Installs a new adapter on the list view and an item click listener bound to the songs list
	 * passed in. ArrayAdapter's item id is the row position, so songs.get((int) id) picks the
	 * tapped row.
	 */
	public void setupListView(final ArrayList<Song> songs) {
		listView = (ListView) this.activity
				.findViewById(R.id.list_view);

		adapter = new SongListAdapter(this.activity, songs,
				listView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// An empty list still shows one placeholder row, because getCount returns 1, so a
				// tap on it must stop here.
				if (musicList.size() == 0) {
					return;
				}

				// With no network the tap switches to the offline list instead of playing
				// anything.
				if (!isNetworkAvailable(activity)){
					AppUtils.showTip(activity,"网络尚未连接播放器将切换为离线模式");
					onlineMode = false;
					offlineRadio.setChecked(true);
					refreshMusicList(onlineMode);

				}else {
					// An offline song that is not downloaded gets a "redownload" broadcast instead
					// of playback; off wifi the user is asked first, on wifi it is sent at once.
					if (!onlineMode && !songs.get((int) id).isDownloaded() ){
						final Song song = songs.get((int) id);
						if (!AppUtils.isWifiConnected(activity)){


							final View dialog = AppUtils.showConfirmDialog(activity,"提示","当前网络处在非wifi环境，'"+ song.getName() + "'是否允许下载？",false);

							Button detailButton = (Button) dialog.findViewById(R.id.btn_confirm);
							detailButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent();
									intent.setAction("cn.taldabex.music");
									intent.setPackage(activity.getPackageName());
									intent.putExtra("msg", "redownload");
									intent.putExtra("f_id", song.getId());
									intent.putExtra("f_name", song.getName());
									intent.putExtra("f_music_size", song.getMusicSize());
									intent.putExtra("f_file", song.getFile());
									activity.sendBroadcast(intent);
									showToast(activity, song.getName()+" 添加离线播放列表成功");

									AppUtils.dismissDialog(activity,dialog);
								}
							});

							Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppUtils.dismissDialog(activity,dialog);
								}
							});
						}else{
							Intent intent = new Intent();
							intent.setAction("cn.taldabex.music");
							intent.setPackage(activity.getPackageName());
							intent.putExtra("msg", "redownload");
							intent.putExtra("f_id", song.getId());
							intent.putExtra("f_name", song.getName());
							intent.putExtra("f_music_size", song.getMusicSize());
							intent.putExtra("f_file", song.getFile());
							activity.sendBroadcast(intent);
							showToast(activity, song.getName()+" 添加离线播放列表成功");
						}
						return;
					}

					// Otherwise asks for playback of the tapped song by id, tagged with the mode
					// being shown.
					Intent intent = new Intent();
					intent.setAction("cn.taldabex.music");
					intent.setPackage(activity.getPackageName());
					intent.putExtra("msg", "playZDMusicById");
					intent.putExtra("id", songs.get((int) id).getId());
					intent.putExtra("isOnline",onlineMode);
					activity.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * Called from a row's main layout. It differs from the item click listener: the no-network
	 * switch happens only in online mode, and an undownloaded offline song always gets a confirm
	 * dialog before "redownload", whatever the wifi state.
	 */
	public void playMusic(Song song) {
		if (musicList.size() == 0) {
			return;
		}

		if (!isNetworkAvailable(activity) && onlineMode){
			AppUtils.showTip(activity,"网络尚未连接播放器将切换为离线模式");
			onlineMode = false;
			offlineRadio.setChecked(true);
			refreshMusicList(onlineMode);
			return;
		}

		if (!onlineMode && !song.isDownloaded()){
			final Song thisSong = song;

			final View dialog = AppUtils.showConfirmDialog(activity,"提示","下载尚未完成无法播放该曲目,是否重新下载",false);

			Button detailButton = (Button) dialog.findViewById(R.id.btn_confirm);
			detailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setAction("cn.taldabex.music");
					intent.setPackage(activity.getPackageName());
					intent.putExtra("msg", "redownload");
					intent.putExtra("f_id", thisSong.getId());
					intent.putExtra("f_name", thisSong.getName());
					intent.putExtra("f_music_size", thisSong.getMusicSize());
					intent.putExtra("f_file", thisSong.getFile());
					activity.sendBroadcast(intent);
					showToast(activity, thisSong.getName()+" 正在开始下载文件");

					AppUtils.dismissDialog(activity,dialog);
				}
			});

			Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppUtils.dismissDialog(activity,dialog);
				}
			});

			return;
		}


		Intent intent = new Intent();
		intent.setAction("cn.taldabex.music");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("msg", "playZDMusicById");
		intent.putExtra("id", song.getId());
		intent.putExtra("isOnline",onlineMode);
		activity.sendBroadcast(intent);

		// Redraws the rows, which take their highlight from MusicService.currentSongId.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only when an active network exists and reports connected; no active network
	 * gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return !(networkInfo == null || !networkInfo.isConnected());
	}

	public static void showToast(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	class MusicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String msg = intent.getStringExtra("msg");

			// Any other msg on the shared action is ignored here.
			if ("refresh".equals(msg)) {
				adapter.notifyDataSetChanged();

			}
		}

	}

	/**
	 * Passes the song list to ArrayAdapter, but its getCount and getView read the outer musicList
	 * and editMode, so they follow whichever list the activity holds now.
	 */
	public class SongListAdapter extends ArrayAdapter<Song> {

		private Activity activity;

		public SongListAdapter(Activity activity, List<Song> songList, ListView listView) {
			super(activity, 0, songList);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Reports one row for an empty list so a placeholder can be drawn: zero songs give 1,
			// five songs give 5.
			if (musicList.size() == 0){
				return 1;
			}else{
				return musicList.size();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, so listeners and text colors
			// set for one song never carry over to another row.
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The placeholder uses the normal row layout with every control hidden and a fixed
			// text in place of a song name.
			if (musicList.size() == 0) {
				convertView = layoutInflater.inflate(R.layout.list_media_player_music_item, null);

				final LinearLayout detailLayout = (LinearLayout) convertView
						.findViewById(R.id.detail_layout);
				RelativeLayout mainLayout = (RelativeLayout) convertView
						.findViewById(R.id.main_layout);
				TextView songNameText = (TextView) convertView
						.findViewById(R.id.song_name_text);
				Button detailButton = (Button) convertView
						.findViewById(R.id.detail_button);
				Button downloadButton = (Button) convertView
						.findViewById(R.id.download_button);
				Button shareButton = (Button) convertView
						.findViewById(R.id.share_button);
				Button deleteButton = (Button) convertView
						.findViewById(R.id.delete_button);
				ProgressBar playPB = (ProgressBar) convertView
						.findViewById(R.id.play_pb);

				songNameText.setText("欢迎使用");
				detailLayout.setVisibility(View.GONE);
				detailButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				playPB.setVisibility(View.GONE);
			} else {
				// Edit rows are checkboxes labelled with the song name. A click stores the state
				// on the Song and clears select-all when a box is unchecked; the song playing in
				// the mode being shown gets the highlight color.
				if (editMode) {
					convertView = layoutInflater.inflate(R.layout.list_edit_media_player_music_item, null);

					CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);

					final Song song = musicList.get(position);

					checkBox.setText(song.getName());
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							song.setChecked(checkBox.isChecked());
							if (!checkBox.isChecked()) {
								selectAllCheckBox.setChecked(false);
							}
						}
					});

					// Set after the listener is attached; setChecked does not fire an
					// OnClickListener, so this does not write back to the Song.
					checkBox.setChecked(song.isChecked());

					if (MusicService.instance != null){
						if (MusicService.instance.online == onlineMode && song.getId().equals(MusicService.instance.currentSongId))
							checkBox.setTextColor(Color.parseColor("#f26685"));
					}
				} else {
					convertView = layoutInflater.inflate(R.layout.list_media_player_music_item, null);

					final LinearLayout detailLayout = (LinearLayout) convertView
							.findViewById(R.id.detail_layout);
					RelativeLayout mainLayout = (RelativeLayout) convertView
							.findViewById(R.id.main_layout);
					TextView songNameText = (TextView) convertView
							.findViewById(R.id.song_name_text);
					Button detailButton = (Button) convertView
							.findViewById(R.id.detail_button);
					Button downloadButton = (Button) convertView
							.findViewById(R.id.download_button);
					Button shareButton = (Button) convertView
							.findViewById(R.id.share_button);
					Button deleteButton = (Button) convertView
							.findViewById(R.id.delete_button);
					ProgressBar playPB = (ProgressBar) convertView
							.findViewById(R.id.play_pb);

					final Song song = musicList.get(position);

					songNameText.setText(song.getName());

					// Marks the song downloaded when the service's local path exists; this code
					// only ever sets the flag to true, never back to false.
					if (MusicService.instance != null && AppUtils.fileExists(MusicService.instance.getLocalPath(song))) {
						musicList.get(position).setDownloaded(true);
					}

					// Greys the name when there is no network and the song is not downloaded.
					if (!isNetworkAvailable(activity) && !song.isDownloaded()){
						songNameText.setTextColor(Color.parseColor("#dedede"));
					}

					// The download button shows in online mode; offline it shows only when this
					// activity's getLocalPath finds no file, which also greys the name.
					if (onlineMode) {
						downloadButton.setVisibility(View.VISIBLE);
					} else {
						downloadButton.setVisibility(View.GONE);
					}

					if (!onlineMode && !AppUtils.fileExists(getLocalPath(song))) {
						songNameText.setTextColor(Color.parseColor("#dedede"));
						downloadButton.setVisibility(View.VISIBLE);
					}

					// Highlights the current song and shows its progress bar only when the service
					// is in the mode being shown, since the same id may appear in both lists.
					if (MusicService.instance != null){
						if (MusicService.instance.online == onlineMode && song.getId().equals(MusicService.instance.currentSongId)) {
							songNameText.setTextColor(Color.parseColor("#f26685"));
							playPB.setVisibility(View.VISIBLE);
						}
					}

					// Removes this one song the same way SaveCheckedTask does, but on the UI
					// thread. countText is set here only when the list empties; otherwise the
					// redraw updates it below.
					deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MusicService.instance.stopIfCurrent(song);
							MusicService.instance.setSongOnline(song.getId(),onlineMode);
							if(onlineMode){
								musicList = MusicService.instance.getOnlineList();
							}else{
								musicList = MusicService.instance.getSongList();
							}
							adapter.notifyDataSetChanged();

							if (onlineMode){
								MusicService musicService = MusicService.instance;
								if (musicService != null && musicService.getOnlineList().size() == 0) {
									countText.setText("共"+musicList.size()+"首");
									MusicService.instance.currentTitle = null;
									MusicService.instance.durationText = null;
									MusicService.instance.positionText = null;
									MusicService.instance.currentArtwork = null;
									MusicService.instance.currentArtist = null;
									listLayout.setVisibility(View.VISIBLE);
									editLayout.setVisibility(View.GONE);
									editMode = false;
									adapter.notifyDataSetChanged();
								}
							}else {
								MusicService musicService = MusicService.instance;
								if (musicService != null && musicService.getSongList().size() == 0) {
									countText.setText("共"+musicList.size()+"首");
									MusicService.instance.currentTitle = null;
									MusicService.instance.durationText = null;
									MusicService.instance.positionText = null;
									MusicService.instance.currentArtwork = null;
									MusicService.instance.currentArtist = null;
									listLayout.setVisibility(View.VISIBLE);
									editLayout.setVisibility(View.GONE);
									editMode = false;
									adapter.notifyDataSetChanged();
								}
							}

						}
					});

					shareButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// Shares by song id through ShareInfoTask, which shows its own loading
							// dialog.
							new ShareInfoTask().execute(song.getId());

						}
					});

					// Per-row download: off wifi the user confirms first, on wifi it is sent at
					// once; msg is "download" online and "redownload" offline.
					downloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!AppUtils.isWifiConnected(activity)){
								final View dialog = AppUtils.showConfirmDialog(activity,"提示","是否确认下载？",false);

								Button detailButton = (Button) dialog.findViewById(R.id.btn_confirm);
								detailButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent();
										intent.setAction("cn.taldabex.music");
										intent.setPackage(activity.getPackageName());
										if(onlineMode){
											intent.putExtra("msg", "download");
										}else{
											intent.putExtra("msg", "redownload");
										}
										intent.putExtra("f_id", song.getId());
										intent.putExtra("f_name", song.getName());
										intent.putExtra("f_music_size", song.getMusicSize());
										intent.putExtra("f_file", song.getFile());
										activity.sendBroadcast(intent);
										showToast(activity, song.getName()+" 添加离线播放列表成功");

										AppUtils.dismissDialog(activity,dialog);
									}
								});

								Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
								cancelButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										AppUtils.dismissDialog(activity,dialog);
									}
								});
							}else{
								Intent intent = new Intent();
								intent.setAction("cn.taldabex.music");
								intent.setPackage(activity.getPackageName());

								if(onlineMode){
									intent.putExtra("msg", "download");
								}else{
									intent.putExtra("msg", "redownload");
								}

								intent.putExtra("f_id", song.getId());
								intent.putExtra("f_name", song.getName());
								intent.putExtra("f_music_size", song.getMusicSize());
								intent.putExtra("f_file", song.getFile());
								activity.sendBroadcast(intent);
								showToast(activity, song.getName()+" 添加离线播放列表成功");
							}
						}
					});

					mainLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							playMusic(song);
						}
					});

					// Opens or closes this row's detail panel.
					detailButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (detailLayout.getVisibility() == View.VISIBLE) {
								detailLayout.setVisibility(View.GONE);
							} else {
								detailLayout.setVisibility(View.VISIBLE);
							}

						}
					});
					// Sets the count each time a normal row is drawn, which keeps it correct after
					// a delete that leaves songs in the list.
					countText.setText("共"+musicList.size()+"首");
				}
			}

			return convertView;
		}

	}

}
