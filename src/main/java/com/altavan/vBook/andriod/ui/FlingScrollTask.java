/*
 * Scrolls the gesture handler's view one step at a time after a fling, reposting itself every
 * scrollDelay until the handler's scrollSteps counter runs out. turnPage is false, so a fling
 * never turns the page.
 */
package com.altavan.vBook.andriod.ui;

class FlingScrollTask implements Runnable
{

    final GestureHandler owner;
    private final int velocity;

    FlingScrollTask(GestureHandler gestureHandler, int velocity)
    {
        owner = gestureHandler;
        this.velocity = velocity;
    }

    @Override
    public void run()
    {
        // One step a run, until the fling's steps are used up.
        if(owner.scrollSteps-- > 0)
        {
            owner.view.scrollByPixels(velocity, false);
            owner.handler.postDelayed(this, owner.scrollDelay);
        }
    }
}
