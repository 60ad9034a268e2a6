package com.tf.calc.ctrl.filter;

import com.tf.drawing.filter.DrawingRecord;
import com.tf.drawing.filter.DrawingRecordHolder;
import com.tf.drawing.filter.DrawingRecordWriter;
import com.tf.drawing.filter.EscherClientRecord;
import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherRecord;

import java.io.ByteArrayOutputStream;

public class ByteArrayExporter extends DrawingRecordWriter {

    /**
     * Each call uses a new exporter and stream, so no state carries between calls. A
     * ByteArrayOutputStream needs no closing.
     */
    public static byte[] encodeData(DrawingRecordHolder holder) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        
        // writes the held record into the byte array.
        new ByteArrayExporter().write(bas, holder.getRecord());
        
        return bas.toByteArray();
    }

    /**
     * Same as encodeData, but it takes the record directly instead of a holder.
     */
    public static byte[] encodeRecord(DrawingRecord record) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        
        // writes the record into the byte array.
        new ByteArrayExporter().write(bas, record);
        
        return bas.toByteArray();
    }

    /**
     * A whole container, children included.
     */
    public static byte[] exportContainer(EscherContainer container) {
        return encodeRecord(container);
    }

    /**
     * The front of a sheet's drawing: the dg container's header, its other children before the
     * group container (the dg atom), and the group container's header. The shapes follow through
     * exportShape and exportGroupHeader, the solver container through exportContainer.
     */
    public static byte[] exportDrawing(EscherContainer drawing) {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bas.writeBytes(drawing.getHeader());
        for (EscherRecord child : drawing.getChildren()) {
            if (child.getRecordId() == EscherContainer.SPGR_CONTAINER) {
                bas.writeBytes(child.getHeader());
                break;
            }
            bas.writeBytes(encodeRecord(child));
        }
        return bas.toByteArray();
    }

    /**
     * A shape container without its client textbox, which the writer puts in a record of its own.
     */
    public static byte[] exportShape(EscherContainer shape) {
        EscherContainer copy = new EscherContainer(shape.getRecordId(), shape.getInstance());
        for (EscherRecord child : shape.getChildren()) {
            if (child.getRecordId() != EscherClientRecord.CLIENT_TEXTBOX) {
                copy.addChild(child);
            }
        }
        byte[] bytes = encodeRecord(copy);
        // the length stays the whole container's, the textbox follows in the next record
        System.arraycopy(shape.getHeader(), 4, bytes, 4, 4);
        return bytes;
    }

    /**
     * Only the 8-byte header of a group container; its children follow.
     */
    public static byte[] exportGroupHeader(EscherContainer group) {
        return group.getHeader();
    }

    public static byte[] exportClientTextbox(EscherClientRecord textbox) {
        return encodeRecord(textbox);
    }
}
