package com.tf.cvcalc.ctrl.filter;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.doc.Sheet;
import com.tf.drawing.filter.EscherContainer;

/**
 * Builds the Escher records of a book's drawings: the drawing group of the book and the drawing
 * of each sheet.
 */
public class DrawingExporter {
	private final DrawingContext context;

	public DrawingExporter(DrawingContext context) {
		this.context = context;
	}

	/** The book's drawing group container (issue 9). */
	public EscherContainer exportDrawingGroup(CalcBook book) {
		throw new UnsupportedOperationException("drawing export");
	}

	/** The sheet's drawing container (issue 9). */
	public EscherContainer exportSheetDrawing(Sheet sheet, int sheetIndex) {
		throw new UnsupportedOperationException("drawing export");
	}
}
