/* Replacement for the office suite's shared library class of this name, doing its work in plain Java and Apache POI. */
package com.tf.ole.compound;

import org.apache.poi.hpsf.ClassID;

/**
 * The class id (CLSID) of a storage in an OLE2
 * compound file.
 */
public class ClassId extends ClassID {

	/**
	 * The root storage's class id of a spreadsheet workbook file.
	 */
	public static final ClassId ROOT = new ClassId("{00020820-0000-0000-C000-000000000046}");

	/**
	 * @param text the id as {@code {xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}}
	 */
	public ClassId(String text) {
		super(text);
	}
}
