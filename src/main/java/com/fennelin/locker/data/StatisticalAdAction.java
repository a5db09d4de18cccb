/*
 * Counts device and ad events for one period, stamped with a time. Callers raise counters with the
 * increment methods, merge another period with incrementAll, test isEmpty, and then reset for
 * reuse. Seven counters take part in reset, isEmpty, incrementAll and toString. home and dau only
 * have getters and setters and are left out of all four.
 */
package com.fennelin.locker.data;

/**
 * 广告用户行为统计
 *
 */
public class StatisticalAdAction{
	private long time;
	private int start; //开机次数，设备第一次启动
	private int adShow; //开机广告展示
	private int show; //锁屏广告展示
	private int click ; //锁屏广告点击次数
	private int adClick;//开机广告点击次数
	private int unLock; //解锁次数
	private int dau2; //日活跃用户，解锁 (次数)>1(若昨天无活跃，则次日第一次启动计入) 
	private int home;
	private int dau;
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getDau2() {
		return dau2;
	}
	public void setDau2(int dau2) {
		this.dau2 = dau2;
	}
	public void incrementDau2() {
		this.dau2 ++;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public void incrementStart() {
		this.start ++;
	}
	public int getAdShow() {
		return adShow;
	}
	public void setAdShow(int adShow) {
		this.adShow = adShow;
	}
	public void incrementAdShow() {
		this.adShow ++;
	}
	public int getShow() {
		return show;
	}
	public void setShow(int show) {
		this.show = show;
	}
	public void incrementShow() {
		this.show ++;
	}
	public int getClick() {
		return click;
	}
	public void setClick(int click) {
		this.click = click;
	}
	public void incrementClick() {
		this.click ++;
	}
	public int getAdClick() {
		return adClick;
	}
	public void setAdClick(int adClick) {
		this.adClick = adClick;
	}
	public void incrementAdClick() {
		this.adClick ++;
	}
	public int getUnLock() {
		return unLock;
	}
	public void setUnLock(int unLock) {
		this.unLock = unLock;
	}
	public void incrementUnLock() {
		this.unLock ++;
	}
	/**
	 * Labelled "Statistical"; it leaves out time, home and dau.
	 */
	@Override
	public String toString() {
		return "Statistical [dau2=" + dau2 + ", start="
				+ start + ", adShow=" + adShow + ", show=" + show + ", click="
				+ click + ", adClick=" + adClick + ", unLock=" + unLock + "]";
	}
	
	/**
	 * Zeroes the seven counters but keeps time, home and dau, so the object can be reused for the
	 * same time key.
	 */
	public void reset() {
		this.adClick = 0;
		this.adShow = 0;
		this.click = 0;
		this.dau2 = 0;
		this.unLock = 0;
		this.show = 0;
		this.start = 0;
	}
	
	/**
	 * Checks the same seven counters as reset, so it still returns true when home or dau is
	 * non-zero.
	 */
	public boolean isEmpty() {
		return adClick == 0 && adShow == 0 && click == 0 && dau2 == 0 && start == 0 && show ==0 && unLock == 0;
	}
	
	/**
	 * Adds the seven counters from statistical into this object; for example, a click of 3 plus 2
	 * gives 5. The argument's time, home and dau are ignored, a null argument throws
	 * NullPointerException, and ints wrap on overflow.
	 */
	public void incrementAll(StatisticalAdAction statistical) {
		this.adClick += statistical.getAdClick();
		this.adShow += statistical.getAdShow();
		this.click += statistical.getClick();
		this.dau2 += statistical.getDau2();
		this.show += statistical.getShow();
		this.start += statistical.getStart();
		this.unLock += statistical.getUnLock();
	}
	
	public int getHome() {
		return home;
	}
	public void setHome(int home) {
		this.home = home;
	}
	
	public int getDau() {
		return dau;
	}
	public void setDau(int dau) {
		this.dau = dau;
	}
	
}
