/*
 * Holds one page's title and text, and hands out slices of the text clamped to its bounds.
 */
package com.altavan.common.android.ui.page;

/**
 * One page of a book: its title and its text.
 */
public class TextPage
{
    private final String title;
    private final String text;

    public TextPage(String title, String text)
    {
        this.title = title;
        this.text = text;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * @return up to length characters from offset; the range is cut to the text's bounds
     */
    public String getText(int offset, int length)
    {
        // Start is clamped into 0..length, then end into start..length, so an offset past the end
        // or a negative length gives an empty string; e.g. with length 10, offset 8 and length 5
        // give characters 8 to 10.
        int start = Math.max(0, Math.min(offset, text.length()));
        int end = Math.max(start, Math.min(start + length, text.length()));
        return text.substring(start, end);
    }

    public int getLength()
    {
        return text.length();
    }
}
