/* Replacement for the office suite's drawing library class: an Escher record whose data the host application gives. */
package com.tf.drawing.filter;

/**
 * A client record: the anchor of a shape on the sheet, its client data (the OBJ record follows
 * it in the sheet stream), or its client textbox (the TXO record follows).
 */
public class EscherClientRecord extends EscherRecord {
	public static final int CLIENT_TEXTBOX = 0xF00D, CLIENT_ANCHOR = 0xF010, CLIENT_DATA = 0xF011;

	public EscherClientRecord(int recordId, int instance, byte[] data) {
		super(recordId, instance, data);
	}
}
