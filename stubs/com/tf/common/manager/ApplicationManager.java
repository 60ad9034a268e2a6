package com.tf.common.manager;

public class ApplicationManager {
}
