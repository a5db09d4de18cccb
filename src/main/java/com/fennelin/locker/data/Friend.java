package com.fennelin.locker.data;

/**
 * 好友：累计收入与当前余额（分）。
 */
public class Friend {
	private String name;
	private int amount;
	private int left;

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}

	public int getLeft() {
		return left;
	}
}
