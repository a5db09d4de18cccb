package com.fennelin.locker.data;

/**
 * 用户信息接口返回。
 */
public class ResponseUser extends ResponseResult {
	private User user;

	public User getUser() {
		return user;
	}
}
