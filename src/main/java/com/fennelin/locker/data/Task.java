package com.fennelin.locker.data;

/**
 * 任务：value 为奖励（分），status 0 为已完成，1 为未完成。
 */
public class Task {
	private String name;
	private int value;
	private int status;

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int getStatus() {
		return status;
	}
}
