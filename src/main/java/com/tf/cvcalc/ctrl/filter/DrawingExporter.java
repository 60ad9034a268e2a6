package com.tf.cvcalc.ctrl.filter;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Sheet;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;
import com.tf.drawing.filter.EscherClientRecord;
import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Escher records of a book's drawings: the drawing group of the book and the drawing
 * of each sheet. Sheets with shapes are drawings 1, 2, ... in sheet order; a shape's Escher id is
 * its drawing id times 1024 plus the low ten bits of its shape id (its OBJ id), the patriarch's
 * low bits are 0.
 */
public class DrawingExporter {
	private final DrawingContext context;

	public DrawingExporter(DrawingContext context) {
		this.context = context;
	}

	/**
	 * The book's drawing group container: the dgg atom with one id cluster per drawing, the
	 * pictures read, the default shape properties and the split menu colours.
	 */
	public EscherContainer exportDrawingGroup(CalcBook book) {
		ByteArrayOutputStream clusters = new ByteArrayOutputStream();
		int drawings = 0, shapes = 0, maxId = 0;
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (hasShapes(book.getSheet(i))) {
				exportSheetDrawing(book.getSheet(i), i);
				drawings++;
				shapes += context.shapeCount;
				maxId = context.drawingId << 10 | context.lastShapeId;
				clusters.writeBytes(ints(context.drawingId, context.lastShapeId + 1));
			}
		}
		EscherContainer dgg = new EscherContainer(0xF000, 0);
		ByteArrayOutputStream atom = new ByteArrayOutputStream();
		atom.writeBytes(ints(maxId + 1, drawings + 1, shapes, drawings));
		atom.writeBytes(clusters.toByteArray());
		dgg.addChild(new EscherRecord(0xF006, 0, atom.toByteArray()));
		if (book.getBlipStore() != null) {
			dgg.addChild(book.getBlipStore());
		}
		dgg.addChild(properties(0xBF, 0x00080008, 0x181, 0x08000041, 0x1C0, 0x08000040));
		dgg.addChild(new EscherRecord(0xF11E, 4, ints(0x0800000D, 0x0800000C, 0x08000017, 0x100000F7)));
		return dgg;
	}

	/**
	 * The sheet's drawing container: the dg atom and the root group container, whose first
	 * child is the patriarch and whose others are the sheet's shapes in order.
	 */
	public EscherContainer exportSheetDrawing(Sheet sheet, int sheetIndex) {
		Book book = sheet.getBook();
		int id = 1;
		for (int i = 0; i < sheetIndex; i++) {
			id += hasShapes(book.getSheet(i)) ? 1 : 0;
		}
		context.drawingId = id;
		context.shapeCount = 1;
		context.lastShapeId = 0;
		EscherContainer root = new EscherContainer(EscherContainer.SPGR_CONTAINER, 0);
		EscherContainer patriarch = new EscherContainer(0xF004, 0);
		patriarch.addChild(new EscherRecord(0xF009, 0, new byte[16]).setVersion(1));
		patriarch.addChild(new EscherRecord(0xF00A, 0, ints(id << 10, 0x05)).setVersion(2));
		root.addChild(patriarch);
		IShapeList shapes = sheet.getShapes();
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			root.addChild(exportShape(shapes.getShape(i), sheet, false));
		}
		EscherContainer dg = new EscherContainer(0xF002, 0);
		dg.addChild(new EscherRecord(0xF008, id, ints(context.shapeCount, id << 10 | context.lastShapeId)));
		dg.addChild(root);
		return dg;
	}

	/**
	 * A shape container (sp atom, the records kept from reading or made for a comment, anchor,
	 * client data, client textbox when the shape has text), or for a group a group container
	 * whose first child is that of the group and whose others are its shapes.
	 */
	@SuppressWarnings("unchecked")
	private EscherContainer exportShape(Shape shape, Sheet sheet, boolean child) {
		boolean group = shape instanceof GroupShape;
		int low = (int) (shape.getShapeId() & 0x3FF);
		context.shapeCount++;
		context.lastShapeId = Math.max(context.lastShapeId, low);
		Object kept = shape.getProperty(DrawingContext.ESCHER_RECORDS);
		List<EscherRecord> records = new ArrayList<>();
		if (kept instanceof List) {
			records.addAll((List<EscherRecord>) kept);
		}
		EscherContainer sp = new EscherContainer(0xF004, 0);
		EscherRecord spgr = take(records, 0xF009);
		if (group) {
			sp.addChild(spgr != null ? spgr : new EscherRecord(0xF009, 0, new byte[16]).setVersion(1));
		}
		int flags = (group ? 0x201 : 0xA00) | (child ? 0x02 : 0);
		int id = context.drawingId << 10 | low;
		sp.addChild(new EscherRecord(0xF00A, shape.getShapeType(), ints(id, flags)).setVersion(2));
		for (Note note : sheet.getNotes()) {
			if (note.getShape() == shape) {
				records.add(0, commentProperties(take(records, 0xF00B), note.isVisible()));
			}
		}
		for (EscherRecord r : records) {
			sp.addChild(r);
		}
		int[] a = shape.getAnchor() != null ? shape.getAnchor() : new int[8];
		if (a.length == 4) {
			sp.addChild(new EscherRecord(0xF00F, 0, ints(a[0], a[1], a[2], a[3])));
		} else {
			byte[] d = new byte[18];
			for (int i = 0; i < 8; i++) {
				d[2 + 2 * i] = (byte) a[i];
				d[3 + 2 * i] = (byte) (a[i] >> 8);
			}
			sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_ANCHOR, 0, d));
		}
		sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_DATA, 0, null));
		if (shape.getTextObject() != null) {
			sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_TEXTBOX, 0, null));
		}
		if (!group) {
			return sp;
		}
		EscherContainer container = new EscherContainer(EscherContainer.SPGR_CONTAINER, 0);
		container.addChild(sp);
		IShapeList children = ((GroupShape) shape).getChildren();
		for (int i = 0; i < children.getShapeCount(); i++) {
			container.addChild(exportShape(children.getShape(i), sheet, true));
		}
		return container;
	}

	/**
	 * A comment's properties: those read with the hidden flag set from the note, or else a
	 * comment box's (text id, fit text, fill colours, shadow, hidden flag).
	 */
	private static EscherRecord commentProperties(EscherRecord opt, boolean visible) {
		int hidden = visible ? 0x000A0000 : 0x000A0002;
		if (opt == null) {
			return properties(0x80, 0, 0xBF, 0x00080008, 0x181, 0x08000050, 0x183, 0x08000050, 0x1BF, 0x00110010,
					0x23F, 0x00030003, 0x3BF, hidden);
		}
		byte[] d = opt.getData();
		int n = opt.getInstance();
		for (int i = 0; i < n && 6 * i + 6 <= d.length; i++) {
			if ((DrawingContext.u16(d, 6 * i) & 0x3FFF) == 0x3BF) {
				d = d.clone();
				System.arraycopy(ints(DrawingContext.i32(d, 6 * i + 2) & ~0x02 | hidden), 0, d, 6 * i + 2, 4);
				return new EscherRecord(0xF00B, n, d).setVersion(3);
			}
		}
		byte[] e = new byte[d.length + 6];
		int at = Math.min(6 * n, d.length);
		System.arraycopy(d, 0, e, 0, at);
		e[at] = (byte) 0xBF;
		e[at + 1] = 0x03;
		System.arraycopy(ints(hidden), 0, e, at + 2, 4);
		System.arraycopy(d, at, e, at + 6, d.length - at);
		return new EscherRecord(0xF00B, n + 1, e).setVersion(3);
	}

	// removes and returns the first record of the type, or null
	private static EscherRecord take(List<EscherRecord> records, int recordId) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getRecordId() == recordId) {
				return records.remove(i);
			}
		}
		return null;
	}

	// a properties record of simple properties given as id, value pairs
	private static EscherRecord properties(int... pairs) {
		byte[] d = new byte[pairs.length * 3];
		for (int i = 0; i < pairs.length; i += 2) {
			d[3 * i] = (byte) pairs[i];
			d[3 * i + 1] = (byte) (pairs[i] >> 8);
			System.arraycopy(ints(pairs[i + 1]), 0, d, 3 * i + 2, 4);
		}
		return new EscherRecord(0xF00B, pairs.length / 2, d).setVersion(3);
	}

	private static byte[] ints(int... values) {
		byte[] b = new byte[4 * values.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (values[i / 4] >> (8 * (i % 4)));
		}
		return b;
	}

	private static boolean hasShapes(Sheet sheet) {
		return sheet.getShapes().getShapeCount() > 0;
	}
}
