package com.tf.cvcalc.doc.util;

import com.tf.calc.doc.FormControl;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.TextObjectInfo;
import com.tf.cvcalc.ctrl.filter.ObjectInfo;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;

/**
 * Shape helpers of the calc document.
 */
public class ShapeUtil {
	/** The shape property that holds the shape's {@link ObjectInfo} (its OBJ record as read). */
	public static final String OBJECT_INFO = "objectInfo";
	/** OBJ record object types. */
	private static final byte CHART = 5, TEXT = 6, COMMENT = 0x19, OFFICE_ART = 0x1E;

	/**
	 * The OBJ object type of a sheet's shape: a comment when one of the notes holds it, a chart
	 * when it shows a chart, else the type its object info gives, else a text box when it has
	 * text, else an office art object.
	 */
	public static byte getObjectType(Iterable<?> notes, Shape shape) {
		if (shape instanceof GroupShape)
			return (byte) ((GroupShape) shape).getObjectType();
		if (notes != null)
			for (Object o : notes)
				if (((Note) o).getShape() == shape)
					return COMMENT;
		if (shape instanceof EmbeddedShape) {
			Object content = ((EmbeddedShape) shape).getContent();
			if (content instanceof FormControl)
				return (byte) ((FormControl) content).getObjectInfo().getObjectType();
			if (content != null)
				return CHART;
		}
		Object info = shape.getProperty(OBJECT_INFO);
		if (info instanceof ObjectInfo)
			return (byte) ((ObjectInfo) info).getObjectType();
		return shape.getTextObject() != null ? TEXT : OFFICE_ART;
	}

	/**
	 * Adds a note to the sheet with its comment shape: a text box holding the note's text,
	 * anchored from one column right and one row above the cell, three columns wide and four rows
	 * high, with a note's OBJ record data, added to the sheet's shapes with the next free shape id
	 * (1, 2, ... within the sheet). The note's row is made when missing, so that the row writers
	 * see the note.
	 */
	public static Shape addNote(Sheet sheet, Note note) {
		IShapeList shapes = sheet.getShapes();
		long id = 0;
		for (int i = 0; i < shapes.getShapeCount(); i++)
			id = Math.max(id, shapes.getShape(i).getShapeId() & 0x3FF);
		Shape shape = new Shape();
		shape.setShapeId(id + 1);
		shape.setShapeType(202);
		int row = Math.max(note.getRow() - 1, 0), col = note.getColumn() + 1;
		shape.setAnchor(new int[] { col, 15, row, 10, col + 2, 15, row + 4, 4 });
		shape.setTextObject(new TextObjectInfo(note.getText(), null));
		// a note's OBJ: locked, printed, auto line; a note structure of zeros, the end
		byte[] data = new byte[30];
		data[0] = 0x0D;
		data[2] = 0x16;
		shape.setProperty(OBJECT_INFO, new ObjectInfo(COMMENT, (short) 0x4011, data));
		shapes.add(shape);
		note.setShape(shape);
		sheet.getNotes().add(note);
		sheet.addRow(note.getRow());
		return shape;
	}
}
