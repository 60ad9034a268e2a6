package com.tf.common.manager;

public interface ProfileChangeListener {
}
