/*
 * Settings keeps only the context; every value comes from the preferences that PreferenceUtils
 * returns. Numeric settings are stored as strings and parsed on each read.
 */
package com.altavan.vBook.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavan.vBook.util.PreferenceUtils;

/**
 * Reads the settings live from the preferences, under the keys of res/xml/preferences.xml. The
 * defaults here are the ones that file gives.
 */
public class Settings
{
    private final Context context;

    public Settings(Context context)
    {
        this.context = context;
    }

    private SharedPreferences getPreferences()
    {
        return PreferenceUtils.getPreferences(context);
    }

    private int getNumber(String key, int defaultValue)
    {
        try
        {
            // An empty or non-numeric value falls back to the default. A missing "settings_volume"
            // gives 100, and " 80 " gives 80 after trim.
            return Integer.parseInt(getPreferences().getString(key, "").trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public boolean isContinuousReading()
    {
        return getPreferences().getBoolean("settings_continuous_reading", true);
    }

    public boolean isHighlightEnabled()
    {
        return getPreferences().getBoolean("settings_highlight", true);
    }

    public boolean isProgressSoundEnabled()
    {
        return getPreferences().getBoolean("settings_progress_sound", false);
    }

    public boolean isDefaultProgressSound()
    {
        return getPreferences().getBoolean("settings_default_progress_sound", true);
    }

    public String getProgressSoundPath()
    {
        return getPreferences().getString("settings_progress_sound_file", "");
    }

    /**
     * @return seconds between two progress sounds
     */
    public int getProgressInterval()
    {
        return getNumber("settings_progress_interval", 10);
    }

    public boolean isHtmlDisabled()
    {
        return getPreferences().getBoolean("settings_html_disabled", false);
    }

    public float getTextSize()
    {
        // The value is parsed as a whole number and widened to float, so a stored "18.5" is not
        // numeric here and gives 18.
        return getNumber("settings_text_size", 18);
    }

    /**
     * @return the speech engine's package, empty for the system default
     */
    public String getEngineId()
    {
        return getPreferences().getString("settings_engine", "");
    }

    /**
     * @return the speech rate in percent of the normal rate
     */
    public int getSpeechRate()
    {
        return getNumber("settings_speech_rate", 100);
    }

    public int getVolume()
    {
        return getNumber("settings_volume", 100);
    }

    public String getBackgroundFile()
    {
        // Null, not empty, when never set.
        return getPreferences().getString("settings_backgroundFile", null);
    }

    public String getBackgroundMusicFile()
    {
        // Null when never set; TaskService checks for null before playing.
        return getPreferences().getString("settings_background_music_file", null);
    }
}
