/* Replacement for the office suite's shared library class of this name, doing its work in plain Java and Apache POI. */
package com.tf.ole.compatibility;

import com.tf.ole.compound.ClassId;
import com.tf.ole.compound.StorageData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;

/**
 * A document's embedded objects by storage name.
 */
public class EmbeddedObjectTable extends Hashtable<String, EmbeddedObject> {

	/**
	 * Adds each storage of a compound file's root (embedded objects, macros, ...) with its content and class id.
	 */
	public void read(DirectoryEntry root) throws IOException {
		for (Entry e : root) {
			if (e instanceof DirectoryEntry) {
				DirectoryEntry dir = (DirectoryEntry) e;
				ClassId id = dir.getStorageClsid() != null ? new ClassId(dir.getStorageClsid().toString()) : null;
				put(dir.getName(), new EmbeddedObject(id, content(dir)));
			}
		}
	}

	private static StorageData content(DirectoryEntry dir) throws IOException {
		StorageData data = new StorageData();
		for (Entry e : dir) {
			if (e instanceof DirectoryEntry) {
				data.getStorages().put(e.getName(), content((DirectoryEntry) e));
			} else if (e instanceof DocumentEntry) {
				try (InputStream in = new DocumentInputStream((DocumentEntry) e)) {
					data.getStreams().put(e.getName(), in.readAllBytes());
				}
			}
		}
		return data;
	}
}
