/*
 * Shows the current track as a spinning disc, with text, progress, play, mode, download, share and
 * a sleep-timer panel. A Handler loop started in initPlayerState copies the service's state into
 * the views and into songId, songTitle and songSize, which the download, share and cover code then
 * read. Button handlers either change the rotation right away and broadcast a command, or call
 * OffService for the timer. A MusicReceiver on the same action reacts only to "refresh" by
 * starting or stopping the rotation. CoverTask fetches a cover URL by song id, and ShareTask
 * fetches share info for a dialog.
 */
package cn.taldabex.music.Music;

import app.common.data.local.prefs.PrefsStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldabex.customview.LoadingDialog;
import cn.taldabex.framework.library.net.ApiClient;
import cn.taldabex.framework.library.utils.AppUtils;
import cn.taldabex.music.MusicApplication;
import cn.taldabex.music.R;
import cn.taldabex.service.MusicService;
import cn.taldabex.service.OffService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen player. It never drives playback itself: it polls MusicService.instance every 500 ms
 * for state and sends commands as broadcasts with action "cn.taldabex.music" and a "msg" extra.
 */
public class MediaPlayerMusicActivity extends Activity {

	/**
	 * Set to the newest instance in onCreate so code outside the activity can reach its public
	 * views.
	 */
	public static MediaPlayerMusicActivity instance = null;
	private Activity activity;
	/**
	 * Local mirror of MusicService.instance.playing, refreshed by the poll loop, onResume and
	 * MusicReceiver; the play button reads it to choose between PAUSE and PLAY.
	 */
	private boolean playing;
	/**
	 * Copied from the service only when download is tapped; it picks "download" or "redownload" as
	 * the broadcast message.
	 */
	private boolean online;
	/**
	 * Mirror of the service play mode; the mode button reads it to pick the next mode and the icon
	 * to show.
	 */
	private int playMode;
	/**
	 * Two identical endless rotations, one applied to discLayout and the other to discImage.
	 */
	private RotateAnimation discAnimation, coverAnimation;
	
	/**头部区*/
	private Button backButton;
	public TextView titleText;
	
	/**主播放窗*/
	private RelativeLayout discLayout;
	public ImageView coverImage;
	public ImageView discImage;
	private RelativeLayout timerLayout;
	public TextView timerHintText;
	private RelativeLayout guideLayout;
	
	/**底部控制区 */
	private Button playButton;
	private Button prevButton;
	private Button nextButton;
	private Button listButton;
	private Button modeButton;
	private Button timerOpenButton;
	private Button downloadButton;
	private Button shareButton;
	private Button timerButton;
	private Button timerCloseButton;
	public TextView subtitleText;
	public TextView artistText;
	private SeekBar progressBar;
    /**
     * songId, songTitle and songSize stay null until the poll loop runs once with a live service;
     * songSize is filled from durationText.
     */
    private String songId;
    private String songTitle;
    private String songSize;
    private GestureDetector mGestureDetector;
	private MusicReceiver musicReceiver;
	private ListView timerList;
	private String[] timerOptions;
	/**
	 * Matched by string equality against timerOptions entries, so a remaining time of 10 gives
	 * "10" and highlights that row, while 5 gives "5", which equals no entry.
	 */
	private String selectedMinutes;
	private TimerAdapter timerAdapter;
	/**
	 * Created in initPlayerState; onDestroy clears its queue so the self-reposting poll stops.
	 */
	private Handler handler;
	
	@SuppressLint("NewApi") @Override
	public void finish() {

		super.finish();
		// Because it lives in finish(), the slide-down transition plays for the back button, the
		// downward fling and any other close.
		overridePendingTransition(R.anim.slide_from_top,R.anim.slide_to_bottom);
	}

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation fix is applied only on API 26, and before super.onCreate.
		if(Build.VERSION.SDK_INT==26){
			if (AppUtils.needsOrientationFix(this)) {
				AppUtils.applyOrientationFix(this);
			}
		}
		super.onCreate(savedInstanceState);
		System.gc();// 申请垃圾回收
		setContentView(R.layout.music_play_media_activity);
		AppUtils.setStatusBarMode(MediaPlayerMusicActivity.this, 0);
		
