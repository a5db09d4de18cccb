/*
 * Adds two int values, gain and limit, to ResponseResult; both read 0 until set.
 */
package com.fennelin.locker.data;

public class ResponseUpdateUserInfo extends ResponseResult{

	private int gain;
	
	private int limit;
	
	public int getGain() {
		return gain;
	}
	public void setGain(int gain) {
		this.gain = gain;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
}
