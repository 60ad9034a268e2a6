/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.ole.compatibility;

import com.tf.ole.compound.ClassId;
import com.tf.ole.compound.StorageData;

/**
 * An object embedded in a document, kept as the
 * content and class id of its OLE2 storage.
 */
public class EmbeddedObject {

	private final ClassId classId;
	private final StorageData data;

	public EmbeddedObject(ClassId classId, StorageData data) {
		this.classId = classId;
		this.data = data;
	}

	public ClassId getClassId() {
		return classId;
	}

	public StorageData getData() {
		return data;
	}
}
