/*
 * Serializes an XmlContent instance as an XML document to a file or to a caller's stream. Both
 * paths go through writeXml. It opens the document, wraps everything the content writes in one
 * root element named by the caller, and then closes the document. Only the file path indents its
 * output and owns the stream it writes to.
 */
package com.altavan.common.b;

import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Write xml file
 * 
 *
 */
public class XmlWriter
{
    /**
     * Write a xml file to <code>file</code>
     *
     * @param xmlContent
     *            Instance to output to xml
     */
    public static void writeToFile(final XmlContent xmlContent, final String rootTagName,
        final File file) throws IOException
    {
        OutputStream output = null;
        try
        {
            output = new BufferedOutputStream(new FileOutputStream(file));
            writeXml(xmlContent, rootTagName, output, true);
            output.flush();
        }
        finally
        {
            // The stream is closed even when writing fails; the null check covers a
            // FileOutputStream constructor that threw before output was assigned.
            if (output != null)
            {
                output.close();
            }
        }
    }

    /**
     * Write a xml to stream
     *
     * @param xmlContent
     *            Instance to output to xml
     * @param output
     *            OutputStream
     */
    public static void writeToStream(final XmlContent xmlContent, final String rootTagName,
        final OutputStream output) throws IOException
    {
        // Writes without indentation, and leaves the caller's stream neither flushed nor closed,
        // so the caller finishes it.
        writeXml(xmlContent, rootTagName, output, false);
    }

    public static void writeXml(final XmlContent xmlContent, final String rootTagName,
        final OutputStream output, final boolean indent) throws IOException
    {
        XmlSerializer serializer = Xml.newSerializer();
        if (indent)
        {
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        }
        serializer.setOutput(new OutputStreamWriter(output));
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", rootTagName);
        // The content writes its children between the root start and end tags, so its own tags
        // must be balanced.
        xmlContent.writeContent(serializer);
        serializer.endTag("", rootTagName);
        serializer.endDocument();
    }
}
