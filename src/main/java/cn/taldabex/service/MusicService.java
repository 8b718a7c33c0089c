/*
 * Runs music playback as a long-lived Android service that other screens drive only through
 * broadcasts carrying a "msg" extra on the app's action. MusicReceiver turns each message into a
 * call such as play, pause, playNext or playSongById, and these resolve a song through the static
 * PlaylistManager and feed a fresh PLMediaPlayer built by resetPlayer. Online songs get their
 * stream address from FetchUrlTask before preparing, while local songs play from the music folder
 * or are fetched again by DownloadTask. Player callbacks move to the next song, broadcast
 * "refresh" so screens re-read the public status fields, and keep the persisted current id, play
 * mode and list type in PrefsStore.
 */
package cn.taldabex.service;

import app.common.data.local.prefs.PrefsStore;
import app.common.model.Song;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.MainActivity;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Shares its state with the rest of the app through public fields and the static instance, so
 * screens read currentTitle, playing, positionText and durationText after each "refresh" broadcast
 * instead of binding to the service.
 */
public class MusicService extends Service {

    public String currentTitle;
    public String currentSongId;
    public String currentArtist;
    public String currentArtwork;
    public boolean playing = false;
    public boolean online = true;
    /**
     * Set in onCreate. Every broadcast and every PrefsStore created by the service goes through
     * this reference, so nothing here works before the service has been created.
     */
    public static MusicService instance;
    /**
     * Replaced on every song change by resetPlayer and set to null by releasePlayer. Callers check
     * for null before touching it.
     */
    public PLMediaPlayer player = null;
    /**
     * Static and rebuilt in onCreate. It holds the loaded song lists, the normal and shuffled id
     * orders, and the stored URL and file of each song.
     */
    public static PlaylistManager playlist;
    /**
     * Play mode values are stored under "playType". MODE_LOOP replays the current song on
     * completion, MODE_RANDOM steps through the shuffled id order, and any other value steps
     * through the normal order.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_LOOP = 1;
    public static int MODE_RANDOM = 2;
    public int playMode = MODE_NORMAL;
    /**
     * 0 means the online list and any other value the local list, as setListType maps it. The
     * value is persisted under "listType".
     */
    public int listType;
    private NotificationCompat.Builder builder;
    public int retryCount;
    public int position = 0; //当前音乐播放的进度
    public int duration = 0;//当前音乐的总时间
    /**
     * The player callbacks keep position in the same units that AppUtils.parseTime returns for a
     * song's duration string, and the Text fields hold the formatted versions.
     */
    public boolean stalled;
    public String durationText;
    public String positionText;
    public int bufferProgress;
    private MusicReceiver musicReceiver;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener;
    /**
     * Null whenever no lock is held. acquireWifiLock and releaseWifiLock rely on this to avoid
     * creating or releasing a lock twice.
     */
    private WifiManager.WifiLock wifiLock;
    private PrefsStore store;




    /**
     * Resumes the existing player. If there is no player yet, it starts the remembered song
     * instead, but only when the current list is non-empty and currentSongId resolves to a song in
     * it.
     */
    private void play() {
        if (player == null) {
            if (playlist.getCurrentSongs().size() > 0 && this.currentSongId != null && !this.currentSongId.equals("") && playlist.getSong(this.currentSongId) != null) {
                playSongById(this.currentSongId, this.online);
            }
            // This early return skips the refresh broadcast and the Wi-Fi lock, because
            // playSongById sends its own broadcast through playSong.
            return;
        }
        if (!player.isPlaying()) {
            this.playing = true;
            this.player.start();
        }
        // 通知播放页面更新UI
        Intent intent = new Intent();
        // Screens listen on this action and re-read the public status fields when the extra is
        // "refresh". The service's own receiver also gets this broadcast; its msg matches none of
        // the command branches, so it is ignored.
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        instance.sendBroadcast(intent);
        // A network stream needs Wi-Fi to stay awake while playing. pause and stopPlayback give
        // the lock back.
        acquireWifiLock();
    }

