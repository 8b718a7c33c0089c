/*
 * Runs as a started service that, while alive, listens for screen on and off broadcasts. On screen
 * on, it launches ScreenCloseMusicPlay in a new task when the saved "Screen_isShow" flag is not 1
 * and "isClose" is 1. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.taldabex.music.ui.old.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import cn.taldabex.music.ui.old.framework.library.data.DataSave;

public class ScreenCloseReceiver extends Service {

    /**
     * Reads both DataSave flags on every broadcast, so changes saved elsewhere take effect without
     * restarting the service.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            DataSave datasave = DataSave.getDataSave();
            int isShowed = datasave.Load_Int("Screen_isShow");

            String act = intent.getAction();
            String qua = "";
            if (act.equals(Intent.ACTION_SCREEN_OFF)) {
                qua = "SCREEN_OFF";
            } else if (act.equals(Intent.ACTION_SCREEN_ON)) {
                qua = "SCREEN_ON";
            } else if (act.equals(Intent.ACTION_SCREEN_OFF)) {
                qua = "SCREEN_OFF";
            }

            if (act.equals(Intent.ACTION_SCREEN_ON)) {

                // The player is launched only when the saved flag is not 1, meaning no copy is
                // currently alive, and the lock-screen switch in the settings is on.
                if (isShowed != 1 && datasave.Load_Int("isClose") == 1) {
                    Intent intents = new Intent();
                    intents.setClass(context, ScreenCloseMusicPlay.class);
                    // Needed because the start comes from a Service context, not from an activity.
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intents);
                }

            } else if (act.equals("android.intent.action.SCREEN_OFF")) {

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Screen on and off can be received only through a receiver registered at runtime, which
        // is why the registration happens here; only screen on leads to any action.
        IntentFilter mScreenOnFilter = new IntentFilter();
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOnFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, mScreenOnFilter, 2);

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

}
