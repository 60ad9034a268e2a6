package com.tf.cvcalc.ctrl.filter.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;

/**
 * Import filter for XML Spreadsheet 2003: parses the context's input with the handler that
 * the selector creates and hands the filled book to the context.
 */
public abstract class XmlLoaderBase implements DocumentFilter {
	protected Book book;
	private FilterContext context;

	public XmlLoaderBase(Book book) {
		this.book = book;
	}

	/**
	 * Creates the selector that creates the handler for a document.
	 */
	protected abstract HandlerSelector createHandlerSelector(Book book);

	public void configure(FilterContext context) throws IOException {
		this.context = context;
	}

	public boolean execute() throws IOException {
		byte[] data = context.readInput();
		try {
			BookHandler handler = createHandlerSelector(book).selectHandler(data);
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), handler);
		} catch (SAXException e) {
			throw new IOException("[XmlLoaderBase] " + e.getMessage(), e);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
		context.setBook(book);
		return true;
	}
}
