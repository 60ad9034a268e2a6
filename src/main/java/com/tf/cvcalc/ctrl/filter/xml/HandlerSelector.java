package com.tf.cvcalc.ctrl.filter.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.tf.cvcalc.doc.Book;

/**
 * Chooses the handler for a document: the named-range parser where the document holds
 * NamedRange elements, the plain loader otherwise.
 */
public abstract class HandlerSelector {
	private final Book book;

	public HandlerSelector(Book book) {
		this.book = book;
	}

	/**
	 * Creates the handler; selectNameRange asks for the one that defers names and formulas.
	 */
	protected abstract BookHandler createHandler(boolean selectNameRange, Book book);

	/**
	 * Scans the document for names and creates the handler that loads it.
	 */
	public BookHandler selectHandler(byte[] document) throws IOException, SAXException {
		final SAXException found = new SAXException("NamedRange");
		boolean hasNames = false;
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(document),
					new DefaultHandler() {
						public void startElement(String uri, String localName, String qName, Attributes a)
								throws SAXException {
							if (qName.substring(qName.indexOf(':') + 1).equals("NamedRange")) {
								throw found;
							}
						}
					});
		} catch (SAXException e) {
			if (e != found) {
				throw e;
			}
			hasNames = true;
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		return createHandler(hasNames, book);
	}
}
