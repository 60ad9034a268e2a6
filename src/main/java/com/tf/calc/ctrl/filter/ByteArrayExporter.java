package com.tf.calc.ctrl.filter;

import com.tf.drawing.filter.DrawingRecordWriter;

import java.io.ByteArrayOutputStream;

public class ByteArrayExporter extends DrawingRecordWriter {

    /**
     * Each call uses a new exporter and stream, so no state carries between calls. A
     * ByteArrayOutputStream needs no closing.
     */
    public static byte[] encodeData(com.tf.drawing.filter.DrawingRecordHolder chartModel) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        ByteArrayExporter bae = new ByteArrayExporter();
        
        // writes the held record into the byte array.
        bae.write(bas, chartModel.getRecord());
        
        return bas.toByteArray();
    }

    /**
     * Same as encodeData, but it takes the record directly instead of a holder.
     */
    public static byte[] encodeFilter(com.tf.drawing.filter.DrawingRecord chartFilter) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        ByteArrayExporter bae = new ByteArrayExporter();
        
        // writes the record into the byte array.
        bae.write(bas, chartFilter);
        
        return bas.toByteArray();
    }
}
