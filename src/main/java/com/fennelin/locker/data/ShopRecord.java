package com.fennelin.locker.data;

/**
 * 兑换记录。
 */
public class ShopRecord {
	private String name;
	private String img;
	private String dealtime;
	private String status;

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getDealtime() {
		return dealtime;
	}

	public String getStatus() {
		return status;
	}
}
