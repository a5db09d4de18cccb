/*
 * Groups one period's statistics: a StatisticalAdAction and a map from ad id to StatisticalAdShow,
 * both tagged with the constructor's time key. Most increment methods delegate to adAction.
 * incrementShow and incrementClick also create a per-ad entry the first time an id is seen, then
 * bump it. reset zeroes every counter but keeps the map entries.
 */
package com.fennelin.locker.data;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 广告用户行为数据统计
 *
 */
public class StatisticalData {
	
	private HashMap<String, StatisticalAdShow> adShow;
	private StatisticalAdAction adAction;
	private long time;
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Writes the time key to both this object and adAction. A later setTime does not update
	 * adAction's time.
	 */
	public StatisticalData(long timeKey) {
		adAction = new StatisticalAdAction();
		adAction.setTime(timeKey);
		setTime(timeKey);
		adShow = new HashMap<String, StatisticalAdShow>();
	}
	
	public StatisticalAdAction getAdAction() {
		return adAction;
	}
	
	public void setAdAction(StatisticalAdAction adAction) {
		this.adAction = adAction;
	}
	
	public HashMap<String, StatisticalAdShow> getAdShow() {
		return adShow;
	}

	public void setAdShow(HashMap<String, StatisticalAdShow> adShow) {
		this.adShow = adShow;
	}

	public void incrementDau2() {
		this.adAction.incrementDau2();
	}
	
	public void incrementStart() {
		this.adAction.incrementStart();
	}
	
	public void incrementAdShow() {
		this.adAction.incrementAdShow();
	}
	
	/**
	 * adAction is bumped before the try, so its count rises even when ad is null or not an Ad; the
	 * exception is only printed. A null id is a valid HashMap key, so ads without an id share one
	 * entry. A new entry copies pn, time and mt, and a null mt throws during unboxing before put,
	 * which leaves no entry and no count for that ad.
	 */
	public void incrementShow(Object ad) {
		adAction.incrementShow();
		try {
			Ad as = (Ad) ad;
			String id = as.getId();
			StatisticalAdShow sh = adShow.get(id);
			if(sh == null) {
				sh = new StatisticalAdShow();
				sh.setId(id);
				sh.setPn(as.getPn());
				sh.setTime(getTime());
				sh.setMt(as.getMt());
				adShow.put(id, sh);
			}
			sh.incrementCount();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup-or-create steps as incrementShow, but bumps clickCount. Both copies of the
	 * entry-building code must be kept in step.
	 */
	public void incrementClick(Object ad) {
		adAction.incrementClick();
		try {
			Ad as = (Ad) ad;
			String id = as.getId();
			StatisticalAdShow sh = adShow.get(id);
			if(sh == null) {
				sh = new StatisticalAdShow();
				sh.setId(id);
				sh.setPn(as.getPn());
				sh.setTime(getTime());
				sh.setMt(as.getMt());
				adShow.put(id, sh);
			}
			sh.incrementClickCount();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void incrementAdClick() {
		this.adAction.incrementAdClick();
	}
	
	public void incrementUnLock() {
		this.adAction.incrementUnLock();
	}
	
	/**
	 * Looks only at the action counters. Per-ad counts raised through incrementShow or
	 * incrementClick also raise those counters, but values set directly on map entries are
	 * ignored.
	 */
	public boolean isEmpty() {
		return adAction.isEmpty();
	}
	
	/**
	 * Keeps the map keys and only zeroes each entry's counts. The null check is there because
	 * setAdShow can install null.
	 */
	public void reset() {
		adAction.reset();
		if(adShow != null) {
			Iterator<StatisticalAdShow> it = adShow.values().iterator();
			while(it.hasNext()) {
				it.next().reset();
			}
		}
	}

	@Override
	public String toString() {
		return "StatisticalData [time=" + time + ", adAction=" + adAction
				+ ", adShow=" + adShow + "]";
	}
}
