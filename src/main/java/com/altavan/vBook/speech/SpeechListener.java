/*
 * Callback through which a speech engine reports its progress through a text.
 */
package com.altavan.vBook.speech;

public interface SpeechListener
{
    /**
     * The engine is speaking the range from start to end of the text handed to Viewer.speak.
     */
    void onRangeChanged(int start, int end);
}
