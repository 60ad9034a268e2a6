/*
 * Writes one book full of cells, formats, formulas, links, names and a note through the XLS export
 * filters, then reads the files back with Apache POI. Id 0 gives a file that HSSFWorkbook opens,
 * and id 5 a BIFF5 file that OldExcelExtractor reads. book() builds the fixture anew on every
 * call, so each save starts from the same state. The last test calls FormulaEncoder and
 * ExternFormulaEncoder directly to check how stored formula tokens become record bytes for each
 * BIFF version.
 */
package com.tf.calc.ctrl.filter.xls;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.formula.ExternFormulaEncoder;
import com.tf.calc.ctrl.formula.FormulaEncoder;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.CrnRecord;
import com.tf.cvcalc.doc.CrnValue;
import com.tf.cvcalc.doc.ExternName;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SupBook;
import com.tf.cvcalc.doc.TextValue;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.util.ShapeUtil;
import com.tf.cvcalc.doc.filter.FilterContext;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.apache.poi.hssf.extractor.OldExcelExtractor;
import org.apache.poi.hssf.usermodel.*;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.ss.util.CellAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsWriterTest {

	/**
	 * These are the stored formula tokens of the cells below. The BIFF8 test reads them back as
	 * SUM(A1:A2), "ab", Other!A1 and TRUE, and OTHER_A1_B2 as the name Block's Other!$A$1:$B$2.
	 */
	static final byte[] SUM_A1_A2 = {0x25, 0, 0, 1, 0, 0, (byte) 0xC0, 0, (byte) 0xC0, 0x22, 1, 4, 0};
	static final byte[] STR_AB = {0x17, 2, 0, 'a', 'b'};
	static final byte[] OTHER_A1 = {0x3A, 0, 0, 0, 0, 0, (byte) 0xC0};
	static final byte[] BOOL_TRUE = {0x1D, 1};
	static final byte[] OTHER_A1_B2 = {0x3B, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0};

	static CalcDocument book() {
		CalcDocument b = new CalcDocument();
		Sheet s = b.addSheet("Data");
		b.addSheet("Other").setNumberCell(0, 0, 7, (short) 0);
		// Extern sheet 0 leads through this book's own supporting book to sheet 1, which is how
		// OTHER_A1 reads back as Other!A1.
		b.getSupBooks().add(new SupBook(b));
		b.getExternSheets().add(new ExternSheet(0, 1, 1));
		// An external supporting book with one sheet S1, a cached value of 42 and an extern name;
		// extern sheet 1 points at its sheet 0, and the formula in E3 reads back through it as
		// '[other.xls]S1'!A1.
		SupBook ext = new SupBook(SupBook.EXTERNAL, new TextValue("other.xls", null, 1, -1), new String[] {"S1"});
		CrnRecord crn = new CrnRecord(0, 0, 0);
		crn.getValues().add(new CrnValue(CrnValue.NUMBER, 42.0));
		ext.addCrn(0, crn);
		ext.getExternNames().add(new ExternName("XName", (short) 0, new byte[] {0x1E, 5, 0}));
		b.getSupBooks().add(ext);
		b.getExternSheets().add(new ExternSheet(1, 0, 0));
		// The add-in supporting book and its EDATE name are used through extern sheet 2 by the
		// formula in F3, which reads back as EDATE(A1,1).
		b.getSupBooks().add(new SupBook(SupBook.ADD_IN, null, null));
		b.getAddInNames().add(new ExternName("EDATE", (short) 0, null));
		b.getExternSheets().add(new ExternSheet(2, 0xFFFE, 0xFFFE));
		// HSSF sees palette slot 16 as colour index 10 with this triplet, and the colour 16 of the
		// bold font and of the bottom border likewise as 10.
		b.getPalette().setColor(16, 0x123456);
		// Three filler fonts come before the bold font, which the cell format reaches through font
		// index 4; HSSF reads that font as bold at 240 twips.
		for (int i = 0; i < 3; i++) {
			b.getFontTable().add(new Font("Courier New", 8 + i));
		}
		Font bold = new Font("Arial", 12);
		bold.setBold(true);
		bold.setColor((short) 16);
		b.getFontTable().add(bold);
		b.getNumberFormats().setFormat(164, "0.000");
		CellFormat f = new CellFormat();
		f.setFontIndex((short) 4);
		f.setFormatIndex((short) 164);
		f.setFillPattern((byte) 1);
		f.setFillForeground((byte) 13);
		f.setBottomBorder((byte) 2, (byte) 16);
		f.setLeftBorder((byte) 33, (byte) 0);
		// HSSF reads this alignment back as centred, and the rotation of -45 stays -45.
		f.setHorizontalAlignment(16777216);
		f.setWrapText(true);
		f.setRotation((short) -45);
		b.getCellFormats().add(f);
		// A1 and C2 use the format added above, while cells with format 0 come out as style index
		// 15, which the assertion on B1 checks.
		s.setNumberCell(0, 0, 1.5, (short) 1);
		s.setTextCell(0, 1, "h\u00e9llo", (short) 0);
		s.setBooleanCell(0, 2, true, (short) 0);
		s.setErrorCell(0, 3, (byte) 7, (short) 0);
		s.setNumberCell(1, 0, 2, (short) 0);
		s.setNumberCell(1, 1, 3, (short) 0);
		s.setNumberCell(1, 2, 0.1, (short) 1);
		s.setFormulaCell(2, 0, SUM_A1_A2, 3.5, (byte) 0, (short) 0);
		s.setFormulaStringCell(2, 1, STR_AB, "ab", (byte) 0, (short) 0);
		s.setFormulaCell(2, 2, OTHER_A1, 7, (byte) 0, (short) 0);
		s.setFormulaCell(2, 3, BOOL_TRUE, 0, (byte) 0, (short) 0);
		((FormulaCell) s.getCell(2, 3)).setResultBits(0xFFFF000000010001L);
		s.setFormulaCell(2, 4, bytes(0x3A, 1, 0, 0, 0, 0, 0xC0), 42, (byte) 0, (short) 0);
		s.setFormulaCell(2, 5, bytes(0x39, 2, 0, 1, 0, 0, 0, 0x44, 0, 0, 0, 0xC0, 0x1E, 1, 0, 0x42, 3, 0xFF, 0), 9, (byte) 0,
				(short) 0);
		// C6:C7 share the array formula A1:A2*2; each cell still stores the tokens and its own
		// cached value, 3 and 4.
		byte[] times2 = bytes(0x45, 0, 0, 1, 0, 0, 0xC0, 0, 0xC0, 0x1E, 2, 0, 0x05);
		((CalcSheet) s).getArrayFormulas().add(new ArrayFormula(new CellRange(5, 6, 2, 2), times2));
		s.setFormulaCell(5, 2, times2, 3, (byte) 0, (short) 0);
		s.setFormulaCell(6, 2, times2, 4, (byte) 0, (short) 0);
		// The writer must split this text across continuation records, and the read-back compares
		// all 9000 characters.
		s.setTextCell(7, 0, "\u00e9".repeat(9000), (short) 0); // longer than a record
		s.setBlankCell(3, 0, (short) 1);
		s.setBlankCell(3, 1, (short) 1);
		// Merges A4:B4 over the two blank cells that have format 1.
		s.getMergedRegions().add(new CellRange(3, 3, 0, 1));
		s.setBlankCell(4, 0, (short) 1);
		s.setNumberCell(4, 1, 9, (short) 0);
		ColumnInfo col = new ColumnInfo(1, 1);
		col.setWidth(140);
		s.getColumnInfos().add(col);
		s.getRow(0).getRowInfo().setHeight((short) 600);
		Hyperlink link = new Hyperlink(new CellRange(0, 0, 1, 1));
		link.setUrl("http://example.com/");
		s.getHyperlinks().add(link);
		Hyperlink file = new Hyperlink(new CellRange(1, 1, 0, 0));
		file.setFilePath("d\u00e4t\u00e4.xls");
		s.getHyperlinks().add(file);
		b.getExternSheets().add(new ExternSheet(0, 0xFFFF, 0xFFFF)); // a deleted sheet, as HSSF writes it
		// This formula goes through extern sheet 3, the deleted-sheet entry, and reads back as
		// #REF!A1.
		s.setFormulaCell(4, 2, bytes(0x3A, 3, 0, 0, 0, 0, 0xC0), 0, (byte) 0, (short) 0);
		s.getPageSetup().setHeader(HeaderFooter.parse("&CTitle"));
		s.getPageSetup().setFooter(HeaderFooter.parse("&RPage &P"));
		// Block is a global name, while Local, with the last flag false, belongs to sheet 0, as
		// getSheetIndex shows.
		b.addName("Block", OTHER_A1_B2, 0, (short) 0, true);
		b.addName("Local", OTHER_A1, 0, (short) 0, false);
		Note note = new Note(1, 1, "a note");
		note.setAuthor("Ann");
		// addNote builds the comment shape and registers the note on the sheet; HSSF then finds it
		// at B2 with its author.
		ShapeUtil.addNote(s, note);
		return b;
	}

	@TempDir
	Path dir;

	/**
	 * Writes a fresh book to a temporary file named after the filter id and returns that file's
	 * bytes.
	 */
	byte[] save(int id) throws Exception {
		Path file = dir.resolve(id + ".xls");
		DocumentFilter f = new ExportFilterFactory().createFilter(id);
		f.configure(new FilterContext(book(), file.toString()));
		assertTrue(f.execute());
		return Files.readAllBytes(file);
	}

	@Test
	void biff8ReadsBackInHssf() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook(new ByteArrayInputStream(save(0)));
		assertEquals("Data", wb.getSheetName(0));
		assertEquals("Other", wb.getSheetName(1));
		HSSFSheet s = wb.getSheetAt(0);
		HSSFCell a1 = s.getRow(0).getCell(0);
		assertEquals(1.5, a1.getNumericCellValue());
		assertEquals("h\u00e9llo", s.getRow(0).getCell(1).getStringCellValue());
		assertTrue(s.getRow(0).getCell(2).getBooleanCellValue());
		assertEquals(7, s.getRow(0).getCell(3).getErrorCellValue());
		assertEquals(3.0, s.getRow(1).getCell(1).getNumericCellValue());
		assertEquals(0.1, s.getRow(1).getCell(2).getNumericCellValue());
		assertEquals("\u00e9".repeat(9000), s.getRow(7).getCell(0).getStringCellValue());
		assertEquals("SUM(A1:A2)", s.getRow(2).getCell(0).getCellFormula());
		assertEquals(3.5, s.getRow(2).getCell(0).getNumericCellValue());
		assertEquals("\"ab\"", s.getRow(2).getCell(1).getCellFormula());
		assertEquals("ab", s.getRow(2).getCell(1).getStringCellValue());
		assertEquals("Other!A1", s.getRow(2).getCell(2).getCellFormula());
		assertTrue(s.getRow(2).getCell(3).getBooleanCellValue());
		assertEquals("C6:C7", s.getRow(6).getCell(2).getArrayFormulaRange().formatAsString());
		assertEquals("A1:A2*2", s.getRow(5).getCell(2).getCellFormula());
		assertEquals("'[other.xls]S1'!A1", s.getRow(2).getCell(4).getCellFormula());
		assertEquals("EDATE(A1,1)", s.getRow(2).getCell(5).getCellFormula());
		HSSFCellStyle st = a1.getCellStyle();
		assertEquals("0.000", st.getDataFormatString());
		HSSFFont font = st.getFont(wb);
		assertTrue(font.getBold());
		assertEquals(240, font.getFontHeight());
		assertEquals(10, font.getColor());
		assertArrayEquals(new short[] {0x12, 0x34, 0x56}, wb.getCustomPalette().getColor(10).getTriplet());
		assertEquals(FillPatternType.SOLID_FOREGROUND, st.getFillPattern());
		assertEquals(12, st.getFillForegroundColor());
		assertEquals(BorderStyle.MEDIUM, st.getBorderBottom());
		assertEquals(10, st.getBottomBorderColor());
		assertEquals(BorderStyle.DASHED, st.getBorderLeft());
		assertEquals(HorizontalAlignment.CENTER, st.getAlignment());
		assertTrue(st.getWrapText());
		assertEquals(-45, st.getRotation());
		assertEquals(0, s.getRow(0).getCell(1).getCellStyle().getIndex() - 15);
		assertEquals("A4:B4", s.getMergedRegion(0).formatAsString());
		assertEquals(CellType.BLANK, s.getRow(4).getCell(0).getCellType());
		assertEquals(9.0, s.getRow(4).getCell(1).getNumericCellValue());
		// The row height of 600 is kept as given, while the column width of 140 comes back as
		// 5120.
		assertEquals(600, s.getRow(0).getHeight());
		assertEquals(5120, s.getColumnWidth(1));
		assertEquals("http://example.com/", s.getHyperlink(0, 1).getAddress());
		assertEquals("d\u00e4t\u00e4.xls", s.getHyperlink(1, 0).getAddress());
		assertEquals("#REF!A1", s.getRow(4).getCell(2).getCellFormula());
		assertEquals("Title", s.getHeader().getCenter());
		assertEquals("Page &P", s.getFooter().getRight());
		assertEquals("Other!$A$1:$B$2", wb.getName("Block").getRefersToFormula());
		assertEquals(0, wb.getName("Local").getSheetIndex());
		HSSFComment comment = s.getCellComment(new CellAddress(1, 1));
		assertEquals("a note", comment.getString().getString());
		assertEquals("Ann", comment.getAuthor());
		assertEquals(7.0, wb.getSheetAt(1).getRow(0).getCell(0).getNumericCellValue());
	}

	@Test
	void biff5ReadsBackInOldExtractor() throws Exception {
		byte[] file = save(5);
		OldExcelExtractor x = new OldExcelExtractor(new ByteArrayInputStream(file));
		assertEquals(5, x.getBiffVersion());
		String text = x.getText();
		for (String v : new String[] {"1.5", "h\u00e9llo", "3.5", "ab", "0.1", "7"}) {
			assertTrue(text.contains(v), v + " in " + text);
		}
		// INDEX (BIFF5: 2-byte rows): its first offset is where the first DBCELL stands
		ByteBuffer book = ByteBuffer.wrap(new POIFSFileSystem(new ByteArrayInputStream(file))
				.createDocumentInputStream("Book").readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		int at = 0;
		// Each record starts with a 2-byte type and a 2-byte length, so the walk steps 4 + length
		// bytes until it reaches type 0x20B, the INDEX record.
		while (book.getShort(at) != 0x20B) {
			at += 4 + book.getShort(at + 2);
		}
		assertEquals(8, book.getShort(at + 10));
		assertEquals(0xD7, book.getShort(book.getInt(at + 16)));
	}

	/**
	 * Keeps the low byte of each int, so values such as 0xC0 need no cast.
	 */
	static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = (byte) b[i];
		}
		return r;
	}

	@Test
	void formulaEncodingRules() {
		CalcDocument b = book();
		// The flag false encodes for BIFF8 and true for BIFF5, as the asserted outputs show.
		FormulaEncoder biff8 = new FormulaEncoder(false, b);
		// BIFF8 output is the token length in two little-endian bytes (5 for STR_AB), followed by
		// the tokens unchanged. A formula without array constants leaves getArrayData null, and
		// null tokens give null.
		assertArrayEquals(bytes(5, 0, 0x17, 2, 0, 'a', 'b'), biff8.encode(STR_AB));
		assertNull(biff8.getArrayData());
		assertNull(biff8.encode(null));
		// SUM({1,2}): the book keeps the constants after the array token, the record after the tokens
		byte[] tokens = bytes(0x60, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F, 1, 0, 0, 0, 0, 0, 0,
				0, 0x40, 0x42, 1, 4, 0);
		// The 33 token bytes split in two: 12 stay in the formula (the array token without its
		// constants, then the rest), and the other 21 come back from getArrayData.
		assertArrayEquals(bytes(12, 0, 0x60, 0, 0, 0, 0, 0, 0, 0, 0x42, 1, 4, 0), biff8.encode(tokens));
		assertEquals(21, biff8.getArrayData().length);
		FormulaEncoder biff5 = new FormulaEncoder(true, b);
		biff5.encode(tokens); // BIFF5 counts columns and rows without the minus one
		assertArrayEquals(bytes(2, 1, 0, 1), Arrays.copyOf(biff5.getArrayData(), 4));
		// refs keep their relative flags in the row and take one byte for the column; IF's jumps follow
		byte[] if8 = bytes(0x24, 0, 0, 0, 0xC0, 0x19, 2, 9, 0, 0x24, 0, 0, 1, 0xC0, 0x19, 8, 8, 0, 0x24, 0, 0, 2, 0xC0,
				0x42, 3, 1, 0);
		// The 27 BIFF8 bytes become 24 because each of the three refs loses one byte. Each of IF's
		// jump offsets drops by one for the shortened ref it jumps over: 9 to 8 and 8 to 7.
		assertArrayEquals(bytes(24, 0, 0x24, 0, 0xC0, 0, 0x19, 2, 8, 0, 0x24, 0, 0xC0, 1, 0x19, 8, 7, 0, 0x24, 0, 0xC0, 2,
				0x42, 3, 1, 0), biff5.encode(if8));
		// A one-character string kept as 16-bit characters (flag 1, then é and a zero byte)
		// becomes 8-bit without the flag and the high byte, going from 5 bytes to 3.
		assertArrayEquals(bytes(3, 0, 0x17, 1, 0xE9), biff5.encode(bytes(0x17, 1, 1, 0xE9, 0)));
		// An area token shrinks from 9 to 7 bytes, taking one byte per column.
		assertArrayEquals(bytes(7, 0, 0x25, 0, 0, 1, 0, 0, 1), biff5.encode(bytes(0x25, 0, 0, 1, 0, 0, 0, 1, 0)));
		// a 3D ref of this book: negative extern index, first and last sheet
		assertArrayEquals(bytes(18, 0, 0x3A, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0xC0, 0), biff5.encode(OTHER_A1));
		// ExternFormulaEncoder collects the extern sheets that encoded formulas use; a formula
		// without 3D refs, such as SUM_A1_A2, adds none.
		ExternFormulaEncoder extern = new ExternFormulaEncoder(b);
		extern.encode(SUM_A1_A2);
		assertTrue(extern.getExternSheets().isEmpty());
		extern.encode(OTHER_A1);
		assertEquals(b.getExternSheets().getEntryCount(), extern.getExternSheets().size()); // indexes stay the book's
	}
}
