/*
 * Adapts the Youmi banner view to AdProvider. The static initialized flag makes the library setup
 * in createView run once per process for all instances. A failed activity start leaves the flag
 * false, so the next call retries. Clicks reach the listener through a touch listener, and
 * requestAd does nothing.
 */
package com.altavan.common.c;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import net.youmi.android.AdActivity;
import net.youmi.android.AdView;
import net.youmi.android.D;
import net.youmi.android.bI;

public class YoumiAdProvider extends BaseAdProvider implements bI
{
    private static boolean initialized = false;
    private AdView adView;

    @Override
    public View createView(final Activity activity)
    {
        if (!initialized)
        {
            try {
				activity.startActivity(new Intent(activity, AdActivity.class));
			} catch (ActivityNotFoundException e) {
				throw new AdException(e.getMessage());
			}            
			D.a("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 200, false);
            D.a();
            initialized = true;
        }

        adView = new AdView(activity);
        adView.a(this);

        adView.setOnTouchListener(new BannerTouchListener(YoumiAdProvider.this));

        return adView;
    }

    @Override
    public void a(AdView arg0) {}

    @Override
    public boolean isAutoRefresh() { return false; }

    @Override
    public void b(AdView arg0) {}

    @Override
    public boolean isInterstitial() { return false; }

    @Override
    public void requestAd() {}
    
    @Override
    public void release()
    {
    	super.release();
    	
        // Needs a prior createView, since adView is only assigned there; the view is hidden rather
        // than removed.
        adView.a(null);
        adView.setVisibility(View.GONE);
    }
}
