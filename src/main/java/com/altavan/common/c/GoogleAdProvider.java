/*
 * Adapts an ad view from the Google ads library to AdProvider and relays its callbacks to the
 * AdListener. createView must run first. It starts the library's AdActivity, builds the view,
 * registers this object on it, and saves the device's last network location, which requestAd then
 * attaches to every request. requestAd and release both use the view, so calling either before
 * createView throws a NullPointerException.
 */
package com.altavan.common.c;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.google.ads.AdActivity;

public class GoogleAdProvider extends BaseAdProvider implements com.google.ads.e
{
    private com.google.ads.AdView adView;

    private Location location;

    private com.google.ads.d buildAdRequest()
    {
        com.google.ads.d adRequest = new com.google.ads.d();

        adRequest.a(location);

        return adRequest;
    }

    @Override
    public View createView(final Activity activity)
    {
		try {
			// Fails fast with AdException if the activity cannot be started, for example when it
			// is not declared in the manifest.
			activity.startActivity(new Intent(activity, AdActivity.class));
		} catch (ActivityNotFoundException e) {
			throw new AdException(e.getMessage());
		}
		
        // Create the adView
        adView = new com.google.ads.AdView(activity, com.google.ads.g.a, "YOUR_ADMOB_PUBLISHER_ID");

        adView.a(this);

        LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        // May be null when no network fix is known; the request is built with whatever value is
        // stored here.
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        return adView;
    }
    
    @Override
    public void a(com.google.ads.b arg0) {}

    @Override
    public void a(com.google.ads.b ad, com.google.ads.c error)
    {
        if (getListener() != null)
        {
            getListener().onAdFailed();
        }
    }

    @Override
    public boolean isAutoRefresh() { return true; }

    @Override
    public void b(com.google.ads.b arg0)
    {
        if (getListener() != null)
        {
            getListener().onAdClicked();
        }
    }

    @Override
    public boolean isInterstitial() { return true; }

    @Override
    public void requestAd()
    {
        com.google.ads.d adRequest = buildAdRequest();

        try
        {
            adView.a(adRequest);
            adView.b();
        }
        catch (Exception e)
        {
            Log.e("Ad", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // The failure is logged, then rethrown unchecked so callers see it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void c(com.google.ads.b arg0) {}

    @Override
    public void release()
    {
        super.release();
        
        adView.d();
        adView.a((com.google.ads.e)null);
        adView.a();
    }
    
    @Override
    public void d(com.google.ads.b t)
    {
        if (getListener() != null)
        {
            getListener().onAdLeft();
        }
        
    }
}
