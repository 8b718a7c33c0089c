/*
 * Shows a full-screen music player as a two-page ViewPager: page 0 is an off page and page 1 holds
 * the player, and swiping to page 0 ends the activity. Every 500 ms a Handler loop copies title,
 * texts, progress, artwork and play state from the static MusicService.instance into the views.
 * Buttons send "cn.taldabex.music" broadcasts whose "msg" extra is PLAY, PAUSE, NEXT or PRE, and
 * "refresh" broadcasts on "cn.taldabex.music.music" start or stop the disc animation. While
 * resumed, 1 is stored under "Screen_isShow" in PrefsStore, and 0 is stored after destruction.
 */
package cn.taldabex.service;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.common.data.store.prefs.PrefsStore;
import cn.taldabex.framework.library.utils.AppUtils;

public class ScreenCloseMusicPlay extends Activity {
	/**
	 * Set to this in onCreate; listeners and the receiver use it to send broadcasts, build toasts
	 * and finish the screen.
	 */
	public static Activity activity;
	private ViewPager pages;
	private TextView albumView, artistView, titleView;
	private List<View> pageList = new ArrayList<View>();
	private View contentView, offPage;
	private RelativeLayout discLayout, popupLayout;
	private Button playButton, nextButton, prevButton, closeButton;
	private SeekBar progressBar;
	private String cachedUrl, cachedTitle, cachedAlbum;
	/**
	 * Mirrors MusicService.instance.playing, refreshed by the poll loop and the refresh receiver;
	 * the play button uses it to pick PAUSE or PLAY.
	 */
	private boolean isPlaying;
	private RotateAnimation rotateAnim, reverseRotateAnim;
	private ImageView coverView;
	private RefreshReceiver musicReceiver;
	private PrefsStore reporter;
	/**
	 * Set to 1 in onResume and 0 in onDestroy, matching the "Screen_isShow" value saved to prefs.
	 */
	public int screenState = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		// Android 8.0 (API 26) rejects a fixed orientation on translucent or floating activities,
		// so the fix runs only there and before super.onCreate.
		if (Build.VERSION.SDK_INT == 26) {
			if (AppUtils.isTranslucentOrFloating(this)) {
				AppUtils.fixOrientation((Context) this);
			}
		}
		super.onCreate(arg0);
		setContentView(R.layout.screen_pager);
		pages = findViewById(R.id.viewpager);
		activity = this;
		reporter = new PrefsStore(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.screen_main, null);
		offPage = inflater.inflate(R.layout.screen_off, null);
		// Order matters: index 0 is the off page and index 1 the player, so setCurrentItem(1)
		// opens on the player and a swipe back to index 0 finishes.
		pageList.add(offPage);
		pageList.add(contentView);
		bindViews();
		pages.setAdapter(new ViewPagerAdapter());
		pages.setCurrentItem(1);
		pages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					activity.finish();
				}
			}

		});
		PrefsStore mp = new PrefsStore(this);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last reported value so that onStopTrackingTouch seeks to where the user
			// released the thumb.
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
				if (MusicService.instance == null) {
					return;
				}
				// Online with network, the seek also sets bufferProgress as a percentage: progress
				// 30000 of duration 120000 gives 30000*100/120000 = 25, and duration 0 gives 0
				// instead of dividing by zero.
				if (AppUtils.isNetworkAvailable(activity) && MusicService.instance.online) {
					MusicService.instance.retryCount = progress;
					MusicService.instance.bufferProgress = MusicService.instance.duration == 0 ? 0 : progress * 100 / MusicService.instance.duration;
					MusicService.instance.player.seekTo(progress);
					MusicService.instance.position = progress;
					if (MusicService.instance.online) {
						AppUtils.showToast(activity, "正在缓冲请稍后");
					}
				} else {
					// Offline, or without network, only the player seek and the stored position
					// change.
					MusicService.instance.player.seekTo(progress);
					MusicService.instance.position = progress;
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupLayout.setVisibility(View.GONE);
			}
		});
		// Must run before initControls and startRotation, because startRotation does nothing while
		// rotateAnim is null.
		createAnimations();
		initControls();
		if (MusicService.instance != null && MusicService.instance.playing) {
			startRotation();
		}
	}

	@Override
	protected void onDestroy() {
		screenState = 0;
		reporter.saveInt(0, "Screen_isShow");
		// Unregisters the receiver that startProgressUpdates registered; onCreate always reaches
		// that registration, so the pair stays balanced.
		unregisterReceiver(musicReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenState = 1;
		reporter.saveInt(1, "Screen_isShow");
	}

	private void bindViews() {
		// Widgets are looked up in the inflated contentView page, not in the activity's own
		// screen_pager layout.
		discLayout = (RelativeLayout) contentView.findViewById(R.id.discLayout);
		popupLayout = (RelativeLayout) contentView.findViewById(R.id.musicPopupView);
		titleView = (TextView) contentView.findViewById(R.id.musicName);
		artistView = (TextView) contentView.findViewById(R.id.singerName);
		albumView = (TextView) contentView.findViewById(R.id.albumName);
		TextView curTime = (TextView) contentView.findViewById(R.id.musicTime);
		progressBar = (SeekBar) contentView.findViewById(R.id.progressBar);
		coverView = (ImageView) contentView.findViewById(R.id.musicCover);
		playButton = (Button) contentView.findViewById(R.id.playButton);
		nextButton = (Button) contentView.findViewById(R.id.nextButton);
		prevButton = (Button) contentView.findViewById(R.id.preButton);
		closeButton = (Button) contentView.findViewById(R.id.cancelButton);
		Button listButton = (Button) contentView.findViewById(R.id.listButton);
	}

	public void initControls() {
		setButtonListeners();
		startProgressUpdates();
	}

	public void setButtonListeners() {
		// The animation changes at once, before the service answers; the poll loop and the refresh
		// receiver correct it later.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent seekIntent = new Intent();
				seekIntent.setAction("cn.taldabex.music");
				// The choice rests on isPlaying as of the last poll or refresh, so a tap within
				// 500 ms of a state change can send the older command.
				if (isPlaying) {
					seekIntent.putExtra("msg", "PAUSE");
					stopRotation();
				} else {
					seekIntent.putExtra("msg", "PLAY");
					startRotation();
				}
				activity.sendBroadcast(seekIntent);

			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent seekIntent = new Intent();
				seekIntent.setAction("cn.taldabex.music");
				seekIntent.putExtra("msg", "NEXT");
				startRotation();
				activity.sendBroadcast(seekIntent);
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent seekIntent = new Intent();
				seekIntent.setAction("cn.taldabex.music");
				seekIntent.putExtra("msg", "PRE");
				startRotation();
				activity.sendBroadcast(seekIntent);
			}
		});

	}

	public void startProgressUpdates() {
		final Handler h = new Handler();
		int delay = 500; // 定时更新间隔（ms）
		h.postDelayed(new Runnable() {
			// The runnable reposts itself every 500 ms whether or not the service exists, so
			// updates begin as soon as an instance appears. It stops once the screen is destroyed.
			public void run() { // 更新后需重新设定定时任务，多次调用可形成循环
				if (isDestroyed()) {
					return;
				}
				// With no service instance, nothing is updated and the loop only reposts itself.
				if (MusicService.instance != null) {
					isPlaying = MusicService.instance.playing; // 判断是否在播放
					// The album and artist views receive the service's duration and position
					// texts, and only when both are non-null.
					if (MusicService.instance.durationText != null && MusicService.instance.positionText != null) {
						albumView.setText(MusicService.instance.durationText);
						artistView.setText(MusicService.instance.positionText);
					}
					isPlaying = MusicService.instance.playing; // 判断是否在播放
					if (MusicService.instance != null) {
						// Max and progress use the same units the seek listener passes to
						// player.seekTo.
						progressBar.setMax(MusicService.instance.duration);
						progressBar.setProgress(MusicService.instance.position);
					}
					String title = MusicService.instance.currentTitle;
					// Comparing with the displayed title reloads the cover only on a track change,
					// with R.drawable.mina as the placeholder and fallback.
					if (!title.equals(titleView.getText())) {
						titleView.setText(title); // 更新歌名
						if (MusicService.instance.currentArtwork != null) {
							AppUtils.loadImage(MusicService.instance.currentArtwork, coverView, null, R.drawable.mina);
						} else {
							coverView.setImageResource(R.drawable.mina);// 更新封面
						}

					}
					updatePlayButton();
					cachedUrl = MusicService.instance.currentSongId;
					cachedTitle = title;
					cachedAlbum = MusicService.instance.durationText;
					// The loop only stops the rotation; it is started by the buttons, the refresh
					// receiver and onCreate.
					if (!isPlaying) {
						stopRotation();
					}
				}
				h.postDelayed(this, 500);// 设定定时任务，重复执行
			}
		}, delay);
		musicReceiver = new RefreshReceiver(); // 注册刷新播放状态接收器
		IntentFilter filter = new IntentFilter();
		// This is a different action from the "cn.taldabex.music" commands sent to the service;
		// only "refresh" messages are handled.
		filter.addAction("cn.taldabex.music.music"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(musicReceiver, filter); // 动态接收广播
	}

	public void updatePlayButton() {
		// Shows the pause image while playing and the play image otherwise.
		if (isPlaying)
			playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pause_button));// 更换暂停按钮图片
		else
			playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.play_button));// 更换播放按钮图片
	}

	/************************************** 唱片专辑旋转部分 ************************************************/

	public void startRotation() {
		// Both rotation methods skip their work until createAnimations has built rotateAnim.
		if (rotateAnim != null)
			discLayout.startAnimation(rotateAnim);
	}

	public void stopRotation() {
		if (rotateAnim != null)
			discLayout.clearAnimation();
	}

	public void createAnimations()// 动画
	{
		// One full turn about the layout's centre every 18000 ms at constant speed, 10000 plays in
		// all (9999 repeats), about 50 hours, with fillAfter keeping the last angle.
		rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(9999);
		rotateAnim.setFillAfter(true);
		rotateAnim.setDuration(18000);
		reverseRotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseRotateAnim.setInterpolator(new LinearInterpolator());
		reverseRotateAnim.setRepeatCount(9999);
		reverseRotateAnim.setFillAfter(true);
		reverseRotateAnim.setDuration(18000);
	}

	/**
	 * Back is ignored, so the screen is left by swiping to page 0 or by the system.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Serves the two prebuilt views; instantiateItem returns the view itself, so isViewFromObject
	 * is a plain identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * 释放
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageList.get(position));
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		/**
		 * 初始化
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageList.get(position));
			return pageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Acts only on msg "refresh"; without a service instance it keeps the last isPlaying and sets
	 * the animation from that.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String msg = bundle.getString("msg");
			if (msg.equals("refresh")) {
				if (MusicService.instance != null)
					isPlaying = MusicService.instance.playing;
				if (!isPlaying) {
					stopRotation();
				} else {
					startRotation();
				}

			}
		}
	}
}
