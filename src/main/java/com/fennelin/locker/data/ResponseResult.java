package com.fennelin.locker.data;

/**
 * 接口返回的公共结果码；result 缺省时为 null。
 */
public class ResponseResult {
	private Integer result;

	public Integer getResult() {
		return result;
	}
}
