// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package com.google.ads;

import android.app.Activity;
import android.view.View;

// Shows a plain coloured block in place of an ad.
public class AdView extends View implements b
{
    private e listener;
    private d request;
    private boolean refreshing;

    public AdView(Activity activity, g size, String publisherId)
    {
        super(activity);
        setBackgroundColor(0xFF3366CC);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (size.height * density + 0.5f));
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.b(AdView.this);
                }
            }
        });
    }

    // Sets the listener; null clears it.
    public void a(e listener)
    {
        this.listener = listener;
    }

    // Loads an ad: keeps the request and reports it as received.
    public void a(d request)
    {
        this.request = request;
        // The request is never sent anywhere: the listener's a is called at once, inside this
        // call, whereas a real ad view calls back only after an ad has loaded over the network.
        if (listener != null)
        {
            listener.a(this);
        }
    }

    // Starts refreshing.
    public void b()
    {
        refreshing = true;
    }

    // Stops refreshing.
    public void d()
    {
        refreshing = false;
    }

    // Destroys: clears the listener and the request.
    public void a()
    {
        listener = null;
        request = null;
    }
}
