/*
 * Runs the app's ads: it creates an ad provider by reflection from a class-name list and, for
 * interstitial providers, shows its view in a separate overlay window while pausing reading and
 * holding a Wi-Fi lock. Provider callbacks update daily impression and click counts, which are
 * kept in shared preferences and zeroed when the UTC day changes. init must run first, and it then
 * schedules AdRefreshTask, which reads and writes the package-visible fields on the same handler.
 * onDestroy saves the counts and removes the window and lock.
 */
package com.altavan.vBook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.altavan.common.c.AdListener;
import com.altavan.common.c.AdProvider;
import com.altavan.common.c.GoogleAdProvider;
import com.altavan.common.c.YoumiAdProvider;
import com.altavan.vBook.R;
import com.altavan.vBook.util.PreferenceUtils;

public class AdManager implements AdListener {
	static final String[] VENDOR_CLASS_NAMES = { GoogleAdProvider.class.getName() };
	/**
	 * Parallel to VENDOR_CLASS_NAMES: each weight times 30 minutes is how long that provider stays
	 * current before AdRefreshTask may rotate to the next one.
	 */
	private static final float[] VENDOR_WEIGHTS = { 1.0f };

	private Activity activity;
	AdProvider adVendor;
	private View adView;
	long lastRefreshTime;
	private String vendorClassName;
	long vendorExpiryTime;
	private VoiceBookController controller;
	
	//ad stats
	private int failureCount;
	long lastImpressionTime;
	int impressionCount;
	int clickCount;
	private long lastClickTime;
	long dayStartTime;

	/**
	 * True while adView is attached to the window manager, so repeated add or remove calls do
	 * nothing.
	 */
	private boolean windowAdded;
	//ad window based vars
	boolean wifiActive;
	private WifiManager.WifiLock wifiLock;
	boolean visible;
	private LinearLayout adLayout;
	Handler handler;
	

	AdManager(VoiceBookController controller, Handler handler)
	{
		this.activity = controller.getActivity();
		this.controller = controller;
		this.handler = handler;
	}


