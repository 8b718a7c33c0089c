/*
 * Runs the app's background music playback: one ExoPlayer, a shared playlist manager and the id of
 * the current track, driven by string commands sent as broadcasts with action "cn.taldabex.music"
 * and a "msg" extra. On creation it posts a foreground notification (Android O and later), loads
 * the saved track id and play mode, builds the playlist and the player, and registers the
 * broadcast and call-state listeners. A play request flows from setPlayMusic to playMusic, then to
 * playNetMusic (fetching a stream address first if none is cached) or playLocalMusic (downloading
 * the file again if it is missing), and finally to playMp3, which loads, prepares and starts the
 * player. Player events advance to the next track when one ends or fails, and a "refresh"
 * broadcast tells other screens to reread the public status fields. Other code reaches the running
 * instance through the static mService field.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.model.Mp3Info;
import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.utils.ExoVideoCacheManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import static cn.taldabex.music.ui.old.framework.library.utils.Utils.fileIsExists;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.isLogin;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.isNetWorkAvailable;
import static cn.taldabex.music.ui.old.framework.library.utils.Utils.showMessageToast;
import static cn.taldabex.music.utils.FileUtils.getMusicPath;

/**
 * The public fields serve as a status snapshot that other code reads directly; the progress
 * runnable, the player listener and the play methods keep them up to date.
 */
