/* Replacement for the office suite's shared library class of this name, doing its work in plain Java. */
package com.tf.ole.compatibility;

import com.tf.ole.compound.CompoundFileWriter;
import com.tf.ole.compound.StorageData;

import java.io.IOException;
import java.util.Map;

/**
 * Writes an embedded object's storage content into a
 * compound file.
 */
public class EmbeddedObjectWriter {

	/**
	 * Writes the streams of {@code data} into the storage {@code storageId} (an id from
	 * {@link CompoundFileWriter#addStorage}) and its storages below it.
	 */
	public static void write(CompoundFileWriter writer, StorageData data, int storageId) throws EmbeddedObjectException {
		try {
			write(writer, data, storageId, writer.getStoragePath(storageId));
		} catch (IOException e) {
			throw new EmbeddedObjectException("cannot write an embedded object", e);
		}
	}

	private static void write(CompoundFileWriter writer, StorageData data, int id, String path) throws IOException {
		for (Map.Entry<String, byte[]> s : data.getStreams().entrySet()) {
			writer.addStream(id, s.getKey(), s.getValue());
		}
		for (Map.Entry<String, StorageData> s : data.getStorages().entrySet()) {
			String sub = path + s.getKey() + "/";
			write(writer, s.getValue(), writer.addStorage(sub, null), sub);
		}
	}
}
