package com.tf.cvcalc.ctrl.filter;

/**
 * The base class of the text filters.
 */
public class FilterBase {
}
