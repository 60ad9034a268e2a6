package com.tf.cvcalc.doc.filter;

import com.tf.cvcalc.doc.Book;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * The options of one filter run: the book, the file path, the streams and named properties
 * (e.g. {@code "limit"}, an Integer). Import filters hand the book they filled back through
 * {@link #setBook}.
 */
public class FilterContext implements FilterOptions {
	private Book book;
	private String path;
	private InputStream inputStream;
	private OutputStream outputStream;
	private final Map<String, Object> properties = new HashMap<>();

	public FilterContext() {
	}

	public FilterContext(Book book, String path) {
		this.book = book;
		this.path = path;
	}

	@Override
	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The same value as {@link #getPath()}.
	 */
	@Override
	public String getTarget() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/** All bytes of the input stream, or else of the file at the path. */
	public byte[] readInput() throws IOException {
		return inputStream != null ? inputStream.readAllBytes() : Files.readAllBytes(Path.of(path));
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
