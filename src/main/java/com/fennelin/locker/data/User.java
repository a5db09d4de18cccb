package com.fennelin.locker.data;

/**
 * 用户信息：amount 为累计收入、left 为当前余额（分），tgdsStatus 为推广员申请状态。
 */
public class User {
	private String userId;
	private String account;
	private String name;
	private Integer sex;
	private long birthdate;
	private String invitationCode;
	private int amount;
	private int left;
	private int gain;
	private Integer leftTaskNum;
	private int tgdsStatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public long getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public Integer getLeftTaskNum() {
		return leftTaskNum;
	}

	public void setLeftTaskNum(Integer leftTaskNum) {
		this.leftTaskNum = leftTaskNum;
	}

	public int getTgdsStatus() {
		return tgdsStatus;
	}

	public void setTgdsStatus(int tgdsStatus) {
		this.tgdsStatus = tgdsStatus;
	}
}