		instance = this;
		activity = this;
		RelativeLayout exit_l = (RelativeLayout)findViewById(R.id.exit_l);
		discLayout = (RelativeLayout)activity.findViewById(R.id.discLayout);
		timerLayout = (RelativeLayout)activity.findViewById(R.id.timer_l);
		guideLayout = (RelativeLayout)activity.findViewById(R.id.guidelayout);
		titleText = (TextView)activity.findViewById(R.id.m_name);
		subtitleText = (TextView)activity.findViewById(R.id.m_time);
		artistText = (TextView)activity.findViewById(R.id.m_artist);
		timerHintText = (TextView)activity.findViewById(R.id.timer_hint);
		progressBar = (SeekBar)activity.findViewById(R.id.progressBar);
		coverImage = (ImageView)activity.findViewById(R.id.cover);
		discImage = (ImageView)activity.findViewById(R.id.img_ablum);
		backButton = (Button)activity.findViewById(R.id.back_btn);
		playButton = (Button)activity.findViewById(R.id.m_play);
		nextButton = (Button)activity.findViewById(R.id.m_next);
		prevButton = (Button)activity.findViewById(R.id.m_prev);
		modeButton = (Button)activity.findViewById(R.id.btn_mode);
		timerOpenButton = (Button)activity.findViewById(R.id.btn_timer);
		downloadButton = (Button)activity.findViewById(R.id.btn_download);
		shareButton = (Button)activity.findViewById(R.id.btn_share);
		listButton = (Button)activity.findViewById(R.id.btn_list);
		timerCloseButton = (Button)activity.findViewById(R.id.timerClose);
		timerButton = (Button)activity.findViewById(R.id.timerBtn);
		
		// Final so the guide overlay's click listener can write to the same store.
		final PrefsStore prefs = new PrefsStore(MediaPlayerMusicActivity.this);
		// The guide overlay stays visible on every open until "guide_mediaplay" holds 1, which a
		// tap on the overlay stores.
		if(prefs.getInt("guide_mediaplay")!=1){
			guideLayout.setVisibility(View.VISIBLE);
		}
		
		guideLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				guideLayout.setVisibility(View.GONE);
				prefs.putInt(1, "guide_mediaplay");
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// The listener only remembers the latest progress while dragging; the seek happens once,
		// on release.
		progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    private int progress;

