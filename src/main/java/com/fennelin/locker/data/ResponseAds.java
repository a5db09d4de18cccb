package com.fennelin.locker.data;

import java.util.List;

/**
 * 广告列表返回；suc 为列表变化码。
 */
public class ResponseAds {
	private Integer suc;
	private List<Ad> ads;

	public Integer getSuc() {
		return suc;
	}

	public void setSuc(Integer suc) {
		this.suc = suc;
	}

	public List<Ad> getAds() {
		return ads;
	}
}
