// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

// An ad.
public interface b
{
}
