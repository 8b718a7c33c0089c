/*
 * Shows a music player over the lock screen in a two-page pager: page 0 is an empty view and page
 * 1 is the player, and swiping to page 0 finishes the activity. A Handler loop runs every 500 ms
 * and reads the static MusicService.mService to refresh the times, seek bar, title, cover, play
 * button and disc rotation. Button presses send "cn.taldabex.music" broadcasts with a "msg" extra
 * of PLAY, PAUSE, NEXT or PRE. A receiver on that same action reacts only to "refresh". onResume
 * and onDestroy write the "Screen_isShow" flag to DataSave, and ScreenCloseReceiver reads that
 * flag before launching this screen.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import cn.taldabex.music.R;
import cn.taldabex.music.ui.old.framework.library.data.DataSave;
import cn.taldabex.music.ui.old.framework.library.utils.Utils;

import java.util.ArrayList;
import java.util.List;


public class ScreenCloseMusicPlay extends Activity {

    /**
     * Set in onCreate to the newest instance; listeners use it as their Context and to finish the
     * screen.
     */
    public static Activity thisActivity = null;
    private DataSave datasave;
    /**
     * 1 from onResume until onDestroy, 0 otherwise; the same value is saved in DataSave under
     * "Screen_isShow".
     */
    public int isShow = 0;
    /**
     * Pager pages by index: 0 is the empty view and 1 is the player view, filled in onCreate and
     * read by MyAdapter.
     */
    private List<View> lists;

    private RelativeLayout relativeLayout_disc;
    private RelativeLayout relativeLayout_timing;

    private musicPlayReceiver musicInfoReceiver;

    private TextView textView_music_name;
    private TextView time_this;
    public TextView textView_time;
    private TextView time_max;
    private SeekBar musicSeekBar;
    private ImageView imageView_disc;

    private Button btn_play;
    private Button btn_next;
    private Button btn_pre;

    private Button btn_close;
    private ViewPager vPager;
    private Button btn_ok;

    private RotateAnimation animation;
    private RotateAnimation animation2;
    private View mView;
    private View nullView;
    /**
     * Last known playback state, updated by the poll and by "refresh" broadcasts; it decides what
     * the play button sends and which drawable it shows.
     */
    private boolean playing;

    /**
     * Copied from the service on each poll tick.
     */
    private String f_id;
    private String f_name;
    private String f_music_size;

    public ScreenCloseMusicPlay() {
        lists = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 8.0 rejects a fixed orientation on translucent or floating activities, so
        // Utils.fixOrientation runs on that release only, and before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Utils.isTranslucentOrFloating(this)) {
            Utils.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);
        // Lets this window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_screen_close_music_play);
        vPager = findViewById(R.id.viewpager);

        // Assigned before inflation because the inflaters below use it as their Context.
        thisActivity = this;

        datasave = DataSave.getDataSave();

        LayoutInflater li = LayoutInflater.from(thisActivity);
        mView = li.inflate(R.layout.activity_music, null);


        LayoutInflater la = LayoutInflater.from(thisActivity);
        nullView = la.inflate(R.layout.activity_screen_empty_view, null);
        // The order sets the page indices: the empty view is page 0 and the player is page 1.
        lists.add(nullView);
        lists.add(mView);

        // Must run after mView is inflated and before any listener is attached to its views.
        findbyId();
        PagerAdapter mPagerAdapter = new MyAdapter();
        vPager.setAdapter(mPagerAdapter);
        // Opens on the player page, so the only swipe available is back to page 0, which finishes
        // the activity.
        vPager.setCurrentItem(1);
        vPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int cur) {
                // Swiping to the empty first page closes the player
                if (cur == 0) {
                    thisActivity.finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        DataSave.getDataSave();
        musicSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Holds the last value from onProgressChanged, including values set by the poll, and
            // is used only when a touch ends.
            public int progress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int setTime, boolean fromUser) {
                progress = setTime;
            }

            // On release with network and an online track, it also sets nGoTime and nIntStart as a
            // percentage of nMaxTime. Otherwise it only seeks and updates nNowTime.
            public void onStopTrackingTouch(SeekBar seekBar) {
                MusicService ms = MusicService.mService;
                if (ms != null) {
                    if (Utils.isNetWorkAvailable(thisActivity) && ms.isOnline) {
                        ms.nGoTime = progress;
                        // For example, progress 30000 with nMaxTime 120000 gives 25; when nMaxTime
                        // is 0 the result is 0, avoiding a division by zero.
                        ms.nIntStart = ms.nMaxTime == 0 ? 0 : (int) (((double) progress / ms.nMaxTime) * 100);
                        ms.mPlayer.seekTo(progress);
                        MusicService.mService.nNowTime = progress;
                        if (MusicService.mService.isOnline) {
                            // Reached only when isOnline is true, so this toast appears after
                            // every online seek.
                            Utils.showMessageToast(thisActivity, "\u6b63\u5728\u7f13\u51b2\u8bf7\u7a0d\u540e");
                        }
                        return;
                    }
                    MusicService.mService.mPlayer.seekTo(progress);
                    MusicService.mService.nNowTime = progress;
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Hides the timing panel inside the player page.
                relativeLayout_timing.setVisibility(View.GONE);
            }
        });

        // Must precede discStartAnim; while animation is null, starting the disc does nothing.
        discIntAnim();
        this.install();

        // If playback is already running when the screen opens, the disc spins at once instead of
        // waiting for a button or broadcast.
        if (MusicService.mService != null && MusicService.mService.isPlaying) {
            discStartAnim();
        }
    }

    /**
     * Looks up views in mView, the inflated player page, not in the activity's content view,
     * because these views live in that page layout.
     */
    private void findbyId() {
        this.relativeLayout_disc = mView.findViewById(R.id.relativeLayout_disc);
        this.relativeLayout_timing = mView.findViewById(R.id.relativeLayout_timing);
        this.textView_music_name = mView.findViewById(R.id.textView_music_name);
        this.time_this = mView.findViewById(R.id.time_this);
        this.time_max = mView.findViewById(R.id.time_max);
        this.textView_time = mView.findViewById(R.id.textView_time);
        this.musicSeekBar = mView.findViewById(R.id.musicSeekBar);
        this.imageView_disc = mView.findViewById(R.id.imageView_disc);

        this.btn_play = mView.findViewById(R.id.btn_play);
        this.btn_next = mView.findViewById(R.id.btn_next);
        this.btn_pre = mView.findViewById(R.id.btn_pre);
        this.btn_close = mView.findViewById(R.id.btn_close);
        this.btn_ok = mView.findViewById(R.id.btn_ok);
    }

    /**
     * Builds a linear full turn about the view's centre, 18 s per turn, repeated 9999 times (9999
     * × 18 s ≈ 50 hours); fillAfter keeps the last angle.
     */
    public void discIntAnim() {
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(9999);
        animation.setFillAfter(true);
        animation.setDuration(18000);
        animation2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setRepeatCount(9999);
        animation2.setFillAfter(true);
        animation2.setDuration(18000);
    }

    /**
     * Does nothing until discIntAnim has built the animation.
     */
    public void discStartAnim() {
        if (animation != null) {
            relativeLayout_disc.startAnimation(animation);
        }
    }

    /**
     * Removes the rotation; a later discStartAnim starts a new turn from 0 degrees.
     */
    public void discStopAnim() {
        if (animation != null) {
            relativeLayout_disc.clearAnimation();
        }

    }

    /**
     * Wires the buttons first, then starts the poll and registers the receiver.
     */
    public void install() {

        this.regButton();

        this.regReceiver();
    }

    public void regReceiver() {

        // This is a self-repeating poll. It posts again every 500 ms whether or not the service
        // exists, so the screen picks up a service that starts later. It stops once the screen is
        // destroyed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                // Returning without reposting ends the loop once the activity is destroyed.
                if (isDestroyed()) {
                    return;
                }
                MusicService ms = MusicService.mService;
                if (ms != null) {
                    playing = ms.isPlaying;
                    // The time labels change only when both strings are set.
                    if (ms.musicTime != null && ms.musicNow != null) {
                        time_max.setText(ms.musicTime);
                        time_this.setText(ms.musicNow);
                    }

                    playing = MusicService.mService.isPlaying;
                    if (MusicService.mService != null) {
                        // The max is set before the progress because SeekBar clamps progress to
                        // the current max.
                        musicSeekBar.setMax(MusicService.mService.nMaxTime);
                        musicSeekBar.setProgress(MusicService.mService.nNowTime);
                    }
                    String tmp = MusicService.mService.musicName;

                    // The cover is reloaded only when the title changes, not on every 500 ms tick.
                    if (!tmp.equals(textView_music_name.getText())) {
                        textView_music_name.setText(tmp);
                        String cover = MusicService.mService.musicCover;
                        if (cover != null) Utils.asyncImageLoad(cover, imageView_disc, null, R.drawable.empty_music3);
                        else imageView_disc.setImageResource(R.drawable.empty_music3);
                    }
                    ScreenCloseMusicPlay.this.setPlayButton();
                    f_id = MusicService.mService.sCursorId;
                    f_name = tmp;
                    f_music_size = MusicService.mService.musicTime;
                    // The poll only stops the disc; starting it is left to onCreate, the buttons
                    // and "refresh".
                    if (playing == false) {
                        ScreenCloseMusicPlay.this.discStopAnim();
                    }
                }

                // Reposts itself whether or not the service exists.
                handler.postDelayed(this, 500);
            }
        }, 500);

        this.musicInfoReceiver = new musicPlayReceiver();

        IntentFilter filter = new IntentFilter();

        filter.addAction("cn.taldabex.music");

        // Not exported, so broadcasts from other apps are not delivered; it is unregistered in
        // onDestroy.
        registerReceiver(musicInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Each button broadcasts a command and changes the disc animation right away, without waiting
     * for the service to answer.
     */
    public void regButton() {
        this.btn_play.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                // playing is not flipped here; the next poll tick or "refresh" updates it from the
                // service.
                if (playing) {
                    intent.putExtra("msg", "PAUSE");
                    ScreenCloseMusicPlay.this.discStopAnim();
                } else {
                    intent.putExtra("msg", "PLAY");
                    ScreenCloseMusicPlay.this.discStartAnim();
                }

                thisActivity.sendBroadcast(intent);
            }

        });

        this.btn_next.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "NEXT");
                // NEXT and PRE start the disc whatever the current state is.
                ScreenCloseMusicPlay.this.discStartAnim();
                thisActivity.sendBroadcast(intent);
            }

        });
        this.btn_pre.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "PRE");
                ScreenCloseMusicPlay.this.discStartAnim();
                thisActivity.sendBroadcast(intent);
            }

        });

    }


    /**
     * Called on every poll tick, so the drawable follows playing within about 500 ms.
     */
    public void setPlayButton() {
        if (playing) {
            this.btn_play.setBackgroundDrawable(thisActivity.getResources().getDrawable(
                    R.drawable.btn_ac_music_selector));
        } else {
            this.btn_play.setBackgroundDrawable(thisActivity.getResources().getDrawable(
                    R.drawable.btn_ac_music_pause_selector));
        }
    }

    /**
     * Gets every broadcast on the action, including this screen's own button commands, but acts
     * only on "refresh"; when the service is null, playing keeps its old value.
     */
    public class musicPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tmp = intent.getExtras().getString("msg");

            if (tmp.equals("refresh")) {
                if (MusicService.mService != null) {
                    playing = MusicService.mService.isPlaying;
                }
                if (playing == false) {
                    ScreenCloseMusicPlay.this.discStopAnim();
                } else {
                    ScreenCloseMusicPlay.this.discStartAnim();
                }
            }

        }

    }

    /**
     * Serves the same two view objects from lists each time. instantiateItem returns the view
     * itself as the page key, which isViewFromObject matches by identity.
     */
    public class MyAdapter extends PagerAdapter {
        public int getCount() {
            return lists.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(lists.get(position));
            return lists.get(position);
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(lists.get(position));
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as shown so a screen-on event does not open a second copy.
        isShow = 1;
        datasave.Save_Int(1, "Screen_isShow");
    }

    @Override
    public void onDestroy() {
        // Writing 0 lets the next screen-on launch the screen again; the receiver from regReceiver
        // is released here.
        isShow = 0;
        datasave.Save_Int(0, "Screen_isShow");
        unregisterReceiver(musicInfoReceiver);
        super.onDestroy();
    }

    /**
     * Empty and without super, so the back key does nothing; the screen closes by swiping to page
     * 0.
     */
    @Override
    public void onBackPressed() {
    }

}
