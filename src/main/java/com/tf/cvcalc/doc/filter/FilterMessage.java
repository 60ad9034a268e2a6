package com.tf.cvcalc.doc.filter;

/**
 * Placeholder of the filter API; the filters return none.
 */
public class FilterMessage {
}
