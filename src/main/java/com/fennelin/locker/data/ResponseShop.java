package com.fennelin.locker.data;

import java.util.List;

/**
 * 商城商品列表返回。
 */
public class ResponseShop extends ResponseResult {
	private List<Product> items;

	public List<Product> getItems() {
		return items;
	}
}