    /**
     * Switches between the online and local list when the requested mode differs from the current
     * one, then plays the song. With a null id it passes playlist.getSong(null) to playSong and
     * returns false, leaving currentSongId unchanged.
     */
    private boolean playSongById(String id, Boolean isOnline) {

        if (id == null) {
            playSong(playlist.getSong(id), true);
            return false;
        }
        // The list has to be reloaded before the lookup on the line below, because getSong
        // searches whichever list setListType just loaded.
        if (this.online != isOnline) {
            if (isOnline) {
                setListType(0);
            } else {
                setListType(1);
            }
            this.online = isOnline;
        }

        playSong(playlist.getSong(id), true);
        this.currentSongId = id;
        return true;
    }

    /**
     * Moves one step forward in the normal or the shuffled order and wraps at the end. For
     * example, with five ids and the current song at index 4, i becomes 5 and wraps to 0, so the
     * first song plays.
     */
    private void playNext() {
        int i;
        if (this.playMode == MODE_RANDOM) {
            // The shuffled order comes from getRandomIds, so in random mode next and previous stay
            // consistent with each other for as long as that list stays the same.
            i = this.playlist.getRandomIndex(this.currentSongId) + 1;
            if (i >= this.playlist.getRandomIds().size()) {
                i = 0;
            }
            this.currentSongId = playlist.getRandomIds().get(i);
        } else {
            i = this.playlist.getIndex(this.currentSongId) + 1;
            if (i >= this.playlist.getIds().size()) {
                i = 0;
            }
            this.currentSongId = this.playlist.getIds().get(i);
        }

        // playSong stores the new id in PrefsStore again, so the step survives a restart of the
        // service.
        playSong(this.playlist.getSong(this.currentSongId), true);
    }

    /*
     * 上一首
     */
    private void playPrevious() {
        // Mirrors playNext with the step reversed. At index 0, i becomes -1 and wraps to size - 1,
        // so with five ids the song at index 4 plays.
        int i;
        if (this.playMode == MODE_RANDOM) {
            i = this.playlist.getRandomIndex(this.currentSongId) - 1;
            if (i < 0) {
                i = this.playlist.getRandomIds().size() - 1;
            }
            this.currentSongId = this.playlist.getRandomIds().get(i);
        } else {
            i = this.playlist.getIndex(this.currentSongId) - 1;
            if (i < 0) {
                i = this.playlist.getIds().size() - 1;
            }
            this.currentSongId = this.playlist.getIds().get(i);
        }

        playSong(this.playlist.getSong(this.currentSongId), true);
    }

