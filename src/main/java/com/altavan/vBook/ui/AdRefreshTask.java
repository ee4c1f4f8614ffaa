/*
 * Periodic ad check run on AdManager's handler every 2 minutes: it zeroes the daily counts when
 * the UTC day changes, shows an interstitial when one is due and none was shown in the last 10
 * minutes, and otherwise rotates an expired provider or re-requests an auto-refreshing one.
 */
package com.altavan.vBook.ui;

import android.text.format.DateUtils;

class AdRefreshTask implements Runnable {

	final AdManager adManager;

	AdRefreshTask(AdManager adManager)
	{
		this.adManager = adManager;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		if (now / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS > adManager.dayStartTime) {
			adManager.dayStartTime = (now / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS);
			adManager.impressionCount = 0;
			adManager.clickCount = 0;
			adManager.saveStats();
		}
		if (adManager.adVendor.isInterstitial() && adManager.isAdDue(now) && !adManager.visible && (now - adManager.lastRefreshTime) > 10 * 60 * 1000) {
			adManager.adVendor.requestAd();
			adManager.show();
			adManager.lastRefreshTime = now;
		}
		else {
			// With only one listed provider this branch is not taken.
			if (AdManager.VENDOR_CLASS_NAMES.length > 1 && now >= adManager.vendorExpiryTime) {
				adManager.reloadAd();
				adManager.wifiActive = false;
				if (adManager.adVendor != null)
					adManager.adVendor.requestAd();
			}
			else if (now - adManager.lastImpressionTime > 600000L && adManager.adVendor.isAutoRefresh())
				adManager.adVendor.requestAd();
		}
		adManager.handler.postDelayed(this, 120 * 1000);
	}

}
