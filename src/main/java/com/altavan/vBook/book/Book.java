/*
 * Holds a book as a list of TextPage objects and picks, by file extension, which class loads it. A
 * Book made from a file stays empty until load fills pages. The in-memory constructor fills its
 * one page at once, and load then returns without change. Subclasses override load to fill the
 * same pages list, reuse htmlToText to turn markup into page text, and inherit the paging, title
 * and offset lookups.
 */
package com.altavan.vBook.book;

import android.text.Html;

import com.altavan.common.android.ui.page.TextPage;
import com.altavan.common.d.FileUtils;
import com.altavan.vBook.Defaults;
import com.altavan.vBook.PositionRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A book split into pages. This class reads plain text and HTML files as one page.
 */
public class Book
{
    /**
     * Matches the whole head element, tags and contents, across lines and in any case, so title
     * and style text never reach the page text: "<HEAD><title>X</title></HEAD><p>Hi</p>" leaves
     * "<p>Hi</p>".
     */
    private static final Pattern HEAD = Pattern.compile("<head(?:\\s[^>]*)?>.*?</head\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Null for a book held in memory. */
    protected final File file;
    protected String title;
    protected int encodingId = -1;
    protected final List<TextPage> pages = new ArrayList<TextPage>();

    /**
     * A book for the given file; the title is the file name without its extension. Nothing is
     * read until load is called.
     */
    public Book(File file)
    {
        this.file = file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so ".notes" keeps its whole name, while
        // "a.b.txt" becomes "a.b".
        this.title = dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A book with no file, holding one page that is already loaded.
     */
    public Book(String title, String text)
    {
        this.file = null;
        this.title = title;
        pages.add(new TextPage(title, text != null ? text : ""));
    }

    /**
     * @return a book of the right kind for the file's extension
     */
    public static Book open(File file)
    {
        // Only the lower-cased ending decides the class, so "Novel.EPUB" opens as ExtendedBook.
        // The file is not read here, and any other name falls back to plain Book.
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".epub"))
        {
            return new ExtendedBook(file);
        }
        if (name.endsWith(".umd"))
        {
            return new UmdBook(file);
        }
        return new Book(file);
    }

    /**
     * Read the file as one page of text. The record, if not null, gives the encoding to use;
     * otherwise the encoding is detected. Does nothing for a book with no file.
     */
    public void load(PositionRecord record) throws IOException
    {
        if (file == null)
        {
            return;
        }
        // Clearing first makes a second load, for example with another encoding, replace the page
        // instead of adding one.
        pages.clear();

        String name;
        // A stored id is used only when it indexes Defaults.ENCODINGS. A negative or too large id
        // falls through to detection.
        if (record != null && record.getEncodingId() >= 0
                && record.getEncodingId() < Defaults.ENCODINGS.length)
        {
            name = Defaults.ENCODINGS[record.getEncodingId()];
        }
        else
        {
            // Null means unknown; readText then uses UTF-8.
            name = FileUtils.detectEncoding(file);
        }
        encodingId = Defaults.getEncodingId(name);

        String text;
        InputStream stream = null;
        try
        {
            stream = new BufferedInputStream(new FileInputStream(file));
            text = FileUtils.readText(stream, name);
        }
        finally
        {
            // The stream is closed even when reading throws, and the IOException still reaches the
            // caller.
            if (stream != null)
            {
                stream.close();
            }
        }
        if (text == null)
        {
            text = "";
        }
        // A leading byte-order mark left as U+FEFF by decoding is dropped, so it neither shows nor
        // shifts offsets by one.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF')
        {
            text = text.substring(1);
        }

        String lower = file.getName().toLowerCase(Locale.US);
        if (lower.endsWith(".html") || lower.endsWith(".htm"))
        {
            text = htmlToText(text);
        }
        pages.add(new TextPage(title, text));
    }

    /**
     * @return the text of an HTML document's body, without its tags
     */
    @SuppressWarnings("deprecation")
    protected static String htmlToText(String html)
    {
        // The head is removed first, then Html.fromHtml drops the remaining tags and decodes
        // entities, and trim removes the blank lines that block tags leave at the ends.
        return Html.fromHtml(HEAD.matcher(html).replaceAll("")).toString().trim();
    }

    public File getFile()
    {
        return file;
    }

    public String getTitle()
    {
        return title;
    }

    public int getPageCount()
    {
        return pages.size();
    }

    /**
     * @return the page at index, or null when index is out of range
     */
    public TextPage getPage(int index)
    {
        if (index < 0 || index >= pages.size())
        {
            return null;
        }
        return pages.get(index);
    }

    /**
     * @return the index in Defaults.ENCODINGS of the encoding the file was read with, or -1
     */
    public int getEncodingId()
    {
        return encodingId;
    }

    /**
     * @return the lengths of the pages before pageIndex, plus offset
     */
    public int toFileOffset(int pageIndex, int offset)
    {
        int total = offset;
        // Only pages before pageIndex are summed, stopping at the page count. With page lengths
        // 100 and 250, toFileOffset(2, 30) gives 380, and any pageIndex above 2 gives the same.
        for (int i = 0; i < pageIndex && i < pages.size(); i++)
        {
            total += pages.get(i).getLength();
        }
        return total;
    }
}
