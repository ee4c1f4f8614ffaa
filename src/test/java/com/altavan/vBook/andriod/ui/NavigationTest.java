/*
 * Checks moving through a book by touch and through the jump menu: a tap low or high on the page
 * scrolls by one view height and turns to the next chapter at the end, a long press offers reading
 * aloud from the touched sentence, and jumpTo either seeks a plain text or lists an EPUB's
 * chapters. Each test opens its book through a fresh Launcher and works on the scrolling parent of
 * the page text.
 */
package com.altavan.vBook.andriod.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Launcher launcher;

    private View open(File book) throws Exception
    {
        launcher = new Launcher().start();
        launcher.menu("open_file");
        launcher.pick(book.getPath());
        return (View) launcher.page().getParent();
    }

    private void touch(View view, int action, float x, float y)
    {
        // Down time and event time are both now, with no meta state; an x of 10 keeps every touch
        // near the left edge.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void tap(View view, float y) throws Exception
    {
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_UP, 10, y);
        launcher.settle();
    }

    @Test
    public void tapsPageDownAndUpAndTurnThePageAtTheBottom() throws Exception
    {
        View pageView = open(Books.epub(folder.newFile("d.epub"), 3));
        int height = pageView.getHeight();

        // With a height of 800, a tap at 600 is expected to scroll to 800, one full view down, and
        // a tap at 200 back to 0.
        tap(pageView, height * 0.75f);
        assertEquals(height, pageView.getScrollY());
        tap(pageView, height * 0.25f);
        assertEquals(0, pageView.getScrollY());

        // Scrolling to the text's own height puts the view past its last line, where a low tap
        // goes to the next chapter.
        pageView.scrollTo(0, launcher.page().getHeight());
        tap(pageView, height * 0.75f);
        assertEquals("Chapter 2", launcher.title());
    }

    @Test
    public void readFromHereStartsAtTheSentenceOfTheLongPress() throws Exception
    {
        String text = "The first sentence is here. The second one is where the press lands. The third.";
        View pageView = open(Books.write(folder.newFile("s.txt"), text.getBytes("UTF-8")));
        TextView textView = launcher.page();
        Layout layout = textView.getLayout();
        int word = text.indexOf("press");
        float x = textView.getTotalPaddingLeft() + layout.getPrimaryHorizontal(word) + 2;
        // The touch lands 2 px inside the start of "press", halfway between the top and bottom of
        // its line, in view coordinates.
        float y = textView.getTotalPaddingTop() + (layout.getLineTop(layout.getLineForOffset(word)) + layout.getLineBottom(layout.getLineForOffset(word))) / 2f;

        touch(pageView, MotionEvent.ACTION_DOWN, x, y);
        // The finger stays down past the long-press timeout with no UP, and row 0 of the dialog
        // that appears is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        launcher.choose(0);

        // The expected text begins at the space after "here.", so reading starts with the pressed
        // sentence and runs to the end.
        assertEquals(text.substring(text.indexOf(" The second")), launcher.spoken().get(0));
    }

    @Test
    public void jumpToSeeksOnOnePageAndListsTheChaptersOfAnEpub() throws Exception
    {
        String text = new String(new char[600]).replace("\0", "Line of text.\n");
        View pageView = open(Books.write(folder.newFile("long.txt"), text.getBytes("UTF-8")));
        launcher.menu("jumpTo");
        launcher.seek(50);
        Layout layout = launcher.page().getLayout();
        assertEquals(layout.getLineTop(layout.getLineForOffset(text.length() / 2)), pageView.getScrollY());

        launcher.menu("open_file");
        launcher.pick(Books.epub(folder.newFile("d.epub"), 3).getPath());
        launcher.menu("jumpTo");
        assertArrayEquals(new CharSequence[] { "Chapter 1", "Chapter 2", "Chapter 3" }, shadowOf(launcher.dialog()).getItems());
        launcher.choose(2);
        assertEquals("Chapter 3", launcher.title());
        // Choosing the chapter already shown is expected to keep both the scroll of 100 and that
        // chapter's text.
        pageView.scrollTo(0, 100);
        launcher.menu("jumpTo");
        launcher.choose(2);
        assertEquals(100, pageView.getScrollY());
        assertTrue(launcher.page().getText().toString().startsWith("Text of chapter 3."));
    }
}
