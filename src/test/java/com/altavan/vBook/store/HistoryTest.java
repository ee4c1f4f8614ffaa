/*
 * Checks the reading history: the chapter jumped to in an EPUB is saved and restored, the books
 * are listed by title with the newest first, and the positions are written out so they can be read
 * back after the screen is destroyed.
 */
package com.altavan.vBook.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;
import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.book.Book;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Row 1 of the jumpTo list is the second chapter.
     */
    private Launcher openEpubAtChapterTwo(File epub) throws Exception
    {
        Launcher launcher = new Launcher().start();
        launcher.menu("open_file");
        launcher.pick(epub.getPath());
        launcher.menu("jumpTo");
        launcher.choose(1);
        return launcher;
    }

    @Test
    public void historyReopensABookAtItsSavedChapter() throws Exception
    {
        Launcher launcher = openEpubAtChapterTwo(Books.epub(folder.newFile("d.epub"), 3));
        launcher.menu("open_file");
        File notes = Books.write(folder.newFile("notes.txt"), "Some notes.".getBytes("UTF-8"));
        launcher.pick(notes.getPath());

        launcher.menu("history");
        // The text file is listed by its name without the suffix, ahead of the older EPUB.
        assertArrayEquals(new CharSequence[] { "notes", "Three Chapters" }, shadowOf(launcher.dialog()).getItems());
        launcher.choose(1);
        assertEquals("Chapter 2", launcher.title());

        // Even after the text file is deleted, choosing row 1 is expected to leave Chapter 2
        // showing.
        notes.delete();
        launcher.menu("history");
        launcher.choose(1);
        assertEquals("Chapter 2", launcher.title());
    }

    @Test
    public void positionsSurviveARestartInTheXmlFile() throws Exception
    {
        File epub = Books.epub(folder.newFile("d.epub"), 3);
        Launcher launcher = openEpubAtChapterTwo(epub);
        // Destroying the screen is expected to save the position, which a fresh PositionStore then
        // reads.
        launcher.controller.pause().stop().destroy();

        PositionRecord record = new PositionStore(launcher.activity).getRecords().get(0);
        assertEquals("Three Chapters", record.getTitle());
        assertEquals(epub.getAbsolutePath(), record.getPath());
        assertEquals(1, record.getPageIndex());
        Book book = Book.open(epub);
        book.load(null);
        // The saved offset counts from the start of the book: the first chapter's length plus the
        // offset within the second.
        assertEquals(book.getPage(0).getLength() + record.getPageOffset(), record.getOffset());
        assertEquals("OEBPS/content.opf", record.getLocation());
    }
}
