/*
 * Starts LockerService with no extras whenever a broadcast arrives, the same plain start that
 * BootServiceReceiver sends; the received Intent is not examined.
 */
package com.fennelin.locker.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;

public class UserPersentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("UserPersentReceiver", "start service");
		final Intent mIntent = new Intent(context, LockerService.class);
		context.startService(mIntent);
	}
}
