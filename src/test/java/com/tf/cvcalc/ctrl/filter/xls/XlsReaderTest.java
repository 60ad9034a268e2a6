/*
 * Tests the spreadsheet import filter by building files in memory, reading them into a Book and
 * checking cell text, formula token bytes, formats and sheet settings. Files come from two
 * sources: Apache POI's HSSF workbook, or record-by-record byte streams that rec appends and
 * compound packs as one named document of an OLE2 compound file. Both read overloads end in the
 * same place: the byte form wraps the input in a FilterContext, and the context form runs the
 * filter and returns the book it filled. One test also exports the read book to a temporary
 * directory and reads each written file back.
 */
package com.tf.cvcalc.ctrl.filter.xls;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tf.calc.ctrl.filter.ExportFilterFactory;
import com.tf.calc.ctrl.filter.FilterException;
import com.tf.calc.ctrl.filter.ImportFilterFactory;
import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XlsReaderTest {

    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards; only the export
     * round-trip test writes into it.
     */
    @TempDir
    Path dir;

    /**
     * The book is fetched from the context only after execute, so it is the one the filter filled.
     * configure must come before execute, because the filter learns its input only from the
     * context. Any failure of the filter, such as the FilterException of the last test, reaches
     * the caller unchanged.
     */
    private static Book read(FilterContext ctx) throws IOException {
        DocumentFilter filter = new ImportFilterFactory().createFilter(2);
        filter.configure(ctx);
        filter.execute();
        return ctx.getBook();
    }

    /**
     * Hands the filter a stream rather than a path, unlike the round-trip test, which sets a file
     * path on the context.
     */
    private static Book read(byte[] file) throws IOException {
        FilterContext ctx = new FilterContext();
        ctx.setInputStream(new ByteArrayInputStream(file));
        return read(ctx);
    }

    /**
     * The cell as the sheet shows it, so number formats apply: 1.5 in a "0.000" format comes back
     * as "1.500".
     */
    private static String text(Sheet sheet, int row, int col) {
        return new String(sheet.getCellChars(row, col));
    }

    /**
     * Lower-case hex of the stored formula tokens; the cast throws ClassCastException when the
     * cell holds no formula.
     */
    private static String tokens(Sheet sheet, int row, int col) {
        return HexFormat.of().formatHex(((FormulaCell) sheet.getCell(row, col)).getFormulaBytes());
    }

    // a record from its type and its data in hex
    private static void rec(ByteArrayOutputStream out, int type, String hex) {
        // Spaces only group the hex for reading; parseHex needs an even count of digits that
        // remain.
        byte[] data = HexFormat.of().parseHex(hex.replace(" ", ""));
        // The type and the data length each take two bytes, low byte first, and write(int) keeps
        // only the low 8 bits. For example, type 0x0809 writes 09 then 08, and 16 bytes of data
        // write 10 then 00. A length above 0xFFFF loses its high bits.
        out.write(type);
        out.write(type >> 8);
        out.write(data.length);
        out.write(data.length >> 8);
        out.writeBytes(data);
    }

    /**
     * Packs the record stream as the single document called name in a new POIFS file system and
     * returns the whole file. The tests use both "Workbook" and "Book" as names, and the reader
     * must find the stream under either.
     */
    private static byte[] compound(String name, ByteArrayOutputStream stream) throws IOException {
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            fs.createDocument(new ByteArrayInputStream(stream.toByteArray()), name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fs.writeFilesystem(out);
            return out.toByteArray();
        }
    }

    @Test
    void readsBiff8FileOfHssf() throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet data = wb.createSheet("Data");
        wb.createSheet("Other").createRow(0).createCell(0).setCellValue("x");
        HSSFRow row = data.createRow(0);
        row.createCell(0).setCellValue(1.5);
        row.createCell(1).setCellValue(42);
        row.createCell(2).setCellValue("hello");
        row.createCell(3).setCellValue(true);
        row.createCell(4).setCellErrorValue(FormulaError.DIV0.getCode());
        row.createCell(5).setCellFormula("SUM(A1:B1)*2");
        data.createRow(1).createCell(0).setCellFormula("IF(A1>1,\"big\",\"small\")&Other!A1");
        HSSFCellStyle style = wb.createCellStyle();
        HSSFFont font = wb.createFont();
        font.setBold(true);
        font.setFontName("Courier New");
        style.setFont(font);
        style.setDataFormat(wb.createDataFormat().getFormat("0.000"));
        style.setBorderBottom(BorderStyle.THICK);
        row.getCell(0).setCellStyle(style);
        data.addMergedRegion(new CellRangeAddress(3, 4, 0, 2));
        data.setColumnWidth(2, 20 * 256);
        data.createRow(5).setHeightInPoints(30);
        data.createFreezePane(1, 2);
        data.getHeader().setCenter("Top");
        wb.createName().setNameName("Total");
        wb.getName("Total").setRefersToFormula("Data!$A$1:$B$1");
        HSSFHyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress("http://example.com/");
        row.getCell(2).setHyperlink(link);
        // Stores cached results in the file, which the reader shows as the cells' values. F1 is
        // (1.5 + 42) * 2 = 87, and A2 is "big" joined with Other!A1's "x", giving "bigx".
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);

        Book book = read(out.toByteArray());
        Sheet sheet = book.getSheet(0);
        assertEquals("Other", book.getSheet(1).getName());
        assertEquals("1.500|42|hello|TRUE|#DIV/0!|87", String.join("|", text(sheet, 0, 0), text(sheet, 0, 1),
                text(sheet, 0, 2), text(sheet, 0, 3), text(sheet, 0, 4), text(sheet, 0, 5)));
        assertEquals("250000000000c001c0191000001e020005", tokens(sheet, 0, 5));
        assertEquals("bigx", ((FormulaCell) sheet.getCell(1, 0)).getStringResult());
        CellFormat format = book.getCellFormats().get(sheet.getCell(0, 0).getStyleIndex());
        assertTrue(book.getFontTable().getFont(format.getFontIndex()).isBold());
        assertEquals("Courier New", book.getFontTable().getFont(format.getFontIndex()).getName());
        assertEquals("0.000", book.getNumberFormats().getFormat(format.getFormatIndex()).getPattern(true));
        assertEquals(3, format.getBottomBorderStyle());
        CellRange merged = sheet.getMergedRegions().getRange(0);
        assertEquals("3 4 0 2", merged.getFirstRow() + " " + merged.getLastRow() + " " + merged.getFirstColumn() + " "
                + merged.getLastColumn());
        assertEquals(140, sheet.getColumnInfos().getColumnInfo(2).getWidth());
        // 30 points read back as 600, twentieths of a point: 30 * 20 = 600.
        assertEquals(600, sheet.getRow(5).getFormat().getHeight());
        assertTrue(sheet.isFrozen());
        // createFreezePane(1, 2) splits after one column and two rows, and the reader keeps both
        // counts.
        assertEquals("1 2", sheet.getColumnSplit() + " " + sheet.getRowSplit());
        // &C opens the centre section of an Excel header string.
        assertEquals("&CTop", sheet.getPageSetup().getHeader().toString());
        assertEquals("Total", book.getDefinedNames()[0].getName());
        assertEquals("http://example.com/", sheet.getHyperlinks().get(0).getUrl());
    }

    @Test
    void writtenFileReadsBackToTheSameBook() throws IOException {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFRow row = wb.createSheet("One").createRow(2);
        row.createCell(1).setCellValue("text");
        row.createCell(2).setCellValue(-7.25);
        HSSFCell cell = row.createCell(3);
        cell.setCellFormula("B3&C3");
        cell.setCellValue("text-7.25");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        Book book = read(out.toByteArray());
        // The autofilter is added to the book after it is read, so each export and re-import must
        // carry it; the last assertion in the loop checks its condition value every round.
        AutoFilter filter = new AutoFilter(new CellRange(2, 3, 1, 1));
        filter.getColumn(0).setConditions(new FilterCondition((byte) 2, "text"), null, false);
        book.getSheet(0).setAutoFilter(filter);
        // Three rounds. Rounds 0 and 1 export with factory code 0 and round 2 with code 5. Each
        // round reads its file back into book, so the next round writes what was just read. The
        // bytes of round 2 are kept but never compared.
        byte[][] saved = new byte[3][];
        for (int i = 0; i < 3; i++) {
            File file = dir.resolve(i + ".xls").toFile();
            DocumentFilter writer = new ExportFilterFactory().createFilter(i == 2 ? 5 : 0);
            writer.configure(new FilterContext(book, file.getPath()));
            writer.execute();
            saved[i] = Files.readAllBytes(file.toPath());
            FilterContext ctx = new FilterContext();
            ctx.setPath(file.getPath());
            book = read(ctx);
            Sheet sheet = book.getSheet(0);
            assertEquals("One text -7.25 text-7.25", sheet.getName() + " " + text(sheet, 2, 1) + " "
                    + text(sheet, 2, 2) + " " + text(sheet, 2, 3));
            // The same formula token bytes must come back whatever the earlier rounds did to the
            // book.
            assertEquals("44020001c044020002c008", tokens(sheet, 2, 3));
            assertEquals("text", sheet.getAutoFilter().getColumn(0).getFirstCondition().getValue());
        }
        // Writing a book that was read back from code 0 output, with code 0 again, must give a
        // byte-identical file.
        assertArrayEquals(saved[0], saved[1]);
    }

    @Test
    void readsSharedAndArrayFormulasAndSplitStrings() throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        rec(s, 0x0809, "0006 0500 0000 0000 0000 0000 0000 0000");
        rec(s, 0x0085, "00000000 00 00 02 00 5331");
        rec(s, 0x00FC, "01000000 01000000 0400 00 6162");
        rec(s, 0x003C, "01 e700 6400");
        rec(s, 0x000A, "");
        rec(s, 0x0809, "0006 1000 0000 0000 0000 0000 0000 0000");
        rec(s, 0x00FD, "0000 0200 0000 00000000");
        // The same eight cached-result bytes go into four formula records.
        String value = " 0000000000000840 ";
        rec(s, 0x0006, "0000 0000 0000" + value + "0800 00000000 0500 0100000000");
        rec(s, 0x04BC, "0000 0200 00 00 00 03 0900 2c010000c0 1e0100 03");
        rec(s, 0x0006, "0100 0000 0000" + value + "0800 00000000 0500 0100000000");
        rec(s, 0x0006, "0100 0100 0000" + value + "0000 00000000 0500 0101000100");
        rec(s, 0x0221, "0100 0200 01 01 0000 00000000 0d00 25 0000 0100 0000 0000 1e0200 05");
        rec(s, 0x0006, "0200 0100 0000" + value + "0000 00000000 0500 0101000100");
        rec(s, 0x0006, "0300 0000 0000 000000000000ffff 0000 00000000 0500 1702006869");
        rec(s, 0x0207, "0200 00 6869");
        rec(s, 0x000A, "");
        Book book = read(compound("Workbook", s));
        CalcSheet sheet = (CalcSheet) book.getSheet(0);
        assertEquals("S1 abçd", sheet.getName() + " " + text(sheet, 0, 2));
        // The cell is a member of a shared formula: its own tokens stay as stored, while the
        // shared body is converted for a given row and column.
        assertTrue(((FormulaCell) sheet.getCell(1, 0)).isSharedFormula());
        assertEquals("0100000000", tokens(sheet, 1, 0));
        // clone gives the converter a copy, so the stored shared formula keeps its bytes even if
        // convert changes its input.
        byte[] shared = sheet.getSharedFormulas().find(2, 0).getFormula().clone();
        assertEquals("24030000c01e010003",
                HexFormat.of().formatHex(((CalcBook) book).getFormulaConverter().convert(shared, 2, 0)));
        // R1C[-1]: the column field's bit 14 marks the column relative, bit 15 the row
        assertEquals("2400000040", HexFormat.of().formatHex(((CalcBook) book).getFormulaConverter()
                .convert(HexFormat.of().parseHex("2c0000ff40"), 2, 1)));
        assertEquals("2500000100000000001e020005", tokens(sheet, 2, 1));
        // The array formula found from cell (2,1) spans rows 1 to 2 of column 1.
        CellRange array = sheet.getArrayFormulas().find(2, 1).getRange();
        assertEquals("1 2 1 1", array.getFirstRow() + " " + array.getLastRow() + " " + array.getFirstColumn()
                + " " + array.getLastColumn());
        // Row 3's string result comes from the record written after its formula, so the reader
        // must pair that record with the formula before it.
        assertEquals("hi", ((FormulaCell) sheet.getCell(3, 0)).getStringResult());
    }

    @Test
    void readsBiff5TextAndFormulaTokens() throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        rec(s, 0x0809, "0005 0500 0000 0000");
        rec(s, 0x0042, "e404");
        rec(s, 0x0085, "00000000 00 00 05 426c617474");
        rec(s, 0x000A, "");
        rec(s, 0x0809, "0005 1000 0000 0000");
        rec(s, 0x0208, "0000 0000 0100 4702 0000 0000 0001 0f00"); // a fitted height, not a custom one
        rec(s, 0x0204, "0000 0000 0000 0500 4772fcdf65");
        rec(s, 0x0203, "0100 0000 0000 0000000000000440");
        rec(s, 0x0099, "b508"); // STANDARDWIDTH counts the padding: 61 pixels
        // IF(A2>1,"ja",B1): BIFF5 refs of 4 bytes, a string without flags, jumps over them
        rec(s, 0x0006, "0100 0100 0000 0000000000000000 0000 00000000 2000"
                + " 4401c000 1e0100 0d 19020800 17026a61 19080b00 4400c001 19080300 42030100");
        // a deleted sheet's 3D ref (sheets 0xFFFF)
        rec(s, 0x0006, "0200 0000 0000 0000000000000000 0000 00000000 1200 3affff 0000000000000000 ffffffff 00c0 00");
        // {1,2}: BIFF5 gives the array's column and row counts themselves
        rec(s, 0x0006, "0300 0000 0000 0000000000000000 0000 00000000 0800 6000000000000000 020100"
                + " 01000000000000f03f 010000000000000040");
        rec(s, 0x000A, "");
        Book book = read(compound("Book", s));
        Sheet sheet = book.getSheet(0);
        // The sheet name and both cells come from 8-bit BIFF5 text, including non-ASCII letters.
        assertEquals("Blatt Grüße 2.5", sheet.getName() + " " + text(sheet, 0, 0) + " " + text(sheet, 1, 0));
        // The expected tokens are longer than the stored ones, so each jump distance checked here
        // is one more than the one written: 0800 becomes 0900 and 0b00 becomes 0c00.
        assertEquals("440100" + "00c0" + "1e01000d" + "19020900" + "1702006a61" + "19080c00" + "44000001c0"
                + "19080300" + "42030100", tokens(sheet, 1, 1));
        assertEquals(61, sheet.getColumnInfos().getDefaultWidth());
        assertEquals(583, sheet.getRow(0).getFormat().getHeight());
        // The external sheet reference keeps 65535 as its first sheet instead of rejecting it.
        assertEquals(65535, ((ExternSheet) book.getExternSheets().getItem(0)).getFirstSheet());
        // The two constant values stay as written, but the size bytes differ from the counts the
        // BIFF5 record gives.
        assertEquals("6000000000000000" + "010000" + "01000000000000f03f010000000000000040", tokens(sheet, 3, 0));
    }

    @Test
    void fileThatIsNotOle2EndsInFilterException() {
        // Comma-separated text is not an OLE2 compound file, so reading it must end in a
        // FilterException with FORMAT_ERROR rather than in an empty book.
        FilterException e = assertThrows(FilterException.class, () -> read("a,b\n1,2\n".getBytes()));
        assertEquals(FilterException.FORMAT_ERROR, e.getErrorCode());
    }
}
