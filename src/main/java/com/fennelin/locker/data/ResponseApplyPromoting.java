package com.fennelin.locker.data;

/**
 * 推广员申请返回；error 为失败说明。
 */
public class ResponseApplyPromoting extends ResponseResult {
	private String error;

	public String getError() {
		return error;
	}
}
