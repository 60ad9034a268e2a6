package com.tf.cvcalc.ctrl.filter;

/**
 * The base class of the text writer.
 */
public class FilterBase {
}
