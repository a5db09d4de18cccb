package com.fennelin.locker.data;

/**
 * 商城商品。
 */
public class Product {
	private String name;
	private String desc;
	private String img;
	private String link;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}
}
