package com.altavan.common.b;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * readElement receives the root element, and writeContent writes what goes inside it. XmlWriter
 * emits the root tag itself.
 */
public interface XmlContent
{
    /**
     * Read given element for initialize content values.
     */
    void readElement(Element elm);

    /**
     * Start writing the tag and tag value to the serializer
     */
    void writeContent(XmlSerializer serializer) throws IOException;
}
