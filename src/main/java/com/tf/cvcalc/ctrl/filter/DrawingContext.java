package com.tf.cvcalc.ctrl.filter;

/**
 * The state a drawing export shares between the drawing group and the sheets' drawings.
 */
public class DrawingContext {
}
