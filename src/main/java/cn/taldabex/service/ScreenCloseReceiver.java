/*
 * Turns off the system keyguard while the service is alive. It also listens for screen-on and
 * screen-off broadcasts. When the screen turns on, it opens the ScreenCloseMusicPlay lock-screen
 * activity, unless the stored "Screen_isShow" value is 1. Destroying the service unregisters the
 * receiver and turns the keyguard back on.
 */
package cn.taldabex.service;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.base.util.data.prefs.PrefsStore;

public class ScreenCloseReceiver extends Service {
	private KeyguardLock keyguardLock;
   //锁屏广播
	BroadcastReceiver screenReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Prefs accessor instance
			PrefsStore _prefs = new PrefsStore(context);
			// A stored value of 1 marks the lock screen as already shown, so a second copy is not
			// launched.
			int isShow = _prefs.getInt("Screen_isShow");
			String s ="";
			s+=isShow;
            String action=intent.getAction();
            //关闭
            if(action.equals(Intent.ACTION_SCREEN_OFF)){
            	
            	
            }else if(action.equals(Intent.ACTION_SCREEN_ON)){
            	//如果是1了,就不在创建第2个锁屏程序了
            	if(isShow==1){
            		
            	}else{	
                	Intent mIntent=new Intent();
                	//------------锁屏
                    mIntent.setClass(context, ScreenCloseMusicPlay.class);     
                    //锁屏进程一定要添加这个标签
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This calls the enclosing service's startActivity. Because a service has no
                    // activity task of its own, the NEW_TASK flag set above is required.
                    startActivity(mIntent);
            	}	
            }else if(action.equals(Intent. ACTION_SCREEN_OFF)) {
            	
            	
            }
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		//禁用系统锁屏
		KeyguardManager keyguardManager =(KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        keyguardLock = ((KeyguardManager) keyguardManager).newKeyguardLock("KeyguardLock");
        keyguardLock.disableKeyguard();

        //注册广播,监听按键
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent. ACTION_SCREEN_ON);
		filter.addAction(Intent. ACTION_SCREEN_OFF);
		// Screen on/off broadcasts are only delivered to receivers registered at runtime like
		// this, so the listening lasts only while the service runs.
		registerReceiver(screenReceiver, filter);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onDestroy() {
		// Undoes both steps from onCreate; keyguardLock must still be the lock disabled there.
		unregisterReceiver(screenReceiver);
		//恢复系统锁屏
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}
}
