// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

// An ad size in dp.
public class g
{
    public static final g a = new g(320, 50);

    final int width;
    final int height;

    g(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
