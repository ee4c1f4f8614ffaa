package com.altavan.common.b;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Parse xml file
 * 
 * 
 */
public class XmlReader {

	/**
	 * Parse xml root element from input stream, then pass the root element
	 * to the content parameter
	 * 
	 * @param input
	 *            The input stream
	 * @param content
	 * 			  A data instance contains root element value, used for parsing 
	 * @throws IOException
	 * 				If read stream error
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static void parse(final InputStream input, final XmlContent content)
			throws IOException, ParserConfigurationException, SAXException {
		// The factory is configured before newDocumentBuilder because each builder takes its
		// settings from the factory when it is created.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser that refuses these features is still used, with its default entity handling.
		try {
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// The parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The input stream is left open; closing it is up to the caller.
		Document xmldom = builder.parse(input);
		Element rootElement = xmldom.getDocumentElement();

		// This runs only after the whole document has parsed. A malformed document throws before
		// content is touched.
		content.readElement(rootElement);
	}

}
