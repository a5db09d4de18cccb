/*
 * Adds three strings to ResponseResult for promotion earnings and an invite number. Amounts are
 * kept as text, so callers must parse them before doing arithmetic.
 */
package com.fennelin.locker.data;

/**
 * 推广收益
 */
public class ResponsePromotingDetail extends ResponseResult {

	/**
	* 截止昨日的全部推广收益
	*/
	private String totle;

	/**
	* 昨日推广收益
	*/
	private String yesterday;

	/**
	* 邀请 号码
	*/
	private String inviteNumber;

	public String getTotle() {
		return totle;
	}

	public void setTotle(String totle) {
		this.totle = totle;
	}

	public String getYesterday() {
		return yesterday;
	}

	public void setYesterday(String yesterday) {
		this.yesterday = yesterday;
	}

	public String getInviteNumber() {
		return inviteNumber;
	}

	public void setInviteNumber(String inviteNumber) {
		this.inviteNumber = inviteNumber;
	}
}
