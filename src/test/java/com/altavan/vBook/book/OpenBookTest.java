/*
 * Checks opening books: through the file browser for a GBK text and an EPUB, directly through Book
 * for a UMD file, and FileUtils' order of neighbouring files and its encoding detection from a
 * leading mark.
 */
package com.altavan.vBook.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altavan.common.d.FileUtils;
import com.altavan.vBook.AppSettings;
import com.altavan.vBook.Books;
import com.altavan.vBook.Launcher;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenBookTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensAGbkTextAndAnEpubPickedInTheFileBrowser() throws Exception
    {
        Launcher launcher = new Launcher().start();
        // GBK bytes with no leading mark; the page is expected to show the decoded text, and a
        // plain text has an empty title.
        File gbk = Books.write(folder.newFile("a.txt"), "第一章 开始。天气很好。".getBytes("GBK"));
        File epub = Books.epub(folder.newFile("d.epub"), 3);

        launcher.menu("open_file");
        // The browser is asked to list only these suffixes.
        assertArrayEquals(new String[] { ".txt", ".umd", ".epub", ".html", ".htm" },
            shadowOf(launcher.activity).peekNextStartedActivityForResult().intent.getStringArrayExtra("fileSuffix"));
        launcher.pick(gbk.getPath());
        assertEquals("第一章 开始。天气很好。", launcher.page().getText().toString());
        assertEquals("", launcher.title());

        launcher.menu("open_file");
        launcher.pick(epub.getPath());
        assertEquals("Chapter 1", launcher.title());
        assertTrue(launcher.page().getText().toString().startsWith("Text of chapter 1. "));

        // Cancelling the browser and picking a folder are both expected to leave the EPUB open at
        // its first chapter.
        launcher.menu("open_file");
        launcher.pick(null);
        launcher.menu("open_file");
        launcher.pick(folder.getRoot().getPath());
        assertEquals("Chapter 1", launcher.title());
    }

    @Test
    public void readsTheChaptersOfAUmdBook() throws Exception
    {
        Book book = Book.open(Books.umd(folder.newFile("e.umd")));
        // Loaded with no screen involved; the UMD's paragraph separator is expected to read back
        // as a newline.
        book.load(null);
        assertEquals("Tales", book.getTitle());
        assertEquals(2, book.getPageCount());
        assertEquals("One", book.getPage(0).getTitle());
        assertEquals("First.\nLine", book.getPage(0).getText(0, 100));
        assertEquals("Two", book.getPage(1).getTitle());
        assertEquals("Second.", book.getPage(1).getText(0, 100));
    }

    @Test
    public void nextAndPreviousFilesFollowNameOrderAndEncodingsFollowTheMark() throws Exception
    {
        AppSettings.setUp(RuntimeEnvironment.getApplication());
        // Leading marks FF FE, FE FF and EF BB BF; b.doc has an unsupported suffix and b.txt.d is
        // a folder, so neither joins the order.
        File b = Books.write(folder.newFile("B.txt"), new byte[] { (byte) 0xFF, (byte) 0xFE, 'b', 0 });
        File a = Books.write(folder.newFile("a.epub"), new byte[] { (byte) 0xFE, (byte) 0xFF, 0, 'a' });
        File c = Books.write(folder.newFile("c.umd"), new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'c' });
        File doc = Books.write(folder.newFile("b.doc"), new byte[] { 'd', 'o', 'c' });
        folder.newFolder("b.txt.d");

        // The expected order is a.epub, B.txt, c.umd, so case is not counted: B comes after a even
        // though 'B' sorts before 'a' in ASCII.
        assertEquals(b, FileUtils.nextFile(a));
        assertEquals(c, FileUtils.nextFile(b));
        assertNull(FileUtils.nextFile(c));
        assertEquals(a, FileUtils.previousFile(b));
        assertNull(FileUtils.previousFile(a));
        // A file of an unsupported type is expected to have no next file.
        assertNull(FileUtils.nextFile(doc));

        assertEquals("Unicode", FileUtils.detectEncoding(b));
        assertEquals("UTF-16", FileUtils.detectEncoding(a));
        assertEquals("UTF-8", FileUtils.detectEncoding(c));
    }
}
