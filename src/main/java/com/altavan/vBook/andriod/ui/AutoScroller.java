/*
 * Holds the state of a scroll driven by a held key. start posts an AutoScrollTask built with this
 * scroller and the direction. stop clears running and removes that task from the handler.
 */
package com.altavan.vBook.andriod.ui;

import android.os.Handler;

import com.altavan.vBook.andriod.ui.view.PageView;

/**
 * Scrolls the page a line every interval while a D-pad key is held.
 */
class AutoScroller
{
    /**
     * Package-visible so the task, which gets this scroller, can read whether scrolling goes on.
     */
    boolean running;
    final PageView scrollTarget;
    final Handler handler;
    final long interval = 100;
    private AutoScrollTask task;

    AutoScroller(PageView scrollTarget, Handler handler)
    {
        this.scrollTarget = scrollTarget;
        this.handler = handler;
    }

    void start(boolean forward)
    {
        // Key repeats while held call this again; the scroll already running goes on.
        if(!running)
        {
            running = true;
            task = new AutoScrollTask(this, forward);
            handler.post(task);
        }
    }

    void stop()
    {
        running = false;
        handler.removeCallbacks(task);
    }
}
