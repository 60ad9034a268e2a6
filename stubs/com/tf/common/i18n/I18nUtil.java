package com.tf.common.i18n;

public class I18nUtil {
}