public class MusicService extends Service  {
    /**
     * Play modes are stored under "playType". RANDOMPLAY makes next and previous walk the random
     * list, LOOPPLAY replays the current track when it ends, and any other value walks the sorted
     * list.
     */
    public static int NORMALPLAY = 0;
    public static int LOOPPLAY = 1;
    public static int RANDOMPLAY = 2;
    /**
     * Assigned in onCreate and used as the Context for broadcasts and toasts, including from
     * background task and network callback threads.
     */
    public static MusicService mService = null;
    public String musicName;
    public String musicSize;
    /**
     * musicTime and musicNow are display strings built with Utils.changeInt2Time from nMaxTime and
     * nNowTime.
     */
    public String musicTime;
    public String musicNow;
    public String musicCover;
    public boolean isPlaying = false;
    public boolean isHanding = false;
    public boolean isOnline = true;//是否在线播放
    public SimpleExoPlayer mPlayer = null;
    public int nPlayType = NORMALPLAY;//播放模式
    /**
     * While the player is playing, the progress runnable copies getCurrentPosition() into this
     * field.
     */
    public int nNowTime = 0;//当前播放时间
    public int nMaxTime = 0;//最大播放时间
    public int nGoTime = 0;//网络暂停时记录的时间点
    public int nIntStart = 0;
    /**
     * Saved under "cursorId" whenever a track starts. An empty string or "none" means no track is
     * selected: nextMusic writes "", and the progress runnable tests for "none".
     */
    public String sCursorId;//当前播放音乐id
    public boolean okOnline = false ;//在线列表是否成功取得
    public int listType;//在线离线列表
    /**
     * Static and shared by every instance; onCreate replaces it, and the background tasks call it
     * by name to record addresses and file names.
     */
    private static MusicList oMusicList;//播放列表管理器
    private DataSave mDataSave;
    private Runnable mRunnable;
    private PhoneStateListener mPhoneStateListener;//电话监听器
    private TelephonyManager mTelephonyManager;//电话管理器
    private MusicPlayReceiver musicInfoReceiver;
    private WifiManager.WifiLock mWifiLock;
    private Mp3Info currentMap3Info;
    private NotificationCompat.Builder mNotificationBuilder;//通知对象
    /**
     * Set when a call begins while playback was requested, and cleared when the call ends.
     * Resuming after the call only happens when this flag is set.
     */
    private boolean mPausedByCall = false;//是否因通话暂停
    /**
     * Bound to the main looper, so the progress runnable runs on the same thread as the player.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate() {
        super.onCreate();
        mService = this;
        // A channel must exist before startForeground on Android O and later. On older versions no
        // foreground notification is posted, and mNotificationBuilder stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.ibabyzione.musicbox", "musicbox", NotificationManager.IMPORTANCE_LOW);
            // 获取通知管理器
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Returning here ends onCreate early, so the playlist, audio focus, listeners,
            // receiver and player are not set up in that case.
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(notificationChannel);
            mNotificationBuilder = new NotificationCompat.Builder(this, "com.ibabyzione.musicbox");
            // Foreground notification id 101 is built from the channel created above; it keeps the
            // service running in the foreground while the app is in the background.
            this.startForeground(101, mNotificationBuilder
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build());
        }
        oMusicList = new MusicList();
        // Focus is requested once with no change listener, so later focus loss is not reported to
        // this service. onDestroy abandons it.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //请求音频焦点
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        startTelephonyListener();//监听电话
        regReceiver();//注册广播接收
        mDataSave = DataSave.getDataSave();
        sCursorId = mDataSave.Load_String("cursorId");
        nPlayType = mDataSave.Load_Int("playType");
        // isOnline still has its default of true here, so the service always starts on the online
        // playlist.
        oMusicList.initPlayList(isOnline);
        Mp3Info mi = oMusicList.getMp3Info(sCursorId);
        if (mi == null) {
            musicName = "欢迎使用";
        } else {
            musicName = mi.getName();
            musicSize = mi.getMusicSize();
        }
        musicTime = Utils.changeInt2Time(nMaxTime);
        musicNow = Utils.changeInt2Time(nNowTime);
        // Runs once a second while the player plays. It rebuilds the display fields from the
        // current track, then copies the player position into nNowTime. The time strings are
        // formatted before the position is updated, so they show the previous run's values.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                int currentPosition=0;
                if (mPlayer != null) {
                    try {
                         currentPosition = (int) mPlayer.getCurrentPosition();
                    }catch (IllegalStateException e){
                        return;
                    }
                }
                // With an empty list or no selection, the welcome text is shown and both times are
                // zeroed after the strings are formatted, so the next run shows 0.
                if(oMusicList.getPlayList().size()!=0 && !sCursorId.equals("none")){
                    Mp3Info mi = oMusicList.getMp3Info(sCursorId);
                    if (mi == null) {
                        musicName = "欢迎使用";
                    } else {
                        musicName = mi.getName();
                        musicSize = mi.getMusicSize();
                    }
                    musicTime = Utils.changeInt2Time(nMaxTime);
                    musicNow = Utils.changeInt2Time(nNowTime);
                }else{
                    musicName = "欢迎使用";
                    musicTime = Utils.changeInt2Time(nMaxTime);
                    musicNow = Utils.changeInt2Time(nNowTime);
                    nMaxTime = 0;
                    nNowTime = 0;
                }
                // With no player yet, polling continues every second without reading any player
                // state.
                if (mPlayer == null) {
                    Next();
                    return;
                }
                if (mPlayer.isPlaying()) {
                    nNowTime = currentPosition;
                }
                isPlaying = mPlayer.isPlaying();
                // Polling is only rescheduled while playing, so a pause ends the loop even if the
                // removeCallbacks call in the listener has not run yet.
                if (isPlaying) Next();
            }
            // Posts this same runnable again after 1000 ms.
            public void Next() {
                handler.postDelayed(this, 1000L);
            }
        };

        // Called last, after the playlist and mRunnable exist, because the player listener uses
        // both.
        initPlayer();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a notification that opens MainActivity when tapped. Assigning the flags field
     * replaces every flag the builder had set, leaving only FLAG_AUTO_CANCEL.
     */
    public Notification getNotification() {
        Intent mIntent = new Intent(this, MainActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "")
                .setContentTitle("服务运行于前台")
                .setContentText("service被设为前台进程")
                .setTicker("service正在后台运行...")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                // 设置声音，震动，呼吸灯效果，点击通知后消失
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(mPendingIntent)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * 初始化播放器
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initPlayer() {
        // Any earlier player is stopped if playing and released before a new one is made, so only
        // one player holds decoders at a time. Errors during release are printed and ignored.
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()){
                    mPlayer.stop();
                }
                mPlayer.release();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
            mPlayer = null;
        }
        isPlaying = false;
        nNowTime = 0;
        nGoTime = 0;
        // The Wi-Fi lock is held from player creation on; pauseMusic and stopMusic release it and
        // continueMuisc takes it again.
        powerLock();
        //系统断开广播，清空recycle list
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "music_clear");
        mService.sendBroadcast(intent);
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        // WAKE_MODE_LOCAL keeps the CPU awake during playback.
        mPlayer.setWakeMode(C.WAKE_MODE_LOCAL);
        mPlayer.addListener(new Player.Listener() {

            // When playback starts, the progress runnable is first posted after 500 ms; when it
            // stops, any pending run is removed.
            @Override
            public void onIsPlayingChanged(boolean newIsPlaying) {
                isPlaying = newIsPlaying;
                if(isPlaying){
                    handler.postDelayed(mRunnable, 500);
                }else{
                    handler.removeCallbacks(mRunnable);
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // The registered listener gets the raw ExoPlayer state constant before this
                // service acts on it.
                if (mMusicListener != null){
                    mMusicListener.playState(playbackState);
                }
                // READY puts back the track name that buffering replaced with status text. It also
                // sets isPlaying to true even when the player is ready but paused.
                if (playbackState == Player.STATE_READY){
                    Mp3Info mi = oMusicList.getMp3Info(sCursorId);
                    if (mi == null) {
                        musicName = "欢迎使用";
                    } else {
                        musicName = mi.getName();
                    }
                    isPlaying = true;
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "refresh");
                    mService.sendBroadcast(intent);
                }
                else if (playbackState == Player.STATE_ENDED) {
                    // With no network, a finished track only zeroes the times and stays selected.
                    // With a network, LOOPPLAY restarts the same id in the current list mode, so
                    // setPlayMusic does not switch lists.
                    if (!isNetWorkAvailable(mService)){
                        nNowTime = 0;
                        nMaxTime = 0;
                    }
                    else {
                        //是否循环播放
                        nGoTime = 0;
                        nNowTime = 0;
                        nMaxTime = 0;
                        if (nPlayType == LOOPPLAY) {
                            setPlayMusic(sCursorId,isOnline);
                        } else {
                            nextMusic();
                        }
                    }
                }
                else if (playbackState == Player.STATE_BUFFERING){
                    // Buffering shows a status text in place of the name and marks the service as
                    // not playing until READY arrives.
                    musicName = "正在缓冲，请稍后";
                    isPlaying = false;
                    Intent intent = new Intent();
                    intent.setAction("cn.taldabex.music");
                    intent.putExtra("msg", "refresh");
                    mService.sendBroadcast(intent);
                }
            }

            @Override
            public void onPlayerError(@NonNull ExoPlaybackException error) {
                // Errors without a network keep the current track. With a network, a report
                // holding the track id, name and last shown position is sent in the background,
                // and playback moves on to the next track.
                if (!isNetWorkAvailable(mService)){
                    nNowTime = 0;
                    nMaxTime = 0;
                }
                else {
                    nGoTime = 0;
                    nNowTime = 0;
                    nMaxTime = 0;
                    Mp3Info mi = oMusicList.getMp3Info(sCursorId);
                    if (mi != null) {
                        new MusicBugSendTask().execute("音乐ID:" + mi.getId() + " 歌曲名称：" + mi.getName() + " 播放到" + musicNow + "出现错误，无法继续播放，文件可能已经损坏");
                    }
                    nextMusic();
                }
            }
        });


    }

    /**
     * Switches between the online and offline lists when the requested mode differs, then plays
     * the track looked up by id. For example, with isOnline true and a request with false,
     * changeListOnlineOffine(1) reloads the offline list and saves listType 1 before the track is
     * played.
     */
    private void setPlayMusic(String id, Boolean isOnline) {
        if (id == null) return;
        //播放列表更改
        if (this.isOnline != isOnline){
            if (isOnline){
                changeListOnlineOffine(0);
            }
            else{
                changeListOnlineOffine(1);
            }
        }
        //播放
        this.isOnline = isOnline;
        playMusic(oMusicList.getMp3Info(id), true);
        sCursorId = id;
    }

    /**
     * 播放指定音乐，区分在线和本地
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void playMusic(Mp3Info mInfo, boolean isChange) {
        if(mInfo==null) return;
        isPlaying = true;
        nNowTime = 0;
        nGoTime = 0;
        nMaxTime = Utils.changeTime2Int((mInfo.getMusicSize())); //时间取整
        musicTime = Utils.changeInt2Time(nMaxTime);
        musicNow = Utils.changeInt2Time(nNowTime);
        sCursorId = mInfo.getId();
        // 保存正在播放音乐
        DataSave.getDataSave().Save_String(sCursorId, "cursorId");
        // 本地和在线分离
        if (!mInfo.getIsDownload()) {
            playNetMusic(mInfo);
        } else {
            playLocalMusic(mInfo, false, isChange);
        }
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        mService.sendBroadcast(intent);
    }

    /**
     * 在线播放音乐，没有播放地址时先获取地址
     *
     * @param mp3Info 需要播放的音乐信息
     */
    private void playNetMusic(Mp3Info mp3Info) {
        // Without a network, a toast appears only when MainActivity.mActivity is set, and nothing
        // is played.
        if (!isNetWorkAvailable(mService)) {
            if (MainActivity.mActivity != null) {
                showMessageToast(MainActivity.mActivity, "没有网络，无法在线播放");
            }
            return;
        }
        isHanding = true;
        musicName = "正在获取播放地址……";
        // The address comes from the playlist entry for this id, not from the object passed in, so
        // an address that OnlineMp3Task stored with setMp3Url is reused without a new request.
        if(oMusicList.getMp3Info(mp3Info.getId()).getUrl() != null && !oMusicList.getMp3Info(mp3Info.getId()).getUrl().equals("") ) {
            playMp3(mp3Info, true);
        } else {
            new OnlineMp3Task().execute(mp3Info);
        }
    }

    /**
     * 播放本地文件，如果文件丢失则重新下载
     *
     * @param mp3Info 需要播放的音乐信息
     */
    private void playLocalMusic(Mp3Info mp3Info, boolean md5, boolean isChange) {
        // A track whose stored file name is empty or whose file is gone from disk is downloaded
        // again instead of played. Finishing the download does not start playback, so the user has
        // to pick the track again, as the toast says.
        if(oMusicList.getMp3Info(mp3Info.getId()).getFile() != null && !oMusicList.getMp3Info(mp3Info.getId()).getFile().equals("")) {
            if(!fileIsExists(getMusicFile(mp3Info))){
                showMessageToast(mService, "文件丢失，现在为您重新下载，下载完成后可以选择播放");
                new DownloadMp3Task().execute(mp3Info);
            } else {
                playMp3(mp3Info,false);
            }
        } else {
            showMessageToast(mService, "文件丢失，现在为您重新下载，下载完成后可以选择播放");
            new DownloadMp3Task().execute(mp3Info);
        }

    }

    /**
     * 播放音乐
     */
    private void continueMuisc() {
        //当前播放器为空时
        if (mPlayer == null) {
            // Without a player, the current track is restarted only when the list is not empty and
            // the saved id is set and still found in the list.
            if (oMusicList.getPlayList().size() > 0 && sCursorId != null && !sCursorId.equals("") && (oMusicList.getMp3Info(sCursorId)!=null)) {
                setPlayMusic(sCursorId,isOnline);
            }
            return;
        }
        //当前播放状态
        if (mPlayer.getPlaybackState() == Player.STATE_READY){
            isPlaying = true;
            mPlayer.play();
        }
        else if(mPlayer.getPlaybackState() == Player.STATE_IDLE){
            if (oMusicList.getPlayList().size() > 0 && sCursorId != null && !sCursorId.equals("") && (oMusicList.getMp3Info(sCursorId)!=null)) {
                setPlayMusic(sCursorId,isOnline);
            }
        }
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        mService.sendBroadcast(intent);
        powerLock();
    }

    /**
     * 暂停音乐
     */
    private void pauseMusic() {
        // A null player is ignored. The refresh broadcast and the Wi-Fi lock release happen even
        // when nothing was playing.
        if (mPlayer == null) return;
        // A track still buffering is paused too, or it would start once loaded (a sleep timer's
        // pause would be lost).
        if (mPlayer.getPlayWhenReady()) {
            isPlaying = false;
            mPlayer.pause();
        }
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        mService.sendBroadcast(intent);
        powerUnLock();
    }

    /**
     * 停止音乐
     */
    public void stopMusic() {
        // The player is stopped only while it is actually playing. A paused player stays READY
        // with its media loaded, so a later PLAY resumes where it was paused rather than
        // reloading.
        if (mPlayer == null) return;
        if (mPlayer.isPlaying()) {
            isPlaying = false;
            mPlayer.stop();
        }
        Intent intent = new Intent();
        intent.setAction("cn.taldabex.music");
        intent.putExtra("msg", "refresh");
        mService.sendBroadcast(intent);
        powerUnLock();
    }

    /**
     * 下一首播放
     */
    private void nextMusic() {
        // Moves one step past the current track's position and wraps to the start. For example, in
        // a sorted list of 3 with the current track at index 2, pos becomes 3, which is not below
        // 3, so index 0 plays.
        int pos = 0;
        if (nPlayType == RANDOMPLAY) {
            pos = oMusicList.getRandomPositionById(sCursorId) + 1;
            pos = pos < oMusicList.getRandomList().size() ? pos : 0;
            ArrayList rlist = oMusicList.getRandomList();
            //列表不为空时播放，列表空不播放
            if (!rlist.isEmpty()) {
                sCursorId = oMusicList.getRandomList().get(pos).getId();
                playMusic(oMusicList.getMp3Info(sCursorId), true);
            } else {
                // With an empty list, the player is stopped and the selection cleared, and a
                // "PAUSE" broadcast goes out; this service's own receiver also gets it and runs
                // pauseMusic.
                mPlayer.stop();
                sCursorId = "";
                musicName = "欢迎使用";
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "PAUSE");
                this.sendBroadcast(intent);
            }
        } else {
            pos = oMusicList.getSortPositionById(sCursorId) + 1;
            pos = pos < oMusicList.getSortList().size() ? pos : 0;
            ArrayList slist = oMusicList.getSortList();
            //列表不为空时播放，列表空时不播放
            if (!slist.isEmpty()) {
                //音乐播放完播放下一首
                sCursorId = oMusicList.getSortList().get(pos).getId();
                playMusic(oMusicList.getMp3Info(sCursorId), true);
            } else {
                mPlayer.stop();
                sCursorId = "";
                musicName = "欢迎使用";
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "PAUSE");
                this.sendBroadcast(intent);
            }
        }
    }

    /**
     * 播放上一首
     */
    private void preMusic() {
        // Steps back one position and wraps to the last entry. For example, index 0 in a list of 3
        // gives -1, so index 2 plays. An empty list leaves the selection and the player unchanged.
        int pos = 0;
        if (nPlayType == RANDOMPLAY) {
            //列表为空时不切换
            if (oMusicList.getRandomList().isEmpty()) return;
            pos = oMusicList.getRandomPositionById(sCursorId) - 1;
            pos = pos < 0 ? oMusicList.getRandomList().size() - 1 : pos;
            sCursorId = oMusicList.getRandomList().get(pos).getId();
        } else {
            //列表为空时不切换
            if (oMusicList.getSortList().isEmpty()) return;
            pos = oMusicList.getSortPositionById(sCursorId) - 1;
            pos = pos < 0 ? oMusicList.getSortList().size() - 1 : pos;
            sCursorId = oMusicList.getSortList().get(pos).getId();
        }
        playMusic(oMusicList.getMp3Info(sCursorId), true);
    }

    /**
     * 从播放列表中删除某一首歌曲
     */
    public void delPlayMusic(String id, Boolean isOnline) {
        // Removal from the list happens last, so the deleted track's position can still be looked
        // up to find the one after it. If the deleted track is playing, playback stops and the
        // next track starts. If it is current but not playing, the cursor and the shown name move
        // to the next track without playing it.
        if (id.equals(sCursorId) & mPlayer.isPlaying()) {
            mPlayer.stop();
            nextMusic();
        } else if (id.equals(sCursorId) & (!(mPlayer.isPlaying()))) {
            int pos = 0;
            if (nPlayType == RANDOMPLAY) {
                pos = oMusicList.getRandomPositionById(sCursorId) + 1;
                pos = pos < oMusicList.getRandomList().size() ? pos : 0;
                ArrayList slist = oMusicList.getRandomList();
                if (!slist.isEmpty()) {
                    //暂停播放下一首
                    sCursorId = oMusicList.getRandomList().get(pos).getId();
                    //显示下一首歌名
                    musicName = oMusicList.getMp3Info(sCursorId).getName();
                } else {
                    sCursorId = "";
                    musicName = "欢迎使用";
                }
            } else {
                pos = oMusicList.getSortPositionById(sCursorId) + 1;
                pos = pos < oMusicList.getSortList().size() ? pos : 0;
                ArrayList slist = oMusicList.getSortList();
                if (!slist.isEmpty()) {
                    //暂停播放下一首
                    sCursorId = oMusicList.getSortList().get(pos).getId();
                    //显示下一首歌名
                    musicName = oMusicList.getMp3Info(sCursorId).getName();
                } else {
                    sCursorId = "";
                    musicName = "欢迎使用";
                }
            }
        }
        // Tracks other than the current one are only removed from the list; the player and the
        // cursor are left as they are.
        oMusicList.delMp3ById(id,isOnline);
    }

    /**
     * 从播放列表中删除某一首歌曲
     */
    public void delPlayMusic2(String id, Boolean isOnline) {
        // Removes the track without touching the player or the current selection, even if the
        // track being removed is the current one.
        oMusicList.delMp3ById(id,isOnline);
    }

    /**
     * 设置播放类型
     *
     * @param type
     */
    private void setPlayType(int type) {
        // Saved so that onCreate restores the same mode on the next start.
        nPlayType = type;
        DataSave.getDataSave().Save_Int(nPlayType, "playType");
    }
    /**
     * 清空播放列表
     *
     */
    public void clearMusicList(boolean isOnline) {
        // Stops playback first, then empties and reloads the list for the requested mode.
        stopMusic();
        oMusicList.clearPlayList(isOnline);
        oMusicList.initPlayList(isOnline);
    }

    /**
     * 添加音乐至播放列表
     *
     * @param mp3Info
     */
    private void addMusicToList(Mp3Info mp3Info, Boolean isOnline) {
        oMusicList.addMp3(mp3Info, isOnline);
    }
    /**
     * 判断是否是在播放中的音乐
     *
     * @param str
     */
    public void cheakIsPlay(Mp3Info str) {
        // Matches the current track by name, not by id, so a different track with the same name
        // also stops playback. The stopped player goes IDLE, so a later PLAY reloads the current
        // track. Any exception, such as one from an uninitialised list, is swallowed.
        try{
            if (oMusicList.getMp3Info(sCursorId) != null && oMusicList.getMp3Info(sCursorId).getName().equals(str.getName())) {
                if (mPlayer != null) {
                    mPlayer.stop();
                }
            }
        }catch (Exception e){
            //没有初期化，防止崩溃
        }
    }
    /**
     * 更改播放列表，在线还是离线
     *
     * @param listType 列表类型（0：在线；1：离线）
     */
    private void changeListOnlineOffine(int listType) {
        // Only 0 selects the online list; any other value selects offline. The choice is saved
        // under "listType".
        isOnline = (listType == 0);
        oMusicList.initPlayList(isOnline);
        this.listType = listType;
        DataSave.getDataSave().Save_Int(this.listType, "listType");
    }

    /**
     * 返回当前播放列表，如果列表为空，则返回空的ArrayList
     *
     * @return
     */
    public ArrayList<Mp3Info> getPlayList() {
        // oMusicList is static and may not be set yet, so an empty list is returned instead.
        return oMusicList != null ? oMusicList.getPlayList() : new ArrayList<Mp3Info>();
    }

    /**
     * 返回在线播放列表
     *
     * @return
     */
    public ArrayList<Mp3Info> getOnlinePlayList() {
        return oMusicList.getOnlinePlayList();
    }

    /**
     * 返回本地播放列表
     *
     * @return
     */
    public ArrayList<Mp3Info> getOfflinePlayList() {
        return oMusicList.getOfflinePlayList();
    }

    /**
     * 获得音乐所在路径信息
     *
     * @param mInfo
     * @return
     */
    public String getMusicFile(Mp3Info mInfo) {
        // Joins the app's music directory with the file name stored on the track; playMp3 builds
        // the same path for offline playback.
        return getMusicPath(this) + File.separator + mInfo.getFile();
    }

    /**
     * 注册广播信息
     */
    public void regReceiver() {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
        // unregistered in onDestroy.
        musicInfoReceiver = new MusicPlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.taldabex.music");
        registerReceiver(musicInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 开启电话监听器
     */
    private void startTelephonyListener() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            return;
        }
        mPhoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Ringing does nothing. An answered or outgoing call pauses a ready player, and
                // hang-up resumes a ready player that the call paused.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // 来电
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:   // 电话挂断
                        // Resumes only when the call paused playback and the player is still
                        // READY. The flag is cleared either way, so a later call starts from a
                        // clean state.
                        if (mPausedByCall && mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_READY){
                            continueMuisc();
                        }
                        mPausedByCall = false;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中
                        if (mPlayer.getPlaybackState() == Player.STATE_READY){
                            // The OR keeps an earlier true. For example, playback runs, the call
                            // goes off-hook, the flag becomes true and playback pauses; another
                            // off-hook event sees playWhenReady false, but the flag stays true, so
                            // hanging up still resumes.
                            mPausedByCall = mPausedByCall || mPlayer.getPlayWhenReady();
                            pauseMusic();
                        }
                        break;
                }
            }
        };
        // Any exception while registering is printed and ignored, so service creation goes on
        // without call handling.
        try {
            // 监听电话状态
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unregisters with LISTEN_NONE and clears both references, so a second call does nothing.
     */
    private void stopTelephonyListener() {
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            // 移除电话监听器
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            mPhoneStateListener = null;
        }
    }

    /**
     * 获取WiFi锁
     */
    private void powerLock() {
        // At most one lock object exists. It is created and acquired only when none is held, and
        // powerUnLock releases it and clears the field, so repeated lock or unlock calls stay
        // balanced.
        if( mWifiLock == null ) {
            WifiManager wm = (WifiManager)getSystemService( Context.WIFI_SERVICE );
            mWifiLock = wm.createWifiLock( "MusicBox" );
            mWifiLock.acquire();
        }
    }
    /**
     * 释放WiFi锁
     */
    private void powerUnLock() {
        if( mWifiLock != null ) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    /**
     * 播放音乐
     *
     * @param mInfo
     */
    private void playMp3(Mp3Info mInfo,boolean isonline) {
        //创建媒体数据源
        if(isonline){
            //在线播放
            CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(ExoVideoCacheManager.getCache(this))
                    .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory());
            // Online tracks stream their address through a CacheDataSource backed by the shared
            // cache from ExoVideoCacheManager, with plain HTTP upstream, so data already cached
            // can be replayed from it.
            MediaItem mediaItem  =  MediaItem.fromUri(mInfo.getUrl());
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(mediaItem);
           mPlayer.setMediaSource(mediaSource);
        }else{
            // Offline tracks play from the same music-directory path that getMusicFile builds.
            String uri = getMusicPath(this) + File.separator + mInfo.getFile();
            //离线播放
            MediaItem mediaItem =  MediaItem.fromUri(uri);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            mPlayer.setMediaSource(mediaSource);
        }
        // Prepare mediaPlayer
        mPlayer.prepare();
        // 播放
        mPlayer.play();
    }

    /**
     * Stops and releases the player and drops the reference; after this, play paths that reach
     * playMp3 need a new player from initPlayer.
     */
    public void release() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * Reads the player directly, unlike the isPlaying field, which the listener and play methods
     * update. The two can differ, for example when STATE_READY set the field to true while the
     * player was paused.
     */
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and it receives ExoPlayer
     * Player.STATE_* values.
     */
    public void setMusicListener(MusicListener musicListener) {
        mMusicListener = musicListener;
    }

    private MusicListener mMusicListener;

    public interface MusicListener {
        void playState(int state);
    }

    /**
     * A null id is reported as an empty string.
     */
    public String getCursorId() {
        return sCursorId != null ? sCursorId : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTelephonyListener();
        release();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        if (musicInfoReceiver != null) {
            unregisterReceiver(musicInfoReceiver);
        }
        handler.removeCallbacks(mRunnable);
    }

    /**
     * 用于获得进度条变化、播放模式、播放状态、重复、下一曲、上一曲等音乐相关操作的广播接收者
     */
    public class MusicPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "msg" value maps to one action. "download" and "redownload" do the same thing:
            // add the track to the offline list and fetch it. "addMusic" only adds the track to
            // the online list. "addAndPlayMusic" adds the track and plays it, with isOnline
            // defaulting to true. "errplay" skips to the next track.
            String code = intent.getExtras().getString("msg");
            if (code.equals("PLAY")) {
                continueMuisc();
            } else if (code.equals("PAUSE")) {
                pauseMusic();
            } else if (code.equals("playZDMusicById")) {
                String id = intent.getExtras().getString("id");
                Boolean isOnline = intent.getExtras().getBoolean("isOnline", true);
                setPlayMusic(id,isOnline);
            } else if (code.equals("NEXT")) {
                nextMusic();
            } else if (code.equals("PRE")) {
                preMusic();
            } else if (code.equals("Normal")) {
                setPlayType(NORMALPLAY);
            } else if (code.equals("STOP")) {
                stopMusic();
            } else if (code.equals("Loop")) {
                setPlayType(LOOPPLAY);
            } else if (code.equals("Random")) {
                setPlayType(RANDOMPLAY);
            } else if (code.equals("download")) {
                // Prefixing "" turns a missing "f_name" into the text "null" instead of a null
                // name.
                Mp3Info info = new Mp3Info();
                info.setId(intent.getExtras().getString("f_id"));
                info.setName("" + intent.getExtras().getString("f_name"));
                info.setMusicSize(intent.getExtras().getString("f_music_size"));
                info.setFile(intent.getExtras().getString("f_file"));
                addMusicToList(info, false);
                new DownloadMp3Task().execute(info);
            } else if (code.equals("redownload")) {
                Mp3Info info = new Mp3Info();
                info.setId(intent.getExtras().getString("f_id"));
                info.setName("" + intent.getExtras().getString("f_name"));
                info.setMusicSize(intent.getExtras().getString("f_music_size"));
                info.setFile(intent.getExtras().getString("f_file"));
                addMusicToList(info,false);
                new DownloadMp3Task().execute(info);
            }
            else if (code.equals("errplay")) {
                nextMusic();
            }
            else if (code.equals("addMusic")) {
                Mp3Info info = new Mp3Info();
                info.setId(intent.getExtras().getString("f_id"));
                info.setName("" + intent.getExtras().getString("f_name"));
                info.setMusicSize(intent.getExtras().getString("f_music_size"));
                info.setFile(intent.getExtras().getString("f_file"));
                addMusicToList(info,true);
            }
            else if (code.equals("addAndPlayMusic")) {
                Mp3Info info = new Mp3Info();
                info.setId(intent.getExtras().getString("f_id"));
                info.setName("" + intent.getExtras().getString("f_name"));
                info.setMusicSize(intent.getExtras().getString("f_music_size"));
                info.setFile(intent.getExtras().getString("f_file"));
                Boolean isOnline = intent.getExtras().getBoolean("isOnline", true);
                addMusicToList(info,isOnline);
                setPlayMusic(info.getId(),isOnline);
            }
        }
    }

    /**
     * 获取在线MP3的播放地址，获取后开始播放
     */
    public class OnlineMp3Task extends AsyncTask<Mp3Info, String, String> {
        public Mp3Info mp3Info;

        private OnlineMp3Task() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Mp3Info... MI) {

            // Only the first argument is used. The id is posted to "GetMusicURL", and the first
            // element of the JSON array becomes the address; optString gives "" when it is
            // missing.
            this.mp3Info = MI[0];
            Transceiver m = new Transceiver();
            try {
                if (this.mp3Info.getId()==null) {
                    return null;
                }
                FormBody.Builder fb = m.getFormBodyBuilder();
                fb.add("id", ""+this.mp3Info.getId());
                JSONArray js = m.getJSONArray("GetMusicURL", fb);
                this.mp3Info.setUrl(js.optString(0));//取得下载地址
                //未登录且锁定时累计播放次数
                int is_lock = mDataSave.Load_Int("is_lock");
                if(!isLogin() && is_lock==1){
                    int nplay = mDataSave.Load_Int("notloginplaynumber");
                    if(nplay!=999){
                        mDataSave.Save_Int(nplay+1,"notloginplaynumber");
                    }
                }
                // Storing the address on the list entry lets playNetMusic skip this request next
                // time the track plays.
                oMusicList.setMp3Url(this.mp3Info.getId(),this.mp3Info.getUrl());
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                return null;
            }
            // Returns "" when the request succeeded; null makes onPostExecute skip playMp3.
            return "";
        }//重写AsyncTask中的方法。

        protected void onPostExecute(String result) {
            // Runs on the main thread, where the player is used. A song switched away from while
            // its address loaded is not played.
            if (result == null || !this.mp3Info.getId().equals(sCursorId)) return;
            playMp3(this.mp3Info,true);
        }
    }

    /**
     * 下载MP3文件，划分为后台任务
     */
    public class DownloadMp3Task extends AsyncTask<Mp3Info, Float, String> {
        public Mp3Info mp3Info;

        private DownloadMp3Task() {
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected String doInBackground(Mp3Info... MI) {
            // A track already marked downloaded, with a name and a file on disk, is not fetched
            // again; only a toast is shown. Toasts go through toastHandler because this method
            // runs on a background thread.
            mp3Info = MI[0];
            //判断文件是否已存在并且是否有效
            if (mp3Info.getIsDownload() && mp3Info.getFile() != null && !mp3Info.getFile().isEmpty() && fileIsExists(getMusicFile(MI[0]))) {
                Message msg = Message.obtain();
                msg.obj = mp3Info.getName() + "已下载";
                toastHandler.sendMessage(msg);
                return null;
            }

            //开始下载
            final Transceiver m = new Transceiver();
            FormBody.Builder fb = m.getFormBodyBuilder();
            try {
                if (mp3Info.getId()==null) {
                    return null;
                }
                // Gets the download address and updates the play counter the same way
                // OnlineMp3Task does.
                fb.add("id", mp3Info.getId());
                JSONArray js = m.getJSONArray("GetMusicURL", fb);
                mp3Info.setUrl(js.optString(0));//取得下载地址
                //未登录且锁定时累计播放次数
                int is_lock = mDataSave.Load_Int("is_lock");
                if(!isLogin() && is_lock==1){
                    int nplay = mDataSave.Load_Int("notloginplaynumber");
                    if(nplay!=999){
                        mDataSave.Save_Int(nplay+1,"notloginplaynumber");
                    }
                }
                Request request = new Request.Builder()
                        .url(mp3Info.getUrl())
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                // enqueue returns at once, so doInBackground finishes before the file is written;
                // the copy runs later on an OkHttp thread, and onPostExecute does nothing with the
                // result.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    // Each download writes to a new 32-character random name with a fixed
                    // extension, so an earlier copy of the same track is not overwritten.
                    final String sFileName = Utils.getRandomString(32);
                    final String sPathFile = getMusicPath(mService) + File.separator + sFileName + ".taldabex";

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = Message.obtain();
                        msg.obj = mp3Info.getName() + "下载失败";
                        toastHandler.sendMessage(msg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        File file = new File(sPathFile);
                        if( file.exists()){
                            file.delete();
                        }
                        ResponseBody body = response.body();
                        // An unsuccessful response leaves no file and shows no message.
                        if (response.isSuccessful()) {
                            InputStream in = body.byteStream();
                            RandomAccessFile randomAccessFile = new RandomAccessFile(sPathFile, "rw");
                            boolean complete = false;
                            try {
                                byte[] buf = new byte[2048];
                                int len = 0;
                                // Copies the body in 2048-byte chunks until read returns -1.
                                while ((len = in.read(buf)) != -1) {
                                    randomAccessFile.write(buf, 0, len);
                                }
                                complete = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The path is recorded and the completion message is shown only
                                // when copying finished.
                                randomAccessFile.close();
                                in.close();
                                Message msg = Message.obtain();
                                if (complete) {
                                    // Only the file name is recorded, not the full path;
                                    // getMusicFile and playMp3 add the music directory when the
                                    // file is used. A partial file is deleted, so the list never
                                    // points at an incomplete download.
                                    oMusicList.setMp3Path(mp3Info.getId(), sFileName+".taldabex");
                                    msg.obj = mp3Info.getName() + "下载完成";
                                } else {
                                    file.delete();
                                    msg.obj = mp3Info.getName() + "下载失败";
                                }
                                toastHandler.sendMessage(msg);
                            }
                        } else {
                            response.close();
                        }
                    }
                });
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }//重写AsyncTask中的方法。
    }
    /**
     * Bound to the main looper so toasts requested from background and network threads are shown
     * on the main thread; msg.obj carries the text.
     */
    private final Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //在主线程显示提示
            String info = (String) msg.obj;
            showMessageToast(mService, info);
        }
    };
    /**
     * 提交播放错误反馈
     */
    public class MusicBugSendTask extends AsyncTask<String, String, String> {

        private MusicBugSendTask() {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * URL-encodes the message into the "content" parameter of a "Suggest" request sent with
         * SendJson. Failures are only printed, and nothing runs after completion.
         */
        protected String doInBackground(String... context) {

            String message = context[0];
            Transceiver m = new Transceiver();
            try {
                m.SendJson("Suggest&mail=musicerror@app.example&content=" + URLEncoder.encode(message) + "&from=2");
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }//重写AsyncTask中的方法。

        protected void onPostExecute(String result) {

        }

    }

}
