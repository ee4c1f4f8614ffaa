/*
 * Static holder for the one Settings object. getInstance returns null until setUp has run.
 */
package com.altavan.vBook;

import android.content.Context;

import com.altavan.vBook.settings.Settings;

/**
 * The settings of the whole app: one Settings, set up by the main screen with its Context.
 */
public class AppSettings
{
    private static Settings instance;

    public static void setUp(Context context)
    {
        // The application context is kept, so the static instance doesn't hold on to the activity.
        instance = new Settings(context.getApplicationContext());
    }

    public static Settings getInstance()
    {
        return instance;
    }
}
