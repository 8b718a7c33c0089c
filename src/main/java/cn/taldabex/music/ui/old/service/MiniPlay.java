/*
 * Adds a compact player bar into the activity's miniplay_view container and keeps it in step with
 * MusicService by polling rather than by listening. install starts a loop that runs every 500 ms
 * and copies the track name, position/duration text and playing flag from MusicService.mService
 * into the views. It also wires the buttons to send cn.taldabex.music broadcasts with msg PLAY,
 * PAUSE, NEXT or PRE. The loop reposts itself until unRegReceiver clears the handler's queue.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.taldabex.music.R;

/**
 * Title: Description:  miniplay的view控件  都必须在 mActivity.findViewById(R.id.miniplay_view)中写
 * LinearLayout.
 */
public class MiniPlay {

    private Activity mActivity;
    private View miniPlay;
    public LinearLayout miniplay_view;
    private musicInfoReceiver musicInfoReceiver;
    private Handler handler;

    /**
     * These view and state fields are static and shared by every MiniPlay instance. Each
     * instance's loop therefore writes to the views found by the most recent regReceiver and
     * regButton calls.
     */
    private static TextView music_name;
    private static TextView music_time;

    /*ui按钮*/
    private static Button button_music_play;
    private static Button button_music_next;
    private static Button button_music_pre;
    private static Button button_music_list;
    /*是否在播放*/
    private static boolean playing = false;

    /**
     * The activity's layout must already contain miniplay_view, since the bar is added into it.
     */
    public MiniPlay(Activity mActivity2) {
        mActivity = mActivity2;
        miniplay_view = mActivity.findViewById(R.id.miniplay_view);
        miniPlay = LayoutInflater.from(mActivity2).inflate(R.layout.mini_palyer_input, null);
        miniplay_view.addView(miniPlay);
    }


    /**
     * The loop's first tick is 500 ms away, by which time regButton has set the button_music_play
     * that setPlayButton uses. Calling regReceiver alone would leave that field unset.
     */
    public void install() {
        regReceiver();
        regButton();
    }


    /**
     * 界面根据当前播放信息每500毫秒更新一次
     */
    public void regReceiver() {

        music_name = miniPlay.findViewById(R.id.music_name);
        music_time = miniPlay.findViewById(R.id.music_time);
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                //更新歌曲名称、播放时间和播放按钮
                MusicService mService = MusicService.mService;
                if(mService != null) {
                    playing = mService.isPlaying;
                    String name = MusicService.mService.musicName;
                    if (name != null) {
                        // Rewrites the name only when it changed, so the text is not reset on
                        // every tick.
                        if (!name.equals(music_name.getText())) {
                            music_name.setText(name);
                        }
                    }
                    String time = MusicService.mService.musicTime;
                    String now = MusicService.mService.musicNow;
                    // Shows the current position and total joined by a slash, and skips the update
                    // until both strings are set.
                    if (time != null && now != null) {
                        music_time.setText(now + "/" + time);
                    }
                    setPlayButton();
                }
                // Reschedules itself, so the loop runs every 500 ms until unRegReceiver removes
                // its callbacks.
                handler.postDelayed(this, 500);
            }
        }, 500);
    }

    public void unRegReceiver() {
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, which stops
            // the loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void regButton() {
        button_music_play = miniPlay.findViewById(R.id.button_music_play);
        button_music_next = miniPlay.findViewById(R.id.button_music_next);
        button_music_pre = miniPlay.findViewById(R.id.button_music_pre);
        button_music_list = miniPlay.findViewById(R.id.button_music_list);

        button_music_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");

                // Chooses PAUSE or PLAY from the last polled state, not from a fresh read of the
                // service.
                if (playing) {
                    intent.putExtra("msg", "PAUSE");
                } else {
                    intent.putExtra("msg", "PLAY");
                }
                mActivity.sendBroadcast(intent);
            }
        });

        button_music_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "NEXT");
                mActivity.sendBroadcast(intent);
            }
        });
        button_music_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("cn.taldabex.music");
                intent.putExtra("msg", "PRE");
                mActivity.sendBroadcast(intent);
            }
        });
        button_music_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });
    }

    public void setPlayButton() {
        if (playing) {
            button_music_play.setBackgroundDrawable(mActivity.getResources().getDrawable(
                    R.drawable.miniplay_play));

        } else {
            button_music_play.setBackgroundDrawable(mActivity.getResources().getDrawable(
                    R.drawable.miniplay_pause));
        }

    }

    public abstract class musicInfoReceiver extends BroadcastReceiver {
    }
}
