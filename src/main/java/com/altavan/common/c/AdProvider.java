/*
 * Ad source contract: createView builds the view that requestAd and release then act on.
 */
package com.altavan.common.c;

import android.app.Activity;
import android.view.View;

public interface AdProvider {
	View createView(final Activity activity);
	boolean isAutoRefresh();
	boolean isInterstitial();
	void setListener(AdListener listener);
	void requestAd();
	void release();
}
