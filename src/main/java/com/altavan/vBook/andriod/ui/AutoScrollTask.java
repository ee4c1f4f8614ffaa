/*
 * Repeatedly steps the owner's scroll target one step forward or backward, then reposts itself on
 * the owner's handler after the owner's interval, until the owner's running flag is false.
 */
package com.altavan.vBook.andriod.ui;

class AutoScrollTask implements Runnable
{

    private boolean forward;
    final AutoScroller owner;

    AutoScrollTask(AutoScroller scroller, boolean forward)
    {
        owner = scroller;

        this.forward = forward;
    }

    @Override
    public void run()
    {
        if(owner.running)
        {
            if(forward)
            {
                owner.scrollTarget.stepForward();
            }
            else
            {
                owner.scrollTarget.stepBackward();
            }
            owner.handler.postDelayed(this, owner.interval);
        }
    }
}
