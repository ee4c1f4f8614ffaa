// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package net.youmi.android;

// Ad view listener.
public interface bI
{
    void a(AdView view);

    void b(AdView view);
}
