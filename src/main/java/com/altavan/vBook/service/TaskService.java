/*
 * An Android service that owns at most one looping MediaPlayer. It creates the player on a start
 * command and releases it when playback setup fails or the service is destroyed. The music path is
 * read from Settings at every start command.
 */
package com.altavan.vBook.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.altavan.vBook.settings.Settings;

import java.io.File;
import java.io.IOException;

/**
 * Runs beside the main screen: while started, it plays the background music file of the settings
 * in a loop, when one is set and exists.
 */
public class TaskService extends Service
{
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String music = new Settings(this).getBackgroundMusicFile();
        // A player already running is kept, so repeated starts never begin a second track. A path
        // that is null or not a regular file plays nothing.
        if (player == null && music != null && new File(music).isFile())
        {
            player = new MediaPlayer();
            try
            {
                player.setDataSource(music);
                player.setLooping(true);
                player.prepare();
                player.start();
            }
            catch (IOException e)
            {
                Log.e("TaskService", "background music", e);
                releasePlayer();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted until it is
        // started again.
        return START_NOT_STICKY;
    }

    private void releasePlayer()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy()
    {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
