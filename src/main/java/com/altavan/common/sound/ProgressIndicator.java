/*
 * Repeats a sound on the main thread through a Runnable that reposts itself. The calls go in this
 * order: setSoundResource or setSoundFile, then setInterval if wanted, then prepare to build the
 * SoundPool and load the sound. After that, start and stop can be called any number of times, and
 * release comes last. run does nothing once the pool is released, so a pending run after release
 * ends the loop.
 */
package com.altavan.common.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays a short sound now and then every interval until stopped, to tell that reading goes on.
 * It may be started from any thread; the sound is played on the main thread.
 */
public class ProgressIndicator implements Runnable
{
    private final Context context;
    /**
     * Bound to the main looper, so posts from any thread run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SoundPool soundPool;
    private int soundResource;
    private String soundFile;
    private int soundId;
    private long interval = 10000;

    public ProgressIndicator(Context context)
    {
        this.context = context;
    }

    public void setSoundResource(int resId)
    {
        soundResource = resId;
        // A resource clears any earlier file. A file set later wins over the resource in prepare.
        soundFile = null;
    }

    public void setSoundFile(String path)
    {
        soundFile = path;
    }

    /**
     * @param seconds time between two sounds
     */
    public void setInterval(int seconds)
    {
        // Zero or negative seconds become one; e.g. 5 gives 5000 ms. The 1000L keeps the product a
        // long.
        interval = Math.max(1, seconds) * 1000L;
    }

    /**
     * Loads the sound; call it before start.
     */
    public void prepare()
    {
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(
            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()).build();
        soundId = soundFile != null ? soundPool.load(soundFile, 1) : soundPool.load(context, soundResource, 1);
    }

    public void start()
    {
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public void run()
    {
        if (soundPool != null)
        {
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
            // Reposts itself, so the sound repeats until stop removes the callback.
            handler.postDelayed(this, interval);
        }
    }

    public void stop()
    {
        handler.removeCallbacks(this);
    }

    public void release()
    {
        stop();
        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
    }
}
