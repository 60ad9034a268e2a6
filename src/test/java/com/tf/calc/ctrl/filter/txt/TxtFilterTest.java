/*
 * Round-trips delimited text through the import and export filter factories, running each filter
 * as configure then execute over in-memory UTF-8 streams. As the outputs show, import ids 7 and 8
 * read comma- and tab-separated text, and export ids 2 and 3 write them.
 */
package com.tf.calc.ctrl.filter.txt;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class TxtFilterTest {
	/**
	 * Covers a quoted comma, doubled quotes, a line break inside quotes, numbers in three
	 * notations, an empty line and empty fields.
	 */
	static final String CSV = "a,\"b,c\",\"say \"\"hi\"\"\",\"two\nlines\"\r\n1.5,-3,1e3,TRUE\r\n\r\n,x,,\r\n";

	static Book read(int id, String text) throws Exception {
		FilterContext ctx = new FilterContext();
		ctx.setInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
		DocumentFilter f = new ImportFilterFactory().createFilter(id);
		f.configure(ctx);
		assertTrue(f.execute());
		// The import filter hands the book it filled back through the context.
		return ctx.getBook();
	}

	static String write(int id, Book book, Integer limit) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FilterContext ctx = new FilterContext(book, null);
		ctx.setOutputStream(out);
		ctx.setProperty("limit", limit);
		DocumentFilter f = new ExportFilterFactory().createFilter(id);
		f.configure(ctx);
		assertTrue(f.execute());
		return out.toString("UTF-8");
	}

	static String cell(Book book, int row, int col) {
		return new String(book.getActiveSheet().getCellChars(row, col));
	}

	@Test
	void importsCsvWithQuotedFieldsAndValues() throws Exception {
		Book book = read(7, CSV);
		String[] row0 = { "a", "b,c", "say \"hi\"", "two\nlines" }, row1 = { "1.5", "-3", "1000", "TRUE" };
		for (int c = 0; c < 4; c++) {
			assertEquals(row0[c], cell(book, 0, c));
			assertEquals(row1[c], cell(book, 1, c));
		}
		assertEquals("x", cell(book, 3, 1));
		// The empty line makes no row, yet x still lands in row 3.
		assertNull(book.getActiveSheet().getRow(2));
	}

	@Test
	void csvToTabAndBackKeepsTheCells() throws Exception {
		String tab = write(3, read(7, CSV), null);
		// Tab output quotes only fields that hold a quote or a line break; it leaves b,c bare and
		// writes 1e3 as 1000.
		assertEquals("a\tb,c\t\"say \"\"hi\"\"\"\t\"two\nlines\"\r\n1.5\t-3\t1000\tTRUE\r\n\r\n\tx\t\t\r\n", tab);
		String csv = write(2, read(8, tab), null);
		assertEquals(CSV.replace("1e3", "1000"), csv);
		assertEquals("\"a\tb\"\r\n", write(3, read(7, "a\tb"), null));
	}

	@Test
	void limitAndEmptyInput() throws Exception {
		// A limit of 1 exports only the first row; empty input still gives a book of one sheet and
		// writes nothing.
		assertEquals("a,\"b,c\",\"say \"\"hi\"\"\",\"two\nlines\"\r\n1.5,-3,1000,TRUE\r\n", write(2, read(7, CSV), 1));
		assertEquals("", write(2, read(7, ""), null));
		assertEquals(1, read(7, "").getSheetCount());
	}
}
