/*
 * Checks that a CalcDocument keeps number, text, boolean, error, blank and formula cells along
 * with their formats and a defined name, and renders each value through its cell format. It also
 * checks that setCellText turns number-like and boolean-like text into typed cells and leaves any
 * other text as text. Finally it checks that the shared string, number format and palette tables
 * give back the same entry for equal input.
 */
package com.tf.calc.doc;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.base.formula.ErrorValue;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.Sheet;
import org.junit.jupiter.api.Test;

class CalcDocumentTest {
	/**
	 * The same token array is stored in a formula cell and in a defined name, so both can be
	 * compared against it with assertArrayEquals.
	 */
	private static final byte[] A1_TIMES_2 = {0x24, 0, 0, 0, (byte) 0xC0, 0x1E, 2, 0, 0x05};

	@Test
	void bookKeepsCellsFormatsAndNames() {
		CalcDocument doc = new CalcDocument();
		CalcSheet sheet = (CalcSheet) doc.addSheet("Data");
		Font bold = new Font("Arial", 10);
		bold.setBold(true);
		CellFormat f = new CellFormat();
		// The format holds only indexes into the document's font, number format and cell format
		// tables, so the checks further down read each part back through those same tables.
		f.setFontIndex(doc.getFontTable().getIndex(bold));
		f.setFormatIndex((short) doc.getNumberFormats().getIndex("0.00"));
		f.setBottomBorder((byte) 1, (byte) 16);
		short xf = doc.getCellFormats().getIndex(f);
		sheet.setNumberCell(0, 0, 1.5, xf);
		sheet.setTextCell(0, 1, "text", (short) 0);
		sheet.setBooleanCell(0, 2, true, (short) 0);
		sheet.setErrorCell(0, 3, ErrorValue.DIV0.getCode(), (short) 0);
		// A blank cell still keeps a format index, which getCellFormatIndex confirms below.
		sheet.setBlankCell(0, 4, xf);
		// The cached value 3.0 is what getNumber returns later; the test never evaluates the
		// tokens.
		sheet.setFormulaCell(1, 0, A1_TIMES_2, 3.0, (byte) 0, (short) 0);
		int name = doc.addName("Total", A1_TIMES_2, 0, (short) 0, true);

		assertEquals(1, doc.getSheetCount());
		// getCellChars formats the value through its cell format: 1.5 under "0.00" gives "1.50".
		assertEquals("1.50", new String(sheet.getCellChars(0, 0)));
		assertEquals("text", sheet.getText(0, 1));
		assertEquals("TRUE", new String(sheet.getCellChars(0, 2)));
		assertEquals("#DIV/0!", new String(sheet.getCellChars(0, 3)));
		assertTrue(sheet.isBlank(0, 4));
		assertEquals(xf, sheet.getCellFormatIndex(0, 4));
		assertArrayEquals(A1_TIMES_2, ((FormulaCell) sheet.getCell(1, 0)).getFormulaBytes());
		assertEquals(3.0, sheet.getNumber(1, 0));
		CellFormat back = doc.getCellFormatList().getFormat(xf);
		assertTrue(doc.getFontTable().getFont(back.getFontIndex()).isBold());
		assertEquals("0.00", doc.getFormatTable().getFormat(back.getFormatIndex()).getPattern(true));
		assertEquals(16, back.getBottomBorderColor());
		DefinedName n = doc.getNames()[name];
		assertEquals("Total", n.getName());
		assertTrue(n.isBookScope());
		assertArrayEquals(A1_TIMES_2, n.getFormula());
		CellFormat date = new CellFormat();
		date.setFormatIndex((short) doc.getNumberFormats().getIndex("yyyy-mm-dd"));
		// The cell holds serial 0, and the 1904 setting is switched on only after the cell is set.
		// The expected "1904-01-01" therefore shows that the date system is read when the value is
		// formatted.
		sheet.setNumberCell(2, 0, 0, doc.getCellFormats().getIndex(date));
		doc.getSettings().setDate1904(true);
		assertEquals("1904-01-01", new String(sheet.getCellChars(2, 0)));
	}

	@Test
	void setCellTextReadsNumbersAndBooleans() {
		CalcDocument doc = new CalcDocument();
		String[] fields = {"1.5", "-3", "1e3", "TRUE", "false", "1.2.3", "12abc"};
		for (int i = 0; i < fields.length; i++) {
			// Each field goes into row i of column 0 on sheet 0, so the checks below read back
			// rows 0 to 6.
			doc.setCellText(0, i, 0, fields[i], false);
		}
		Sheet s = doc.getSheet(0);
		assertEquals(1.5, s.getNumber(0, 0));
		assertEquals(-3, s.getNumber(1, 0));
		// "1e3" is stored as a number and shown as "1000". "1.2.3" and "12abc" do not parse and
		// stay text.
		assertEquals("1000", new String(s.getCellChars(2, 0)));
		assertEquals(1, s.getBooleanValue(3, 0));
		assertTrue(s.isBooleanCell(4, 0));
		assertEquals("1.2.3", s.getText(5, 0));
		assertEquals("12abc", s.getText(6, 0));
	}

	@Test
	void tablesShareEqualEntries() {
		CalcDocument doc = new CalcDocument();
		assertEquals(doc.getSharedStrings().add("a"), doc.getSharedStrings().add("a"));
		// Asking twice for the same new pattern returns index 164 both times, so equal patterns
		// share one entry. Index 0 is the General format.
		assertEquals(164, doc.getNumberFormats().getIndex("0.000"));
		assertEquals(164, doc.getNumberFormats().getIndex("0.000"));
		assertTrue(doc.getNumberFormats().getFormat(0).isGeneral());
		assertEquals(0x333300, doc.getPalette().getColor(2));
		assertFalse(doc.getPalette().isCustomized());
	}
}
