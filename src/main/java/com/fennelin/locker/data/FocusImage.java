package com.fennelin.locker.data;

/**
 * 焦点图：图片地址与点击后打开的链接。
 */
public class FocusImage {
	private String imageUrl;
	private String url;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}
