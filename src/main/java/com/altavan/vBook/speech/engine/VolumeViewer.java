/*
 * Turns the asynchronous TextToSpeech into a blocking speak by pairing calls with progress
 * callbacks on one monitor. onInit records the engine's start status. speak waits for that status,
 * queues the text under a new utterance id and waits until the id is cleared, which onDone,
 * onError, onStop or stop do while waking the waiter. shutdown marks the engine failed, so a
 * pending or later speak returns at once.
 */
package com.altavan.vBook.speech.engine;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.altavan.vBook.speech.SpeechListener;
import com.altavan.vBook.speech.Viewer;

/**
 * A viewer over the system's TextToSpeech, with a speech rate and a volume. speak blocks the
 * calling thread until the engine is done with the text, so it must not run on the main thread,
 * where the engine's callbacks arrive.
 */
public class VolumeViewer extends UtteranceProgressListener implements Viewer, TextToSpeech.OnInitListener
{
    /**
     * Differs from TextToSpeech.SUCCESS (0) and ERROR (-1), so it means onInit has not run yet.
     */
    private static final int INIT_PENDING = 1;

    /**
     * Guards initStatus and utteranceId. speak waits on it, and onInit and finish notify it.
     */
    private final Object lock = new Object();
    private final TextToSpeech tts;
    private final String engineId;
    private SpeechListener listener;
    private int initStatus = INIT_PENDING;
    /**
     * Names the utterance speak is waiting for; setting it to null or to another id releases that
     * wait.
     */
    private String utteranceId;
    private int utteranceCount;
    private int rate;
    private int volume;

    public VolumeViewer(Context context, String engineId, int rate, int volume)
    {
        this.engineId = engineId == null ? "" : engineId;
        this.volume = volume;
        tts = new TextToSpeech(context, this, this.engineId.length() == 0 ? null : this.engineId);
        tts.setOnUtteranceProgressListener(this);
        setRate(rate);
    }

    @Override
    public void onInit(int status)
    {
        synchronized (lock)
        {
            initStatus = status;
            lock.notifyAll();
        }
    }

    @Override
    public void speak(String text)
    {
        synchronized (lock)
        {
            try
            {
                while (initStatus == INIT_PENDING)
                {
                    lock.wait();
                }
                if (initStatus != TextToSpeech.SUCCESS)
                {
                    return;
                }
                // The counter makes every id unique, so a late callback for an earlier text cannot
                // release the current wait.
                String id = "vBook" + (++utteranceCount);
                utteranceId = id;
                Bundle params = new Bundle();
                // The percent is scaled to 0..1, so a volume of 80 gives 0.8.
                params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume / 100f);
                // QUEUE_FLUSH drops any queued text. If the engine refuses the text, no callback
                // will come, so returning here avoids waiting forever.
                if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, id) != TextToSpeech.SUCCESS)
                {
                    return;
                }
                // Loops because wait can wake for other notifications. A newer speak that replaces
                // utteranceId also ends this wait.
                while (id.equals(utteranceId))
                {
                    lock.wait();
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so the caller's thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Releases a waiting speak when id is the utterance it waits for, or for any id when null.
     */
    private void finish(String id)
    {
        synchronized (lock)
        {
            if (id == null || id.equals(utteranceId))
            {
                utteranceId = null;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void stop()
    {
        // The waiting speak is released before tts.stop, so it returns even if the engine sends no
        // onStop.
        finish(null);
        tts.stop();
    }

    @Override
    public void shutdown()
    {
        synchronized (lock)
        {
            // The failed status makes speak return early. That includes a speak still waiting for
            // onInit, which the notifyAll in stop wakes.
            initStatus = TextToSpeech.ERROR;
        }
        stop();
        tts.shutdown();
    }

    @Override
    public String getEngineId()
    {
        return engineId;
    }

    @Override
    public void setListener(SpeechListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onStart(String id)
    {
    }

    @Override
    public void onDone(String id)
    {
        finish(id);
    }

    @Override
    public void onError(String id)
    {
        finish(id);
    }

    @Override
    public void onStop(String id, boolean interrupted)
    {
        finish(id);
    }

    @Override
    public void onRangeStart(String id, int start, int end, int frame)
    {
        if (listener != null)
        {
            listener.onRangeChanged(start, end);
        }
    }

    public int getRate()
    {
        return rate;
    }

    /**
     * @param percent the rate in percent of the normal rate
     */
    public void setRate(int percent)
    {
        rate = percent;
        // The percent becomes TextToSpeech's rate multiplier, so 150 gives 1.5.
        tts.setSpeechRate(percent / 100f);
    }

    /**
     * @param volume 0 to 100, used from the next text on
     */
    public void setVolume(int volume)
    {
        this.volume = volume;
    }
}
