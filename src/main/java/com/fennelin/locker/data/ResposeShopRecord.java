/*
 * Reply holder with an int result code and a list of ShopRecord under exchange. exchange is null
 * until set, and toString prints the list through each element's own toString.
 */
package com.fennelin.locker.data;

import java.util.List;

public class ResposeShopRecord {
	/**
	 * 错误码
	 */
	private int result;
	private List<ShopRecord> exchange;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ShopRecord> getExchange() {
		return exchange;
	}

	public void setExchange(List<ShopRecord> exchange) {
		this.exchange = exchange;
	}

	@Override
	public String toString() {
		return "ResposeShopRecord [result=" + result + ", exchange="
				+ exchange + "]";
	}

}
