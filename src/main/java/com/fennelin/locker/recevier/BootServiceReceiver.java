/*
 * Starts LockerService with no extras on any broadcast this receiver gets, so the service sees a
 * plain start; the received Intent's action and extras are never read.
 */
package com.fennelin.locker.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;

/**
 * 启动 LockerService 的广播接收器
 * 
 */

public class BootServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("BootServiceReceiver", "start service");
		final Intent mIntent = new Intent(context,LockerService.class);
		context.startService(mIntent);
	}
}
