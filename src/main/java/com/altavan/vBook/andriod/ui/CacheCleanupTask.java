/*
 * Advances the page controller to its next source, then drops the previously current entry from
 * history unless it is a file entry, clearing currentEntry if the advance left that entry current.
 */
package com.altavan.vBook.andriod.ui;

import com.altavan.vBook.cache.CacheEntry;

class CacheCleanupTask implements Runnable
{

    final PageController owner;

    CacheCleanupTask(PageController pageController)
    {
        owner = pageController;
    }

    @Override
    public void run()
    {
        CacheEntry cacheentry = owner.currentEntry;

        owner.skipForward(owner.settings.isContinuousReading());
        if (!cacheentry.isFileEntry())
        {
            owner.history.remove(cacheentry);
            if (owner.currentEntry == cacheentry)
            {
                owner.currentEntry = null;
            }
        }
    }
}
