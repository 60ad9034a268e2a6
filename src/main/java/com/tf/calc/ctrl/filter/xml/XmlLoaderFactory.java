/*
 * Plugs the calc-specific XmlHandlerSelector into the shared XML loader, so loading uses
 * CalcSheet-based handlers.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.cvcalc.ctrl.filter.xml.HandlerSelector;
import com.tf.cvcalc.ctrl.filter.xml.XmlLoaderBase;
import com.tf.cvcalc.doc.Book;

public class XmlLoaderFactory extends XmlLoaderBase {
    public XmlLoaderFactory(Book book) {
        super(book);
    }

    protected HandlerSelector createHandlerSelector(Book book) {
        return new XmlHandlerSelector(book);
    }
}
