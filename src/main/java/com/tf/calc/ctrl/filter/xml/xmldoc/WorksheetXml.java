package com.tf.calc.ctrl.filter.xml.xmldoc;

import com.tf.calc.doc.CalcDefinedName;
import com.tf.cvcalc.ctrl.filter.xml.XmlConstant;
import com.tf.cvcalc.ctrl.filter.xml.XmlUtil;
import com.tf.cvcalc.ctrl.filter.xml.XmlWriterConstant;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.ParsedReference;
import com.tf.cvcalc.doc.RangeReference;
import com.tf.cvcalc.doc.Sheet;

/**
 * Worksheet Element
 */
public class WorksheetXml implements XmlConstant, XmlWriterConstant {
	/**
	 * Write <ss:Worksheet>
	 */
	public static void writeWorksheet(XmlWriter writer, String tab,
			Sheet sheet) {
		writer.writeElement(tab, "Worksheet", worksheetAttributes(sheet),
				/* withChild */true, /* newLine */true);

		// write child elements
		writeSheetNames(writer, tab + " ", sheet);
		writeTableContent(writer, tab + " ", sheet);
		writeWorksheetOptions(writer, tab + " ", sheet);

		writer.writeEndTag(tab, "Worksheet", /* doExec */true);
	}

	/**
	 * Return attributes of <ss:Worksheet>
	 */
	private static XmlAttribute[] worksheetAttributes(Sheet sheet) {
		XmlAttribute[] attrArr = new XmlAttribute[1];
		attrArr[0] = new XmlAttribute("ss:Name", XmlUtil.escape(sheet.getName()));

		return attrArr;
	}

	/**
	 * Write <ss:Names>
	 */
	private static void writeSheetNames(XmlWriter writer, String tab, Sheet sheet) {

		// pick the right named range to write
		DefinedName[] nameArr = sheet.getBook().getNames();
		// Collects only names scoped to this sheet. Each match adds one slot, so the array length
		// equals the match count.
		DefinedName[] sheetNames = null;
		int count = 0;

		for (int iName = 0; nameArr != null && iName < nameArr.length; iName++) {
			// write this sheet scope name only.
			if ((nameArr[iName].getSheetIndex() == sheet.getIndex()) && (!nameArr[iName].isBookScope())) {

				if (sheetNames == null) {
					sheetNames = new DefinedName[1];
				}

				if (sheetNames.length < count + 1) {
					DefinedName[] temp = new DefinedName[sheetNames.length + 1];
					System.arraycopy(sheetNames, 0, temp, 0, sheetNames.length);
					sheetNames = temp;
				}

				// copy the name
				sheetNames[count] = ((CalcDefinedName) nameArr[iName]).clone();

				// rebuild the name's formula from its parsed reference
				ParsedReference reference = RangeReference.parse(sheet.getBook(), sheetNames[count].getFormula());
				if (reference != null) {
					// The rewritten formula uses absolute references.
					reference.setAbsolute(true);
					sheetNames[count].setFormula(reference.toFormula(sheet.getBook()));
				}
				// a reference that cannot be resolved (a union of print titles) keeps its formula,
				// written through the formula writer as book names are

				count++;
			}
		}

		// NamesXml writes no Names element when none of the names gives an entry.
		if (sheetNames != null && sheetNames.length > 0) {
			NamesXml.writeNames(writer, tab, sheet.getBook(), sheetNames);
		}
	}

	/**
	 * Write <ss:Table>
	 */
	private static void writeTableContent(XmlWriter writer, String tab,
			Sheet sheet) {
		TableWriter.writeTable(writer, tab, sheet);
	}

	/**
	 * Write <ss:WorksheetOptions>
	 */
	private static void writeWorksheetOptions(XmlWriter writer, String tab,
			Sheet sheet) {
		WorksheetOptionsXml.writeWorksheetOptions(writer, tab, sheet);
	}
}
