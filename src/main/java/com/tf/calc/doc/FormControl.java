package com.tf.calc.doc;

import com.tf.cvcalc.ctrl.filter.ObjectInfo;

/**
 * A form control (button, check box, list box, ...) shown by an embedded shape; its OBJ record
 * data, kept as read, say which control it is.
 */
public class FormControl {
	private final ObjectInfo objectInfo;

	public FormControl(ObjectInfo objectInfo) {
		this.objectInfo = objectInfo;
	}

	public ObjectInfo getObjectInfo() {
		return objectInfo;
	}
}
