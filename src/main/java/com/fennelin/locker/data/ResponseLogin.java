/*
 * Login reply holding a result code, token, User, autoCode and remaining task count. Every field
 * is boxed or a reference, so each getter returns null until it is set. Callers must null-check
 * result and leftTaskNum before unboxing them.
 */
package com.fennelin.locker.data;

public class ResponseLogin {
	private Integer result;
	private String tokenId;
	private User user;
	private String autoCode;

	/**
	 * 今日剩余赚钱任务数量
	 */
	private Integer leftTaskNum;

	public Integer getResult() {
		return result;
	}

	public void setResult(Integer result) {
		this.result = result;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getAutoCode() {
		return autoCode;
	}

	public void setAutoCode(String autoCode) {
		this.autoCode = autoCode;
	}

	public Integer getLeftTaskNum() {
		return leftTaskNum;
	}

	public void setLeftTaskNum(Integer leftTaskNum) {
		this.leftTaskNum = leftTaskNum;
	}

	@Override
	public String toString() {
		// Renders user through its own toString and prints the token as is.
		return "ResponseLogin [result=" + result + ", tokenId=" + tokenId
				+ ", user=" + user + ", autoCode=" + autoCode + ", leftTaskNum"
				+ "=" + leftTaskNum + "]";
	}

}
