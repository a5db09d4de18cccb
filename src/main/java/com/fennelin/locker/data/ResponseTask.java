package com.fennelin.locker.data;

import java.util.ArrayList;

/**
 * 任务列表返回；continuous 为连续完成天数。
 */
public class ResponseTask extends ResponseResult {
	private ArrayList<Task> tasks;
	private int continuous;

	public ArrayList<Task> getTasks() {
		return tasks;
	}

	public int getContinuous() {
		return continuous;
	}
}
