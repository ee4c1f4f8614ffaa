/*
 * Callbacks the ad providers invoke to report a failed ad, a click, or leaving the ad.
 */
package com.altavan.common.c;

public interface AdListener {
	void onAdFailed();
	void onAdLeft();
	void onAdClicked();
}
