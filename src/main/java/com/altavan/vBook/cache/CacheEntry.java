/*
 * Stands for something the history can open, making its Book only when asked. A file entry opens
 * its Book lazily through Book.open, while page and in-memory entries hold theirs from the start.
 * Because equality and hashing go through getBook, the first comparison of a file entry already
 * creates its Book.
 */
package com.altavan.vBook.cache;

import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.book.Book;

import java.io.File;

/**
 * One entry of the reading history: a book file, a saved record of one, a page of a book already
 * open, or a text held in memory. Entries of the same Book are equal, so a page entry stands for
 * its book's entry in the history.
 */
public class CacheEntry
{
    private File file;
    private Book book;
    private int pageIndex;
    private PositionRecord position;

    public CacheEntry(File file)
    {
        this.file = file;
    }

    public CacheEntry(PositionRecord record)
    {
        // Only the record's path is kept; the record's position is not stored on this entry.
        this.file = new File(record.getPath());
    }

    public CacheEntry(Book book, int pageIndex)
    {
        this.book = book;
        this.pageIndex = pageIndex;
    }

    public CacheEntry(String title, String text)
    {
        this.book = new Book(title, text);
    }

    /**
     * @return the entry's book, made on the first call; it is read by BookLoadTask
     */
    public Book getBook()
    {
        if (book == null)
        {
            book = Book.open(file);
        }
        return book;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public boolean isFileEntry()
    {
        return getBook().getFile() != null;
    }

    /**
     * The position kept on an entry with no file.
     */
    public PositionRecord getPosition()
    {
        return position;
    }

    public void setPosition(PositionRecord position)
    {
        this.position = position;
    }

    @Override
    public boolean equals(Object o)
    {
        // Book identity decides equality, so two file entries of the same path are not equal
        // unless they share one Book object.
        return o instanceof CacheEntry && ((CacheEntry) o).getBook() == getBook();
    }

    @Override
    public int hashCode()
    {
        return getBook().hashCode();
    }
}
