/*
 * Supplies the XML book handler with CalcSheet instances, so every sheet it builds belongs to the
 * CalcBook it was given.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.cvcalc.ctrl.filter.xml.BookHandler;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Sheet;

/**
 * XML로부터 book을 생성
 * 
 */
public class XmlBookLoader extends BookHandler {   

    XmlBookLoader(Book book, boolean loadDoc) {
        super(book, loadDoc);
    }

    /**
     * The index is passed straight to the CalcSheet constructor, with the book cast to CalcBook.
     */
    protected Sheet createSheet(int index) {
        return new CalcSheet((CalcBook)book, index);
    }
}
