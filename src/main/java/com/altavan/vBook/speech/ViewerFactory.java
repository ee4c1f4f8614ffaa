/*
 * Hands out one shared factory that builds VolumeViewer objects. Settings are read at creation, so
 * later changes need a new viewer.
 */
package com.altavan.vBook.speech;

import android.app.Activity;

import com.altavan.vBook.settings.Settings;
import com.altavan.vBook.speech.engine.VolumeViewer;

public class ViewerFactory
{
    private static final ViewerFactory instance = new ViewerFactory();

    public static ViewerFactory getInstance()
    {
        return instance;
    }

    /**
     * @return a viewer for the settings' engine, speech rate and volume
     */
    public Viewer create(Activity activity, Settings settings)
    {
        // Engine, rate and volume are read once, when the viewer is made.
        return new VolumeViewer(activity, settings.getEngineId(), settings.getSpeechRate(), settings.getVolume());
    }
}
