package com.tf.cvcalc.base.util;

public class Cell {
}
