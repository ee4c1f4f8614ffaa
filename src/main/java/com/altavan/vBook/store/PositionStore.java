/*
 * Keeps the PositionRecord list in memory and mirrors it to history.xml through XmlReader and
 * XmlWriter. The class itself is the XmlContent that turns records into record elements and back.
 * The constructor loads the file. save asks the PageController for the current position, moves it
 * to the front and rewrites the whole file. Lookups go by path, which getPosition takes as the
 * book file's absolute path.
 */
package com.altavan.vBook.store;

import android.content.Context;
import android.util.Log;

import com.altavan.common.b.XmlContent;
import com.altavan.common.b.XmlReader;
import com.altavan.common.b.XmlWriter;
import com.altavan.vBook.PositionRecord;
import com.altavan.vBook.andriod.ui.PageController;
import com.altavan.vBook.cache.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * The reading history: one position record per book file, newest first, kept in an XML file in the
 * app's files folder.
 */
public class PositionStore implements XmlContent
{
    private static final String ROOT = "history";
    private static final String RECORD = "record";

    private final File file;
    private final List<PositionRecord> records = new ArrayList<PositionRecord>();
    /**
     * Must be set before save, which calls it without a null check.
     */
    private PageController controller;

    public PositionStore(Context context)
    {
        file = new File(context.getFilesDir(), "history.xml");
        reload();
    }

    /**
     * The controller whose position save() records.
     */
    public void setController(PageController controller)
    {
        this.controller = controller;
    }

    public List<PositionRecord> getRecords()
    {
        // Returns the live list, so changes made through it are written by the next save.
        return records;
    }

    /**
     * Puts the open book's position first and writes the file. Nothing is saved when no file is
     * open.
     */
    public void save()
    {
        PositionRecord record = controller.createPosition();
        if (record == null)
        {
            return;
        }
        // An older record with the same path is removed first, so each file keeps one record:
        // records A, B, C become B, A, C when B is saved. When nothing matches, find returns null
        // and remove changes nothing.
        records.remove(find(record.getPath()));
        records.add(0, record);
        try
        {
            XmlWriter.writeToFile(this, ROOT, file);
        }
        catch (IOException e)
        {
            // A write failure is only logged; the in-memory list keeps its new order.
            Log.e("PositionStore", "save", e);
        }
    }

    private PositionRecord find(String path)
    {
        for (PositionRecord record : records)
        {
            if (record.getPath().equals(path))
            {
                return record;
            }
        }
        return null;
    }

    /**
     * @return the saved record of the entry's file, or the position kept on an entry with no file
     */
    public PositionRecord getPosition(CacheEntry entry)
    {
        // Entries with no file are never in the history, so their position comes from the entry
        // itself.
        if (!entry.isFileEntry())
        {
            return entry.getPosition();
        }
        // Matches only a record saved with exactly the same absolute path string.
        return find(entry.getBook().getFile().getAbsolutePath());
    }

    /**
     * Reads the records again from the file.
     */
    public void reload()
    {
        // Clearing first means a missing file leaves an empty history rather than stale records.
        records.clear();
        if (!file.exists())
        {
            return;
        }
        InputStream input = null;
        try
        {
            input = new FileInputStream(file);
            XmlReader.parse(input, this);
        }
        catch (Exception e)
        {
            // Any error is logged and ends the load; records already added remain in the list.
            Log.e("PositionStore", "reload", e);
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    @Override
    public void readElement(Element elm)
    {
        // Record elements are read in document order, which is the newest-first order that
        // writeContent wrote.
        NodeList nodes = elm.getElementsByTagName(RECORD);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element e = (Element) nodes.item(i);
            // getAttribute returns an empty string for a missing attribute, so a record without
            // offset, encoding, page or pageOffset makes parseInt throw. Only location is
            // optional.
            PositionRecord record = new PositionRecord(e.getAttribute("title"), e.getAttribute("path"),
                Integer.parseInt(e.getAttribute("offset")), Integer.parseInt(e.getAttribute("encoding")));
            record.setPageIndex(Integer.parseInt(e.getAttribute("page")));
            record.setPageOffset(Integer.parseInt(e.getAttribute("pageOffset")));
            if (e.hasAttribute("location"))
            {
                record.setLocation(e.getAttribute("location"));
            }
            records.add(record);
        }
    }

    @Override
    public void writeContent(XmlSerializer serializer) throws IOException
    {
        for (PositionRecord record : records)
        {
            serializer.startTag("", RECORD);
            // A null title is written as an empty attribute.
            serializer.attribute("", "title", record.getTitle() != null ? record.getTitle() : "");
            serializer.attribute("", "path", record.getPath());
            serializer.attribute("", "offset", String.valueOf(record.getOffset()));
            serializer.attribute("", "encoding", String.valueOf(record.getEncodingId()));
            serializer.attribute("", "page", String.valueOf(record.getPageIndex()));
            serializer.attribute("", "pageOffset", String.valueOf(record.getPageOffset()));
            // Written only when set, matching the hasAttribute check in readElement.
            if (record.getLocation() != null)
            {
                serializer.attribute("", "location", record.getLocation());
            }
            serializer.endTag("", RECORD);
        }
    }
}
