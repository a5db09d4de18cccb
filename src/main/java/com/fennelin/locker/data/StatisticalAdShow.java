/*
 * Exposure record for one ad: show and click counts, with the ad id, package name, message type
 * and time. updateCount applies deltas to both counts. reset zeroes only the two counts and keeps
 * the identifying fields, so the record can be reused for the next period.
 */
package com.fennelin.locker.data;

/**
 * 广告曝光
 *
 */
public class StatisticalAdShow{
	/**
	 * 统计时间
	 */
	private long time;
	
	/**
	 * adId
	 */
	private String id;
	
	/**
	 * 广告展示次数
	 */
	private int count;
	
	/**
	 * 广告被点击次数
	 */
	private int clickCount;
	
	/**
	 * 包名
	 */
	private String pn;
	
	/**
	 * 消息类型
	 */
	private int mt;
	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getMt() {
		return mt;
	}
	public void setMt(int mt) {
		this.mt = mt;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Adds both deltas without checks. For example, count 4 and clickCount 1 followed by
	 * updateCount(2, 1) gives 6 and 2; negative deltas lower the counts.
	 */
	public void updateCount(int increCount, int increClickCount) {
		this.count += increCount;
		this.clickCount += increClickCount;
	}
	
	public void incrementCount() {
		this.count ++;
	}
	
	public void incrementClickCount() {
		this.clickCount++;
	}
	
	public String getPn() {
		return pn;
	}
	public void setPn(String pn) {
		this.pn = pn;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	public void reset() {
		this.count = 0;
		this.clickCount = 0;
	}
	
	/**
	 * True only when both counts are zero; id, pn, mt and time do not matter.
	 */
	public boolean isEmpty() {
		return count == 0 && clickCount == 0;
	}
	@Override
	public String toString() {
		return "StatisticalAdShow [time=" + time + ", id=" + id + ", count="
				+ count + ", pn=" + pn + ", mt=" + mt + ", clickCount="
				+ clickCount + "]";
	}

}
