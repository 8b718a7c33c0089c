/*
 * Runs a sleep timer that counts down whole seconds on a Handler. Each tick shows the remaining
 * time as minutes and seconds on the player screen's pause button, if that screen exists. When the
 * count reaches zero, it broadcasts a PAUSE message and stops playback. Callers set the length
 * with setTimerMinutes before calling startTimer, because startTimer does nothing while the count
 * is zero.
 */
package cn.taldabex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.taldabex.music.Music.MediaPlayerMusicActivity;

public class OffService extends Service {
	
	/**
	 * Set in onCreate so that the tick runnable can send its broadcast through the running
	 * service.
	 */
	public static OffService instance=null;
	private Handler handler;
	public boolean isTiming;		//是否在计时
	private int i;//计时时长
	
	//线程，每秒执行一次
	private Runnable updateThread =new Runnable(){
		public  void run() {		
			if(MediaPlayerMusicActivity.instance!=null){
				//分,秒
				int second =i%60;
				// For example, i = 125 gives minute 2 and second 5, shown as "2:05".
				int minute =i/60;
				//把结果显示到暂停按钮上
				if(second<10)
					MediaPlayerMusicActivity.instance.pauseButton.setText(minute+":0"+second);
				else
					MediaPlayerMusicActivity.instance.pauseButton.setText(minute+":"+second);
			}
			// The zero check runs after the display update, so "0:00" is shown before playback
			// stops.
			if(i==0){//结束时候执行
				if(MusicService.instance!=null) {
					if(MusicService.instance.player!=null){
						Intent mIntent=new Intent();
						mIntent.setAction("cn.taldabex.music");
						mIntent.putExtra("msg", "PAUSE");
						//发送广播
						OffService.instance.sendBroadcast(mIntent);
					}
					if(MediaPlayerMusicActivity.instance!=null) {//当前页面是后台播放器页面直接停止
						MediaPlayerMusicActivity.instance.stopPlayback();
					}
				}
				isTiming=false;
				// No new tick is posted on this path, so the countdown ends here until startTimer
				// is called again.
				handler.removeCallbacks(updateThread);
			}else{//每秒钟i减1
				i--;
				//开始计时
				handler.postDelayed(updateThread, 1000);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		OffService.instance=this;
		handler=new Handler();
	}
	
	@Override
	public void onDestroy() {
		// Removes any pending tick so the runnable cannot run after the service is gone.
		handler.removeCallbacks(updateThread);
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	//设置定时间 入参是分钟
	public void setTimerMinutes(int mMinutes){
		i = mMinutes * 60;
	}
	//开始计时
	public void startTimer(){
		if(i!=0){
			isTiming=true;//正在计时
			// Clears any queued tick first, so calling startTimer twice does not double the
			// countdown speed.
			handler.removeCallbacks(updateThread);
			//开始
			handler.postDelayed(updateThread, 1000);
		}
	}
	//停止计时
	public void stopTimer(){
		isTiming=false;//取消计时
		handler.removeCallbacks(updateThread);
	}
	//返回剩余的分钟数与秒数之和
	public int getRemainingTime(){
		return i%60+i/60;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
