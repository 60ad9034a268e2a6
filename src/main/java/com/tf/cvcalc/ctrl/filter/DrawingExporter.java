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

/**
 * Builds the Escher records of a book's drawings: the drawing group of the book and the drawing
 * of each sheet. Each sheet with shapes is one drawing, numbered from 1 in sheet order; its shape
 * ids are the drawing number times 1024 plus the shape's own id, the patriarch taking the first.
 */
public class DrawingExporter {
	private static final int DGG = 0xF006, OPT = 0xF00B, SPLIT_MENU_COLORS = 0xF11E, DG = 0xF008, SPGR = 0xF009,
			SP = 0xF00A;

	private final DrawingContext context;

	public DrawingExporter(DrawingContext context) {
		this.context = context;
	}

	/** The book's drawing group container: the id clusters of its drawings and the default properties. */
	public EscherContainer exportDrawingGroup(CalcBook book) {
		ByteArrayOutputStream clusters = new ByteArrayOutputStream();
		int drawings = 0;
		int shapes = 0;
		int spidMax = 0;
		for (int i = 0; i < book.getSheetCount(); i++) {
			IShapeList list = book.getSheet(i).getShapes();
			if (list != null && list.getShapeCount() > 0) {
				drawings++;
				shapes += count(list) + 1;
				spidMax = drawings * 1024 + maxId(list) + 1;
				put32(clusters, drawings);
				put32(clusters, spidMax);
			}
		}
		ByteArrayOutputStream dgg = new ByteArrayOutputStream();
		put32(dgg, spidMax);
		put32(dgg, drawings + 1);
		put32(dgg, shapes);
		put32(dgg, drawings);
		dgg.writeBytes(clusters.toByteArray());
		EscherContainer group = new EscherContainer(EscherContainer.DGG_CONTAINER, 0);
		group.addChild(atom(DGG, 0, 0, dgg.toByteArray()));
		group.addChild(opt(new int[] {0x00BF, 0x00080008, 0x0181, 0x08000041, 0x01C0, 0x08000040}));
		group.addChild(atom(SPLIT_MENU_COLORS, 0, 4, ints(0x0800000D, 0x0800000C, 0x08000017, 0x100000F7)));
		return group;
	}

	/**
	 * The sheet's drawing container: the drawing atom, then the group of the patriarch and the
	 * sheet's shapes, each with its anchor, client data and, when it has text, client textbox.
	 */
	public EscherContainer exportSheetDrawing(Sheet sheet, int sheetIndex) {
		Book book = sheet.getBook();
		int dg = 1;
		for (int i = 0; i < sheetIndex; i++) {
			IShapeList list = book.getSheet(i).getShapes();
			if (list != null && list.getShapeCount() > 0) {
				dg++;
			}
		}
		IShapeList shapes = sheet.getShapes();
		EscherContainer drawing = new EscherContainer(EscherContainer.DG_CONTAINER, 0);
		drawing.addChild(atom(DG, 0, dg, ints(count(shapes) + 1, dg * 1024 + maxId(shapes))));
		EscherContainer group = new EscherContainer(EscherContainer.SPGR_CONTAINER, 0);
		EscherContainer patriarch = new EscherContainer(EscherContainer.SP_CONTAINER, 0);
		patriarch.addChild(atom(SPGR, 1, 0, new byte[16]));
		patriarch.addChild(atom(SP, 2, 0, ints(dg * 1024, 0x005)));
		group.addChild(patriarch);
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			group.addChild(export(sheet, shapes.getShape(i), dg));
		}
		drawing.addChild(group);
		return drawing;
	}

	private EscherContainer export(Sheet sheet, Shape shape, int dg) {
		int spid = dg * 1024 + (int) (shape.getShapeId() & 0x3FF);
		EscherContainer sp = new EscherContainer(EscherContainer.SP_CONTAINER, 0);
		if (shape instanceof GroupShape) {
			sp.addChild(atom(SPGR, 1, 0, new byte[16]));
			sp.addChild(atom(SP, 2, 0, ints(spid, 0x201)));
			sp.addChild(anchor(shape));
			sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_DATA, 0, new byte[0]));
			EscherContainer group = new EscherContainer(EscherContainer.SPGR_CONTAINER, 0);
			group.addChild(sp);
			IShapeList children = ((GroupShape) shape).getChildren();
			for (int i = 0; i < children.getShapeCount(); i++) {
				group.addChild(export(sheet, children.getShape(i), dg));
			}
			return group;
		}
		sp.addChild(atom(SP, 2, shape.getShapeType(), ints(spid, 0xA00)));
		if (shape.getTextObject() != null) {
			// text boxes and comments: no text id, fit text, the info background fill, shadow; a
			// comment not always shown is hidden
			int print = 0x000A0000;
			for (Note note : sheet.getNotes()) {
				if (note.getShape() == shape && !note.isVisible()) {
					print = 0x000A0002;
				}
			}
			sp.addChild(opt(new int[] {0x0080, 0, 0x00BF, 0x00080008, 0x0181, 0x08000050, 0x0183, 0x08000050,
				0x01BF, 0x00100010, 0x023F, 0x00030003, 0x03BF, print}));
		} else {
			sp.addChild(opt(new int[] {0x01BF, 0x00100000}));
		}
		sp.addChild(anchor(shape));
		sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_DATA, 0, new byte[0]));
		if (shape.getTextObject() != null) {
			sp.addChild(new EscherClientRecord(EscherClientRecord.CLIENT_TEXTBOX, 0, new byte[0]));
		}
		return sp;
	}

	/** The client anchor: flags, then column, offset, row, offset of the top left and bottom right corners. */
	private static EscherRecord anchor(Shape shape) {
		int[] a = shape.getAnchor() != null ? shape.getAnchor() : new int[8];
		byte[] data = new byte[18];
		for (int i = 0; i < 8; i++) {
			data[2 + 2 * i] = (byte) a[i];
			data[3 + 2 * i] = (byte) (a[i] >> 8);
		}
		return new EscherClientRecord(EscherClientRecord.CLIENT_ANCHOR, 0, data);
	}

	/** A property table of (id, value) pairs, ids ascending. */
	private static EscherRecord opt(int[] props) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < props.length; i += 2) {
			data.write(props[i]);
			data.write(props[i] >> 8);
			put32(data, props[i + 1]);
		}
		return atom(OPT, 3, props.length / 2, data.toByteArray());
	}

	private static EscherRecord atom(int id, int version, int instance, byte[] data) {
		EscherRecord record = new EscherRecord(id, instance, data);
		record.setVersion(version);
		return record;
	}

	private static int count(IShapeList list) {
		int n = list.getShapeCount();
		for (int i = 0; i < list.getShapeCount(); i++) {
			if (list.getShape(i) instanceof GroupShape) {
				n += count(((GroupShape) list.getShape(i)).getChildren());
			}
		}
		return n;
	}

	private static int maxId(IShapeList list) {
		int max = 0;
		for (int i = 0; i < list.getShapeCount(); i++) {
			Shape shape = list.getShape(i);
			max = Math.max(max, (int) (shape.getShapeId() & 0x3FF));
			if (shape instanceof GroupShape) {
				max = Math.max(max, maxId(((GroupShape) shape).getChildren()));
			}
		}
		return max;
	}

	private static byte[] ints(int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int v : values) {
			put32(out, v);
		}
		return out.toByteArray();
	}

	private static void put32(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}
}
