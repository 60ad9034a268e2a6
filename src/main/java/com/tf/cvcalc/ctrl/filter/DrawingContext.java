package com.tf.cvcalc.ctrl.filter;

public class DrawingContext {
}
