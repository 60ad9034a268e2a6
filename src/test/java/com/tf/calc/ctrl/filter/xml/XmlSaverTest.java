package com.tf.calc.ctrl.filter.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.formula.FormulaWriter;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.base.format.Palette;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XmlSaverTest {
	@TempDir
	File dir;

	/** Tokens from ints, each one byte. */
	static byte[] t(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = (byte) b[i];
		}
		return r;
	}

	/** ptgStr of ASCII text. */
	static int[] str(String s) {
		int[] r = new int[s.length() + 3];
		r[0] = 0x17;
		r[1] = s.length();
		for (int i = 0; i < s.length(); i++) {
			r[i + 3] = s.charAt(i);
		}
		return r;
	}

	static byte[] cat(int[]... parts) {
		int n = 0;
		for (int[] p : parts) {
			n += p.length;
		}
		int[] all = new int[n];
		n = 0;
		for (int[] p : parts) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return t(all);
	}

	/** Evaluates an XPath in which ss: and x: attributes are matched by their qualified name. */
	static String ev(Document doc, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path.replaceAll("@((ss|x):\\w+)", "@*[name()='$1']"), doc);
	}

	@Test
	void savesABookAsWellFormedSpreadsheetML() throws Exception {
		CalcDocument book = new CalcDocument();
		Sheet s = book.addSheet("A&B <\"q\">");
		book.addSheet("Sheet2");
		Font font = new Font("Arial", 12);
		font.setBold(true);
		font.setColor((short) Palette.fromBiffIndex(10));
		CellFormat f = new CellFormat();
		f.setFontIndex(book.getFontTable().getIndex(font));
		f.setFormatIndex((short) book.getNumberFormatTable().getIndex("0.00"));
		f.setTopBorder((byte) 1, (byte) 0);
		f.setFillPattern((byte) 1);
		f.setFillForeground((byte) 5);
		f.setHorizontalAlignment(16777216);
		f.setWrapText(true);
		short style = book.getCellFormatList().getIndex(f);
		s.setNumberCell(0, 0, 1.5, style);
		s.setTextCell(0, 1, "x & <y> \"z\"", (short) 0);
		s.setBooleanCell(0, 3, true, (short) 0);
		s.setTextCell(1, 1, "a\nb\u0001", (short) 0);
		s.setErrorCell(1, 0, (byte) 0x07, (short) 0);
		// R[-1]C*2 at A3 (row 2), cached 3
		s.setFormulaCell(2, 0, t(0x24, 1, 0, 0, 0xC0, 0x1E, 2, 0, 0x05), 3, (byte) 0, (short) 0);
		s.getMergedRegions().add(new CellRange(3, 4, 1, 2));
		s.setTextCell(3, 1, "merged", (short) 0);
		// a General format at a user index writes no NumberFormat, a row of blank default cells no Row
		book.getNumberFormatTable().setFormat(164, "General");
		CellFormat g = new CellFormat();
		g.setFormatIndex((short) 164);
		s.setTextCell(3, 4, "after", book.getCellFormatList().getIndex(g));
		s.setBlankCell(5, 0, (short) 0);
		ColumnInfo col = new ColumnInfo(1, 1);
		col.setWidth(100);
		s.getColumns().add(col);
		col = new ColumnInfo(2, 2);
		col.setWidth(40);
		s.getColumns().add(col);
		s.addRow(0).getFormat().setHeight((short) 600);
		Hyperlink link = new Hyperlink(new CellRange(0, 0, 1, 1));
		link.setUrl("http://a.b/?x=1&y=2");
		s.getHyperlinks().add(link);
		s.getPageSetup().setLandscape(true);
		s.getPageSetup().setHeader(HeaderFooter.parse("&LPage &P&RA&&B"));
		s.setWindowFlag(0x008, true);
		s.setPanes(0, 1, 1, 0);
		// a book name: Sheet2!R1C1:R2C2
		int ixti = book.getExternSheets().getSheetIndex(1);
		book.addName("Area", t(0x3B, ixti, 0, 0, 0, 1, 0, 0, 0, 1, 0), -1, (short) 0, true);

		File out = new File(dir, "b.xml");
		FilterContext ctx = new FilterContext(book, out.getPath());
		DocumentFilter filter = new ExportFilterFactory().createFilter(1);
		filter.configure(ctx);
		assertTrue(filter.execute());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = dbf.newDocumentBuilder().parse(out);
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertEquals("Workbook", doc.getDocumentElement().getTagName());
		assertEquals("2", ev(doc, "count(/Workbook/Worksheet)"));
		assertEquals("A&B <\"q\">", ev(doc, "/Workbook/Worksheet[1]/@ss:Name"));
		assertEquals("=Sheet2!R1C1:R2C2", ev(doc, "//Names/NamedRange[@ss:Name='Area']/@ss:RefersTo"));
		String row1 = "/Workbook/Worksheet[1]/Table/Row[1]";
		assertEquals("30.0", ev(doc, row1 + "/@ss:Height"));
		assertEquals("1.5", ev(doc, row1 + "/Cell[1]/Data"));
		assertEquals("Number", ev(doc, row1 + "/Cell[1]/Data/@ss:Type"));
		assertEquals("x & <y> \"z\"", ev(doc, row1 + "/Cell[2]/Data"));
		assertEquals("http://a.b/?x=1&y=2", ev(doc, row1 + "/Cell[2]/@ss:HRef"));
		assertEquals("4", ev(doc, row1 + "/Cell[3]/@ss:Index"));
		assertEquals("Boolean", ev(doc, row1 + "/Cell[3]/Data/@ss:Type"));
		assertEquals("#DIV/0!", ev(doc, "//Row[2]/Cell/Data[@ss:Type='Error']"));
		assertEquals("=R[-1]C*2", ev(doc, "//Row[3]/Cell/@ss:Formula"));
		assertEquals("3", ev(doc, "//Row[3]/Cell/Data"));
		String merged = "//Row[4]/Cell[@ss:MergeAcross='1'][@ss:MergeDown='1']";
		assertEquals("2", ev(doc, merged + "/@ss:Index"));
		assertEquals("5", ev(doc, "//Row[4]/Cell[2]/@ss:Index"));
		// columns of other widths are not one run
		assertEquals("75.0", ev(doc, "//Column[1][@ss:Index='2'][not(@ss:Span)]/@ss:Width"));
		assertEquals("30.0", ev(doc, "//Column[2][not(@ss:Index)]/@ss:Width"));
		assertEquals("a\nb", ev(doc, "//Row[2]/Cell[2]/Data"));
		String id = ev(doc, row1 + "/Cell[1]/@ss:StyleID");
		String st = "//Style[@ss:ID='" + id + "']";
		assertEquals("1", ev(doc, st + "/Font/@ss:Bold"));
		assertEquals("#FF0000", ev(doc, st + "/Font/@ss:Color"));
		assertEquals("0.00", ev(doc, st + "/NumberFormat/@ss:Format"));
		assertEquals("Solid", ev(doc, st + "/Interior/@ss:Pattern"));
		assertEquals("Top", ev(doc, st + "/Borders/Border/@ss:Position"));
		assertEquals("Center", ev(doc, st + "/Alignment/@ss:Horizontal"));
		String opts = "/Workbook/Worksheet[1]/WorksheetOptions";
		assertEquals("Landscape", ev(doc, opts + "/PageSetup/Layout/@x:Orientation"));
		assertEquals("&LPage &P&RA&&B", ev(doc, opts + "/PageSetup/Header/@x:Data"));
		assertEquals("1", ev(doc, "count(" + opts + "/FreezePanes)"));
		assertEquals("1", ev(doc, opts + "/SplitHorizontal"));
		assertEquals("1", ev(doc, "count(" + opts + "/Selected)"));
		assertTrue(text.startsWith("<?xml version='1.0'?>\n<Workbook "), text);
		assertEquals("1 0", ev(doc, "count(//NumberFormat[not(@ss:Format)])") + " " + ev(doc, "count(//Row[not(Cell)])"));
	}

	@Test
	void aFailedWriteReachesTheCaller() throws Exception {
		XmlWriter closed = new XmlWriter(new BufferedWriter(new StringWriter()));
		closed.finish();
		assertThrows(UncheckedIOException.class, () -> closed.writeElement("", "Row", null, false, true));
		assertThrows(UncheckedIOException.class, () -> closed.writeEndTag("", "Row", true));
		CalcDocument book = new CalcDocument();
		Sheet s = book.addSheet("S");
		for (int i = 0; i < 1000; i++) {
			s.setNumberCell(i, 0, i, (short) 0);
		}
		DocumentFilter filter = new ExportFilterFactory().createFilter(1);
		filter.configure(new FilterContext(book, "/dev/full"));
		assertThrows(IOException.class, filter::execute);
	}

	@Test
	void writesFormulaTokensAsR1C1Text() {
		CalcDocument book = new CalcDocument();
		book.addSheet("Sheet1");
		book.addSheet("My 'Data'");
		FormulaWriter w = book.getFormulaSupport().getFormulaWriter();
		// relative and absolute references, whole columns, a range through SUM's attribute token
		assertEquals("=SUM(R[-2]C:R[-1]C)", w.toText(t(0x25, 0, 0, 1, 0, 0, 0xC0, 0, 0xC0, 0x19, 0x10, 0, 0), true, 0, 2, 0));
		assertEquals("=R1C1+R[1]C2+RC[-1]", w.toText(t(0x24, 0, 0, 0, 0, 0x24, 6, 0, 1, 0x80, 0x03,
				0x24, 5, 0, 2, 0xC0, 0x03), true, 0, 5, 3));
		assertEquals("=SUM(C1:C2)", w.toText(t(0x25, 0, 0, 0xFF, 0xFF, 0, 0, 1, 0, 0x22, 1, 4, 0), true, 0, 0, 0));
		// sheet references, quoted where the name needs it
		int own = book.getExternSheets().getSheetIndex(0), other = book.getExternSheets().getSheetIndex(1);
		assertEquals("=Sheet1!R1C1*2", w.toText(t(0x3A, own, 0, 0, 0, 0, 0, 0x1E, 2, 0, 0x05), true, 1, 0, 0));
		assertEquals("='My ''Data'''!R2C3:R4C5", w.toText(t(0x3B, other, 0, 1, 0, 3, 0, 2, 0, 4, 0), true, 0, 0, 0));
		// functions with several arguments, strings with quotes, booleans, errors, missing arguments
		assertEquals("=IF(RC[-1]>0,\"yes\",\"say \"\"no\"\"\")", w.toText(cat(new int[] {0x24, 0, 0, 0, 0xC0, 0x1E, 0, 0, 0x0D},
				str("yes"), str("say \"no\""), new int[] {0x42, 3, 1, 0}), true, 0, 0, 1));
		assertEquals("=ROUND(R1C1,2)", w.toText(t(0x24, 0, 0, 0, 0, 0x1E, 2, 0, 0x41, 27, 0), true, 0, 3, 3));
		assertEquals("=IF(TRUE,,#N/A)", w.toText(t(0x1D, 1, 0x16, 0x1C, 0x2A, 0x42, 3, 1, 0), true, 0, 0, 0));
		assertEquals("=CONCATENATE(\"a\",1.5,{1,\"b\";TRUE,2})", w.toText(cat(str("a"), new int[] {0x1F, 0, 0, 0, 0, 0, 0, 0xF8, 0x3F,
				0x40, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F, 2, 1, 0, 0, 'b', 4, 1, 0, 0, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 0, 0, 0x40, 0x42, 3, 80, 1}), true, 0, 0, 0));
		// operators: precedence decides the parentheses, present paren tokens are kept once
		assertEquals("=(1+2)*3", w.toText(t(0x1E, 1, 0, 0x1E, 2, 0, 0x03, 0x1E, 3, 0, 0x05), true, 0, 0, 0));
		assertEquals("=(1+2)*3", w.toText(t(0x1E, 1, 0, 0x1E, 2, 0, 0x03, 0x15, 0x1E, 3, 0, 0x05), true, 0, 0, 0));
		assertEquals("=1+2*3", w.toText(t(0x1E, 1, 0, 0x1E, 2, 0, 0x1E, 3, 0, 0x05, 0x03), true, 0, 0, 0));
		assertEquals("=1-(2-3)", w.toText(t(0x1E, 1, 0, 0x1E, 2, 0, 0x1E, 3, 0, 0x04, 0x04), true, 0, 0, 0));
		assertEquals("=2^3^2", w.toText(t(0x1E, 2, 0, 0x1E, 3, 0, 0x07, 0x1E, 2, 0, 0x07), true, 0, 0, 0));
		assertEquals("=-(1+2)%&\"x\"=\"3%\"", w.toText(cat(new int[] {0x1E, 1, 0, 0x1E, 2, 0, 0x03, 0x13, 0x14}, str("x"),
				new int[] {0x08}, str("3%"), new int[] {0x0B}), true, 0, 0, 0));
		assertEquals("=SUM((R1C1,R2C2))", w.toText(t(0x24, 0, 0, 0, 0, 0x24, 1, 0, 1, 0, 0x10, 0x22, 1, 4, 0), true, 0, 0, 0));
		// names, and what has no text
		book.addName("Rate", t(0x1E, 5, 0), -1, (short) 0, true);
		assertEquals("Rate*R1C1", w.toText(t(0x23, 1, 0, 0, 0, 0x24, 0, 0, 0, 0, 0x05), false, 0, 0, 0));
		assertEquals("", w.toText(null, true, -1, 0, 0));
		assertNull(w.toText(t(0x1E, 1, 0, 0x03), true, 0, 0, 0));
	}
}
