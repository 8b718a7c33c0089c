/*
 * Receives the broadcasts sent to it and ignores them.
 */
package cn.taldabex.music.ui.old.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent){
	}
}
