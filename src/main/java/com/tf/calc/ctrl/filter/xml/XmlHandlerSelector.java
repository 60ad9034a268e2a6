/*
 * Chooses which XML handler loads a book, based on whether only named ranges are wanted.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.cvcalc.ctrl.filter.xml.BookHandler;
import com.tf.cvcalc.ctrl.filter.xml.HandlerSelector;
import com.tf.cvcalc.doc.Book;

public class XmlHandlerSelector extends HandlerSelector {
    public XmlHandlerSelector(Book book) {
        super(book);
    }

    protected BookHandler createHandler(boolean selectNameRange, Book book) {
        BookHandler parser;
        
        // NamedRangeParser holds named ranges and formulas until finishParsing; otherwise
        // XmlBookLoader loads the book with loadDoc set to true.
        if (selectNameRange) {
            parser = new NamedRangeParser(book);
        } else {
            parser = new XmlBookLoader(book, true);
        }
        
        return parser;
    }
}
