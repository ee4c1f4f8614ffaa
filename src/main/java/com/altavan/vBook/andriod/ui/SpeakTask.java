/*
 * Wraps one piece of text so that PageController.speakText can run on a separate thread.
 */
package com.altavan.vBook.andriod.ui;

class SpeakTask implements Runnable
{

    final PageController owner;
    private final String text;

    SpeakTask(PageController pageController, String text)
    {
        owner = pageController;
        this.text = text;
    }

    @Override
    public void run()
    {
        // Runs on its own thread, since speaking blocks until the chunk is done.
        owner.speakText(text);
    }
}
