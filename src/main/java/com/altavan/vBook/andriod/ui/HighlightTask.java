/*
 * Runnable, for posting to a handler, that asks the PageController to refresh the highlight with
 * highlighting on.
 */
package com.altavan.vBook.andriod.ui;

class HighlightTask implements Runnable
{

    final PageController owner;

    HighlightTask(PageController pageController)
    {
        owner = pageController;
    }

    @Override
    public void run()
    {
        owner.updateHighlight(true);
    }
}
