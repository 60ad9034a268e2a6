package com.tf.common.i18n;

public class Encodings {
}
