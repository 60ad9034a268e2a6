package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.Sheet;

/**
 * x:ActivePane and x:Panes Elements
 */
public class PanesXmlWriter {
	/**
	 * Write <x:ActivePane> of a split or frozen sheet, then <x:Panes> with the active cell and the
	 * selection in the active pane (3 top left, 2 bottom left, 1 top right, 0 bottom right)
	 */
	public static void writePanes(XmlWriter writer, String tab, Sheet sheet) {
		int pane = 3;
		if (sheet.isFrozen() || sheet.isSplit()) {
			pane = (sheet.getRowSplit() != 0 ? 0 : 1) + (sheet.getColumnSplit() != 0 ? 0 : 2);
			writer.writeTextElement(tab, "ActivePane", null, String.valueOf(pane));
		}
		Selection selection = sheet.getSelection();
		String t = tab + "  ";
		writer.writeElement(tab, "Panes", null, true, true);
		writer.writeElement(tab + " ", "Pane", null, true, true);
		writer.writeTextElement(t, "Number", null, String.valueOf(pane));
		writer.writeTextElement(t, "ActiveRow", null, String.valueOf(selection.getActiveRow()));
		writer.writeTextElement(t, "ActiveCol", null, String.valueOf(selection.getActiveColumn()));
		StringBuilder ranges = new StringBuilder();
		for (int i = 0; i < selection.getRangeCount(); i++) {
			CellRange r = selection.getRange(i);
			ranges.append(i > 0 ? "," : "").append("R").append(r.getFirstRow() + 1).append("C").append(r.getFirstColumn() + 1);
			if (r.getLastRow() != r.getFirstRow() || r.getLastColumn() != r.getFirstColumn()) {
				ranges.append(":R").append(r.getLastRow() + 1).append("C").append(r.getLastColumn() + 1);
			}
		}
		if (ranges.length() > 0) {
			writer.writeTextElement(t, "RangeSelection", null, ranges.toString());
		}
		writer.writeEndTag(tab + " ", "Pane", true);
		writer.writeEndTag(tab, "Panes", true);
	}
}
