/*
 * Mutable value object for one saved reading spot. The constructor fixes the title, the path, the
 * offset in the file and the encoding index. The page index, the page offset and the location
 * start at 0, 0 and null and are set later through the setters.
 */
package com.altavan.vBook;

/**
 * A saved reading position: the book's title and path, the offset in the whole file's text and
 * the encoding it was read with, plus the page and the offset within that page.
 */
public class PositionRecord
{
    private String title;
    private String path;
    private int offset;
    /**
     * Index into Defaults.ENCODINGS, as getEncodingId returns it.
     */
    private int encodingId;
    private int pageIndex;
    private int pageOffset;
    /**
     * Free text, null until setLocation is called.
     */
    private String location;

    public PositionRecord(String title, String path, int fileOffset, int encodingId)
    {
        this.title = title;
        this.path = path;
        this.offset = fileOffset;
        this.encodingId = encodingId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPath()
    {
        return path;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getEncodingId()
    {
        return encodingId;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getPageOffset()
    {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset)
    {
        this.pageOffset = pageOffset;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }
}
