// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

// Ad listener.
public interface e
{
    void a(b ad);

    void a(b ad, c error);

    void b(b ad);

    void c(b ad);

    void d(b ad);
}
