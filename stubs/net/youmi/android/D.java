// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package net.youmi.android;

// SDK set-up.
public class D
{
    private static String appId;
    private static String appSecret;
    private static int interval;
    private static boolean testMode;
    private static boolean started;

    // Keeps the set-up values.
    public static void a(String appId, String appSecret, int interval, boolean testMode)
    {
        D.appId = appId;
        D.appSecret = appSecret;
        D.interval = interval;
        D.testMode = testMode;
    }

    // Marks the SDK as started.
    public static void a()
    {
        started = true;
    }
}
