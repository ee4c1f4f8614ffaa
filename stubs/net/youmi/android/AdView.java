// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package net.youmi.android;

import android.app.Activity;
import android.view.View;

// Shows a plain coloured block in place of an ad.
public class AdView extends View
{
    private bI listener;

    public AdView(Activity activity)
    {
        super(activity);
        setBackgroundColor(0xFFCC6633);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * density + 0.5f));
    }

    // Keeps the listener; null clears it.
    public void a(bI listener)
    {
        this.listener = listener;
    }
}
