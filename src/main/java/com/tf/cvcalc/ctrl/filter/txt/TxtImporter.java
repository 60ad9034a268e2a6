package com.tf.cvcalc.ctrl.filter.txt;

import com.tf.common.i18n.I18nUtil;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;

import java.io.IOException;

/**
 * Reads delimited text into a book. Each line is a row; each field between separators goes to
 * {@link #writeCell}. A field that starts with a double quote runs to its closing quote and may
 * hold the separator, line breaks and doubled quotes ({@code ""} is one quote). Empty fields make
 * no cell.
 */
public abstract class TxtImporter implements DocumentFilter {
	protected Book book;
	private final String separator;
	private FilterContext context;

	/**
	 * @param book the book the text is read into
	 * @param separator the text between two fields
	 */
	protected TxtImporter(Book book, String separator) {
		this.book = book;
		this.separator = separator;
	}

	/**
	 * Stores the text of one field.
	 */
	protected abstract void writeCell(int row, int col, String text) throws IOException;

	@Override
	public void configure(FilterContext context) throws IOException {
		this.context = context;
	}

	/**
	 * Reads the context's input in the default encoding and hands the book to the context.
	 */
	@Override
	public boolean execute() throws IOException {
		parse(new String(context.readInput(), I18nUtil.getDefaultEncoding()));
		book.getActiveSheet(); // a text file opens as one sheet, an empty one too
		context.setBook(book);
		return true;
	}

	private void parse(String text) throws IOException {
		StringBuilder field = new StringBuilder();
		int row = 0, col = 0, len = text.length(), i = 0;
		while (i < len) {
			char ch = text.charAt(i);
			if (ch == '"' && field.length() == 0) {
				// quoted: up to the closing quote, a doubled quote being one quote
				for (i++; i < len; i++) {
					ch = text.charAt(i);
					if (ch == '"') {
						if (i + 1 < len && text.charAt(i + 1) == '"') {
							i++;
						} else {
							break;
						}
					}
					field.append(ch);
				}
				i++;
			} else if (text.startsWith(separator, i)) {
				flush(row, col++, field);
				i += separator.length();
			} else if (ch == '\r' || ch == '\n') {
				flush(row++, col, field);
				col = 0;
				i += ch == '\r' && i + 1 < len && text.charAt(i + 1) == '\n' ? 2 : 1;
			} else {
				field.append(ch);
				i++;
			}
		}
		flush(row, col, field);
	}

	private void flush(int row, int col, StringBuilder field) throws IOException {
		if (field.length() > 0) {
			writeCell(row, col, field.toString());
			field.setLength(0);
		}
	}
}
