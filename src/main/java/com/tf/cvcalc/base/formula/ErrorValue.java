package com.tf.cvcalc.base.formula;

public class ErrorValue {
}
