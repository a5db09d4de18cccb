package com.fennelin.locker.data;

import java.util.List;

/**
 * 首页焦点图返回。
 */
public class ResponseFocusImage extends ResponseResult {
	private List<FocusImage> image;

	public List<FocusImage> getImage() {
		return image;
	}
}
