/*
 * Writes cell notes, a chart shape, pictures, groups and embedded storages through the export
 * filters and reads them back through the import filters and through Apache POI's HSSF model. It
 * checks that text, author, visibility, position, anchors and chart records survive each trip.
 * save and open wrap a factory filter chosen by a numeric id around a FilterContext that points at
 * a file in the temporary directory. The last test builds the Escher drawing records directly with
 * DrawingExporter and checks that every record's length field matches the bytes written.
 */
package com.tf.cvcalc.ctrl.filter;

import static org.junit.jupiter.api.Assertions.*;

import com.tf.calc.ctrl.filter.ByteArrayExporter;
import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcChart;
import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.chart.ChartDocument;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;
import com.tf.cvcalc.doc.util.ShapeUtil;
import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherRecord;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.apache.poi.hssf.usermodel.*;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DrawingTest {

	@TempDir
	Path dir;

	static Note note(Sheet s, int row, int col, String text, String author, boolean visible) {
		// Author and visibility are set before ShapeUtil.addNote hands the note to the sheet.
		Note n = new Note(row, col, text);
		n.setAuthor(author);
		n.setVisible(visible);
		ShapeUtil.addNote(s, n);
		return n;
	}

	Path save(Book b, int id, String name) throws Exception {
		Path file = dir.resolve(name);
		DocumentFilter f = new ExportFilterFactory().createFilter(id);
		f.configure(new FilterContext(b, file.toString()));
		assertTrue(f.execute());
		return file;
	}

	/**
	 * The import filter fills the context, and the book is taken from the context after execute.
	 */
	static Book open(Path file, int id) throws Exception {
		DocumentFilter f = new ImportFilterFactory().createFilter(id);
		FilterContext ctx = new FilterContext();
		ctx.setPath(file.toString());
		f.configure(ctx);
		f.execute();
		return ctx.getBook();
	}

	@Test
	void commentsAndChartRoundTripThroughXls() throws Exception {
		CalcDocument b = new CalcDocument();
		Sheet s = b.addSheet("Notes");
		s.setNumberCell(0, 0, 1, (short) 0);
		note(s, 0, 0, "first note", "Ann", false);
		note(s, 4, 2, "two\nlines", "Bo", true);
		Sheet c = b.addSheet("Chart");
		note(c, 1, 1, "beside", "Cy", false);
		CalcChart chart = new CalcChart(b);
		byte[] records = {0x33, 0x10, 0, 0, 0x34, 0x10, 0, 0}; // BEGIN, END
		chart.setRecords(records);
		EmbeddedShape shape = new EmbeddedShape(chart);
		shape.setShapeId(7);
		shape.setShapeType(201);
		shape.setAnchor(new int[] {3, 0, 2, 0, 8, 0, 15, 0});
		c.getShapes().add(shape);
		Path file = save(b, 0, "c.xls");

		// POI reads the saved file on its own, so these checks show the notes are readable by a
		// separate xls reader and not only by this code.
		HSSFSheet hs = new HSSFWorkbook(new FileInputStream(file.toFile())).getSheetAt(0);
		HSSFComment first = hs.getCellComment(new CellAddress(0, 0));
		assertEquals("first note", first.getString().getString());
		assertEquals("Ann", first.getAuthor());
		assertFalse(first.isVisible());
		assertTrue(hs.getCellComment(new CellAddress(4, 2)).isVisible());

		Book back = open(file, 2);
		Sheet s2 = back.getSheet(0);
		// Notes come back in the order they were added, so index 1 is the note at row 4, column 2.
		assertEquals(2, s2.getNotes().size());
		Note n = s2.getNotes().get(1);
		assertEquals("two\nlines", n.getText());
		assertEquals("Bo", n.getAuthor());
		assertEquals(4, n.getRow());
		assertEquals(2, n.getColumn());
		assertTrue(n.isVisible());
		// The note read back refers to the very shape object held at index 1 of the sheet's shape
		// list.
		assertSame(n.getShape(), s2.getShapes().getShape(1));
		Sheet c2 = back.getSheet(1);
		assertEquals("beside", c2.getNotes().get(0).getText());
		EmbeddedShape e = (EmbeddedShape) c2.getShapes().getShape(1);
		assertArrayEquals(records, ((ChartDocument) e.getContent()).getRecords());
		assertArrayEquals(shape.getAnchor(), e.getAnchor());
		// The shape id set to 7 before saving reads back as 2, so ids are not carried through the
		// file.
		assertEquals(2, e.getShapeId());

		// saved again, the comment and chart shapes read are written from what was kept
		Book again = open(save(back, 0, "d.xls"), 2);
		assertEquals("first note", again.getSheet(0).getNotes().get(0).getText());
		assertInstanceOf(CalcChart.class, ((EmbeddedShape) again.getSheet(1).getShapes().getShape(1)).getContent());

		// BIFF5 keeps the note text in NOTE records
		Book old = open(save(b, 5, "e.xls"), 2);
		assertEquals("two\nlines", old.getSheet(0).getNotes().get(1).getText());
		assertEquals(2, old.getSheet(0).getShapes().getShapeCount());
	}

	@Test
	void commentRoundTripThroughXml() throws Exception {
		Path xml = dir.resolve("in.xml");
		// The comment text is HTML-namespaced rich text. Its runs, the bold "Di:" and a run that
		// starts with the character reference for a newline, must come back joined as "Di:\na &
		// b".
		Files.writeString(xml, "<?xml version=\"1.0\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
				+ " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"S\"><Table><Row>"
				+ "<Cell><Data ss:Type=\"Number\">5</Data><Comment ss:Author=\"Di\" ss:ShowAlways=\"1\">"
				+ "<ss:Data xmlns=\"http://www.w3.org/TR/REC-html40\"><B><Font>Di:</Font></B><Font>&#10;a &amp; b</Font>"
				+ "</ss:Data></Comment></Cell></Row></Table></Worksheet></Workbook>");
		Book b = open(xml, 4);
		Note n = b.getSheet(0).getNotes().get(0);
		assertEquals("Di:\na & b", n.getText());
		assertEquals("Di", n.getAuthor());
		assertTrue(n.isVisible());

		HSSFComment c = new HSSFWorkbook(new FileInputStream(save(b, 0, "x.xls").toFile())).getSheetAt(0)
				.getCellComment(new CellAddress(0, 0));
		assertEquals("Di:\na & b", c.getString().getString());

		// This note sits on a cell with no value, so the XML output must still produce a cell to
		// carry it; it is read back below at row 6, column 4.
		note(b.getSheet(0), 6, 4, "on an empty cell", null, false);
		Path out = save(b, 1, "out.xml");
		// The attributes are matched as exact text, so their order and quoting in the output
		// matter.
		assertTrue(Files.readString(out).contains("<Comment ss:Author=\"Di\" ss:ShowAlways=\"1\">"));
		Sheet s = open(out, 4).getSheet(0);
		assertEquals("Di:\na & b", s.getNotes().get(0).getText());
		Note back = s.getNotes().get(1);
		assertEquals("on an empty cell", back.getText());
		assertEquals(6, back.getRow());
		assertEquals(4, back.getColumn());
	}

	@Test
	void picturesGroupsAndStoragesReadAreWrittenBack() throws Exception {
		// POI builds the source file: a picture, a group whose children are placed by child
		// anchors, and an OLE package object that reuses the picture index.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFPatriarch p = wb.createSheet("S").createDrawingPatriarch();
		int pic = wb.addPicture(new byte[] {1, 2, 3, 4}, Workbook.PICTURE_TYPE_PNG);
		p.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 1, (short) 3, 4), pic);
		HSSFShapeGroup g = p.createGroup(new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 1, (short) 8, 6));
		g.createShape(new HSSFChildAnchor(10, 20, 500, 600)).setShapeType(HSSFSimpleShape.OBJECT_TYPE_OVAL);
		g.createTextbox(new HSSFChildAnchor(500, 500, 900, 900)).setString(new HSSFRichTextString("in group"));
		p.createObjectData(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 8, (short) 3, 12),
				wb.addOlePackage(new byte[] {5}, "a.txt", "a.txt", "a.txt"), pic);
		Path in = dir.resolve("p.xls");
		wb.write(in.toFile());

		// The file is read with import id 2, written with export id 0, and then opened by POI to
		// inspect the result.
		HSSFWorkbook out = new HSSFWorkbook(new FileInputStream(save(open(in, 2), 0, "q.xls").toFile()));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, out.getAllPictures().get(0).getData());
		List<HSSFShape> shapes = out.getSheetAt(0).getDrawingPatriarch().getChildren();
		assertEquals(1, ((HSSFPicture) shapes.get(0)).getPictureIndex());
		List<HSSFShape> children = ((HSSFShapeGroup) shapes.get(1)).getChildren();
		// The child anchor's right edge of 500 survives inside the group.
		assertEquals(500, children.get(0).getAnchor().getDx2());
		assertEquals("in group", ((HSSFTextbox) children.get(1)).getString().getString());
		// The embedded storage keeps its directory name through the round trip.
		assertEquals("MBD00000001", ((HSSFObjectData) shapes.get(2)).getDirectory().getName());
	}

	@Test
	void escherSizesAddUp() {
		CalcDocument b = new CalcDocument();
		// The empty first sheet puts S at sheet index 1, which matches the drawing number 1 passed
		// to exportSheetDrawing.
		b.addSheet("Empty");
		Sheet s = b.addSheet("S");
		note(s, 0, 0, "n", null, false);
		note(s, 2, 2, "m", null, true);
		EscherContainer dg = new DrawingExporter(new DrawingContext()).exportSheetDrawing(s, 1);
		byte[] all = ByteArrayExporter.exportContainer(dg);
		checkLengths(dg);
		assertEquals(dg.getSize(), all.length);
		// read back, the records give the same bytes
		assertArrayEquals(all, EscherRecord.read(all, 0, all.length).get(0).toByteArray());

		// front: dg header, dg atom (drawing 1: 3 shapes, last id 1026), group header
		byte[] front = ByteArrayExporter.exportDrawing(dg);
		// The dg atom's data starts at offset 16, after two 8-byte headers. The shape count is at
		// byte 16 and the last id is at bytes 20 and 21, little-endian.
		assertEquals(8 + 16 + 8, front.length);
		assertEquals(3, front[16]);
		assertEquals(1026, (front[20] & 0xFF) | (front[21] & 0xFF) << 8);
		EscherContainer group = (EscherContainer) dg.findChild(EscherContainer.SPGR_CONTAINER);
		assertEquals(8, ByteArrayExporter.exportGroupHeader(group).length);
		EscherContainer comment = (EscherContainer) group.getChildren()[1];
		byte[] shape = ByteArrayExporter.exportShape(comment);
		// The shape bytes are exactly 8 shorter than the container, which is the header of its
		// empty client textbox record.
		assertEquals(comment.getSize() - 8, shape.length); // without the empty client textbox
		// Bytes 4 and 5 of the shape header hold the low 16 bits of the length, little-endian.
		assertEquals(comment.getLength(), (shape[4] & 0xFF) | (shape[5] & 0xFF) << 8);

		// the group: one cluster per drawing after the 16-byte head
		EscherContainer dgg = new DrawingExporter(new DrawingContext()).exportDrawingGroup(b);
		checkLengths(dgg);
		EscherRecord atom = dgg.getChildren()[0];
		// A length of 24 means the 16-byte head plus one 8-byte cluster.
		assertEquals(16 + 8, atom.getLength());
		// The first two data bytes read 1027, one more than the last id, 1026, seen in the sheet
		// drawing above.
		assertEquals(1027, atom.getData()[0] & 0xFF | (atom.getData()[1] & 0xFF) << 8);
	}

	// each container's length is the sum of its children's sizes
	static void checkLengths(EscherRecord r) {
		byte[] b = r.toByteArray();
		// Bytes 4 to 6 of the 8-byte header are read as a little-endian length, which must equal
		// the bytes after the header. This holds for atoms as well as containers.
		assertEquals(b.length - 8, (b[4] & 0xFF) | (b[5] & 0xFF) << 8 | (b[6] & 0xFF) << 16);
		if (r instanceof EscherContainer) {
			int sum = 0;
			for (EscherRecord c : ((EscherContainer) r).getChildren()) {
				// Each child is checked recursively before its size is added, so a wrong length is
				// reported at the deepest record that has it.
				checkLengths(c);
				sum += c.getSize();
			}
			assertEquals(sum, r.getLength());
		}
	}
}
