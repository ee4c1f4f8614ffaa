/*
 * Contract for a blocking speech engine that reports progress to one listener.
 */
package com.altavan.vBook.speech;

/**
 * A speech engine.
 */
public interface Viewer
{
    /**
     * Returns only when the text is spoken, stopped or failed.
     */
    void speak(String text);

    void stop();

    void shutdown();

    String getEngineId();

    void setListener(SpeechListener listener);
}
