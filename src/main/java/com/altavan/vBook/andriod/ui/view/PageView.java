/*
 * ScrollView that holds one TextView and shows a TextPage in it as spannable text. Scrolling works
 * in pixels: a page up or down moves by the visible height, a step by one line, and a fling by its
 * velocity. A page turn at an edge goes to the ReaderControls, which setControls must supply
 * first. Text offsets become pixel positions through the TextView's Layout for moveTo and
 * highlight, and a long press becomes an offset again. onTouchEvent swallows touches, so gestures
 * arrive only through a touch listener set from outside.
 */
package com.altavan.vBook.andriod.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altavan.common.android.ui.page.ScrollAnchor;
import com.altavan.common.android.ui.page.TextPage;
import com.altavan.common.d.TextUtils;
import com.altavan.vBook.R;
import com.altavan.vBook.andriod.ui.ReaderControls;

/**
 * Shows the text of one page and scrolls through it. A page turn past the top or the bottom asks
 * the ReaderControls for the previous or the next page.
 */
public class PageView extends ScrollView
{
    private final TextView textView;
    /**
     * One span object is reused, so setting it again moves the highlight and removeSpan clears it.
     */
    private final BackgroundColorSpan highlightSpan;
    private ReaderControls controls;
    private int longPressOffset;

    public PageView(Context context)
    {
        super(context);
        textView = new TextView(context);
        // 8dp of padding converted to pixels; e.g. a density of 2 gives 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
        highlightSpan = new BackgroundColorSpan(getResources().getColor(R.color.highlight, null));
    }

    public void setControls(ReaderControls controls)
    {
        this.controls = controls;
    }

    public void setPage(TextPage page)
    {
        // The SPANNABLE buffer lets highlight cast the text to Spannable.
        textView.setText(page.getText(0, page.getLength()), TextView.BufferType.SPANNABLE);
    }

    public void setTextSize(float size)
    {
        textView.setTextSize(size);
    }

    public int getTextLength()
    {
        return textView.length();
    }

    public int getVisibleHeight()
    {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * @return the top of the line that holds offset, in the scroll's coordinates
     */
    private int getLineTop(int offset, boolean bottom)
    {
        Layout layout = textView.getLayout();
        // Before the first layout pass there is no Layout, so 0, the top of the page, is used.
        if (layout == null)
        {
            return 0;
        }
        int line = layout.getLineForOffset(offset);
        // Line positions are relative to the TextView, so its top within the ScrollView is added.
        return textView.getTop() + (bottom ? layout.getLineBottom(line) : layout.getLineTop(line));
    }

    /**
     * Puts the line of offset at the top, or at the bottom for REVERSE_BOTTOM, once the text is
     * laid out, then runs callback when there is one.
     */
    public void moveTo(final int offset, final ScrollAnchor anchor, final Runnable callback)
    {
        // Posted so it runs after the text just set has been laid out; scrolling earlier would
        // find no Layout.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if (anchor == ScrollAnchor.REVERSE_BOTTOM)
                {
                    // The line's bottom minus the visible height puts that line at the view's
                    // bottom; e.g. a line bottom of 1500 and a height of 800 scroll to 700.
                    // ScrollView clamps a negative result to 0.
                    scrollTo(0, getLineTop(offset, true) - getVisibleHeight());
                }
                else
                {
                    scrollTo(0, getLineTop(offset, false));
                }
                if (callback != null)
                {
                    callback.run();
                }
            }
        });
    }

    private boolean isAtTop()
    {
        return getScrollY() <= 0;
    }

    private boolean isAtBottom()
    {
        // At the bottom once the view's lower edge reaches the text's bottom. A text shorter than
        // the view is at the top and the bottom at once.
        return getScrollY() + getHeight() >= textView.getBottom();
    }

    public void pageUp()
    {
        // turnPage is true, so paging up at the top asks for the previous page instead of
        // scrolling.
        scrollByPixels(-getVisibleHeight(), true);
    }

    public void pageDown()
    {
        scrollByPixels(getVisibleHeight(), true);
    }

    /**
     * @param turnPage when the page is already at its top (dy < 0) or bottom (dy > 0), ask for the
     *            previous or next page instead
     */
    public void scrollByPixels(int dy, boolean turnPage)
    {
        if (turnPage && dy < 0 && isAtTop())
        {
            // controls must be set before a page turn, since it is called here with no check.
            controls.onPrevious();
        }
        else if (turnPage && dy > 0 && isAtBottom())
        {
            controls.onNext();
        }
        else
        {
            // ScrollView clamps scrollBy to the content, so an overshoot stops at the edge.
            scrollBy(0, dy);
        }
    }

    public void stepForward()
    {
        scrollBy(0, textView.getLineHeight());
    }

    public void stepBackward()
    {
        scrollBy(0, -textView.getLineHeight());
    }

    /**
     * Keeps the offset of the text under the press, for the context menu.
     */
    public void markLongPress(MotionEvent e)
    {
        Layout layout = textView.getLayout();
        if (layout != null)
        {
            // The touch y plus the scroll, less the TextView's top and its padding, gives y in the
            // Layout's own coordinates.
            int y = (int) e.getY() + getScrollY() - textView.getTop() - textView.getTotalPaddingTop();
            int x = (int) e.getX() - textView.getLeft() - textView.getTotalPaddingLeft();
            // Takes the line nearest to y, then the offset nearest to x on that line, so a press
            // outside the text still gives an offset on the closest line.
            longPressOffset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        }
    }

    public int getLongPressOffset()
    {
        return longPressOffset;
    }

    /**
     * @return the start of the sentence that holds offset
     */
    public int resolveOffset(int offset)
    {
        // Maps any offset to the start of its sentence through TextUtils, so reading from that
        // point begins at a sentence boundary.
        return TextUtils.findSentenceStart(textView.getText().toString(), offset);
    }

    /**
     * Marks the text from start to end and keeps it in view.
     */
    public void highlight(int start, int end)
    {
        Spannable text = (Spannable) textView.getText();
        int length = text.length();
        // Both ends are cut to the text length, since setSpan throws on a range past the end.
        text.setSpan(highlightSpan, Math.min(start, length), Math.min(end, length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int top = getLineTop(start, false);
        // Scrolls only when the start line's top is above the view or its bottom is below it. A
        // line already in view leaves the scroll alone.
        if (top < getScrollY() || getLineTop(start, true) > getScrollY() + getHeight())
        {
            scrollTo(0, top);
        }
    }

    public void clearHighlight()
    {
        // The text may not be Spannable before setPage, so the check avoids a failed cast.
        if (textView.getText() instanceof Spannable)
        {
            ((Spannable) textView.getText()).removeSpan(highlightSpan);
        }
    }

    /**
     * All touches go to the gesture handler; while the view is disabled, they are dropped here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning true without calling super turns off the ScrollView's own drag scrolling.
        return true;
    }
}
