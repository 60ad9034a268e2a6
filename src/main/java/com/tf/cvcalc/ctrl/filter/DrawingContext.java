package com.tf.cvcalc.ctrl.filter;

import com.tf.calc.doc.FormControl;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.TextObjectInfo;
import com.tf.cvcalc.doc.chart.ChartDocument;
import com.tf.cvcalc.doc.util.ShapeUtil;
import com.tf.drawing.GroupShape;
import com.tf.drawing.Shape;
import com.tf.drawing.filter.EscherClientRecord;
import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of one sheet's drawing while it is written or read. Written: the drawing id and the
 * shape ids the drawing uses. Read: the sheet's MSODRAWING data and its OBJ, TXO, chart and NOTE
 * records in file order, which {@link #finish(Sheet)} turns into the sheet's shapes and notes.
 */
public class DrawingContext {
	/** The shape property holding the Escher records read that the model does not hold (e.g. the properties). */
	static final String ESCHER_RECORDS = "escherRecords";

	/** The drawing id, its number of shapes (patriarch included) and the largest shape id written or read. */
	int drawingId, shapeCount, lastShapeId;

	private final ByteArrayOutputStream escher = new ByteArrayOutputStream();
	private final List<ObjectInfo> objects = new ArrayList<>();
	private final List<Integer> objectIds = new ArrayList<>();
	private final List<ChartDocument> charts = new ArrayList<>();
	private final List<TextObjectInfo> texts = new ArrayList<>();
	private final List<Object[]> notes = new ArrayList<>();
	private final Map<Integer, Shape> shapesByObject = new HashMap<>();
	private int nextObject, nextText;
	private Note lastNote;

	/** Adds the data of an MSODRAWING record. */
	public void addDrawing(byte[] data, int length) {
		escher.write(data, 0, length);
	}

	/** Adds a BIFF8 OBJ record: its common object data, then the sub-records after them. */
	public void addObject(byte[] data, int length) {
		if (length < 22 || u16(data, 0) != 0x15) {
			return;
		}
		objects.add(new ObjectInfo(u16(data, 4), (short) u16(data, 8), Arrays.copyOfRange(data, 22, length)));
		objectIds.add(u16(data, 6));
		charts.add(null);
	}

	/** Gives the last OBJ record the chart whose substream followed it. */
	public void addChart(ChartDocument chart) {
		if (!charts.isEmpty()) {
			charts.set(charts.size() - 1, chart);
		}
	}

	/** Adds the text of a TXO record. */
	public void addText(TextObjectInfo text) {
		texts.add(text);
	}

	/** Adds a BIFF8 NOTE record: the cell, its flags (2: always shown), its OBJ id and author. */
	public void addNote(int row, int column, int flags, int objectId, String author) {
		notes.add(new Object[] {row, column, flags, objectId, author});
	}

	/** Adds a BIFF5 NOTE record: row 0xFFFF continues the text of the last one. */
	public void addNote(Sheet sheet, int row, int column, String text) {
		if (row == 0xFFFF && lastNote != null) {
			lastNote.setText(lastNote.getText() + text);
		} else {
			ShapeUtil.addNote(sheet, lastNote = new Note(row, column, text));
		}
	}

	/**
	 * Builds the sheet's shapes from the drawing read, in file order: each shape container with
	 * client data takes the next OBJ record, each with a client textbox the next TXO; a chart or
	 * form control OBJ makes an {@link EmbeddedShape}. Then each NOTE gets the shape of its OBJ id.
	 */
	public void finish(Sheet sheet) {
		byte[] bytes = escher.toByteArray();
		for (EscherRecord dg : EscherRecord.read(bytes, 0, bytes.length)) {
			EscherRecord root = dg instanceof EscherContainer
					? ((EscherContainer) dg).findChild(EscherContainer.SPGR_CONTAINER) : null;
			if (root instanceof EscherContainer) {
				EscherRecord[] children = ((EscherContainer) root).getChildren();
				for (int i = 1; i < children.length; i++) {
					if (children[i] instanceof EscherContainer) {
						sheet.getShapes().add(readShape((EscherContainer) children[i]));
					}
				}
			}
		}
		for (Object[] n : notes) {
			Shape shape = shapesByObject.get(n[3]);
			Object text = shape != null ? shape.getTextObject() : null;
			String s = text instanceof TextObjectInfo ? ((TextObjectInfo) text).getText() : "";
			Note note = new Note((Integer) n[0], (Integer) n[1], s);
			note.setAuthor((String) n[4]);
			note.setVisible(((Integer) n[2] & 0x02) != 0);
			if (shape == null) {
				ShapeUtil.addNote(sheet, note);
			} else {
				note.setShape(shape);
				sheet.getNotes().add(note);
				sheet.addRow(note.getRow());
			}
		}
	}

	// a shape container, or a group container whose first child is the group's own shape container
	private Shape readShape(EscherContainer container) {
		boolean group = container.getRecordId() == EscherContainer.SPGR_CONTAINER;
		EscherRecord first = !group ? container : container.getChildCount() > 0 ? container.getChildren()[0] : null;
		if (!(first instanceof EscherContainer)) {
			return new Shape();
		}
		EscherContainer sp = (EscherContainer) first;
		ObjectInfo info = null;
		ChartDocument chart = null;
		int objectId = -1;
		if (sp.findChild(EscherClientRecord.CLIENT_DATA) != null && nextObject < objects.size()) {
			info = objects.get(nextObject);
			chart = charts.get(nextObject);
			objectId = objectIds.get(nextObject++);
		}
		int type = info != null ? info.getObjectType() : -1;
		// OBJ types 7 and 11-20: button, check box, option button, edit box, label, dialog, spinner,
		// scroll bar, list box, group box, drop-down
		Shape shape = group ? new GroupShape() : chart != null || type == 5 ? new EmbeddedShape(chart)
				: type == 7 || type >= 11 && type <= 20 ? new EmbeddedShape(new FormControl(info)) : new Shape();
		if (sp.findChild(EscherClientRecord.CLIENT_TEXTBOX) != null && nextText < texts.size()) {
			shape.setTextObject(texts.get(nextText++));
		}
		List<EscherRecord> kept = new ArrayList<>();
		for (EscherRecord r : sp.getChildren()) {
			byte[] d = r.getData();
			switch (r.getRecordId()) {
				case 0xF00A:
					// the shapes are numbered 1, 2, ... in file order: their OBJ ids when written
					shape.setShapeId(++lastShapeId);
					shape.setShapeType(r.getInstance());
					break;
				case EscherClientRecord.CLIENT_ANCHOR:
					int[] a = new int[8];
					for (int i = 0; i < 8 && 4 + 2 * i <= d.length; i++) {
						a[i] = u16(d, 2 + 2 * i);
					}
					shape.setAnchor(a);
					break;
				case 0xF00F:
					shape.setAnchor(new int[] {i32(d, 0), i32(d, 4), i32(d, 8), i32(d, 12)});
					break;
				case EscherClientRecord.CLIENT_DATA:
				case EscherClientRecord.CLIENT_TEXTBOX:
					break;
				default:
					kept.add(r);
			}
		}
		shape.setProperty(ESCHER_RECORDS, kept);
		if (info != null) {
			shape.setProperty(ShapeUtil.OBJECT_INFO, info);
			shapesByObject.put(objectId, shape);
		}
		EscherRecord[] children = container.getChildren();
		for (int i = 1; group && i < children.length; i++) {
			if (children[i] instanceof EscherContainer) {
				((GroupShape) shape).getChildren().add(readShape((EscherContainer) children[i]));
			}
		}
		return shape;
	}

	/** The blip store (pictures) of a drawing group's records, or null. */
	public static EscherRecord readBlipStore(byte[] dggContainer) {
		for (EscherRecord r : EscherRecord.read(dggContainer, 0, dggContainer.length)) {
			if (r instanceof EscherContainer) {
				return ((EscherContainer) r).findChild(0xF001);
			}
		}
		return null;
	}

	static int u16(byte[] d, int p) {
		return p + 2 <= d.length ? (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8 : 0;
	}

	static int i32(byte[] d, int p) {
		return u16(d, p) | u16(d, p + 2) << 16;
	}
}
