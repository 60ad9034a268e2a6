/* Replacement for the office suite's drawing library class: an Escher container record. */
package com.tf.drawing.filter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An Escher container (version 15): its data are its child records.
 */
public class EscherContainer extends EscherRecord {
	/** The record type of the group container. */
	public static final int SPGR_CONTAINER = 0xF003;

	private final List<EscherRecord> children = new ArrayList<>();

	public EscherContainer(int recordId, int instance) {
		super(recordId, instance, null);
		version = 0xF;
	}

	public void addChild(EscherRecord child) {
		children.add(child);
	}

	public EscherRecord[] getChildren() {
		return children.toArray(new EscherRecord[0]);
	}

	public int getChildCount() {
		return children.size();
	}

	/** The first direct child of the type, or null. */
	public EscherRecord findChild(int recordId) {
		for (EscherRecord child : children)
			if (child.getRecordId() == recordId)
				return child;
		return null;
	}

	public int getLength() {
		int len = 0;
		for (EscherRecord child : children)
			len += child.getSize();
		return len;
	}

	public byte[] getData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (EscherRecord child : children)
			out.writeBytes(child.toByteArray());
		return out.toByteArray();
	}

	public byte[] toByteArray() {
		data = getData();
		return super.toByteArray();
	}
}
