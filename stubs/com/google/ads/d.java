// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

import android.location.Location;

// An ad request.
public class d
{
    private Location location;

    // Keeps the location and returns this request.
    public d a(Location location)
    {
        this.location = location;
        return this;
    }
}
