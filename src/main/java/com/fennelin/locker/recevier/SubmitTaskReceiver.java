/*
 * Starts LockerService with the extra start_action set to 256 on each broadcast received. The
 * incoming Intent is not read, so every trigger produces the same start request for the service.
 */
package com.fennelin.locker.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;

public class SubmitTaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("SubmitTaskReceiver", "onReceive start");
		final Intent mIntent = new Intent(context, LockerService.class);
		mIntent.putExtra("start_action", 256);
		context.startService(mIntent);
		Logger.debug("SubmitTaskReceiver", "onReceive end ");
	}

}
