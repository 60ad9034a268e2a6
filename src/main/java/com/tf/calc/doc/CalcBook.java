package com.tf.calc.doc;

import com.tf.calc.doc.formula.FormulaConverter;
import com.tf.calc.doc.formula.FormulaParser;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;

import java.util.regex.Pattern;

/**
 * A book of calc sheets, with the formula support (parser and converter) that its formulas use.
 */
public class CalcBook extends Book {
	/** A decimal number as a text field gives it: sign, digits, point, exponent. */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

	private FormulaConverter formulaSupport;

	@Override
	protected Sheet createSheet(int index) {
		return new CalcSheet(this, index);
	}

	/** The formula support of this book: it relocates shared formulas and gives the parser. */
	public FormulaConverter getFormulaConverter() {
		if (formulaSupport == null) {
			formulaSupport = new FormulaConverter(new FormulaParser(this));
		}
		return formulaSupport;
	}

	/** The same formula support as {@link #getFormulaConverter()}; it also gives the writer. */
	public FormulaConverter getFormulaSupport() {
		return getFormulaConverter();
	}

	/**
	 * Adds a defined name and returns its index.
	 *
	 * @param sheet the sheet of a sheet-scope name
	 * @param workbookScope true for a name of the whole book (sheet is then ignored)
	 */
	public int addName(String name, byte[] tokens, int sheet, short options, boolean workbookScope) {
		int index = getDefinedNames().length;
		return addName(new CalcDefinedName(this, name, tokens, workbookScope ? -1 : sheet, options, index,
				(options & 0x0001) != 0));
	}

	/**
	 * Stores a text field in a cell, keeping the cell's format: a field that reads as a number
	 * becomes a number, TRUE or FALSE (case ignored) a boolean, any other text. Sheets up to the
	 * index are added as needed.
	 *
	 * @param asText ignored: a field is stored as what it reads as
	 */
	public void setCellText(int sheetIndex, int row, int col, String text, boolean asText) {
		while (getSheetCount() <= sheetIndex) {
			addSheet("Sheet" + (getSheetCount() + 1));
		}
		Sheet sheet = getSheet(sheetIndex);
		short style = sheet.getCellFormatIndex(row, col);
		String field = text.trim();
		double number = NUMBER.matcher(field).matches() ? Double.parseDouble(field) : Double.NaN;
		if (Double.isFinite(number)) {
			sheet.setNumberCell(row, col, number, style);
		} else if (field.equalsIgnoreCase("TRUE") || field.equalsIgnoreCase("FALSE")) {
			sheet.setBooleanCell(row, col, field.equalsIgnoreCase("TRUE"), style);
		} else {
			sheet.setTextCell(row, col, text, style);
		}
	}
}
