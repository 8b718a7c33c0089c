/*
 * Runs music playback as an Android service that holds a static MediaPlayer, a saved playlist and
 * playQueue, a history of the items played. currentIndex points into playlist and queueIndex into
 * playQueue. playNext, playPrevious and playById move these indexes and then call
 * playQueueCurrent. That method plays a local file through playMusic, or else hands the item to
 * prepareAndPlay. playMusic and startPlayback each start a thread running run(), which broadcasts
 * state under "cn.taldabex.music", while controls arrive through a receiver for
 * "cn.taldabex.service". onCreate must run first because it sets basePath, loads storage and
 * creates the player.
 */
package cn.taldabex.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.ProgressBar;

import cn.taldabex.download.DownloadProgress;
import cn.taldabex.download.DownloadTask;
import cn.taldabex.library.DataLoader;
import cn.taldabex.library.PreferenceStore;
import cn.taldabex.model.MusicItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerService extends Service implements
		MediaPlayer.OnCompletionListener, Runnable {

	/**
	 * Root folder for the music, tmp and album directories, chosen by initBasePath; localPath and
	 * tempPath are only valid after it is set.
	 */
	private static String basePath;
	/**
	 * Set in onCreate so other classes can reach the running service.
	 */
	public static PlayerService instance;
	/**
	 * Static, so it outlives a single service object; onCreate releases any leftover player before
	 * creating a new one.
	 */
	public static MediaPlayer mediaPlayer = null;
	public ArrayList playlist;
	ArrayList playQueue;
	/**
	 * Position of the current track in playlist, saved as "indexMusic" by playQueueCurrent.
	 */
	private int currentIndex = 0;
	/**
	 * Position of the current entry in playQueue; playback always reads the track from here.
	 */
	int queueIndex = 0;
	private DataLoader playlistStore;
	static boolean loopMode = false;
	static boolean randomMode = false;
	DownloadTask dt;
	/**
	 * Download tasks keyed by item URL, so each URL has at most one task.
	 */
	Map downloadTasks = new HashMap();
	Map progressBars = new HashMap();
	boolean loading = false;
	/**
	 * Track length and last polled position in milliseconds, read back by run and the broadcasts.
	 */
	private int duration;
	private int position;
	boolean isPlaying;
	/**
	 * When true, the next playMusic call pauses right after starting and announces a not-playing
	 * state, then clears this flag.
	 */
	private boolean firstBroadcast = true;
	private Handler handler = new PlayerHandler(this);

	PreferenceStore preferences;

	public PlayerService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// isPlaying is refreshed by the polling thread, so a completion only advances when that
		// thread last saw the player running.
		if (isPlaying)
			playNext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initBasePath();
		instance = this;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Preferences must exist before initStorage, which reads the saved index and play type
		// from them.
		if (preferences == null)
			preferences = new PreferenceStore(instance);
		if (playlist == null) {
			playlist = new ArrayList();
			playQueue = new ArrayList();
			initStorage();
		}
		registerControlReceiver();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		System.out.println("service onDestroy");
	}

	/**
	 * Each start command appends the current playlist item to the queue and plays it; with an
	 * empty playlist it only defers to the default.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (playlist.size() != 0) {
			playQueue.add((MusicItem) playlist.get(currentIndex));
			playQueueCurrent();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// Broadcasts the playback state every half second until the track ends
	@Override
	public void run() {

		// The length is captured once, so the loop ends when the position reaches it or when
		// onDestroy nulls the player.
		int duration = mediaPlayer.getDuration();
		int position = 0;
		while (mediaPlayer != null && position < duration) {
			try {
				Thread.sleep(500);
				if (mediaPlayer != null) {
					position = mediaPlayer.getCurrentPosition();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.position = position;
			isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
			Intent intent = new Intent();
			// With no queue entry at queueIndex, a placeholder title and zero times are sent
			// instead of track data.
			if (playlist.size() == 0 || playQueue.size() <= queueIndex) {
				intent.setAction("cn.taldabex.music");
				intent.putExtra("musicName", "欢迎使用");
				intent.putExtra("timeMax", "00:00");
				intent.putExtra("timeNow", "00:00");
				intent.putExtra("intMax", 0);
				intent.putExtra("intNow", 0);
				if (loopMode)
					intent.putExtra("playType", "Loop");
				else if (randomMode)
					intent.putExtra("playType", "Random");
				else
					intent.putExtra("playType", "Normal");
				intent.putExtra("isPlaying", isPlaying);
			} else {
				intent.setAction("cn.taldabex.music");
				intent.putExtra("musicName", ((MusicItem) playQueue
						.get(queueIndex)).getName());
				// These use the fields set by playMusic or startPlayback, not the local loop
				// variables.
				intent.putExtra("timeMax", formatTime(this.duration));
				intent.putExtra("timeNow", formatTime(this.position));
				intent.putExtra("intMax", this.duration);
				intent.putExtra("intNow", this.position);
				if (loopMode)
					intent.putExtra("playType", "Loop");
				else if (randomMode)
					intent.putExtra("playType", "Random");
				else
					intent.putExtra("playType", "Normal");
				intent.putExtra("isPlaying", isPlaying);
			}
			sendBroadcast(intent);
		}
	}

	/**
	 * Converts milliseconds to zero-padded minutes and seconds with no hour part, e.g. 125000
	 * gives 125 s, then "02:05", and 3725000 gives "62:05".
	 */
	public String formatTime(int time) {
		time = time / 1000;
		String second;
		String minute;
		int secondInt = 0;
		int minuteInt = 0;
		if (time >= 60) {
			minuteInt = time / 60;
			secondInt = time % 60;
		} else {
			secondInt = time;
		}
		if (secondInt < 10)
			second = "0" + secondInt;
		else
			second = String.valueOf(secondInt);
		if (minuteInt < 10)
			minute = "0" + minuteInt;
		else
			minute = String.valueOf(minuteInt);

		return minute + ":" + second;
	}

	public void registerControlReceiver() {
		// Commands sent with action "cn.taldabex.service" reach ControlReceiver, which is given
		// this service.
		ControlReceiver receiver = new ControlReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.service");

		registerReceiver(receiver, filter);
	}

	public void createProgressBar(DownloadProgress progress, String url) {
		// A bar is created once per URL; later calls for the same URL leave the stored bar
		// untouched.
		ProgressBar bar = (ProgressBar) progressBars.get(url);
		if (bar == null) {
			bar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			bar.setMax(progress.getMax());
			bar.setProgress(progress.getProgress());
			System.out.println(String.valueOf(progress.getMax()) + "--"
					+ String.valueOf(progress.getProgress()));
			progressBars.put(url, bar);
		}
	}

	public void addMusic(MusicItem item) {
		// An item whose id is already present is ignored; otherwise it is appended and the whole
		// playlist is saved.
		for (int i = 0; i < playlist.size(); i++) {
			if (item.getId().equals(((MusicItem) playlist.get(i)).getId())) {
				return;
			}
		}
		playlist.add(item);
		playlistStore.savePlaylist(playlist);
	}

	public void removeMusic(String id) {
		for (int i = 0; i < playlist.size(); i++) {
			if (((MusicItem) playlist.get(i)).getId().equals(id)) {
				// A running download for the item is paused and cancelled before its partial temp
				// file is deleted.
				if (fileExists(tempPath((MusicItem) playlist.get(i)))) {
					String tmpName = ((MusicItem) playlist.get(i)).getUrl();
					if (downloadTasks.get(((MusicItem) playlist.get(i)).getUrl()) != null) {
						((DownloadTask) downloadTasks.get(tmpName)).pause(tmpName);
						((DownloadTask) downloadTasks.get(tmpName)).cancel();
						downloadTasks.remove(tmpName);
					}

					removeFile(tempPath((MusicItem) playlist.get(i)));

				}
				if (fileExists(localPath((MusicItem) playlist.get(i)))) {
					removeFile(localPath((MusicItem) playlist.get(i)));
				}
				playlist.remove(i);
				// Keeps currentIndex on the same track, e.g. removing index 1 while at 3 gives 2;
				// if the list shrinks to currentIndex or below, it wraps to 0.
				if (i < currentIndex)
					currentIndex--;
				else if (playlist.size() <= currentIndex)
					currentIndex = 0;
			}
		}
		for (int i = 0; i < playQueue.size(); i++) {
			if (((MusicItem) playQueue.get(i)).getId().equals(id)) {
				// Every queue copy of the id is removed; i-- rechecks the slot the next entry
				// shifted into, and an emptied queue leaves queueIndex at -1.
				playQueue.remove(i--);
				if (playQueue.size() <= queueIndex)
					queueIndex = playQueue.size() - 1;
			}
		}
		playlistStore.savePlaylist(playlist);
	}

	public boolean renameFile(String path, String name) {
		File file = new File(path);
		// Returns true only when the source is an existing regular file and the rename succeeds;
		// name is the full target path.
		if (file.exists() && file.isFile()) {
			File newFile = new File(name);
			if (file.renameTo(newFile))
				return true;
		}
		return false;
	}

	public void initBasePath() {
		// External storage is used when mounted, otherwise the app's internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			basePath = Environment.getExternalStorageDirectory() + "/taldabex/";
		} else {
			basePath = getFilesDir().toString() + "/taldabex/";
		}
	}

	public void playMusic(MusicItem item) {
		loading = true;
		if (playlist.size() != 0) {
			try {
				mediaPlayer.reset();
				// Reads from the downloaded file path, unlike startPlayback, which reads the temp
				// file.
				mediaPlayer.setDataSource(localPath(item));
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setLooping(loopMode);
				duration = mediaPlayer.getDuration();
				new Thread(this).start();
				// The title in this broadcast comes from playlist[currentIndex], not from the item
				// argument.
				if (firstBroadcast) {
					mediaPlayer.pause();
					Intent intent = new Intent();
					intent.setAction("cn.taldabex.music");
					intent.putExtra("musicName",
							((MusicItem) playlist.get(currentIndex)).getName());
					intent.putExtra("timeMax", formatTime(duration));
					intent.putExtra("timeNow", formatTime(position));
					intent.putExtra("intMax", duration);
					intent.putExtra("intNow", position);
					if (loopMode)
						intent.putExtra("playType", "Loop");
					else if (randomMode)
						intent.putExtra("playType", "Random");
					else
						intent.putExtra("playType", "Normal");

					intent.putExtra("isPlaying", false);
					sendBroadcast(intent);
					firstBroadcast = false;
				}
			} catch (IOException e) {
			}
		}
	}

	public void playById(String id) {
		for (int i = 0; i < playlist.size(); i++) {

			if (((MusicItem) playlist.get(i)).getId().equals(id)) {

				// If several items share the id, the last one wins; with no match, the previous
				// current track is queued again.
				currentIndex = i;
			}
		}
		playQueue.add((MusicItem) playlist.get(currentIndex));
		// playQueueCurrent pulls queueIndex back to the last entry if this steps past the end.
		queueIndex++;
		mediaPlayer.stop();
		playQueueCurrent();
	}

	public void initStorage() {
		File dir = new File(basePath + "music");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dir = new File(basePath + "tmp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		dir = new File(basePath + "album");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		playlistStore = new DataLoader(this);
		playlist = playlistStore.loadPlaylist();
		if (playlist == null) {
			playlist = new ArrayList();
			playQueue = new ArrayList();
		}

		// The saved play type is 0 for normal, 1 for loop and 2 for random; any other value leaves
		// both flags as they were.
		currentIndex = preferences.getInt("indexMusic");

		int playType = preferences.getInt("playType");

		if (playType == 0) {
			loopMode = false;
			randomMode = false;
		} else if (playType == 1) {
			loopMode = true;
			randomMode = false;
		} else if (playType == 2) {
			loopMode = false;
			randomMode = true;
		}
		// A saved index outside the list resets to 0; otherwise the restored track is announced as
		// not playing, with duration and position still 0 on first create, so both times show
		// "00:00".
		if (playlist.size() <= currentIndex)
			currentIndex = 0;
		else {
			Intent intent = new Intent();
			intent.setAction("cn.taldabex.music");
			intent.putExtra("musicName",
					((MusicItem) playlist.get(currentIndex)).getName());
			intent.putExtra("timeMax", formatTime(duration));
			intent.putExtra("timeNow", formatTime(position));
			intent.putExtra("intMax", duration);
			intent.putExtra("intNow", position);
			if (loopMode)
				intent.putExtra("playType", "Loop");
			else if (randomMode)
				intent.putExtra("playType", "Random");
			else
				intent.putExtra("playType", "Normal");

			intent.putExtra("isPlaying", false);
			sendBroadcast(intent);
		}
	}

	/**
	 * Plays from the temp file and, unlike playMusic, has no pause-on-first-play step and leaves
	 * loading unchanged.
	 */
	public void startPlayback(MusicItem item) {
		if (playlist.size() != 0) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(tempPath(item));
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setLooping(loopMode);
				duration = mediaPlayer.getDuration();
				new Thread(this).start();
			} catch (IOException e) {
			}
		}
	}

	public void playByUrl(String url) {
		for (int i = 0; i < playlist.size(); i++) {

			// The last item with a matching URL is used; with no match, the current track is
			// played.
			if (((MusicItem) (playlist.get(i))).getUrl().equals(url)) {
				currentIndex = i;
			}
		}
		startPlayback((MusicItem) playlist.get(currentIndex));
	}

	public MusicItem findByUrl(String url) {
		if (playlist.size() != 0) {
			for (int i = 0; i < playlist.size(); i++) {

				if (((MusicItem) (playlist.get(i))).getUrl().equals(url))
					return (MusicItem) playlist.get(i);
			}
		}
		return null;
	}

	/**
	 * Marks only items whose id equals the current one as selected, then plays the queue entry at
	 * queueIndex.
	 */
	public void playQueueCurrent() {
		if (playlist.size() != 0) {
			for (int i = 0; playlist.size() > i; i++) {
				if (((MusicItem) (playlist.get(i))).getId().equals(
						((MusicItem) (playlist.get(currentIndex))).getId())) {
					((MusicItem) (playlist.get(i))).setSelected(true);
				} else {
					((MusicItem) (playlist.get(i))).setSelected(false);
				}
			}
			if (playQueue.size() <= queueIndex) {
				queueIndex = playQueue.size() - 1;
			}
			if (fileExists(localPath((MusicItem) playQueue.get(queueIndex)))) {
				playMusic((MusicItem) playQueue.get(queueIndex));
			} else {
				prepareAndPlay((MusicItem) playQueue.get(queueIndex));
			}
			// Saves currentIndex so initStorage can restore it on the next create.
			preferences.putInt(currentIndex, "indexMusic");
		}
	}

	public void prepareAndPlay(MusicItem item) {
		mediaPlayer.reset();
		new PrepareTask(this).execute(new MusicItem[] { item });

	}

	public void playNext() {

		if (playlist.size() != 0) {
			if (randomMode || loopMode) {
				if (randomMode) {
					// Picks any index from 0 to size-1, so a track can repeat; the pick is
					// appended to the queue.
					currentIndex = (int) (Math.random() * playlist.size());
					playQueue.add((MusicItem) playlist.get(currentIndex));
					// Having just appended, this steps queueIndex forward once it lags behind,
					// e.g. queue size 4 with index 2 gives 3.
					if (playQueue.size() > queueIndex + 1) {
						queueIndex++;
					}
					playQueueCurrent();
				} else if (loopMode) {
					// Loop mode leaves both indexes unchanged, so the same queue entry restarts.
					playQueueCurrent();
				}
			} else {
				// Normal mode wraps at the end, e.g. with 5 items index 4 goes to 0.
				if (playlist.size() <= currentIndex + 1) {
					currentIndex = 0;
				} else {
					currentIndex++;
				}
				playQueue.add((MusicItem) playlist.get(currentIndex));
				if (playQueue.size() > queueIndex + 1) {
					queueIndex++;
				}
				playQueueCurrent();
			}
		}
	}

	public void downloadAndPlay(MusicItem item) {
		loading = false;
		dt = (DownloadTask) downloadTasks.get(item.getUrl());
		if (dt == null) {
			dt = new DownloadTask(item.getUrl(), tempPath(item), 1, this, handler);
			downloadTasks.put(item.getUrl(), dt);
		}
		// Once the task is no longer running, the temp file is moved to the local path and
		// PlayThread starts.
		if (!dt.isRunning()) {
			renameFile(dt.getFilePath(), localPath(item));
			new PlayThread(this).start();
		}
	}

	public boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	public String localPath(MusicItem item) {
		// The file name is appended directly to basePath, not under the music directory.
		return basePath + item.getFileName();
	}

	public void playPrevious() {
		if (playlist.size() != 0) {
			// With at most one queue entry there is nothing to step back to, so nothing happens.
			if (playQueue.size() > 1) {
				if (loopMode || randomMode) {
					if (randomMode) {
						if (!(queueIndex == 0)) {
							queueIndex--;
						}
						// Syncs currentIndex to the playlist position of the earlier queue entry,
						// using the last matching id.
						for (int i = 0; i < playlist.size(); i++) {
							if (((MusicItem) playlist.get(i)).getId().equals(((MusicItem) playQueue
									.get(queueIndex)).getId())) {
								currentIndex = i;
							}
						}
						playQueueCurrent();
					} else if (loopMode) {
						playQueueCurrent();
					}
				} else {
					// Normal mode steps currentIndex back with wrap, 0 going to size-1, while
					// queueIndex stops at 0; the queue entry decides which track plays.
					if (currentIndex == 0) {
						currentIndex = playlist.size() - 1;
					} else {
						currentIndex--;
					}
					if (!(queueIndex == 0)) {
						queueIndex--;
					}
					playQueueCurrent();
				}
			}
		}
	}

	public void removeFile(String fileName) {
		File file = new File(fileName);
		file.delete();
	}

	public String tempPath(MusicItem item) {
		return basePath + "/tmp/" + item.getId() + ".tmp";
	}

	public void clearPlaylist() {
		isPlaying = false;
		mediaPlayer.reset();
		// Removes from the end so entries not yet visited keep their indexes; removeMusic also
		// deletes each item's files and saves the list.
		for (int i = playlist.size() - 1; i >= 0; i--) {
			removeMusic(((MusicItem) playlist.get(i)).getId());
		}
		playlist.clear();
		playQueue.clear();
		// Fresh lists replace the fields, so any code holding the old references keeps the emptied
		// lists.
		playlist = new ArrayList();
		playQueue = new ArrayList();
		playlistStore.savePlaylist(playlist);
	}

	public String getPlayMode() {
		String playTypeValue;
		// Loop takes precedence over random, matching the playType values in the broadcasts.
		if (loopMode == true) {
			playTypeValue = "Loop";
		} else if (randomMode == true) {
			playTypeValue = "Random";
		} else
			playTypeValue = "Normal";
		return playTypeValue;
	}

	public void stopIfCurrent(MusicItem item) {
		// Matches by name rather than id, so a different item with the same name also stops
		// playback.
		if (((MusicItem) playQueue.get(queueIndex)).getName().equals(item.getName())) {
			mediaPlayer.reset();
		}
	}
}
