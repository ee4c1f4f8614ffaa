/*
 * Callback for after a new page is shown. With replay set it calls the PageController's loadChunk;
 * otherwise it does nothing.
 */
package com.altavan.vBook.andriod.ui;

class PageShownCallback implements Runnable
{

    final PageController owner;
    private final boolean replay;

    PageShownCallback(PageController pageController, boolean replay)
    {
        owner = pageController;
        this.replay = replay;
    }

    @Override
    public void run()
    {
        // Runs once the new page is in place; a reader that was playing goes on reading it.
        if(replay)
        {
            owner.loadChunk();
        }
    }
}
