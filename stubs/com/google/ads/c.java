// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

// An error code.
public enum c
{
    a,
    b
}
