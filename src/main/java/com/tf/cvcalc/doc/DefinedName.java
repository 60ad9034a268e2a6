package com.tf.cvcalc.doc;

import java.util.List;

/**
 * A defined name: its text, its formula (BIFF8 tokens without a length prefix), its scope (the
 * whole book, or one sheet by index) and the option flags of BIFF's NAME record (0x0001 hidden).
 */
public class DefinedName implements Cloneable {
	private static final short OPTION_HIDDEN = 0x0001;
	private static final short OPTION_BUILT_IN = 0x0020;

	/** BIFF's built-in names by their one-character code (6 is Print_Area), as SpreadsheetML writes them. */
	public static final List<String> BUILT_IN = List.of("Consolidate_Area", "Auto_Open", "Auto_Close", "Extract",
			"Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
			"Auto_Deactivate", "Sheet_Title", "_FilterDatabase");

	private final String name;
	private byte[] formula;
	private final int sheetIndex;
	private short options;


	/**
	 * @param sheetIndex the sheet of a sheet-scope name, or -1 for a book-scope name
	 */
	public DefinedName(String name, byte[] formula, int sheetIndex, short options) {
		this.name = name;
		this.formula = formula;
		this.sheetIndex = sheetIndex;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	/** The name as text: a built-in name's code gives its name from BUILT_IN. */
	public String getText() {
		boolean builtIn = (options & OPTION_BUILT_IN) != 0 && name.length() == 1 && name.charAt(0) < BUILT_IN.size();
		return builtIn ? BUILT_IN.get(name.charAt(0)) : name;
	}

	public byte[] getFormula() {
		return formula;
	}

	public void setFormula(byte[] formula) {
		this.formula = formula;
	}

	/** The sheet of a sheet-scope name; -1 for a book-scope one. */
	public int getSheetIndex() {
		return sheetIndex;
	}

	public short getOptions() {
		return options;
	}

	public boolean isHidden() {
		return (options & OPTION_HIDDEN) != 0;
	}

	public void setHidden(boolean hidden) {
		options = (short) (hidden ? options | OPTION_HIDDEN : options & ~OPTION_HIDDEN);
	}

	/** True when the name belongs to the whole book rather than to one sheet. */
	public boolean isBookScope() {
		return sheetIndex < 0;
	}

	public boolean isGlobal() {
		return isBookScope();
	}

	/** True when the NAME record's extern sheet field is 0: for book-scope names. */
	public boolean isExternIndexOmitted() {
		return isBookScope();
	}

	@Override
	public DefinedName clone() {
		try {
			DefinedName n = (DefinedName) super.clone();
			n.formula = formula == null ? null : formula.clone();
			return n;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
