/*
 * Collects BIFF records in an in-memory byte stream: each record is built in the inherited buffer
 * after writeRecordHeader and appended whole by flushRecord.
 */
package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.filter.FilterException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BiffStreamWriter extends BiffStringWriter {
    private ByteArrayOutputStream stream;

    /**
     * Constructor
     */
    public BiffStreamWriter() {
        stream = new ByteArrayOutputStream();
    }

    protected void flushRecord() throws FilterException {
        // the record length excludes the 4 header bytes
        putShortAt((short) (position - 4), 2);
        stream.write(buffer, 0, position);
    }

    public void beginRecord(int recordLength) throws IOException {
        // nop
    }

    protected ByteArrayOutputStream getStream() {
        return stream;
    }

}
