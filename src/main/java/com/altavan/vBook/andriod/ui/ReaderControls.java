/*
 * Lets PageView turn pages without knowing what supplies them.
 */
package com.altavan.vBook.andriod.ui;

/**
 * Asked by the page view when a page turn goes past the top or the bottom of the page.
 */
public interface ReaderControls
{
    void onPrevious();

    void onNext();
}
