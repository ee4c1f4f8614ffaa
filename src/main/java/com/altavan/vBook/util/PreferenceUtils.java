/*
 * Hands out the app's default SharedPreferences for a context, so every setting read or written
 * through this class goes to that one store.
 */
package com.altavan.vBook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils
{
    /**
     * @return the default preferences, the ones the settings screen writes
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
