package com.tf.cvcalc.base.filter;

public class IndexMapper {
}
