package com.tf.cvcalc.ctrl.filter;

public interface ProgressSource {
}
