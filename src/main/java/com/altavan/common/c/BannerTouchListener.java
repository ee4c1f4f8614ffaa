package com.altavan.common.c;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the provider, not the listener, so each touch reports to whatever listener is set at that
 * moment.
 */
class BannerTouchListener implements View.OnTouchListener {
	final YoumiAdProvider banner;

	BannerTouchListener(final YoumiAdProvider banner)
	{
		this.banner = banner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// One tap reports one click, when it is lifted, to the listener set at that moment, if any.
		if (event.getAction() == MotionEvent.ACTION_UP && banner.getListener() != null) {
			banner.getListener().onAdClicked();
		}

		// Returning true consumes the event, so the view's own touch handling does not receive it.
		return true;
	}

}
