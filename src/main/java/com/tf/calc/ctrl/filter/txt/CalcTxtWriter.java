package com.tf.calc.ctrl.filter.txt;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.ctrl.filter.txt.TxtImporter;

import java.io.IOException;

/**
 * txt filter for calc documents. the separation character
 * splits the text into cells.
 */
public class CalcTxtWriter extends TxtImporter {

    /**
     * constructor
     * @param   doc  the document
     * @param   sep  separation character
     */
    public CalcTxtWriter(CalcDocument doc, String sep) {
        // The importer splits each line into cells by this separator. Each parsed cell arrives
        // through writeCell, which stores it in the active sheet and needs book to be a CalcBook.
        super(doc, sep);
    }

    /**
     * writes cell text into the active sheet
     * @param   row   row
     * @param   col   column
     * @param   text  text cell contains
     * @throws  IOException  if it fails writing cell data
     */
    protected void writeCell(int row, int col, String text) throws IOException {
        ((CalcBook)book).setCellText( book.getActiveSheetIndex( ), row, col, text, false );
    }
}
