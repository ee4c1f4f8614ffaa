/*
 * Loads an EPUB archive through two XML documents. container.xml gives the package document's
 * path, and the package document fills the title, a manifest from item id to href, and the spine
 * of ids in reading order. Each spine item's chapter file then becomes one page. The class is its
 * own XmlContent, so XmlReader.parse hands both root elements to readElement, which tells them
 * apart by the root's local name.
 */
package com.altavan.vBook.book;

import com.altavan.common.android.ui.page.TextPage;
import com.altavan.common.b.XmlContent;
import com.altavan.common.b.XmlReader;
import com.altavan.common.d.FileUtils;
import com.altavan.vBook.PositionRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An EPUB book: a zip whose spine items become one page each.
 */
public class ExtendedBook extends Book implements XmlContent
{
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern TITLE = Pattern.compile("<title(?:\\s[^>]*)?>(.*?)</title\\s*>", FLAGS);
    /**
     * Group 1 is the heading level and group 2 its text. The backreference makes a heading close
     * at the same level, so "<h2>A</h3>" does not match.
     */
    private static final Pattern HEADING = Pattern.compile("<h([1-6])(?:\\s[^>]*)?>(.*?)</h\\1\\s*>", FLAGS);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    /** Path of the package document in the archive. */
    private String location;
    /**
     * Maps a manifest item id to its href, which is relative to the package document's folder. A
     * repeated id keeps the last href.
     */
    private final Map<String, String> manifest = new HashMap<String, String>();
    /**
     * Holds the spine idrefs in reading order, which becomes the page order.
     */
    private final List<String> spine = new ArrayList<String>();

    public ExtendedBook(File file)
    {
        super(file);
    }

    @Override
    public void load(PositionRecord record) throws IOException
    {
        ZipFile zip = null;
        try
        {
            zip = new ZipFile(file);
            ZipEntry container = zip.getEntry("META-INF/container.xml");
            if (container != null)
            {
                parse(zip, container);
            }
            // An archive without container.xml, or whose container gives no usable rootfile, stops
            // here.
            if (location == null)
            {
                throw new IOException("not an EPUB");
            }

            parse(zip, zip.getEntry(location));

            int slash = location.lastIndexOf('/');
            // Hrefs are relative to the package document. For location "OEBPS/content.opf" the
            // folder is "OEBPS/", so href "ch1.xhtml" is looked up as "OEBPS/ch1.xhtml". A package
            // at the archive root gives an empty folder.
            String folder = slash >= 0 ? location.substring(0, slash + 1) : "";
            for (String idref : spine)
            {
                String href = manifest.get(idref);
                // Spine ids missing from the manifest, and hrefs with no entry, are skipped, so
                // there can be fewer pages than spine items.
                if (href == null)
                {
                    continue;
                }
                ZipEntry entry = zip.getEntry(folder + href);
                if (entry == null)
                {
                    continue;
                }
                // Chapters are always read as UTF-8; the record is not used for EPUB.
                String chapter = readEntry(zip, entry);
                pages.add(new TextPage(chapterTitle(chapter, href), htmlToText(chapter)));
            }
        }
        finally
        {
            if (zip != null)
            {
                zip.close();
            }
        }
    }

    /**
     * @return the package document's path in the archive, or null before load
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Reads either the container document or the package document.
     */
    @Override
    public void readElement(Element root)
    {
        String name = localName(root);
        // getElementsByTagName("*") lists all descendants in document order, so nested elements
        // such as the metadata title are found without walking the tree.
        NodeList list = root.getElementsByTagName("*");
        if ("container".equals(name))
        {
            for (int i = 0; i < list.getLength(); i++)
            {
                Element e = (Element) list.item(i);
                // Only the first rootfile counts. An empty full-path leaves location null, which
                // load reports as not an EPUB.
                if ("rootfile".equals(localName(e)))
                {
                    String path = e.getAttribute("full-path");
                    location = path.length() > 0 ? path : null;
                    return;
                }
            }
        }
        else if ("package".equals(name))
        {
            boolean titleFound = false;
            for (int i = 0; i < list.getLength(); i++)
            {
                Element e = (Element) list.item(i);
                String tag = localName(e);
                // Only the first title element counts, even when it is blank. A blank one keeps
                // the title taken from the file name.
                if ("title".equals(tag) && !titleFound)
                {
                    titleFound = true;
                    String text = e.getTextContent().trim();
                    if (text.length() > 0)
                    {
                        title = text;
                    }
                }
                else if ("item".equals(tag))
                {
                    manifest.put(e.getAttribute("id"), e.getAttribute("href"));
                }
                else if ("itemref".equals(tag))
                {
                    spine.add(e.getAttribute("idref"));
                }
            }
        }
    }

    @Override
    public void writeContent(XmlSerializer serializer) throws IOException
    {
        // A book is only read, so there is nothing to write.
    }

    private void parse(ZipFile zip, ZipEntry entry) throws IOException
    {
        // Load checks the container entry for null before calling, so a null here is the package
        // path naming no entry. Parser errors are wrapped so that callers catch only IOException.
        if (entry == null)
        {
            throw new IOException("missing package document: " + location);
        }
        InputStream stream = zip.getInputStream(entry);
        try
        {
            XmlReader.parse(stream, this);
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new IOException("cannot parse " + entry.getName(), e);
        }
        finally
        {
            stream.close();
        }
    }

    private static String readEntry(ZipFile zip, ZipEntry entry) throws IOException
    {
        InputStream stream = zip.getInputStream(entry);
        try
        {
            String text = FileUtils.readText(stream, "UTF-8");
            return text != null ? text : "";
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * The text of the title element, else of the first heading, else the href.
     */
    private static String chapterTitle(String chapter, String href)
    {
        for (Matcher m : new Matcher[] { TITLE.matcher(chapter), HEADING.matcher(chapter) })
        {
            // groupCount is 1 for TITLE and 2 for HEADING, so the last group is always the text,
            // never the heading level. "<h1><b>Intro</b></h1>" yields "Intro". A title that is
            // empty after stripping tags falls through to the heading, then to href.
            String text = m.find() ? TAG.matcher(m.group(m.groupCount())).replaceAll("").trim() : "";
            if (text.length() > 0)
            {
                return text;
            }
        }
        return href;
    }

    /**
     * The tag name without any namespace prefix.
     */
    private static String localName(Element e)
    {
        String name = e.getTagName();
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