			public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
				this.progress = progress;
		    }

		    public void onStartTrackingTouch(SeekBar seekBar) {

		    }

		    public void onStopTrackingTouch(SeekBar seekBar) 
	        {
		    	// With no service or player yet, it asks the application to start its services,
		    	// and the dragged position is dropped.
		    	if (MusicService.instance == null || MusicService.instance.player == null) {
		    		MusicApplication.getInstance().startBackgroundServices();
					return;
				}
		    	// Online with network: bufferProgress becomes a percent of duration, e.g. progress
		    	// 30000 of duration 120000 gives 25; the zero checks avoid dividing by a zero
		    	// duration.
		    	if (AppUtils.isNetworkAvailable(activity) && MusicService.instance.online) {	// is Online Music
		    		MusicService.instance.retryCount = progress;
		    		if (progress != 0 && MusicService.instance.duration != 0) {
			    		MusicService.instance.bufferProgress = (int)((double)progress / (double)MusicService.instance.duration * 100);
					} else {
						MusicService.instance.bufferProgress = 0;
					}
		    		if (MusicService.instance.online){
		    			MusicService.instance.player.seekTo(progress);
		    		}
		            MusicService.instance.position = progress;
				} else {
					if (MusicService.instance.player != null) {
						MusicService.instance.player.seekTo(progress);
					}
					MusicService.instance.position = progress;
				}
	        }
		});

		/**期刊或者列表*/
		listButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, MediaPlayerMusicListActivity.class);
				activity.startActivity(intent);
			}
		});
		
		/**下载*/
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If the service is absent it is started, but online then keeps its last value,
				// since the instance is checked again only afterwards.
				if (MusicService.instance == null) {
		    		MusicApplication.getInstance().startBackgroundServices();
				}
				if (MusicService.instance != null) {
					online = MusicService.instance.online;
				}
				// Needs the poll loop to have filled songId and songTitle; otherwise a message is
				// shown instead.
				if (songId != null && songTitle != null) {
		    		 // Off Wi-Fi the user must confirm in a dialog first; on Wi-Fi the same
		    		 // broadcast is sent at once.
		    		 if(!AppUtils.isWifi(activity)){
		    			 final View dialog = AppUtils.showDialog(activity, "提示", "当前网络处在非wifi环境，'"+songTitle+"'是否允许下载？", false);
		    			// 同意
		    			 Button agreeButton = (Button) dialog.findViewById(R.id.bt_sure);
		    			 agreeButton.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								Intent intent = new Intent();
					            intent.setAction("cn.taldabex.music");
					            // An online track is sent as "download", any other as
					            // "redownload"; f_file is always sent empty.
					            if(online){
					            	intent.putExtra("msg", "download");
					            }else{
					            	intent.putExtra("msg", "redownload");
					            }
					            intent.putExtra("f_id", songId);
					            intent.putExtra("f_name", songTitle);
					            intent.putExtra("f_music_size", songSize);
					            intent.putExtra("f_file", "");
					            activity.sendBroadcast(intent);
					            AppUtils.showToast(activity, songTitle+" 添加离线播放列表成功");
					            AppUtils.dismissDialog(activity, dialog);
							}
						});
		    			// 取消
		    			 Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancel);
		    			 cancelButton.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
					            AppUtils.dismissDialog(activity, dialog);
							}
						});
		    		 }else{
			    		 Intent intent = new Intent();
				            intent.setAction("cn.taldabex.music");
				            if(online){
				            	intent.putExtra("msg", "download");
				            }else{
				            	intent.putExtra("msg", "redownload");
				            }
				            intent.putExtra("f_id", songId);
				            intent.putExtra("f_name", songTitle);
				            intent.putExtra("f_music_size", songSize);
				            intent.putExtra("f_file", "");
				            activity.sendBroadcast(intent);
				            AppUtils.showToast(activity, songTitle+" 添加离线播放列表成功");
		    		 }
		    	}else{
		    		AppUtils.showMessage(activity, "当前播放曲目为空！");
		    	}

			}
		});
		
		/** 定时 open*/
		timerOpenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Redrawing the rows first refreshes the highlight for selectedMinutes.
				timerAdapter.notifyDataSetChanged();
				timerLayout.setVisibility(View.VISIBLE);
				// The minute list shows when no timer runs (no OffService or zero time left);
				// otherwise the hint text shows and the button turns into the stop action.
				if(OffService.instance!=null){
					if(OffService.instance.getRemainingTime()==0){
						timerList.setVisibility(View.VISIBLE);
						timerHintText.setVisibility(View.GONE);
						timerButton.setText("启动定时");
					}else{
						timerList.setVisibility(View.GONE);
						timerHintText.setVisibility(View.VISIBLE);
						timerButton.setText("关闭定时");
					}
				}else{
					timerList.setVisibility(View.VISIBLE);
					timerHintText.setVisibility(View.GONE);
					timerButton.setText("启动定时");
				}
			}
		});

		/** 定时 Close*/
		timerCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				timerLayout.setVisibility(View.GONE);
			}
		});
		
		// timer
  		timerButton.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {

  				// 选择时间
  				if(selectedMinutes == null || Integer.valueOf(selectedMinutes) == 0){
  					AppUtils.showMessage(activity, "请选择时间");
				}else {
  					   // Nothing happens when OffService.instance is null.
  					   if(OffService.instance!=null){
  						   // Zero time left means no timer runs, so this tap starts one; any other
  						   // value means this tap stops it.
  						   if(OffService.instance.getRemainingTime()==0){	// 首次启动定时
  			  						timerLayout.setVisibility(View.GONE);
  			  						OffService.instance.setTimerMinutes(Integer.valueOf(selectedMinutes));
  			  						OffService.instance.startTimer();
  			  						AppUtils.showMessage(activity, "定时启动成功");
  			  						timerButton.setText("关闭定时");
  			  						
  			  				  } else {	// 定时播放结束/停止定时
  			  						// Resetting to "0" both clears the row highlight and makes the
  			  						// next start require a new pick.
  			  						selectedMinutes = "0";
  			  						OffService.instance.setTimerMinutes(0);
  			  						OffService.instance.stopTimer();
  			  						AppUtils.showMessage(activity, "定时停止成功");
  			  						timerButton.setText("启动定时");
  			  						timerList.setVisibility(View.VISIBLE);
  			  						timerHintText.setVisibility(View.GONE);
  			  						timerAdapter.notifyDataSetChanged();
  			  						timerLayout.setVisibility(View.GONE);
  			  				 }
  					  }
				   
			    }
  			}
  		});

		/**分享*/
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new ShareTask().execute("");
			}
		});

		// initTimerList may set timerButton's text, so that button must already be bound;
		// createAnimations must come before the first startRotation, whose null checks would
		// otherwise skip the spin.
		initTimerList();

		createAnimations();
		/** 设置播放器控件 */
		setupControls();

		if (MusicService.instance != null && MusicService.instance.playing) {
			startRotation();
		}
		// A fling with vertical speed of at least 100 that moves down more than 200 px closes the
		// screen; an upward one of the same size is consumed and does nothing.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return true;
				}
				
				final float absVelocityY = Math.abs(velocityY);
				if (absVelocityY < 100) return true;
				if (e2.getRawY() - e1.getRawY() > 200) {
					finish();//向下滑动超过一定距离退出
					return true;
				}
				if (e1.getRawY() - e2.getRawY() > 200) {//向上滑超过一定距离

					return true;

				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initPlayerState registered; removing callbacks stops the
		// poll loop that would otherwise keep reposting itself.
		unregisterReceiver(musicReceiver);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Resyncs the rotation with the service whenever the screen returns to the front.
		if (MusicService.instance != null) {
			playing = MusicService.instance.playing;
		}
		
		if (!playing) {
			stopRotation();
		} else {
			startRotation();
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only touches not consumed by child views reach the activity, so flings are seen on empty
		// areas.
		mGestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	/** timer adapter */
	public class TimerAdapter extends ArrayAdapter<Object> {
		private final Activity activity;

		public TimerAdapter(Activity act, ListView list) {
			super(act, 0);
			this.activity = act;
		}
		@Override
		public int getCount() {
			return timerOptions.length;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			rowView = inflater.inflate(R.layout.music_timer_list_item, null);
			
			Button textButton = (Button) rowView.findViewById(R.id.text1);
			final String minutes = timerOptions[position];
			// 当前选择
			if(minutes.equals(selectedMinutes)){
				textButton.setText("         " + minutes + " 分钟");
				textButton.setTextColor(Color.parseColor("#f26685"));
				textButton.setBackgroundResource(R.drawable.music_type_bg);
			}else{
				textButton.setText(minutes);
			}
			
			textButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Storing the value and redrawing every row moves the highlight to the tapped
					// row.
					selectedMinutes = minutes;
					timerAdapter.notifyDataSetChanged();
				}
			});
			
			return rowView;

		}
	} // timerAdapter
	
	public void initTimerList() {
		// init data
		timerOptions = new String[12];
		timerOptions[0] = "05";
		timerOptions[1] = "10";
		timerOptions[2] = "15";
		timerOptions[3] = "20";
		timerOptions[4] = "25";
		timerOptions[5] = "30";
		timerOptions[6] = "35";
		timerOptions[7] = "40";
		timerOptions[8] = "45";
		timerOptions[9] = "50";
		timerOptions[10] = "55";
		timerOptions[11] = "60";

		// 选中
		if(OffService.instance!=null){
			// Preselects the remaining time as text, so a running timer can show as the chosen
			// row.
			selectedMinutes = OffService.instance.getRemainingTime() + "";
		}
		// 启动定时
		if(OffService.instance != null){
			if(OffService.instance.getRemainingTime() != 0){
				timerButton.setText("关闭定时");
			}
		}
		
		timerList = (ListView)activity.findViewById(R.id.timerListView);
		timerAdapter = new TimerAdapter(activity, timerList);
		timerList.setAdapter(timerAdapter);

	}

	/** 设置播放控制器 */
	public void setupPlaybackControls() {
		// With no service it starts one and returns; with an empty local list it shows a toast and
		// returns without broadcasting.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MusicService.instance == null) {
		    		MusicApplication.getInstance().startBackgroundServices();
		    		return ;
				} 
				if (MusicService.instance.getLocalList() == null || MusicService.instance.getLocalList().size() == 0) {
					AppUtils.showToast(MusicService.instance, "当前尚未添加音乐，请添加音乐后再播放");
					return ;
				}
				Intent intent = new Intent();
				intent.setAction("cn.taldabex.music");
				// The rotation changes at once, before the service answers; the poll loop later
				// stops it if the service reports not playing.
				if (playing) {
					intent.putExtra("msg", "PAUSE");
					// stop disc rotation
					stopRotation();
				} else {
					intent.putExtra("msg", "PLAY");
					// start disc rotation
					startRotation();
				}
				activity.sendBroadcast(intent);
			}
		});
		/** 下一首 */
		nextButton.setOnClickListener(new View.OnClickListener() {
			// Unlike play, next and previous still broadcast and start the rotation after only
			// asking for the service to start.
			public void onClick(View view) {
				if (MusicService.instance == null) {
		    		MusicApplication.getInstance().startBackgroundServices();
				}
				Intent intent = new Intent();
				intent.setAction("cn.taldabex.music");
				intent.putExtra("msg", "NEXT");
				// start disc rotation
				startRotation();
				activity.sendBroadcast(intent);
			}
		});
		/** 上一首*/
		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MusicService.instance == null) {
		    		MusicApplication.getInstance().startBackgroundServices();
				}
				Intent intent = new Intent();
				intent.setAction("cn.taldabex.music");
				intent.putExtra("msg", "PRE");
				// start disc rotation
				startRotation();
				activity.sendBroadcast(intent);
			}
		});
		/** 播放模式 */
		modeButton.setOnClickListener(new View.OnClickListener() {
			// Cycles normal to loop to random to normal; the message names the next mode, and the
			// icon changes at once while playMode itself is read again from the service on the
			// next tap.
			public void onClick(View view) {
				if (MusicService.instance != null) {
					playMode = MusicService.instance.playMode;
				}
				Intent intent = new Intent();
				intent.setAction("cn.taldabex.music");
				
				if (playMode == MusicService.MODE_NORMAL) {
					// Normal to Loop
					intent.putExtra("msg", "Loop");
					Toast.makeText(activity, "单曲循环", Toast.LENGTH_SHORT).show();
					modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_loop));
				} else if (playMode == MusicService.MODE_LOOP) {
					// Loop to Random
					intent.putExtra("msg", "Random");
					Toast.makeText(activity, "随机播放", Toast.LENGTH_SHORT).show();
					modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_random));
				} else if (playMode == MusicService.MODE_RANDOM) {
					// Random to Normal
					intent.putExtra("msg", "Normal");
					Toast.makeText(activity, "顺序播放", Toast.LENGTH_SHORT).show();
					modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_normal));
				}
				
				activity.sendBroadcast(intent);
				
			}
		});
	}

	/**
	 * Reads the mode once for the icon, then starts a poll whose first run is 500 ms later and
	 * which reposts itself every 500 ms.
	 */
	public void initPlayerState() {
		if (MusicService.instance != null) {
			playMode = MusicService.instance.playMode;
		}
		
		updateModeButton();
		// 刷新数据
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (MusicService.instance != null) {
					playing = MusicService.instance.playing;
					String dur = MusicService.instance.durationText;
					String pos = MusicService.instance.positionText;
					// The duration and position text go into artistText and subtitleText, but
					// artistText is overwritten by currentArtist in the same tick when that is not
					// null.
					if (dur != null && pos != null) {
						artistText.setText(dur);
						subtitleText.setText(pos); 
					}
					playing = MusicService.instance.playing;
					if (MusicService.instance != null) {
						progressBar.setMax(MusicService.instance.duration);
	                	progressBar.setProgress(MusicService.instance.position);
					} 
					String currentTitle = null;
					// refresh artist
					if (MusicService.instance != null) {
						currentTitle = MusicService.instance.currentTitle;
						String currentArtist = MusicService.instance.currentArtist;
						if (currentArtist != null) {
							artistText.setText(currentArtist);
						}
					}
					// refresh title
					if (currentTitle != null && titleText != null && !currentTitle.equals(titleText.getText())) {
						titleText.setText(currentTitle);
						// The placeholder title shown before any track keeps the current cover.
						if (currentTitle.equals("欢迎使用")) {
							
						} else {
							// A known artwork URL is loaded directly; otherwise the default cover
							// is shown and CoverTask fetches one, except while the title contains
							// the text checked below.
							String currentArtwork = MusicService.instance.currentArtwork;
							if (currentArtwork != null) {
								AppUtils.loadImage(currentArtwork, coverImage, null, R.drawable.music_play_default);
							} else {
								if (titleText.getText().toString().indexOf("缓冲") == -1) {
									coverImage.setImageResource(R.drawable.music_play_default);
									new CoverTask().execute("");
								}
							}
						}
					}
					
					// An empty local list resets the cover to the default on every tick.
					if (MusicService.instance.getLocalList().size() == 0) {
						coverImage.setImageResource(R.drawable.music_play_default);
					}
					
					updatePlayButton();
					// Refreshed on every tick, so download and share always use the track shown
					// last.
					songId = MusicService.instance.currentSongId;
					songTitle = currentTitle;
					songSize = MusicService.instance.durationText;
			    	
					// The loop only stops the rotation; starting it is left to the buttons,
					// onResume and the receiver.
					if (!playing) {
			    		stopRotation();
			    	}
				}
				
				handler.postDelayed(this, 500);
			}
		}, 500);
		
		// 播放状态监听
		musicReceiver = new MusicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.taldabex.music");
		registerReceiver(musicReceiver, filter);
	}
	
	public void updatePlayButton() {
		// The drawable is picked from playing, which the poll loop sets just before each call.
		if (playing) {
			playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_play));
		} else {
			playButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_pause));
		}
	}

	/**
	 * A mode value other than the three constants leaves the current background unchanged.
	 */
	public void updateModeButton() {
		int currentMode = playMode;
		if (currentMode == MusicService.MODE_NORMAL) {
			modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_normal));
		} else if (currentMode == MusicService.MODE_LOOP) {
			modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_loop));
		} else if (currentMode == MusicService.MODE_RANDOM) {
			modeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_mc_random));
		}
	}
	
	// timer button
	public void resetTimerButton() {
		timerList.setVisibility(View.VISIBLE);
		timerHintText.setVisibility(View.GONE);
		timerButton.setText("启动定时");
	}
	
	/** 停止旋转 */
	public void stopRotation() {
		if (discAnimation != null) {
			discLayout.clearAnimation();
		}
		if (coverAnimation != null) {
			discImage.clearAnimation();
		} 
	}
	
	/** 初始设置播放器控件 */
	public void setupControls() {
		// Listeners are set before the poll loop and the receiver start.
		setupPlaybackControls();
		initPlayerState();
	}

	/** 开始旋转 */
	public void startRotation() {
		if (discAnimation != null) {
			discLayout.startAnimation(discAnimation);
		}
		if (coverAnimation != null){
			discImage.startAnimation(coverAnimation);
		} 
	}
	
	/** 初始设置旋转动画 */
	public void createAnimations() {
		// A full turn around the view's center every 18 s at constant speed; 9999 repeats give
		// 10000 turns, about 50 hours, and it only runs once startRotation attaches it to a view.
		discAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		discAnimation.setInterpolator(new LinearInterpolator());
		discAnimation.setRepeatCount(9999);
		discAnimation.setFillAfter(true);
		discAnimation.setDuration(18000);
		discAnimation.start();
		coverAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		coverAnimation.setInterpolator(new LinearInterpolator());
		coverAnimation.setRepeatCount(9999);
		coverAnimation.setFillAfter(true);
		coverAnimation.setDuration(18000);
		coverAnimation.start();
	}
	/**
	 * 获取专辑封面
	 */
	private class CoverTask extends AsyncTask<String, Integer, String> {
		JSONArray songs;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			ApiClient api = new ApiClient(activity);
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// No current song id means no request, and songs stays null.
			if (songId == null) {
				return null;
			}
			
	  	      try {
				mpEntity.addPart("id", new StringBody(songId, Charset.forName("UTF-8")));
				PrefsStore prefs=new PrefsStore(activity);
				// userid is the stored "uid" when logged in, else "0"; token is the stored
				// "userId" unless it equals "none", else "0".
				if (AppUtils.isLoggedIn(activity)) {
					mpEntity.addPart("userid", new StringBody(prefs.getString("uid"), Charset.forName("UTF-8")));
				} else {
					mpEntity.addPart("userid", new StringBody("0", Charset.forName("UTF-8")));
				}
				if (!prefs.getString("userId").equals("none")) {
					mpEntity.addPart("token", new StringBody(prefs.getString("userId"), Charset.forName("UTF-8")));
				} else {
					mpEntity.addPart("token", new StringBody("0", Charset.forName("UTF-8")));
				}
				songs = api.requestArray("GetMusicById", mpEntity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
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
		protected void onPostExecute(String result) {
			if (songs == null || songs.length() == 0) {
				return ; 
			}
			// Only the first element's "musicCover" is used; it is also saved on the playlist
			// entry so that song keeps the cover later.
			String cover = songs.optJSONObject(0).optString("musicCover");
			if (coverImage != null) {
				AppUtils.loadImage(cover, coverImage, null, R.drawable.music_play_default);
			}
			if (songId == null) {
				return ;
			}
			if (MusicService.playlist.findSong(songId) != null) {
				MusicService.playlist.findSong(songId).setCover(cover);
			}
		  
		}


		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
		
	}
	
	/**
	 * Listens on the same action the activity broadcasts on, and acts only on the "refresh"
	 * message.
	 */
	class MusicReceiver extends BroadcastReceiver{  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			String msg = intent.getExtras().getString("msg");  
			if(msg.equals("refresh")){
				if (MusicService.instance != null) {
					playing = MusicService.instance.playing;
				}
				if (!playing) {
					stopRotation();
				} else {
					startRotation();
				} 
			} 
	    }  
	}
	
	/**
	 * Loads share info off the main thread behind a loading dialog.
	 */
	private class ShareTask extends AsyncTask<String, Integer, String> {
	    
	    JSONObject result;
	    private LoadingDialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			loadingDialog = AppUtils.showLoading(activity);
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			ApiClient api = new ApiClient(activity);
			try {
				// With a known song, the share source "Y" and the song id are stored in prefs and
				// sent in the request; otherwise a generic request is made and both prefs are
				// cleared.
				if (songId != null && songTitle != null) {
					PrefsStore prefs = MusicApplication.getInstance().getPrefs(activity);
	    				
					prefs.putString("Y", "sharefrom");
					prefs.putString(songId, "shareid");
					result = api.requestObject("GetShareInfo&from=Y&id="+songId);
					
				} else {
					result = api.requestObject("GetShareInfo");
					
					PrefsStore prefs = MusicApplication.getInstance().getPrefs(activity);
					prefs.putString("", "sharefrom");
					prefs.putString("", "shareid");
				}
				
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
		protected void onPostExecute(String result) {
			AppUtils.dismissLoading(activity, loadingDialog);
			// A null result means the request threw, which is reported as a network problem.
			if (this.result == null) {
				AppUtils.showToast(activity, "分享失败您的网络状态似乎不太好");
				return ;
			}
			// An error code of 0 opens the share dialog from the "info" fields; any other code
			// shows the server's "msg".
			if (this.result.optInt("error") == 0) {
				JSONObject info = this.result.optJSONObject("info");
				AppUtils.showShareDialog(activity, info.optString("title"), info.optString("content"), info.optString("url"), info.optString("picurl"));
			} else {
				AppUtils.showToast(activity, this.result.optString("msg"));
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
