package com.fennelin.locker.data;

import java.util.List;

/**
 * 上报的统计数据，由 Gson 转为 JSON 请求体。
 */
public class SubmitStatData {
	private String userId;
	private String mid;
	private String channel;
	private String mac;
	private String sim;
	private String phoneNum;
	private String versionCode;
	private List<StatisticalAdShow> adShows;
	private List<StatisticalAdAction> data;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setAdShows(List<StatisticalAdShow> adShows) {
		this.adShows = adShows;
	}

	public void setData(List<StatisticalAdAction> data) {
		this.data = data;
	}
}
