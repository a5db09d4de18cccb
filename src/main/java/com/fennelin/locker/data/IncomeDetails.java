/*
 * Holds eight float income amounts that callers set and read; none is computed or checked here.
 * Because the values are binary floats, decimal amounts such as 0.1 are not stored exactly, and
 * sums made from them can drift slightly.
 */
package com.fennelin.locker.data;

public class IncomeDetails {
	// 所有（昨日、今日、今日未统计）的收入（任务收入、昨日、今日、今日未统计的邀请好友收入）
	private float allIncome;
	// 剩余（昨日、今日）的收入（任务收入、昨日邀请好友收入）
	private float remainderIncome;
	// 昨日和今日中的任务收入
	private float taskIncome;
	// 所有邀请好友可以提取的收入（昨日、今日以及已提取的邀请好友收入） ，左边是昨日的收入
	private float leftIncome;
	// 右边是今日的收入
	private float rightIncome;
	// 所有邀请好友的收入（已通过或待审核）
	private float allInviteIncome;
	// 注册奖励
	private float registerIncome;
	// 推广收入
	private float promotionIncome;

	public float getAllIncome() {
		return allIncome;
	}

	public void setAllIncome(float allIncome) {
		this.allIncome = allIncome;
	}

	public float getRemainderIncome() {
		return remainderIncome;
	}

	public void setRemainderIncome(float remainderIncome) {
		this.remainderIncome = remainderIncome;
	}

	public float getTaskIncome() {
		return taskIncome;
	}

	public void setTaskIncome(float taskIncome) {
		this.taskIncome = taskIncome;
	}

	public float getLeftIncome() {
		return leftIncome;
	}

	public void setLeftIncome(float leftIncome) {
		this.leftIncome = leftIncome;
	}

	public float getRightIncome() {
		return rightIncome;
	}

	public void setRightIncome(float rightIncome) {
		this.rightIncome = rightIncome;
	}

	public float getAllInviteIncome() {
		return allInviteIncome;
	}

	public void setAllInviteIncome(float allInviteIncome) {
		this.allInviteIncome = allInviteIncome;
	}

	public float getRegisterIncome() {
		return registerIncome;
	}

	public void setRegisterIncome(float registerIncome) {
		this.registerIncome = registerIncome;
	}

	public float getPromotionIncome() {
		return promotionIncome;
	}

	public void setPromotionIncome(float promotionIncome) {
		this.promotionIncome = promotionIncome;
	}

	/**
	 * Prints all eight amounts in declaration order using float formatting, so zero prints as
	 * "0.0" and one and a half as "1.5".
	 */
	@Override
	public String toString() {
		return "IncomeDetails [allIncome=" + allIncome + ", "
				+ "remainderIncome=" + remainderIncome + ", taskIncome="
				+ taskIncome + ", leftIncome=" + leftIncome + ", rightIncome="
				+ rightIncome + ", " + "allInviteIncome=" + allInviteIncome
				+ ", registerIncome=" + registerIncome + ", promotionIncome="
				+ promotionIncome + "]";
	}
}
