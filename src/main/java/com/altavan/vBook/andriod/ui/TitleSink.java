/*
 * Callback through which the page's title reaches the screen; VBookController implements it.
 */
package com.altavan.vBook.andriod.ui;

/**
 * Shows the title of the page on screen.
 */
public interface TitleSink
{
    void setTitle(String title);
}
