/*
 * Adds two int settings for the right-swipe reward. As primitives they read 0 when never set, so a
 * missing value cannot be told apart from zero.
 */
package com.fennelin.locker.data;

public class ResponseRrightRewardConfig extends ResponseResult{

	private int swipe_right_interval;//每次累加多少s
	private int swipe_right_coin;//每次获得多少金币
	public int getSwipe_right_interval() {
		return swipe_right_interval;
	}
	public void setSwipe_right_interval(int swipe_right_interval) {
		this.swipe_right_interval = swipe_right_interval;
	}
	public int getSwipe_right_coin() {
		return swipe_right_coin;
	}
	public void setSwipe_right_coin(int swipe_right_coin) {
		this.swipe_right_coin = swipe_right_coin;
	}
	
}