    // 暂停
    private void pause() {
        // With no player there is nothing to pause, and no broadcast is sent.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            this.playing = false;
            player.pause();
        }
        // 通知播放页面更新UI
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        instance.sendBroadcast(intent);
        // The refresh broadcast and the lock release happen even when the player was already
        // paused. Repeated pause messages are harmless because releaseWifiLock ignores a null
        // lock.
        releaseWifiLock();
    }

    // 停止
    public void stopPlayback() {
        // Unlike resetPlayer, this keeps the stopped player object, so a later play() calls start
        // on it rather than building a new one.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            this.playing = false;
            player.stop();
        }
        // 通知播放页面更新UI
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        instance.sendBroadcast(intent);
        releaseWifiLock();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything else, because PlaylistManager, PrefsStore and every
        // broadcast below use it.
        instance = this;
        // 以前台服务运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The foreground notification channel is created only on Android O and above. On older
            // versions the service runs without startForeground.
            final NotificationChannel channel = new NotificationChannel("com.ibabyzione.musicbox", "musicbox", NotificationManager.IMPORTANCE_LOW);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // If the notification service is unavailable, onCreate returns here, so the playlist,
            // receivers and stored state below are never set up.
            if (service == null)
                return;
            service.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "com.ibabyzione.musicbox");
            final Notification build = builder.setAutoCancel(true).setCategory("service").setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX).build();
            // Running in the foreground keeps the system from stopping playback when no screen is
            // open.
            startForeground(101, build);
        }


        this.playlist = new PlaylistManager(this.instance);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested without a listener, so this service does not react when another app
        // takes focus. Only phone calls pause it, through registerPhoneListener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);// 请求获得声音焦点
        // 注册监听来电
        registerPhoneListener();
        // After this registration, broadcasts start reaching MusicReceiver, which calls into
        // playlist. That is why playlist is created above, before the receiver is registered.
        registerMusicReceiver();
        store = new PrefsStore(this.instance);
        // These three folders under the app's storage path must exist before downloads write into
        // "music" and the player caches into it, as set in buildPlayerOptions.
        File file = new File(AppUtils.getStoragePath(this.instance) + "music");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(AppUtils.getStoragePath(this.instance) + "tmp");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(AppUtils.getStoragePath(this.instance) + "album");
        if (!file.exists()) {
            file.mkdirs();
        }

        // Restores the last played song and mode that playSong and setPlayMode persisted.
        // PrefsStore takes the value first and the key second when storing.
        this.currentSongId = this.store.getString("cursorId");
        playMode = this.store.getInt("playType");

        // The list loads using the default online flag, because the stored listType is not read
        // back here.
        playlist.loadList(online);//初始化，读取列表
        // If the remembered id is not in the loaded list, the title falls back to the welcome
        // text.
        Song song = this.playlist.getSong(this.currentSongId);
        if (song == null) {
            this.currentTitle = "欢迎使用";
        } else {
            this.currentTitle = song.getName();
            this.currentArtist = song.getDuration();
        }
        this.durationText = AppUtils.formatTime(duration);
        this.positionText = AppUtils.formatTime(position);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so all control goes through
        // MusicReceiver broadcasts.
        return null;
    }

    /*
     * 播放指定歌曲
     */
    private void playSong(Song song, boolean isExecPrepareAync) {
        // Does nothing when the current list is empty or the song is null, and then no refresh
        // broadcast is sent.
        if (playlist.getCurrentSongs() == null || playlist.getCurrentSongs().size() == 0) {
            return;
        }
        if (song == null) {
            return;
        }
        // The status fields are set before the player is even created, so the broadcast below
        // already shows the new song with position 0 and its listed duration.
        this.playing = true;
        this.position = 0;
        this.duration = AppUtils.parseTime(song.getDuration());
        this.durationText = AppUtils.formatTime(duration);
        this.positionText = AppUtils.formatTime(position);
        this.currentSongId = song.getId();
        // The song id is persisted under "cursorId", which onCreate reads back on the next start.
        PrefsStore store = new PrefsStore(this.instance);
        store.putString(this.currentSongId, "cursorId");

        // The service's online flag, not anything stored on the song, decides whether the song is
        // streamed or played from the music folder.
        if (this.online == true) {
            playOnline(song);
        } else {
            playLocalOrDownload(song, false, isExecPrepareAync);
        }
        // 通知播放页面更新UI
        Intent intent = new Intent();
        // This refresh goes out right away, while the URL fetch or prepare is still running.
        // onPrepared sends another one once playback really starts.
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        instance.sendBroadcast(intent);
    }

    /*
     * 在线播放，没有播放地址时先异步获取
     */
    private void playOnline(Song song) {
        // Without a network connection it shows a toast only if the main screen exists, and it
        // leaves the old player untouched.
        if (!AppUtils.isNetworkAvailable(instance)) {
            MainActivity activity = MainActivity.instance;
            if (activity != null) {
                AppUtils.showToast(activity, "没有网络，无法在线播放");
            }
            return;
        }
        // The player is recreated before the data source is set, because each PLMediaPlayer here
        // plays only one source.
        resetPlayer();
        currentTitle = "正在获取播放地址……";
        // The stored URL is checked on the playlist's copy of the song, but setDataSource uses the
        // URL of the song object that was passed in.
        if (playlist.getSong(song.getId()).getUrl() != null && !playlist.getSong(song.getId()).getUrl().equals("")) {
            try {
                player.setDataSource(song.getUrl());
                player.prepareAsync();
            } catch (IOException e) {
                playNext();
            }
        } else {
            // The fetch runs off the main thread. Its onPostExecute prepares the player only if
            // this song is still current when the address arrives.
            new FetchUrlTask().execute(song);
        }
    }

    /**
     * Maps each "msg" extra to one service action. It reads extras without a null check, so every
     * sender must include "msg".
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().getString("msg");
            if (msg.equals("PLAY")) {
                play();
            } else if (msg.equals("PAUSE")) {
                pause();
            } else if (msg.equals("NEXT")) {
                playNext();
            } else if (msg.equals("playZDMusicById")) {
                // "isOnline" defaults to true, so a sender that leaves it out plays from the
                // online list.
                String id = intent.getExtras().getString("id");
                Boolean onlineType = intent.getExtras().getBoolean("isOnline", true);
                playSongById(id, onlineType);
            } else if (msg.equals("PRE")) {
                playPrevious();
            } else if (msg.equals("Normal")) {
                setPlayMode(MODE_NORMAL);
            } else if (msg.equals("STOP")) {
                stopPlayback();
            } else if (msg.equals("Loop")) {
                setPlayMode(MODE_LOOP);
            } else if (msg.equals("Random")) {
                setPlayMode(MODE_RANDOM);
            } else if (msg.equals("download")) {
                // Builds a Song from the "f_" extras and adds it to the local list. The empty
                // string appended to the name turns a missing name into the text "null" rather
                // than a null value.
                Song song = new Song();
                song.setId(intent.getExtras().getString("f_id"));
                song.setName(intent.getExtras().getString("f_name") + "");
                song.setMusicSize(intent.getExtras().getString("f_music_size"));
                song.setFile(intent.getExtras().getString("f_file"));
                addSong(song, false);
                new DownloadTask().execute(song);
            } else if (msg.equals("redownload")) {
                Song song = new Song();
                song.setId(intent.getExtras().getString("f_id"));
                song.setName(intent.getExtras().getString("f_name") + "");
                song.setMusicSize(intent.getExtras().getString("f_music_size"));
                song.setFile(intent.getExtras().getString("f_file"));
                addSong(song, false);
                new DownloadTask().execute(song);
            } else if (msg.equals("errplay")) {
                // 播放出错，切换到下一首
                playNext();
            } else if (msg.equals("addMusic")) {
                // Only adds the song to the online list; nothing starts playing.
                Song song = new Song();
                song.setId(intent.getExtras().getString("f_id"));
                song.setName(intent.getExtras().getString("f_name") + "");
                song.setMusicSize(intent.getExtras().getString("f_music_size"));
                song.setFile(intent.getExtras().getString("f_file"));
                addSong(song, true);
            } else if (msg.equals("addAndPlayMusic")) {
                // Adds the song to the list selected by isOnline, then plays it. playSongById
                // switches lists first if needed, so the song is found in the list it was just
                // added to.
                Song song = new Song();
                song.setId(intent.getExtras().getString("f_id"));
                song.setName(intent.getExtras().getString("f_name") + "");
                song.setMusicSize(intent.getExtras().getString("f_music_size"));
                song.setFile(intent.getExtras().getString("f_file"));
                final Boolean isOnline = intent.getExtras().getBoolean("isOnline", true);
                addSong(song, isOnline);
                playSongById(song.getId(), isOnline);

            }
        }

    }

    /*
     * 异步获取在线地址
     *
     */
    private class FetchUrlTask extends AsyncTask<Song, Integer, String> {
        /**
         * Kept in a field because onPostExecute needs the id to check that this song is still the
         * one selected.
         */
        Song song;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Song... params) {
            this.song = params[0];
            ApiClient api = new ApiClient(instance);
            try {
                // A null id returns null, and onPostExecute then leaves the player unprepared.
                if (song.getId() == null) {
                    return null;
                }
                // The result of the API call becomes the song's URL. It is then stored in the
                // playlist, so the next playOnline call for this song skips the fetch.
                api.callMethod("GetMusicURL", "" + song.getId());
                song.setUrl(api.getResult());
                AppUtils.log("music_url", api.getResult());

                // When not logged in and "is_lock" is 1, each fetched address increments the
                // "notloginplaynumber" counter, unless the counter already equals 999.
                int isLock =store.getInt("is_lock");
                if(!AppUtils.isLoggedIn(instance)){
                    if(isLock==1) {
                        int notloginplaynumber = store.getInt("notloginplaynumber");
                        if(notloginplaynumber!=999) {
                            store.putInt(notloginplaynumber+1, "notloginplaynumber");
                        }
                    }
                }
                //存入列表
                playlist.setSongUrl(song.getId(), song.getUrl());

            } catch (ClientProtocolException e) {
                // Any failure sets the failure title and returns null. onPostExecute then
                // overwrites the title with the connecting text.
                currentTitle = "获取播放地址失败";
                return null;
            } catch (JSONException e) {
                currentTitle = "获取播放地址失败";
                return null;
            } catch (IOException e) {
                currentTitle = "获取播放地址失败";
                return null;
            }

            // Returns the URL just stored on the song; onPostExecute hands it to the player.
            return song.getUrl();
        }

        @Override
        protected void onPostExecute(String result) {
            // The title is set to the connecting text even when the fetch failed, and the song
            // title comes back once the info listener sees playback.
            currentTitle = "正在连接……";
            //将歌曲放入到播放器进行缓存（已切到别的歌时不放）
            if (result != null && song.getId().equals(currentSongId)) {
                // player is whatever resetPlayer last built. If the user moved on to another song,
                // the id check above keeps this URL away from the newer player.
                try {
                    player.setDataSource(result);
                    player.prepareAsync();
                } catch (IOException e) {
                    currentTitle = "获取播放地址失败";
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /*
     * 报告错误
     *
     */
    private class ReportErrorTask extends AsyncTask<String, Integer, String> {
        static final String to = "musicerror@mail.example";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the error description as a suggestion query, URL-encoded with the platform
            // default charset. Network or parse errors are dropped and nothing is reported back.
            String text = params[0];
            ApiClient api = new ApiClient(instance);

            try {
                api.sendQuery("Suggest&mail=" + to + "&content=" + URLEncoder.encode(text) + "&from=2");
            } catch (JSONException e) {
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Tears down any previous player and builds a new one with all four listeners attached. Every
     * playOnline and playLocalOrDownload call starts here, so listeners never carry over between
     * songs.
     */
    public void resetPlayer() {
        // stop and release are wrapped together because a player caught mid-prepare can throw
        // IllegalStateException. The reference is cleared even in that case.
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (IllegalStateException e) {
                // 播放器状态异常时忽略
            }
            player = null;
        }

        // Status is cleared before the new player exists. Screens get "music_clear" instead of
        // "refresh" so they can blank the progress display.
        playing = false;
        this.position = 0;
        // The lock is taken here because every new player is about to load a source, which may be
        // a network stream.
        acquireWifiLock();
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "music_clear");
        instance.sendBroadcast(intent);

        AVOptions options = buildPlayerOptions();
        player = new PLMediaPlayer(this, options);

        // A partial wake lock keeps the CPU running while the screen is off, so decoding does not
        // stop.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        // With the network down, completion only resets the counters and does not advance, so
        // playback stops instead of cycling through songs that cannot load.
        player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (AppUtils.isNetworkAvailable(instance) == false) {
                    position = 0;
                    duration = 0;
                    return;
                }
                retryCount = 0;
                position = 0;
                duration = 0;
                // In loop mode playSongById rebuilds the player for the same id. Otherwise
                // playNext follows the normal or shuffled order.
                if (playMode == MODE_LOOP) {
                    playSongById(currentSongId, online);
                } else {
                    playNext();
                }
            }

        });

        // On an error with the network up, it reports the song's id, name and last positionText in
        // the background, then moves to the next song. Returning false leaves the error unhandled
        // for the player.
        player.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int errorCode) {
                if (AppUtils.isNetworkAvailable(instance) == false) {
                    position = 0;
                    duration = 0;
                    return false;
                }
                retryCount = 0;
                position = 0;
                duration = 0;
                // The song can be null if the current id is no longer in the loaded list, and then
                // no report is sent.
                Song song = playlist.getSong(currentSongId);
                // 报告错误
                if (song != null) {
                    new ReportErrorTask().execute(new String[]{"音乐ID:" + song.getId() + " 歌曲名称：" + song.getName() + " 播放到" + positionText + "出现错误，无法继续播放，文件可能已经损坏"});
                }

                playNext();
                return false;
            }
        });
        // Playback starts as soon as preparation finishes, so every prepareAsync call in this
        // class leads to automatic play.
        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                player.start();
                playing = true;
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "refresh");
                instance.sendBroadcast(intent);
            }
        });

        // Keeps playing and currentTitle in step with the player. It broadcasts only when the
        // playing state changes or a buffering code arrives, and between broadcasts it quietly
        // refreshes the position fields.
        player.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // Because playing is set true before prepare and again in onPrepared, the first
                // branch below fires only after something such as buffering has cleared it.
                if (player.isPlaying()) {
                    if (player.isPlaying() != playing) {
                        Song song = playlist.getSong(currentSongId);
                        if (song == null) {
                            currentTitle = "欢迎使用";
                        } else {
                            currentTitle = song.getName();
                        }
                        playing = true;
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "refresh");
                        instance.sendBroadcast(intent);
                    } else if (what == 10005) {
                        playing = true;
                        Song song = playlist.getSong(currentSongId);
                        if (song == null) {
                            currentTitle = "欢迎使用";
                        } else {
                            currentTitle = song.getName();
                            duration = AppUtils.parseTime(song.getDuration());
                        }
                        position = (int) player.getCurrentPosition();
                        durationText = AppUtils.formatTime(duration);
                        positionText = AppUtils.formatTime(position);
                    } else if (what == 701) {
                        currentTitle = "正在缓冲，请稍后";
                        playing = false;
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "refresh");
                        instance.sendBroadcast(intent);

                    } else if (what == 1) {
                        // 说明播放失败，自动播放下一首
                        playNext();

                    }

                } else {
                    // When the player has stopped but playing is still true, the service shows the
                    // buffering title and tells the screens.
                    if (player.isPlaying() != playing) {
                        currentTitle = "正在缓冲，请稍后";
                        playing = false;
                        Intent intent = new Intent();
                        intent.setAction("cn.taldabex.music");
                        intent.putExtra("msg", "refresh");
                        instance.sendBroadcast(intent);
                    }

                }

            }
        });
    }

    /*
     * 本地和下载播放
     *
     * @param Song song
     * @param isScrollBarOperate
     * @param Boolean isExecPrepareAync
     */
    private void playLocalOrDownload(Song song, boolean isScrollBarOperate, boolean isExecPrepareAync) {
        // The player is reset even when the song ends up being downloaded, so the previous song
        // stops right away.
        resetPlayer();
        // An empty file name on the playlist entry means the song was never downloaded, so it is
        // fetched again instead of played.
        if (playlist.getSong(song.getId()).getFile() == null || playlist.getSong(song.getId()).getFile().equals("")) {
            AppUtils.showToast(instance, "文件丢失，现在为您重新下载，下载完成后可以选择播放");
            new DownloadTask().execute(song);
        } else {
            // The missing-file check applies only in local mode. In online mode the path is handed
            // to the player and any failure goes to playNext.
            if (!AppUtils.fileExists(getLocalPath(song)) && online == false) {
                //本地没有这个文件，现在重新下载

                AppUtils.showToast(instance, "文件丢失，现在为您重新下载，下载完成后可以选择播放");
                new DownloadTask().execute(song);
            } else {
                // getLocalPath reduces the stored file name to its last path segment, so the
                // player only ever reads inside the music folder.
                try {
                    player.setDataSource(getLocalPath(song));
                    player.prepareAsync();
                } catch (IOException e) {
                    playNext();
                }

            }
        }
    }

    /*
     * 设置是否播放在线还是本地
     *
     * @param int type
     */
    private void setListType(int type) {
        // Any type other than 0 selects the local list.
        if (type == 0) {
            this.online = true;
        } else {
            this.online = false;
        }

        // Reloading replaces the lists that getSong, getIndex and getIds read from, so index and
        // id lookups then refer to the new list.
        playlist.loadList(this.online);

        listType = type;
        PrefsStore store = new PrefsStore(this.instance);
        // The list type is persisted under "listType" with value first and key second, matching
        // the other PrefsStore writes.
        store.putInt(this.listType, "listType");
    }

    /*
     * 设置歌曲在线还是本地
     *
     * @param String id
     * @param Boolean online
     */
    public void setSongOnline(String id, Boolean online) {
        // If the song that changed is the one playing, playback moves to the next song so the
        // current source is not kept.
        playlist.setSongOnline(id, online);
        if (id.equals(currentSongId)) {
            playNext();
        }
    }

    /**
     * Unlike resetPlayer, this stops without guarding against IllegalStateException and does not
     * create a new player. It is used when the service is destroyed.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        this.playing = false;
    }

    /*
     * 异步下载
     *
     */
    private class DownloadTask extends AsyncTask<Song, Integer, String> {
        /**
         * Kept in a field so the OkHttp callback can record the downloaded file against the song's
         * id.
         */
        Song song;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Song... params) {
            // Runs the same address lookup and not-logged-in counter as FetchUrlTask, and then
            // starts the download.
            this.song = params[0];
            ApiClient api = new ApiClient(instance);
            try {
                if (song.getId() == null) {
                    return null;
                }
                api.callMethod("GetMusicURL", "" + song.getId());
                song.setUrl(api.getResult());
                AppUtils.log("music_url", api.getResult());

                int isLock =store.getInt("is_lock");
                if(!AppUtils.isLoggedIn(instance)){
                    if(isLock==1) {
                        int notloginplaynumber = store.getInt("notloginplaynumber");
                        if(notloginplaynumber!=999) {
                            store.putInt(notloginplaynumber + 1, "notloginplaynumber");
                        }
                    }
                }

                // The download is queued on OkHttp's own threads, so doInBackground returns right
                // after enqueue, and onPostExecute runs before any bytes arrive.
                Request request = new Request.Builder()
                        .url(song.getUrl())
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    // Each download gets a fresh random 32-character name, so a repeated download
                    // never overwrites an earlier file for the same song.
                    final String fileName = AppUtils.randomString(32);
                    String filePath = AppUtils.getStoragePath(instance) + "music/" + fileName;
                    // The finished file takes the same extension that buildPlayerOptions gives to
                    // the player cache, and only files with this name are recorded in the
                    // playlist.
                    String tempFile = AppUtils.getStoragePath(instance) + "music/" + fileName + ".taldabex";

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-success response is closed and dropped. Nothing is written and the
                        // playlist entry is not changed.
                        if (!response.isSuccessful()) {
                            response.close();
                            return;
                        }
                        // Any leftover file with the same name is removed first, because
                        // RandomAccessFile in "rw" mode writes over old content without shortening
                        // the file.
                        File files = new File(filePath);
                        if (files.exists()) {
                            files.delete();
                        }
                        InputStream inputStream = response.body().byteStream();
                        RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
                        // The body is copied in 2048-byte chunks. A read or write exception ends
                        // the loop with complete still false.
                        byte[] b = new byte[2048];
                        int j = 0;
                        boolean complete = false;
                        try {
                            while ((j = inputStream.read(b)) != -1) {
                                randomAccessFile.write(b, 0, j);
                            }
                            complete = true;
                        } catch (Exception e) {
                            // 下载中断时删掉已写入的部分
                        } finally {
                            randomAccessFile.close();
                            inputStream.close();
                            // Only a fully written file is renamed and recorded on the song; a
                            // partial file is deleted. So an interrupted download never leaves a
                            // file that getLocalPath would hand to the player.
                            if (complete) {
                                AppUtils.renameFile(filePath, tempFile);
                                playlist.setSongFile(song.getId(), fileName + ".taldabex");
                            } else {
                                files.delete();
                            }
                        }
                    }

                    // Transport failures leave no file and no playlist change, so the song keeps
                    // its old file value.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 下载失败
                    }

                });

            } catch (ClientProtocolException e) {
                currentTitle = "获取播放地址失败";
                return null;
            } catch (JSONException e) {
                currentTitle = "获取播放地址失败";
                return null;
            } catch (IOException e) {
                currentTitle = "获取播放地址失败";
                return null;
            }

            // The result is always null because the download is still running; onPostExecute does
            // not use it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            currentTitle = "正在连接……";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /*
     * 重新设置播放模式
     *
     * @param int type
     */
    private void setPlayMode(int type) {
        // The mode is persisted under "playType", which onCreate reads back when the service
        // starts.
        this.playMode = type;
        PrefsStore store = new PrefsStore(this.instance);
        store.putInt(this.playMode, "playType");
    }

    public ArrayList<Song> getOnlineList() {
        return playlist.getOnlineSongs();
    }

    public ArrayList<Song> getLocalList() {
        return playlist.getCurrentSongs();
    }

    /*
     * 本地文件路径
     */
    public String getLocalPath(Song song) {
        // Joins the music folder with the last path segment of the song's file. For example, a
        // file value of "a/b/x.taldabex" gives "music/x.taldabex", and a null file gives
        // "music/null" through string concatenation.
        return AppUtils.getStoragePath(instance) + "music/" + localFileName(song.getFile());
    }

    /**
     * Removes any directory part with File.getName and turns "." or ".." into an empty name, so
     * the result never points above the music folder. A null file stays null.
     */
    private static String localFileName(String file) {
        if (file == null) {
            return null;
        }
        String name = new File(file).getName();
        if (name.equals(".") || name.equals("..")) {
            return "";
        }
        return name;
    }

    public ArrayList<Song> getSongList() {
        return playlist.getSongs();
    }

    /*
     * 添加音乐
     *
     * @param Song song
     * @param Boolean online
     */
    private boolean addSong(Song song, Boolean online) {
        // Always returns true, whatever playlist.addSong does.
        playlist.addSong(song, online);
        return true;
    }

    /*
     * 读取广播
     *
     */
    public void registerMusicReceiver() {
        // The receiver is registered as not exported, so only broadcasts from inside this app
        // reach MusicReceiver.
        musicReceiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.taldabex.music");
        registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    // 注册电话监听
    private void registerPhoneListener() {

        // Without telephony service, for example on a device with no phone radio, the service
        // simply never reacts to calls.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        this.telephonyManager = telephonyManager;
        if (this.telephonyManager == null) {
            return;
        }
        // Pauses when a call is active and resumes when the phone returns to idle. Other call
        // states are ignored, so ringing alone does not pause playback.
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 拨打电话和通话状态时停止播放
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: // 电话待机状态，继续播放
                        // play() is guarded here because a null player would make play() start the
                        // remembered song instead of resuming.
                        if (player != null) {
                            play();
                        }
                        break;
                }
            }
        };
        this.phoneListener = listener;
        try {
            // Listening can throw on some devices, for example when permission is missing. In that
            // case the error is printed and the service keeps running without call handling.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unregisterPhoneListener() {
        if (telephonyManager != null && phoneListener != null) {
            // LISTEN_NONE detaches the listener. Both references are then cleared, so a second
            // call does nothing.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
            phoneListener = null;
        }
    }

    /**
     * Stops the player without releasing it when the current song has the same name as the given
     * one. Songs are compared by name rather than id, and any exception, including a null name, is
     * swallowed.
     */
    public void stopIfCurrent(Song song) {
        try {
            if (this.playlist.getSong(currentSongId) != null && this.playlist.getSong(currentSongId).getName().equals(song.getName())) {
                if (this.player != null) {
                    this.player.stop();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Call events are detached first so the listener cannot call play() on a player that is
        // being released.
        unregisterPhoneListener();
        releasePlayer();

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Audio focus is given up with the same null listener it was requested with in onCreate.
        audioManager.abandonAudioFocus(null);
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    /**
     * Creates and acquires a lock only when none is held, so repeated calls from play and
     * resetPlayer hold at most one lock.
     */
    private void acquireWifiLock() {
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock("MusicBox");
            wifiLock.acquire();
        }
    }

    /**
     * Releases the lock and clears the field, which lets the next acquireWifiLock call create a
     * new one.
     */
    private void releaseWifiLock() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * The player retries opening once, caches streamed data into the music folder with the
     * download extension, and uses accurate seeking.
     */
    private AVOptions buildPlayerOptions() {
        AVOptions options = new AVOptions();
        options.setInteger("open-retry-times", 1);
        options.setString("cache-dir", AppUtils.getStoragePath(instance) + "music");
        options.setString("cache-ext", "taldabex");
        options.setInteger("accurate-seek", 1);
        return options;
    }
}
