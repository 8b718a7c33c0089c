/*
 * Drives a now-playing screen for a music service it does not own. A main-thread timer polls the
 * static MusicService.mService every 500 ms to refresh the title, times, seek bar and play icon,
 * and it fetches cover art whenever the track id changes. User commands go out as broadcasts on
 * action cn.taldabex.music with a msg extra. A receiver on that same action restarts or stops the
 * disc spin on refresh messages. A sleep-timer panel drives OffService.mService, and background
 * tasks fetch cover and share data. onDestroy undoes both the receiver and the timer.
 */
package cn.taldabex.music.ui.old.music.Music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.customview.AppProgressDialog;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.net.Transceiver;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;
import cn.taldabex.music.ui.old.music.MusicApplication;
import cn.taldabex.music.ui.old.service.MusicService;
import cn.taldabex.music.ui.old.service.OffService;
import cn.taldabex.music.utils.StatusBarUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerMusicActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate so other classes can reach the live screen. Nothing
     * in this class resets it.
     */
    public static MediaPlayerMusicActivity mActivity;
    private FragmentActivity thisActivity;

    /**
     * There are two identical spin animations: the first turns the disc layout and the second
     * turns the play overlay image, so each view owns its own animation object.
     */
    private RotateAnimation animation;
    private RotateAnimation animation2;

    private GestureDetector mGestureDetector;

    private Button btn_play;
    private Button btn_next;
    private Button btn_pre;
    private ImageView btn_sequence;
    private ImageView btn_timing;
    private ImageView btn_download;
    private ImageView btn_share;
    private ImageView btn_list;
    private ListView listView;
    private Handler handler;
    private Runnable runnable;

    /**
     * Cached copy of the service's playing state. The play button reads it to choose between PAUSE
     * and PLAY, and setPlayButton reads it to pick the icon. The poll, onResume and the refresh
     * receiver update it.
     */
    private boolean playing = false;
    private Button btn_ok;
    private Button btn_close;
    /**
     * Minute labels for the sleep-timer list, filled by listItem. The adapter matches entries
     * against selectTime by string equality, so leading zeros matter.
     */
    private String[] timeArr;
    private String selectTime;
    public TextView textView_music_name;
    private SeekBar musicSeekBar;
    public TextView time_max;
    public TextView time_this;
    public ImageView imageView_disc;
    private RelativeLayout relativeLayout_disc;
    public ImageView image_play;
    private int playType;
    private Button btn_back;
    private RelativeLayout RelativeLayout_guide;
    /**
     * Copied from the service by each poll tick when the play list is not empty. Download, share
     * and AlbumTask read these, and they stay null until such a tick has run.
     */
    private String f_id;
    private String f_name;
    private String f_music_size;
    private boolean isOnline;
    private musicPlayReceiver musicInfoReceiver;
    public TextView textView_time;
    private RelativeLayout relativeLayout_timing;
    private ListAdapter adapter;
    private RelativeLayout relativeLayout_album;
    /**
     * Cursor id of the track whose cover was last requested. A new AlbumTask starts only when the
     * service reports a different id.
     */
    private String playId;
    private Map<String, String> album;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_player_music);

        mActivity = this;

        thisActivity = this;
        // Held in a final local so the guide overlay's click handler can save the flag.
        final DataSave dataSave = DataSave.getDataSave();
        relativeLayout_album = (RelativeLayout) findViewById(R.id.relativeLayout_album);
        relativeLayout_disc = (RelativeLayout) thisActivity.findViewById(R.id.relativeLayout_disc);
        relativeLayout_timing = (RelativeLayout) thisActivity.findViewById(R.id.relativeLayout_timing);
        RelativeLayout_guide = (RelativeLayout) thisActivity.findViewById(R.id.RelativeLayout_guide);
        textView_music_name = (TextView) findViewById(R.id.textView_music_name);
        time_this = (TextView) findViewById(R.id.time_this);
        time_max = (TextView) findViewById(R.id.time_max);
        textView_time = (TextView) findViewById(R.id.textView_time);
        musicSeekBar = (SeekBar) findViewById(R.id.musicSeekBar);
        imageView_disc = (ImageView) findViewById(R.id.imageView_disc);
        image_play = (ImageView) findViewById(R.id.image_play);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_play = (Button) findViewById(R.id.btn_play);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_sequence = (ImageView) findViewById(R.id.btn_sequence);
        btn_timing = (ImageView) findViewById(R.id.btn_timing);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_list = (ImageView) findViewById(R.id.btn_list);
        btn_close = (Button) findViewById(R.id.btn_close);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        // The guide overlay stays visible until key guide_mediaplay holds 1. Tapping it hides the
        // overlay and stores 1, so later launches skip it.
        if (dataSave.Load_Int("guide_mediaplay") != 1) {
            RelativeLayout_guide.setVisibility(View.VISIBLE);
        }
        RelativeLayout_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout_guide.setVisibility(View.GONE);
                dataSave.Save_Int(1, "guide_mediaplay");
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last reported value, because onStopTrackingTouch is not given the progress
            // itself.
            private int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no service or player, the seek is dropped and the application is asked to
                // start the service instead.
                if (MusicService.mService == null || MusicService.mService.mPlayer == null) {
                    MusicApplication.INSTANCE.regService();
                } else {
                    // When the service is online and the network is up, the target is also stored
                    // as nGoTime and as a whole percent in nIntStart. For example, progress 30000
                    // with nMaxTime 120000 gives (30000/120000)*100 = 25. A zero on either side
                    // forces 0, so no division by zero takes place.
                    if (Utils.isNetWorkAvailable(thisActivity) && MusicService.mService.isOnline) {
                        MusicService.mService.nGoTime = this.progress;
                        if (this.progress == 0 || MusicService.mService.nMaxTime == 0) {
                            MusicService.mService.nIntStart = 0;
                        } else {
                            MusicService.mService.nIntStart = (int) (((double) this.progress / MusicService.mService.nMaxTime) * 100);
                        }
                        MusicService.mService.mPlayer.seekTo(this.progress);
                        MusicService.mService.nNowTime = this.progress;
                    } else {
                        // In the other case the player only seeks and the position is recorded,
                        // leaving nGoTime and nIntStart untouched.
                        if (MusicService.mService.mPlayer != null) {
                            MusicService.mService.mPlayer.seekTo(this.progress);
                        }
                        MusicService.mService.nNowTime = this.progress;
                    }
                }
            }
        });

        btn_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent new_intent = new Intent();
                new_intent.setClass(thisActivity, MediaPlayerMusicListActivity.class);
                startActivity(new_intent);
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // regService may not have set mService by the time it returns, so the next check
                // tests for null again before reading isOnline.
                if (MusicService.mService == null) {
                    MusicApplication.INSTANCE.regService();
                }
                if (MusicService.mService != null) {
                    isOnline = MusicService.mService.isOnline;
                }
                // A track must have been seen by the poll. The wifi branch and the non-wifi branch
                // send the same broadcast; only the non-wifi branch asks for confirmation first.
                if (f_id != null && f_name != null) {
                    if (!Utils.isWifi(thisActivity)) {
                        final View msgBox = Utils.showMsgBox(thisActivity, "提示", "当前网络处在非wifi环境，'" + f_name + "'是否允许下载？", false);
                        ((Button) msgBox.findViewById(R.id.msgbox_btn_ok)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent download = new Intent();
                                download.setAction("cn.taldabex.music");
                                download.setPackage(getPackageName());
                                // The msg is download when the service plays online and redownload
                                // otherwise. The f_file extra is always sent empty.
                                if (isOnline) {
                                    download.putExtra("msg", "download");
                                } else {
                                    download.putExtra("msg", "redownload");
                                }
                                download.putExtra("f_id", f_id);
                                download.putExtra("f_name", f_name);
                                download.putExtra("f_music_size", f_music_size);
                                download.putExtra("f_file", "");
                                sendBroadcast(download);
                                Utils.showMessageToast(thisActivity, f_name + " 添加离线播放列表成功");
                                Utils.hideMsgBox(thisActivity, msgBox);
                            }
                        });
                        ((Button) msgBox.findViewById(R.id.msgbox_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Utils.hideMsgBox(thisActivity, msgBox);
                            }
                        });
                    } else {
                        Intent download = new Intent();
                        download.setAction("cn.taldabex.music");
                        download.setPackage(getPackageName());
                        if (isOnline) {
                            download.putExtra("msg", "download");
                        } else {
                            download.putExtra("msg", "redownload");
                        }
                        download.putExtra("f_id", f_id);
                        download.putExtra("f_name", f_name);
                        download.putExtra("f_music_size", f_music_size);
                        download.putExtra("f_file", "");
                        sendBroadcast(download);
                        Utils.showMessageToast(thisActivity, f_name + " 添加离线播放列表成功");
                    }
                } else {
                    Utils.showMessage(thisActivity, "当前播放曲目为空！");
                }

            }
        });

        btn_timing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the rows so the current selectTime is highlighted, then opens the
                // panel. It shows the minute list when no timer runs (no service or time 0) and
                // the countdown text when one does.
                adapter.notifyDataSetChanged();
                relativeLayout_timing.setVisibility(View.VISIBLE);
                if (OffService.mService == null || OffService.mService.getTime() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    textView_time.setVisibility(View.GONE);
                    btn_ok.setText("启动定时");
                } else {
                    listView.setVisibility(View.GONE);
                    textView_time.setVisibility(View.VISIBLE);
                    btn_ok.setText("关闭定时");
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout_timing.setVisibility(View.GONE);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button toggles on OffService's time. At zero it starts a timer with the
                // chosen minutes, for example "05" gives 5. Otherwise it stops the timer, resets
                // selectTime to "0" and returns the panel to the list. A nonzero selection is
                // required for both actions, and nothing happens while OffService.mService is
                // null.
                if (selectTime == null || Integer.valueOf(selectTime) == 0) {
                    Utils.showMessage(thisActivity, "请选择时间");
                } else {
                    if (OffService.mService != null) {
                        if (OffService.mService.getTime() == 0) {
                            relativeLayout_timing.setVisibility(View.GONE);
                            OffService.mService.setTime(Integer.valueOf(selectTime));
                            OffService.mService.start();
                            Utils.showMessage(thisActivity, "定时启动成功");
                            btn_ok.setText("关闭定时");
                        } else {
                            selectTime = "0";
                            OffService.mService.setTime(0);
                            OffService.mService.stop();
                            Utils.showMessage(thisActivity, "定时停止成功");
                            btn_ok.setText("启动定时");
                            listView.setVisibility(View.VISIBLE);
                            textView_time.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            relativeLayout_timing.setVisibility(View.GONE);
                        }
                    }
                }

            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = "";
                // The empty id argument is ignored: FXTask reads f_id and f_name itself.
                new FXTask().execute(id);
            }
        });

        // Order matters here. listItem creates listView and the adapter used by the timing
        // handlers. discIntAnim builds the animations before discStartAnim can attach them.
        // install wires the play controls and starts the poll.
        listItem();
        discIntAnim();
        install();
        if (MusicService.mService != null && MusicService.mService.isPlaying) {
            discStartAnim();
        }
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 参数解释：
                // e1：第1个ACTION_DOWN MotionEvent
                // e2：最后一个ACTION_MOVE MotionEvent
                // velocityX：X轴上的移动速度，像素/秒
                // velocityY：Y轴上的移动速度，像素/秒

                // 向下滑动超过200像素时关闭页面
                if (e1 != null && e2 != null) {
                    // Flings slower than 100 px/s are consumed without any action. A downward
                    // fling of more than 200 px closes the screen, for example from raw y 300 to
                    // 550 at 800 px/s. Upward flings of more than 200 px are consumed.
                    if (Math.abs(velocityY) < 100)
                        return true;
                    if (e2.getRawY() - e1.getRawY() > 200) {
                        finish();
                        return true;
                    }
                    if (e1.getRawY() - e2.getRawY() > 200) {
                        return true;
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
                // A fling that lacks a start or end event is also consumed.
                return true;
            }
        });

        // Makes the status bar translucent with dark icons, then pads the root layout so content
        // clears the bar.
        StatusBarUtils.Companion.translucentStatusBar(this);
        StatusBarUtils.Companion.setDarkStatusBar(this);
        StatusBarUtils.Companion.setViewPadding(this, findViewById(R.id.RelativeLayout));
        album = new HashMap<>();
    }

    public void discIntAnim() {
        // Rotates 0 to 360 degrees about the view's centre, linearly over 18000 ms per turn, with
        // a repeat count of 9999. fillAfter keeps the final angle. Calling start here only resets
        // the start time; the views spin once discStartAnim attaches the animation.
        animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        int repeat = 9999;
        animation.setRepeatCount(repeat);
        animation.setFillAfter(true);
        animation.setDuration(18000);
        animation.start();

        animation2 = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin2 = new LinearInterpolator();
        animation2.setInterpolator(lin2);
        animation2.setRepeatCount(repeat);
        animation2.setFillAfter(true);
        animation2.setDuration(18000);
        animation2.start();

    }

    public void discStartAnim() {
        // The null checks cover calls made before discIntAnim has built the animations.
        if (animation != null) {
            relativeLayout_disc.startAnimation(animation);
        }
        if (animation2 != null) {
            image_play.startAnimation(animation2);
        }


    }

    public void discStopAnim() {
        if (animation != null) {
            // clearAnimation removes the rotation, so the disc snaps back to its unrotated
            // position rather than pausing at its current angle.
            relativeLayout_disc.clearAnimation();
        }
        if (animation2 != null) {
            image_play.clearAnimation();
        }
    }

    public void install() {
        regButton();
        regReceiver();
    }

    /**
     * The play type is read before setTypeButton so the mode icon matches the service on open.
     */
    public void regReceiver() {
        if (MusicService.mService != null) {
            playType = MusicService.mService.nPlayType;
        }

        setTypeButton();

        // The handler is bound to the main looper so the runnable may update views directly.
        handler = new Handler(Looper.getMainLooper());
        // 定义一个任务，每隔500毫秒刷新一次音乐进度数据。
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick reschedules itself only inside this branch. If the service is absent
                // when a tick fires, no further tick is posted for the life of this screen.
                if (MusicService.mService != null) {
                    playing = MusicService.mService.isPlaying();
                    if (!MusicService.mService.getPlayList().isEmpty()) {
                        f_id = MusicService.mService.sCursorId;
                        f_name = MusicService.mService.musicName;
                        f_music_size = MusicService.mService.musicTime;
                        if (MusicService.mService.musicTime != null && MusicService.mService.musicNow != null) {
                            // time_max first gets musicTime. It is then overwritten by musicSize
                            // whenever that is non-null.
                            time_max.setText(MusicService.mService.musicTime);
                            time_this.setText(MusicService.mService.musicNow);
                        }
                        textView_music_name.setText(f_name);
                        musicSeekBar.setMax(MusicService.mService.nMaxTime);
                        musicSeekBar.setProgress(MusicService.mService.nNowTime);
                        if (MusicService.mService.musicSize != null) {
                            time_max.setText(MusicService.mService.musicSize);
                        }
                        String id = MusicService.mService.getCursorId();
                        // The cover is fetched only on a change of track. While the same id
                        // repeats on every tick, no request is made.
                        if (!id.equals(playId)) {
                            playId = id;
                            new AlbumTask().execute();
                        }
                        setPlayButton();

                    } else {
                        // With an empty play list, the screen shows zero times, the welcome text,
                        // an empty seek bar and the app icon as the disc.
                        time_max.setText("00:00");
                        time_this.setText("00:00");
                        textView_music_name.setText("欢迎使用");
                        musicSeekBar.setMax(0);
                        musicSeekBar.setProgress(0);
                        imageView_disc.setImageResource(R.drawable.icon_appicon);
                    }
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(runnable, 500);// 打开定时器，过500毫秒就去执行任务
        musicInfoReceiver = new musicPlayReceiver();
        IntentFilter filter = new IntentFilter();
        // This is the same action the buttons broadcast, so this receiver also sees the screen's
        // own commands; it reacts only to refresh. RECEIVER_NOT_EXPORTED keeps out broadcasts from
        // other apps.
        filter.addAction("cn.taldabex.music");
        // 注册上面这个BroadcastReceiver
        registerReceiver(musicInfoReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    public void regButton() {
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button toggles on the cached playing flag. The spin changes at once,
                // before the service acts, and a later refresh broadcast or poll brings the spin
                // and icon back in line.
                if (MusicService.mService == null) {
                    MusicApplication.INSTANCE.regService();
                } else {
                    if (MusicService.mService.getPlayList() == null || MusicService.mService.getPlayList().size() == 0) {
                        Utils.showMessageToast(MusicService.mService, "当前尚未添加音乐，请添加音乐后再播放");
                    } else {
                        Intent play = new Intent();
                        play.setAction("cn.taldabex.music");
                        play.setPackage(getPackageName());
                        if (playing) {
                            play.putExtra("msg", "PAUSE");
                            discStopAnim();
                        } else {
                            play.putExtra("msg", "PLAY");
                            discStartAnim();
                        }
                        sendBroadcast(play);
                    }
                }
            }
        });

        // Next and previous send their command and always start the spin, whatever the current
        // playing state.
        btn_next.setOnClickListener(v -> {
            if (MusicService.mService == null) {
                MusicApplication.INSTANCE.regService();
            } else if (MusicService.mService.getPlayList() == null || MusicService.mService.getPlayList().size() == 0) {
                Utils.showMessageToast(MusicService.mService, "当前尚未添加音乐，请添加音乐后再播放");
            } else {
                Intent next = new Intent();
                next.setAction("cn.taldabex.music");
                next.setPackage(getPackageName());
                next.putExtra("msg", "NEXT");
                discStartAnim();
                sendBroadcast(next);
            }
        });

        btn_pre.setOnClickListener(v -> {
            if (MusicService.mService == null) {
                MusicApplication.INSTANCE.regService();
            } else if (MusicService.mService.getPlayList() == null || MusicService.mService.getPlayList().size() == 0) {
                Utils.showMessageToast(MusicService.mService, "当前尚未添加音乐，请添加音乐后再播放");
            } else {
                Intent pre = new Intent();
                pre.setAction("cn.taldabex.music");
                pre.setPackage(getPackageName());
                pre.putExtra("msg", "PRE");
                discStartAnim();
                sendBroadcast(pre);
            }
        });

        btn_sequence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play mode cycles NORMALPLAY to Loop, Loop to Random, and Random to Normal.
                // The icon set here is the one setTypeButton shows for the new mode; for example,
                // NORMALPLAY sends Loop and shows the single-track icon that setTypeButton uses
                // for LOOPPLAY.
                if (MusicService.mService != null) {
                    playType = MusicService.mService.nPlayType;
                }
                Intent play = new Intent();
                play.setAction("cn.taldabex.music");
                play.setPackage(getPackageName());
                if (playType == MusicService.NORMALPLAY) {
                    play.putExtra("msg", "Loop");
                    Toast.makeText(thisActivity, "单曲循环", Toast.LENGTH_SHORT).show();
                    btn_sequence.setImageResource(R.drawable.k_play_bar_btn_single_mid);
                } else if (playType == MusicService.LOOPPLAY) {
                    play.putExtra("msg", "Random");
                    Toast.makeText(thisActivity, "随机播放", Toast.LENGTH_SHORT).show();
                    btn_sequence.setImageResource(R.drawable.k_play_bar_btn_repeat_mid);
                } else if (playType == MusicService.RANDOMPLAY) {
                    play.putExtra("msg", "Normal");
                    Toast.makeText(thisActivity, "顺序播放", Toast.LENGTH_SHORT).show();
                    btn_sequence.setImageResource(R.drawable.k_play_bar_btn_order_mid);
                }
                sendBroadcast(play);
            }
        });

    }

    /**
     * Picks the pause icon while playing and the play icon otherwise. The poll calls this after
     * every refresh.
     */
    public void setPlayButton() {
        if (playing) {
            btn_play.setBackgroundResource(R.drawable.play_btn_pause);
        } else {
            btn_play.setBackgroundResource(R.drawable.play_btn_play);
        }
    }

    /**
     * Maps the service's play mode to its icon. An unknown mode leaves the icon as it was.
     */
    public void setTypeButton() {
        if (playType == MusicService.NORMALPLAY) {
            btn_sequence.setImageResource(R.drawable.k_play_bar_btn_order_mid);
        } else if (playType == MusicService.LOOPPLAY) {
            btn_sequence.setImageResource(R.drawable.k_play_bar_btn_single_mid);
        } else if (playType == MusicService.RANDOMPLAY) {
            btn_sequence.setImageResource(R.drawable.k_play_bar_btn_repeat_mid);
        }
    }

    public void listItem() {
        // Twelve labels from 05 to 60 minutes in steps of 5.
        timeArr = new String[12];
        timeArr[0] = "05";
        timeArr[1] = "10";
        timeArr[2] = "15";
        timeArr[3] = "20";
        timeArr[4] = "25";
        timeArr[5] = "30";
        timeArr[6] = "35";
        timeArr[7] = "40";
        timeArr[8] = "45";
        timeArr[9] = "50";
        timeArr[10] = "55";
        timeArr[11] = "60";
        // selectTime starts as the running timer's minutes in text form, and the OK button reads
        // as a stop action while a timer runs.
        if (OffService.mService != null) {
            selectTime = OffService.mService.getTime() + "";
        }
        if (OffService.mService != null && OffService.mService.getTime() != 0) {
            btn_ok.setText("关闭定时");
        }
        listView = (ListView) findViewById(R.id.listview_sleep);
        adapter = new ListAdapter(thisActivity, listView);
        listView.setAdapter(adapter);
    }

    /**
     * Every close plays the slide-out animation, including the back button and the downward fling.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_out, R.anim.push_ok);
    }

    /**
     * Puts the timer panel back into its selection state: the list is shown, the countdown is
     * hidden and the button offers to start.
     */
    public void stopDS() {
        listView.setVisibility(View.VISIBLE);
        textView_time.setVisibility(View.GONE);
        btn_ok.setText("启动定时");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feeds every touch to the gesture detector for the fling-to-close behaviour. The
        // detector's result is ignored and normal handling continues.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Resyncs the spin with the service when the screen returns, since the disc may have been left
     * stopped or spinning while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MusicService.mService != null) {
            playing = MusicService.mService.isPlaying;
        }
        if (!playing) {
            discStopAnim();
        } else {
            discStartAnim();
        }
    }

    /**
     * Undoes regReceiver: the receiver is unregistered and the pending tick is removed. Without
     * that, the runnable would keep reposting every 500 ms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销广播接收器
        unregisterReceiver(musicInfoReceiver);
        if (handler != null)
            handler.removeCallbacks(runnable); //停止刷新
    }

    /**
     * Backs the sleep-timer list with timeArr through getCount, even though the base adapter is
     * built with no items.
     */
    public class ListAdapter extends ArrayAdapter<Object> {
        private final Activity mActivity;

        @Override
        public int getCount() {
            return timeArr.length;
        }

        public ListAdapter(Activity activity, ListView listv) {
            super(activity, 0);
            mActivity = activity;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup paret) {
            // A fresh row is inflated on every call rather than reusing convertView.
            LayoutInflater mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.time_select_item, null);
            Button button = (Button) convertView.findViewById(R.id.btn_select);
            final String time = timeArr[i];
            // The selected row shows padded text with a minutes suffix, a pink colour and a
            // selected background. Other rows show the bare label.
            if (time.equals(selectTime)) {
                button.setText("         " + time + " 分钟");
                button.setTextColor(Color.parseColor("#f26685"));
                button.setBackgroundResource(R.drawable.ds_selected);
            } else {
                button.setText(time);
            }
            // Tapping a row records its label and redraws every row, which moves the highlight.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTime = time;
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    public class musicPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the msg extra is read. Any value other than refresh is ignored.
            String msg = intent.getExtras().getString("msg");

            if (msg.equals("refresh")) {
                if (MusicService.mService != null) {
                    playing = MusicService.mService.isPlaying;
                }
                if (!playing) {
                    discStopAnim();
                } else {
                    discStartAnim();
                }
            }
        }
    }

    /**
     * Fetches details for the current track and loads its cover into the disc image. The request
     * posts id, userid and token to GetMusicById. userid is the saved uid when logged in and "0"
     * otherwise. token is the saved userId unless that equals "none", in which case it is "0".
     */
    public class AlbumTask extends AsyncTask<String, Void, String> {

        public JSONArray jsonArray;

        private AlbumTask() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver tr = new Transceiver();
            FormBody.Builder builder = tr.getFormBodyBuilder();
            if (f_id == null) {
                // With no track yet, nothing is sent, jsonArray stays null and onPostExecute
                // returns early.
                return null;
            }
            try {
                builder.add("id", f_id);
                DataSave dataSave = DataSave.getDataSave();
                if (Utils.isLogin()) {
                    builder.add("userid", dataSave.Load_String("uid"));
                } else {
                    builder.add("userid", "0");
                }
                if (!dataSave.Load_String("userId").equals("none")) {
                    builder.add("token", dataSave.Load_String("userId"));
                } else {
                    builder.add("token", "0");
                }
                jsonArray = tr.getJSONArray("GetMusicById", builder);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The return value is unused; the response reaches onPostExecute through the jsonArray
            // field.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Only the first element's musicCover is used. A failed or empty response leaves the
            // current image in place.
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            JSONObject obj = jsonArray.optJSONObject(0);
            String cover = obj.optString("musicCover");

            if (imageView_disc != null) {
                try {
                    // A load into a closing activity is skipped. The cover is cropped to fill the
                    // view and then clipped to a circle, and the app icon is shown if loading
                    // fails.
                    if (!isFinishing()) {
                        Glide.with(thisActivity)
                                .load(cover)
                                .error(R.drawable.icon_appicon)
                                .apply(new RequestOptions().transform(new CenterCrop(), new CircleCrop()))
                                .into(imageView_disc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Shows a wait dialog, asks the server for share info, then opens the share screen. When a
     * track is known, the request carries from=Y and the track id, and both are saved as sharefrom
     * and shareid. Otherwise a plain request is sent and both saved values are cleared.
     */
    public class FXTask extends AsyncTask<String, Void, String> {
        public JSONObject jsonObject;
        public AppProgressDialog waitdialog;

        private FXTask() {
        }

        @Override
        public void onPreExecute() {
            waitdialog = Utils.showWait(thisActivity);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public String doInBackground(String... params) {
            Transceiver tr = new Transceiver();
            try {
                if (f_id != null && f_name != null) {
                    DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
                    dataSave.Save_String("Y", "sharefrom");
                    dataSave.Save_String(f_id, "shareid");
                    jsonObject = tr.SendJson("GetShareInfo&from=Y&id=" + f_id);
                } else {
                    jsonObject = tr.SendJson("GetShareInfo");
                    DataSave dataSave = MusicApplication.INSTANCE.getDataSave();
                    dataSave.Save_String("", "sharefrom");
                    dataSave.Save_String("", "shareid");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The dialog is hidden on every outcome. A null object means the request or its
            // parsing failed, and a toast reports it.
            Utils.hideWait(waitdialog);
            if (jsonObject == null) {
                Utils.showMessageToast(thisActivity, "分享失败您的网络状态似乎不太好");
                return;
            }
            // An error of 0 opens the share screen with the info block's title, content, url and
            // picurl. Any other error shows the server's msg text.
            if (jsonObject.optInt("error") == 0) {
                JSONObject obj = jsonObject.optJSONObject("info");
                if (obj != null)
                    Utils.gotoShareActivity(thisActivity, obj.optString("title"), obj.optString("content"), obj.optString("url"), obj.optString("picurl"));
            } else {
                Utils.showMessageToast(thisActivity, jsonObject.optString("msg"));
            }
        }
    }
}
