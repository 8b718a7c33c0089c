/*
 * Runs a sleep timer as a service. setTime stores minutes as seconds, and start posts a task that
 * runs once a second. Each tick shows the remaining time as m:ss on the player screen, if that
 * screen is open, and counts down by one. At zero it broadcasts PAUSE and ends the loop. The
 * static mService lets other code reach the running instance.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.taldabex.music.ui.old.music.Music.MediaPlayerMusicActivity;

/*
 * 计划关闭类
 */
public class OffService extends Service
{

	private Handler		handler;
	private Runnable	runnable;
	public static OffService	mService;
	private int			time;
	public boolean		isStart;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mService = this;
		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run()
			{
				if (null != MediaPlayerMusicActivity.mActivity)
				{
					// For example, time 125 gives m 2 and s 5, which shows as "2:05".
					int s = time % 60;
					int m = time / 60;
					if (s < 10)
					{
						MediaPlayerMusicActivity.mActivity.textView_time.setText(m + ":0" + s);
					}
					else
					{
						MediaPlayerMusicActivity.mActivity.textView_time.setText(m + ":" + s);
					}
				}

				if (time == 0)
				{
					if (null != MusicService.mService)
					{
						if (null != MusicService.mService.mPlayer)
						{
							// PAUSE is broadcast only when the music service and its player exist.
							Intent intent = new Intent();
							intent.setAction("cn.taldabex.music");
							intent.putExtra("msg", "PAUSE");
							mService.sendBroadcast(intent);
						}
						if (null != MediaPlayerMusicActivity.mActivity)
						{
							MediaPlayerMusicActivity.mActivity.stopDS();
						}
					}
					isStart = false;
					// Because no new post is made, the countdown stops here.
					handler.removeCallbacks(runnable);
				}
				else
				{
					time--;
					handler.postDelayed(runnable, 1000);
				}
			}
		};
	}

	public void stop()
	{
		isStart = false;
		handler.removeCallbacks(runnable);
	}

	public void start()
	{
		// A zero time makes start do nothing, so setTime must be called first.
		if (time == 0)
		{
			return;
		}
		isStart = true;
		// Removing any pending tick first means calling start again restarts the timer rather than
		// running two ticks a second.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}

	public void setTime(int i)
	{
		// For example, setTime(30) gives 1800 seconds.
		time = i * 60;
	}

	/**
	 * Whole minutes left, rounded up, so it is 0 only when no time is left.
	 */
	public int getTime()
	{
		return (time + 59) / 60;
	}

	@Override
	public void onDestroy()
	{
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return super.onStartCommand(intent, flags, startId);
	}
}
