package com.fennelin.locker.data;

/**
 * 收入明细返回。
 */
public class ResponseIncomeDetails extends ResponseResult {
	private IncomeDetails incomeDetail;

	public IncomeDetails getIncomeDetail() {
		return incomeDetail;
	}
}
