/*
 * Adds two boxed counts to ResponseResult. Both are null until set, so unboxing them from a reply
 * that lacks them throws NullPointerException.
 */
package com.fennelin.locker.data;

public class ResponseOperation extends ResponseResult {
	/**
	 * 获得的金币数量
	 */
	private Integer gain;
	
	/**
	 * 还剩的任务数量
	 */
	private Integer leftTaskNum;
	
	public Integer getGain() {
		return gain;
	}
	public void setGain(Integer gain) {
		this.gain = gain;
	}
	public Integer getLeftTaskNum() {
		return leftTaskNum;
	}
	public void setLeftTaskNum(Integer leftTaskNum) {
		this.leftTaskNum = leftTaskNum;
	}
	
}
