package com.tf.cvcalc.ctrl.filter.xml;

/**
 * Constants of the SpreadsheetML 2003 writers, which implement it; they name their elements and
 * attributes in place, so it holds none.
 */
public interface ExcelXmlConstants {
}
