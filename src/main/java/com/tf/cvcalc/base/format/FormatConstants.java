package com.tf.cvcalc.base.format;

public interface FormatConstants {
}
