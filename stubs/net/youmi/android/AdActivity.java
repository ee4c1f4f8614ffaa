// Plain stand-in for the ad SDK (an ad service that is not rebuilt here).
package net.youmi.android;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The stand-in shows nothing.
        finish();
    }
}
