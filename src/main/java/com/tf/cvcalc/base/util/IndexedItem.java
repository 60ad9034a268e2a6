package com.tf.cvcalc.base.util;

/**
 * An item kept by an {@link IndexedList}; its index is its position there.
 */
public interface IndexedItem {
}
