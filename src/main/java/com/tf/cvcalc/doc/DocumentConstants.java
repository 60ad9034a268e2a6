package com.tf.cvcalc.doc;

/**
 * The document model's constants, shared by the filters that implement this interface.
 */
public interface DocumentConstants {
}
