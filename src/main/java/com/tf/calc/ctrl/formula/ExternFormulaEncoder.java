package com.tf.calc.ctrl.formula;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.base.util.IndexedList;
import com.tf.cvcalc.doc.ExternName;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.SupBook;

import java.util.ArrayList;

/**
 * A BIFF5 formula encoder that also notes the extern sheets and names its formulas meet, for the
 * EXTERNSHEET and EXTERNNAME records that the BIFF5 stream puts before them. A BIFF5 token
 * addresses these records by the BIFF8 index of the book's tables, so once a formula meets an
 * extern sheet the whole table is listed, and once it meets a name of a supporting book all that
 * book's names are.
 */
public class ExternFormulaEncoder extends FormulaEncoder {

	private boolean sheetsMet;
	private boolean addInMet;
	private boolean internalMet;
	private SupBook externalMet;

	public ExternFormulaEncoder(CalcBook book) {
		super(true, book);
	}

	protected void externSheetMet(int externSheet) {
		sheetsMet = true;
	}

	protected void externNameMet(int externSheet, int nameIndex) {
		sheetsMet = true;
		ExternSheet sheet = externSheet(externSheet);
		if (sheet != null) {
			SupBook supBook = (SupBook) book.getSupBooks().getItem(sheet.getSupBookIndex());
			if (supBook.isAddIn()) {
				addInMet = true;
			} else if (supBook.isInternal()) {
				internalMet = true;
			} else {
				externalMet = supBook;
			}
		}
	}

	/** The book's extern sheets in table order, or none when no formula met one. */
	public ArrayList getExternSheets() {
		ArrayList list = new ArrayList();
		if (sheetsMet) {
			for (Object item : book.getExternSheets().getItems()) {
				list.add(item);
			}
		}
		return list;
	}

	public ArrayList getAddInNames() {
		return names(addInMet ? book.getAddInNames() : null);
	}

	public ArrayList getInternalNames() {
		return names(internalMet ? book.getInternalNames() : null);
	}

	public ArrayList getExternalNames() {
		return names(externalMet != null ? externalMet.getExternNames() : null);
	}

	private static ArrayList names(IndexedList list) {
		ArrayList names = new ArrayList();
		if (list != null) {
			for (Object item : list.getItems()) {
				names.add(((ExternName) item).getName());
			}
		}
		return names;
	}
}
