package com.fennelin.locker.ad2;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.AdGsonRequest;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseAds;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 锁屏广告管理：广告列表从服务器取回后保存在 DbHelper 的 ad 表中，按顺序分批交给锁屏显示。
 * 列表变化后发送本地广播 "com.fennelin.action.ads.updated"，extra "type" 为 0（重新载入）或 1（载入更多）。
 */
public class AdManager {
	public static final String ADS_URL = "https://api.example/getLockAds.do";
	public static final String ACTION_ADS_UPDATED = "com.fennelin.action.ads.updated";
	/** 每批交给锁屏的广告数 */
	private static final int PAGE_SIZE = 5;

	private static AdManager instance;

	private final LockerService service;
	private final DbHelper dbHelper;
	private final int adWidth;
	private final int adHeight;
	private final ArrayList<Ad> allAds = new ArrayList<Ad>();
	private int shownCount = PAGE_SIZE;
	private AdGsonRequest pendingRequest;

	public static synchronized AdManager getInstance(LockerService service, int adWidth, int adHeight) {
		if (instance == null) {
			instance = new AdManager(service, adWidth, adHeight);
		}
		return instance;
	}

	private AdManager(LockerService service, int adWidth, int adHeight) {
		this.service = service;
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		dbHelper = DbHelper.getInstance(service);
		List<Ad> stored = dbHelper.getAds();
		if (stored != null) {
			allAds.addAll(stored);
			sortByOrder(allAds);
		}
		refreshAds();
	}

	/**
	 * 当前交给锁屏的广告：按顺序的前 shownCount 条。
	 */
	public synchronized ArrayList<Ad> getAds() {
		return new ArrayList<Ad>(allAds.subList(0, Math.min(shownCount, allAds.size())));
	}

	public synchronized int getAdCount() {
		return allAds.size();
	}

	public synchronized Ad findAdById(String adId) {
		for (Ad ad : allAds) {
			if (ad.getId() != null && ad.getId().equals(adId)) {
				return ad;
			}
		}
		return null;
	}

	public synchronized void markAdShown(final Ad ad) {
		ad.setIsShow(ad.getIsShow() + 1);
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.updateIsShow(ad);
			}
		});
	}

	/**
	 * 所有广告重新计为未展示，新广告标记（stat 5）改为保留（stat 2）。
	 */
	public synchronized void resetAdStats() {
		for (Ad ad : allAds) {
			ad.setIsShow(0);
			if (ad.getStat() != null && ad.getStat() == 5) {
				ad.setStat(2);
			}
		}
		saveAds();
	}

	public synchronized void updateAdClick(final Ad ad) {
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.updatePriority(ad);
			}
		});
	}

	/**
	 * 锁屏翻到最后一页时再交出一批广告。
	 */
	public void loadMore() {
		synchronized (this) {
			if (shownCount >= allAds.size()) {
				return;
			}
			shownCount += PAGE_SIZE;
		}
		notifyUpdated(1);
	}

	public void onChargingFull() {
		refreshAds();
	}

	/**
	 * 向服务器请求广告列表；回复的 suc 说明与本地列表相比的变化。
	 */
	public void refreshAds() {
		if (pendingRequest != null) {
			return;
		}
		AdGsonRequest request = new AdGsonRequest(ADS_URL, new Response.Listener<ResponseAds>() {
			@Override
			public void onResponse(ResponseAds response) {
				pendingRequest = null;
				onAdsResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pendingRequest = null;
				Logger.verboseWithThrowable("AdManager", error, "load ads error");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = service.buildUserParams();
				params.put("width", String.valueOf(adWidth));
				params.put("height", String.valueOf(adHeight));
				return params;
			}
		};
		synchronized (this) {
			request.setLocalAds(new ArrayList<Ad>(allAds));
		}
		if (service.sendRequest(request, false)) {
			pendingRequest = request;
		}
	}

	/**
	 * suc：2 无可用广告、4 无变化时保留本地列表；3 仅顺序变化、1 有变化时换成新列表；5 全部为新广告时换成新列表并标记为新。
	 */
	void onAdsResponse(ResponseAds response) {
		Integer suc = response.getSuc();
		Logger.debug("AdManager", "ads response suc = %s", suc);
		if (suc == null || suc == 2 || suc == 4 || response.getAds() == null) {
			return;
		}
		synchronized (this) {
			List<Ad> ads = response.getAds();
			if (suc == 5) {
				for (Ad ad : ads) {
					ad.setStat(5);
				}
			}
			allAds.clear();
			allAds.addAll(ads);
			sortByOrder(allAds);
			shownCount = PAGE_SIZE;
			saveAds();
		}
		notifyUpdated(0);
	}

	private void saveAds() {
		final List<Ad> copy = new ArrayList<Ad>(allAds);
		dbHelper.execute(new Runnable() {
			@Override
			public void run() {
				dbHelper.deleteAllAds();
				dbHelper.replaceAds(copy);
			}
		});
	}

	private void notifyUpdated(int type) {
		Intent intent = new Intent(ACTION_ADS_UPDATED);
		intent.putExtra("type", type);
		Utils.sendLocalBroadcast(service, intent);
	}

	private static void sortByOrder(List<Ad> ads) {
		Collections.sort(ads, new Comparator<Ad>() {
			@Override
			public int compare(Ad a, Ad b) {
				return a.getOrder() - b.getOrder();
			}
		});
	}

	public void release() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		synchronized (AdManager.class) {
			instance = null;
		}
	}
}
