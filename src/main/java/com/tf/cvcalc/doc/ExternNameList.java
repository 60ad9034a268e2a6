package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexedList;

/**
 * The extern names of a supporting book, in the order formulas index them.
 */
public class ExternNameList extends IndexedList {
}
