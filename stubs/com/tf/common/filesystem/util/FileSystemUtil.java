package com.tf.common.filesystem.util;

public class FileSystemUtil {
}