	/**
	 * Picks the entry after the current vendorClassName, wrapping round, or index 0 if none is set
	 * or matched; with one entry, (0 + 1) % 1 = 0 picks it again. The expiry is set even if
	 * loading fails, in which case null is returned and vendorClassName is kept.
	 */
	private AdProvider nextVendor(Location location, String refVendor) {
		int currentVendor = 0;
		if (vendorClassName != null)
			for (int i = 0; i < VENDOR_CLASS_NAMES.length; i++) {
				if (vendorClassName.equals(VENDOR_CLASS_NAMES[i])) {
					currentVendor = (i + 1) % VENDOR_CLASS_NAMES.length;
					break;
				}
			}
		String className = VENDOR_CLASS_NAMES[currentVendor];
		long now = System.currentTimeMillis();
		vendorExpiryTime = (long) (VENDOR_WEIGHTS[currentVendor] * 1800000f) + now;
		try {
			@SuppressWarnings("rawtypes")
			Class adVendorClass = Class.forName(className);
			AdProvider provider = (AdProvider) adVendorClass.newInstance();
			vendorClassName = className;
			return provider;
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * No ad is due for 30 minutes after a click; otherwise the click allowance rises linearly to 6
	 * over the UTC day, e.g. at 12:00 UTC it is 0.5 * 6 = 3, so an ad is due while fewer than 3
	 * clicks are counted. A book must also be open.
	 */
	final boolean isAdDue(long now) {
		boolean showImpression;
		if (now - lastClickTime < 1800000L)
			showImpression = false;
		else
			showImpression = (1.0f * (now % DateUtils.DAY_IN_MILLIS) / DateUtils.DAY_IN_MILLIS * 6f) > clickCount;
		showImpression = showImpression && controller.getBookReader().isBookOpen();
		return showImpression;
	}


	@SuppressWarnings("deprecation")
	final void reloadAd() {
		if (adVendor != null) {
			adVendor.release();
			if (adView != null) {
				if (adView.getVisibility() != View.GONE) {
					try {
						adView.setVisibility(View.GONE);
					}
					catch (Exception ex) {
					}
				}
				ViewParent viewParent = adView.getParent();
				if (viewParent instanceof ViewGroup)
					((ViewGroup) viewParent).removeView(adView);
				else if (viewParent instanceof ViewManager)
					((ViewManager) viewParent).removeView(adView);
			}
		}

		adVendor = nextVendor(null, null);
		adVendor.setListener(this);
		adView = adVendor.createView(activity);
		adVendor.requestAd();
	}

	final void show() {
		activateAd();
		controller.pauseReading();
		visible = true;
	}

	private void hide() {
		deactivateAd();
		controller.resumeReading();
		visible = false;
	}


	// Shows an interstitial ad in its own window and holds a Wi-Fi lock while it is active.
	@SuppressWarnings({ "deprecation" })
	private void activateAd() {
		if (adVendor == null || !adVendor.isInterstitial()) {
			return;
		}

		acquireWifiLock();

		if (!windowAdded) {
			addAdWindow();
			this.wifiActive = true;
		}

	}

	private void deactivateAd() {
		releaseWifiLock();

		removeAdWindow();
		this.wifiActive = false;

	}



	@SuppressWarnings("deprecation")
	private void loadStats() {
		SharedPreferences prefs = PreferenceUtils.getPreferences(activity);
		vendorClassName = prefs.getString("last_ad_vendor", GoogleAdProvider.class.getName());
		vendorClassName = YoumiAdProvider.class.getName();
		long lastAdTime = prefs.getLong("ad_last_time", 0);
		if (lastAdTime < dayStartTime) {
			impressionCount = 0;
			clickCount = 0;
			saveStats();
		}
		else {
			impressionCount = prefs.getInt("ad_impression_count", 0);
			clickCount = prefs.getInt("ad_click_count", 0);
		}
	}

	@SuppressWarnings("deprecation")
	final void saveStats() {
		SharedPreferences.Editor editor = PreferenceUtils.getPreferences(activity).edit();
		if (adVendor != null)
			editor.putString("last_ad_vendor", adVendor.getClass().getName());
		// Stores the start of the current UTC day, not the exact time, e.g. 1.5 days after the
		// epoch becomes 1 day, which loadStats compares with dayStartTime.
		editor.putLong("ad_last_time", System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS);
		editor.putInt("ad_impression_count", impressionCount);
		editor.putInt("ad_click_count", clickCount);
		editor.commit();
	}

	private void addAdWindow() {
		if (windowAdded)
			return;
		adView.setVisibility(View.VISIBLE);
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// A full-width application window that doesn't take key focus, so input focus stays with
		// the activity window, with a translucent pixel format.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Centres the ad vertically, clamped at 0 if the ad is taller than the display. With
		// Gravity.TOP, y is measured from the top edge.
		params.y = ((windowManager.getDefaultDisplay().getHeight() - adView.getHeight()) / 2);
		if (params.y < 0)
			params.y = 0;
		params.gravity = Gravity.TOP;
		windowManager.addView(adView, params);
		windowAdded = true;
	}

	private void removeAdWindow() {
		if (!windowAdded)
			return;
		if (!(adView.getLayoutParams() instanceof WindowManager.LayoutParams))
			return;
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) adView.getLayoutParams();
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.updateViewLayout(adView, params);
		windowManager.removeView(adView);
		adView.setVisibility(View.INVISIBLE);
		windowAdded = false;
	}

	/**
	 * At most one lock is held.
	 */
	private void acquireWifiLock() {
		if (wifiLock != null)
			return;
		WifiManager manager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "vBook");
		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (wifiLock == null || !wifiLock.isHeld())
			return;
		if (wifiLock.isHeld())
			wifiLock.release();
		wifiLock = null;
	}

	@Override
	public void onAdFailed() {
		failureCount++;
		if (failureCount > 2 && controller.getBookReader().isBookOpen())
			show();
	}

	@Override
	public void onAdLeft() {
		impressionCount++;
		lastImpressionTime = System.currentTimeMillis();
	}

	@Override
	public void onAdClicked() {
		// The click is saved at once and the ad hidden; lastClickTime then keeps isAdDue false for
		// 30 minutes.
		clickCount++;
		lastClickTime = System.currentTimeMillis();
		saveStats();
		hide();
	}
	
	void init() {
        adLayout = activity.findViewById(R.id.bookView);
        // Must be set before loadStats, which compares the stored day stamp against it.
        dayStartTime = (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS;
        loadStats();
        reloadAd();
        // First check runs after 5 minutes; AdRefreshTask then reposts itself every 2 minutes.
        handler.postDelayed(new AdRefreshTask(this), 300000l);
	}
	
	boolean isVisible() {
		return visible;
	}

    public void onDestroy() {
        // Stats are saved before the provider is released, so the current vendor's class name is
        // stored too.
        saveStats();
        if (adVendor != null) {
            adVendor.release();
        }
        removeAdWindow();
        releaseWifiLock();
    }
}
