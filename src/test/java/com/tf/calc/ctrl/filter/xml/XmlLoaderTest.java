package com.tf.calc.ctrl.filter.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.formula.FormulaParser;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlLoaderTest {
	static final String HEAD = "<?xml version=\"1.0\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
			+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\">";

	static final String BOOK = HEAD
			+ "<Styles><Style ss:ID=\"Default\" ss:Name=\"Normal\"><Font ss:FontName=\"Arial\" ss:Size=\"10\"/></Style>"
			+ "<Style ss:ID=\"s21\"><Font ss:Bold=\"1\" ss:Color=\"#FF0000\"/><NumberFormat ss:Format=\"0.00\"/>"
			+ "<Alignment ss:Horizontal=\"Center\" ss:Vertical=\"Center\" ss:WrapText=\"1\"/><Interior ss:Color=\"#FFFF00\" ss:Pattern=\"Solid\"/>"
			+ "<Borders><Border ss:Position=\"Top\" ss:LineStyle=\"Double\" ss:Weight=\"3\"/></Borders></Style>"
			+ "<Style ss:ID=\"s22\"><NumberFormat ss:Format=\"General Date\"/></Style></Styles>"
			+ "<Names><NamedRange ss:Name=\"Total\" ss:RefersTo=\"='My Sheet'!R1C1:R2C1\"/>"
			+ "<NamedRange ss:Name=\"Secret\" ss:RefersTo=\"=Sheet1!R2C2\" ss:Hidden=\"1\"/></Names>"
			+ "<ExcelWorkbook xmlns=\"urn:schemas-microsoft-com:office:excel\"><ActiveSheet>1</ActiveSheet></ExcelWorkbook>"
			+ "<Worksheet ss:Name=\"Sheet1\"><Names><NamedRange ss:Name=\"Local\" ss:RefersTo=\"=Sheet1!R1C1\"/></Names>"
			+ "<Table><Column ss:Index=\"2\" ss:Width=\"96\"/>"
			+ "<Row ss:Height=\"30\"><Cell ss:StyleID=\"s21\"><Data ss:Type=\"Number\">1.5</Data></Cell>"
			+ "<Cell><Data ss:Type=\"String\">a &amp; b</Data></Cell><Cell><Data ss:Type=\"Boolean\">1</Data></Cell>"
			+ "<Cell><Data ss:Type=\"Error\">#N/A</Data></Cell><Cell ss:StyleID=\"s22\"><Data ss:Type=\"DateTime\">1900-03-01T12:00:00.000</Data></Cell></Row>"
			+ "<Row ss:Index=\"3\"><Cell ss:MergeAcross=\"1\" ss:MergeDown=\"1\"><Data ss:Type=\"String\">m</Data></Cell>"
			+ "<Cell ss:Formula=\"=SUM('My Sheet'!R1C1:R2C1)+Total\"><Data ss:Type=\"Number\">9</Data></Cell>"
			+ "<Cell ss:Formula=\"=SUM({1,2;3,4})\"><Data ss:Type=\"Number\">10</Data></Cell></Row></Table>"
			+ "<WorksheetOptions xmlns=\"urn:schemas-microsoft-com:office:excel\"><Zoom>75</Zoom><FreezePanes/>"
			+ "<SplitHorizontal>1</SplitHorizontal><TopRowBottomPane>1</TopRowBottomPane></WorksheetOptions></Worksheet>"
			+ "<Worksheet ss:Name=\"My Sheet\"><Names><NamedRange ss:Name=\"Print_Titles\""
			+ " ss:RefersTo=\"='My Sheet'!R1:R2,'My Sheet'!C1\"/></Names><Table><Row><Cell><Data ss:Type=\"Number\">4</Data></Cell></Row>"
			+ "<Row><Cell ss:Formula=\"=Sheet1!R[-1]C*2\"><Data ss:Type=\"Number\">3</Data></Cell></Row>"
			+ "<Row><Cell ss:ArrayRange=\"RC:R[1]C\" ss:Formula=\"=R1C1:R2C1*2\"><Data ss:Type=\"Number\">8</Data></Cell></Row>"
			+ "<Row ss:Height=\"9\"><Cell><Data ss:Type=\"Number\">6</Data></Cell><Cell ss:StyleID=\"s22\"><Data"
			+ " ss:Type=\"DateTime\">1899-12-31T42:00:00.000</Data></Cell></Row><Row ss:Height=\"9\"/><Row ss:Height=\"8\"/>"
			+ "<Row><Cell ss:Index=\"2\"><Data ss:Type=\"Number\">7</Data></Cell></Row><Row><Cell/></Row>"
			+ "</Table></Worksheet></Workbook>";

	static Book load(String xml) throws IOException {
		DocumentFilter f = new ImportFilterFactory().createFilter(4);
		FilterContext ctx = new FilterContext();
		ctx.setInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		f.configure(ctx);
		assertTrue(f.execute());
		return ctx.getBook();
	}

	@TempDir
	File dir;

	String save(Book book) throws IOException {
		File file = new File(dir, "out.xml");
		DocumentFilter f = new ExportFilterFactory().createFilter(1);
		f.configure(new FilterContext(book, file.getPath()));
		f.execute();
		return Files.readString(file.toPath());
	}

	@Test
	void loadsSpreadsheetMlThroughTheFactory() throws IOException {
		Book book = load(BOOK);
		assertEquals(2, book.getSheetCount());
		assertEquals(1, book.getActiveSheetIndex());
		Sheet s = book.getSheet(0);
		assertEquals(1.5, s.getNumber(0, 0));
		assertEquals("a & b", s.getText(0, 1));
		assertEquals(1, s.getBooleanValue(0, 2));
		assertEquals(0x2A, s.getErrorCode(0, 3));
		assertEquals(61.5, s.getNumber(0, 4), 1e-9);
		assertEquals(600, s.getRow(0).getFormat().getHeight());
		assertEquals(128, s.getColumns().getColumn(1).getWidth());
		CellFormat style = book.getCellFormatList().getFormat(s.getCellFormatIndex(0, 0));
		assertTrue(book.getFontTable().getFont(style.getFontIndex()).isBold());
		assertEquals("0.00", book.getNumberFormats().getFormat(style.getFormatIndex()).getPattern(true));
		assertEquals(16777216, style.getHorizontalAlignment());
		assertEquals(524288, style.getVerticalAlignment());
		assertTrue(style.isWrapText());
		assertEquals(1, style.getFillPattern());
		assertEquals(0xFFFF00, book.getPalette().getColor(style.getFillForeground()));
		assertEquals(10, style.getTopBorderStyle());
		assertEquals(1, s.getMergedRegions().getCount());
		assertEquals(3, s.getMergedRegions().getRegion(0).getLastRow());
		// the merge moves the next cell past it
		FormulaCell sum = (FormulaCell) s.getCell(2, 2);
		assertEquals(9, sum.getValue());
		assertTrue(sum.getFormulaBytes().length > 10);
		FormulaCell other = (FormulaCell) book.getSheet(1).getCell(1, 0);
		assertEquals(3, other.getValue());
		assertEquals(0x1A, other.getFormulaBytes()[0] & 0x1F);
		// an array formula: its table entry and every cell of its range, each with its cached value
		CalcSheet s2 = (CalcSheet) book.getSheet(1);
		assertEquals(3, s2.getArrayFormulas().find(3, 0).getRange().getLastRow());
		FormulaCell array = (FormulaCell) s2.getCell(3, 0);
		assertArrayEquals(((FormulaCell) s2.getCell(2, 0)).getFormulaBytes(), array.getFormulaBytes());
		assertEquals(6, array.getValue());
		assertEquals(75, s.getZoom());
		assertTrue(s.isFrozen());
		assertEquals(1, s.getRowSplit());
		DefinedName[] names = book.getNames();
		assertEquals(4, names.length);
		assertTrue(names[0].isBookScope());
		assertTrue(names[1].isHidden());
		assertFalse(names[2].isBookScope());
		assertEquals(0, names[2].getSheetIndex());
		assertEquals("\u0007Print_Titles", names[3].getName() + names[3].getText()); // a built-in name, by its code
	}

	@Test
	void loadsWithoutNamesAndFailsOnInvalidNamedRange() throws IOException {
		String plain = HEAD + "<Worksheet ss:Name=\"A\"><Table><Row><Cell><Data ss:Type=\"Number\">2</Data></Cell>"
				+ "<Cell ss:Formula=\"=RC[-1]^2\"><Data ss:Type=\"Number\">4</Data></Cell>"
				+ "<Cell ss:Formula=\"=B!R1C1\"/></Row></Table></Worksheet><Worksheet ss:Name=\"B\"/></Workbook>";
		Sheet s = load(plain).getSheet(0);
		// a reference to a sheet that comes later
		assertEquals(0x1A, ((FormulaCell) s.getCell(0, 2)).getFormulaBytes()[0] & 0x1F);
		assertArrayEquals(new byte[] { 0x44, 0, 0, 0, (byte) 0xC0, 0x1E, 2, 0, 0x07 },
				((FormulaCell) s.getCell(0, 1)).getFormulaBytes());
		assertEquals(4, s.getCell(0, 1).getValue());
		IOException e = assertThrows(IOException.class,
				() -> load(HEAD + "<Names><NamedRange ss:Name=\"x\"/></Names></Workbook>"));
		assertTrue(e.getMessage().contains("Invalid NamedRange"));
	}

	@Test
	void roundTripGivesTheSameBytes() throws IOException {
		String first = save(load(BOOK));
		// the formulas come back as they were written
		assertTrue(first.contains("ss:Formula=\"=SUM(&apos;My Sheet&apos;!R1C1:R2C1)+Total\""), first);
		assertTrue(first.contains("ss:Formula=\"=Sheet1!R[-1]C*2\""), first);
		assertTrue(first.contains("ss:Formula=\"=SUM({1,2;3,4})\""), first);
		// date cells as DateTime (hours past 23 read as elapsed time); an empty row keeps its height, and the
		// row after it needs no index
		assertTrue(first.contains(">1900-03-01T12:00:00.000<") && first.contains(">1900-01-01T18:00:00.000<"), first);
		assertTrue(first.contains("<Row ss:AutoFitHeight=\"0\" ss:Height=\"9.0\"/>\n   <Row ss:AutoFitHeight=\"0\" ss:Height=\"8.0\"/>\n   <Row>"),
				first);
		Book again = load(first);
		assertEquals(first, save(again));
		assertEquals("a & b", again.getSheet(0).getText(0, 1));
		// a sheet name that is no plain range (print titles) is kept
		assertEquals(4, again.getNames().length);
		assertEquals(3, again.getSheet(1).getCell(1, 0).getValue());
	}

	static byte[] parse(Book book, String text, int row, int col) {
		return new FormulaParser(book).parse(text, row, col, true, false, FormulaParser.CONVERT_OPTION_XML);
	}

	static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	@Test
	void parserRules() {
		CalcDocument book = new CalcDocument();
		book.addSheet("Sheet1");
		book.addSheet("My Sheet");
		book.addName("Rate", b(0x3A, 0, 0, 0, 0, 0), -1, (short) 0, true);
		assertTrue(book.getName(book.addName("Hid", b(0x1E, 1, 0), -1, (short) 1, true)).isHidden());
		// relative reference at (5,2), integer, precedence: 1+2*3, (1+2)*3, -2^2, percent
		assertArrayEquals(b(0x44, 4, 0, 3, 0xC0, 0x1E, 1, 0, 0x03), parse(book, "=R[-1]C[1]+1", 5, 2));
		assertArrayEquals(b(0x1E, 1, 0, 0x1E, 2, 0, 0x1E, 3, 0, 0x05, 0x03), parse(book, "=1+2*3", 0, 0));
		assertArrayEquals(b(0x1E, 1, 0, 0x1E, 2, 0, 0x03, 0x15, 0x1E, 3, 0, 0x05), parse(book, "=(1+2)*3", 0, 0));
		assertArrayEquals(b(0x1E, 2, 0, 0x13, 0x1E, 2, 0, 0x07), parse(book, "=-2^2", 0, 0));
		assertArrayEquals(b(0x1E, 50, 0, 0x14), parse(book, "=50%", 0, 0));
		// absolute area as a function argument keeps the reference class; whole column
		assertArrayEquals(b(0x25, 0, 0, 1, 0, 0, 0, 1, 0, 0x42, 1, 4, 0), parse(book, "=SUM(R1C1:R2C2)", 9, 9));
		assertArrayEquals(b(0x25, 0, 0, 0xFF, 0xFF, 2, 0x40, 2, 0x40), parse(book, "C", 0, 2));
		// union of a whole absolute row and column, as print titles give it
		assertArrayEquals(b(0x25, 0, 0, 0xFF, 0xFF, 0, 0, 0, 0, 0x25, 0, 0, 0, 0, 0, 0, 0xFF, 0, 0x10),
				parse(book, "=C1,R1", 0, 0));
		// other sheets, quoted names, strings with quotes, booleans, errors, names, fixed functions
		assertArrayEquals(b(0x3A, 0, 0, 0, 0, 0, 0), parse(book, "=Sheet1!R1C1", 3, 3));
		assertArrayEquals(b(0x3B, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0), parse(book, "='My Sheet'!R1C1:R2C2", 0, 0));
		assertArrayEquals(b(0x17, 3, 0, 'a', '"', 'b'), parse(book, "=\"a\"\"b\"", 0, 0));
		assertArrayEquals(b(0x1D, 1, 0x1C, 0x07, 0x0B), parse(book, "=TRUE=#DIV/0!", 0, 0));
		assertArrayEquals(b(0x23, 1, 0, 0, 0), parse(book, "=Rate", 0, 0));
		assertArrayEquals(b(0x1F, 0, 0, 0, 0, 0, 0, 0xF8, 0x3F, 0x41, 24, 0), parse(book, "=ABS(1.5)", 0, 0));
		assertArrayEquals(b(0x44, 0, 0, 0, 0xC0, 0x1E, 0, 0, 0x0D, 0x17, 1, 0, 'y', 0x16, 0x42, 3, 1, 0),
				parse(book, "=IF(RC[-1]>0,\"y\",)", 0, 1));
		for (String bad : new String[] { "=NOSUCH(1)", "=Nowhere!R1C1", "=1+", "=ABS(1,2)", "=Unknown" }) {
			assertThrows(IllegalArgumentException.class, () -> parse(book, bad, 0, 0), bad);
		}
	}
}
