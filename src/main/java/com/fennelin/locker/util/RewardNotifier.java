/*
 * Logs the result of an ad report. When the result is stat 1 with a positive mpay, it also sends a
 * local broadcast that asks for the user's money to be refreshed.
 */
package com.fennelin.locker.util;

import android.content.Context;
import android.content.Intent;

import com.fennelin.locker.data.Ad;

/**
 * 广告上报结果：stat 为 1 且 mpay 大于 0 时请 LockerService 刷新用户金额并提示奖励。
 */
public class RewardNotifier {

	public static void notifyRewardStatus(Ad ad, Context context, int status, int mpay) {
		// ad must not be null, because its id is read before any check.
		Logger.debug("RewardNotifier", "ad = %s, stat = %s, mpay = %s", ad.getId(), status, mpay);
		if (status == 1 && mpay > 0 && context != null) {
			Intent intent = new Intent("com.fennelin.action.refresh.user.money");
			intent.putExtra("refreshType", 3);
			intent.putExtra("refresAdId", ad.getId());
			intent.putExtra("refreshAdPay", mpay);
			Utils.sendLocalBroadcast(context, intent);
		}
	}
}
