/*
 * Deferred callback that makes the page controller speak the next chunk from its current offset.
 */
package com.altavan.vBook.andriod.ui;

class ChunkLoadTask implements Runnable
{

    final PageController owner;

    ChunkLoadTask(PageController pageController)
    {
        owner = pageController;
    }

    @Override
    public void run()
    {
        owner.loadChunk();
    }
}
