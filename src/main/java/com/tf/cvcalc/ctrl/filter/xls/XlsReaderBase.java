/*
 * Turns the bytes of an XLS file into a Book by walking its BIFF records in order. execute copies
 * the workbook stream and the embedded objects out of the compound file, then readStream scans for
 * BOF records. The globals BOF leads to readGlobals, which fills fonts, XFs, the shared strings,
 * names and external links. Each worksheet BOF is matched to a BOUNDSHEET entry, the subclass
 * hooks reset, setSheet and createFilter run, and readSheet stores the plain cells itself.
 * nextRecord joins CONTINUE records into recordData and keeps where each one began, so string
 * reads can span them. The stringRuns field carries a rich string's runs from the string reader to
 * runs().
 */
package com.tf.cvcalc.ctrl.filter.xls;

import com.tf.calc.ctrl.filter.CalcSheetFilter;
import com.tf.calc.ctrl.filter.FilterException;
import com.tf.cvcalc.base.filter.IndexMapper;
import com.tf.cvcalc.base.format.CellFormat;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.base.format.FontTable;
import com.tf.cvcalc.base.format.Palette;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.BookInfo;
import com.tf.cvcalc.doc.Cell;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.ExternName;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.SupBook;
import com.tf.cvcalc.doc.TextValue;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetObject;
import com.tf.cvcalc.doc.TextObjectInfo;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.ctrl.filter.DrawingContext;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterContext;
import com.tf.common.i18n.CodePages;

import java.io.IOException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.IOUtils;

/**
 * Reads an XLS file (BIFF8 or BIFF5, in an OLE2 compound file) into a book: the globals, then
 * each sheet's cells. Formula records and the sheet objects go to the hooks of the subclass, the
 * sheet's other records to its {@link CalcSheetFilter}.
 */
public abstract class XlsReaderBase implements DocumentFilter {

    /**
     * The book being filled; it is handed to the context only after the whole stream is read
     * without error.
     */
    protected Book book;
    /**
     * The sheet that readSheet writes cells to; readStream calls setSheet just before readSheet,
     * so it must be set by the time that hook returns.
     */
    protected Sheet sheet;
    /**
     * Gets every sheet record that readSheet has no case for; createFilter runs before each
     * readSheet.
     */
    protected CalcSheetFilter sheetFilter;
    /** Turns an XF index of the file into the book's cell format index. */
    protected StyleMapper styleMapper = new StyleMapper();
    /**
     * Parses the formula tokens of NAME and EXTERNNAME records; it is given this reader.
     */
    protected FormulaReader formulaReader = new FormulaReader(this);
    /** The names read so far; a name's index is its place here. */
    protected ArrayList<DefinedName> definedNames = new ArrayList<>();

    /** The current record: its type, its data (CONTINUE records joined), their length. */
    protected int recordType;
    /**
     * A reused buffer that only grows, so it can be longer than the current record, and bytes past
     * recordLength belong to older records.
     */
    protected byte[] recordData = new byte[0];
    /**
     * The joined data length, without the 4-byte headers of the CONTINUE records.
     */
    protected int recordLength;
    /** The next byte to read in recordData. */
    protected int recordOffset;

    /** The cell of the current cell record, its format index and number. */
    protected int row;
    /**
     * Set by readCellHead or by the MULRK and MULBLANK loops before each cell is stored.
     */
    protected int col;
    /**
     * Already mapped through styleMapper, so it is the book's format index rather than the file's
     * XF index.
     */
    protected int styleIndex;
    protected double cellValue;

    /**
     * execute reads from it, so configure must run before execute.
     */
    private FilterContext context;
    /**
     * Set from the globals BOF, true only when its version is 0x0600; it picks the string layout,
     * the XF layout and whether OBJ, TXO and EXTERNSHEET records are read.
     */
    private boolean biff8;
    // the system's ANSI code page, as the writer's 8-bit text has it
    private Charset charset = Charset.forName(CodePages.getCharset(CodePages.getDefaultCodePage()));
    /**
     * The whole workbook stream; every record and every sheet offset is a position in it.
     */
    private byte[] stream;
    /**
     * Offset in stream of the next record header still to read; nextRecord leaves it just past the
     * last joined CONTINUE record.
     */
    private int next;
    /** Where in recordData each joined CONTINUE record starts. */
    private int[] continues = new int[0];
    /**
     * Stream offsets of each sheet's BOF, taken from the BOUNDSHEET records in the order the
     * sheets were added to the book.
     */
    private final ArrayList<Integer> sheetOffsets = new ArrayList<>();

    public XlsReaderBase(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    /** True for a BIFF8 file, false for BIFF5/7. */
    public boolean isBiff8() {
        return biff8;
    }

    @Override
    public void configure(FilterContext context) throws IOException {
        this.context = context;
    }

    /**
     * Reads the context's input stream, or else its path, into the book and hands the book to
     * the context. A file that is not an OLE2 compound file with a workbook stream ends in a
     * {@link FilterException}.
     */
    @Override
    public boolean execute() throws IOException {
        // The whole input is held in memory, since POI reads the compound file from a byte array
        // here.
        byte[] data = context.readInput();
        // The file system is closed once the stream bytes and the embedded objects are copied out;
        // parsing the records needs neither.
        try (POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(data))) {
            DirectoryNode root = fs.getRoot();
            // A BIFF8 file keeps its records in "Workbook" and a BIFF5 file in "Book"; the first
            // is tried first.
            String name = root.hasEntry("Workbook") ? "Workbook" : "Book";
            if (!root.hasEntry(name)) {
                throw new FilterException(FilterException.FORMAT_ERROR, "no workbook stream");
            }
            stream = IOUtils.toByteArray(root.createDocumentInputStream(name));
            book.getEmbeddedObjects().read(root);
        } catch (FilterException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new FilterException(FilterException.FORMAT_ERROR, e.getMessage());
        }
        // Failures while parsing the records become a READ_ERROR, which keeps them apart from a
        // file that could not be opened.
        try {
            readStream();
        } catch (FilterException e) {
            throw e;
        } catch (Exception e) {
            throw new FilterException(FilterException.READ_ERROR, String.valueOf(e));
        }
        context.setBook(book);
        return true;
    }

    /**
     * Counts the non-globals substreams met so far, the fallback index of a sheet whose BOF offset
     * has no BOUNDSHEET entry.
     */
    private void readStream() throws Exception {
        int sheetCount = 0;
        while (nextRecord()) {
            // Records outside any substream are passed over until the next BOF.
            if (recordType != 0x0809) {
                continue;
            }
            int version = readShort();
            int type = readShort();
            if (type == 0x0005) {
                biff8 = version == 0x0600;
                readGlobals();
                continue;
            }
            // next minus the data length and the 4-byte header is where this BOF began. For a BOF
            // at offset 1000 with 16 data bytes, next is 1020, and 1020 - 16 - 4 gives 1000, which
            // is then looked up among the BOUNDSHEET offsets.
            int index = sheetOffsets.indexOf(next - recordLength - 4);
            index = index < 0 ? sheetCount : index;
            // The count rises for skipped substreams too, so the fallback index counts every
            // substream after the globals.
            sheetCount++;
            // Only type 0x0010 (a worksheet) is read; other sheet types and any index past the
            // book's sheets are skipped up to their EOF.
            if (type != 0x0010 || index >= book.getSheetCount()) {
                skipSubstream();
                continue;
            }
            // The hooks run in this order for each sheet: reset, then setSheet, then createFilter.
            reset();
            setSheet(index);
            createFilter();
            readSheet();
        }
        finish();
    }

    // skips the records up to the EOF that ends the current substream, nested ones included
    private void skipSubstream() {
        // Depth starts at 1 because the BOF has already been read; an inner BOF adds one and each
        // EOF (0x000A) takes one off, so only the matching EOF stops the loop. The end of the
        // stream stops it as well.
        int depth = 1;
        while (depth > 0 && nextRecord()) {
            depth += recordType == 0x0809 ? 1 : recordType == 0x000A ? -1 : 0;
        }
    }

    /**
     * Reads the next record with the CONTINUE records after it; false at the end of the stream.
     */
    protected boolean nextRecord() {
        // A record needs its 4-byte header of type and length; fewer bytes left means the stream
        // is done.
        if (next + 4 > stream.length) {
            return false;
        }
        recordType = u16(stream, next);
        int length = u16(stream, next + 2);
        int start = next + 4;
        // A length that runs past the end is cut to the end of the stream.
        next = Math.min(start + length, stream.length);
        int count = 0;
        // Each 0x003C record that follows at once is a CONTINUE and is joined to this record.
        while (next + 4 <= stream.length && u16(stream, next) == 0x003C) {
            if (count == continues.length) {
                continues = Arrays.copyOf(continues, count * 2 + 4);
            }
            // The start of this CONTINUE's data in the joined data, without the headers before it.
            // With a first record of 10 bytes, one CONTINUE of 6 bytes and another, the entries
            // are 10 and 16.
            continues[count] = next - start - 4 * count;
            count++;
            next = Math.min(next + 4 + u16(stream, next + 2), stream.length);
        }
        // Trimmed to this record's count, so that the binary search in readBiff8String sees only
        // this record's boundaries, in ascending order.
        continues = Arrays.copyOf(continues, count);
        recordLength = 0;
        if (recordData.length < next - start) {
            recordData = new byte[next - start];
        }
        for (int p = start; p < next; ) {
            // The first chunk's length comes from the record's own header, and each later one from
            // the length field just before its data.
            int n = p == start ? length : u16(stream, p - 2);
            n = Math.min(n, next - p);
            System.arraycopy(stream, p, recordData, recordLength, n);
            recordLength += n;
            // Adding 4 skips the header of the next CONTINUE.
            p += n + 4;
        }
        recordOffset = 0;
        return true;
    }

    private void readGlobals() throws Exception {
        // The globals run up to their EOF; finishGlobals runs after it or after the stream ends.
        while (nextRecord() && recordType != 0x000A) {
            switch (recordType) {
                // A FILEPASS record means the rest is encrypted, so reading stops with that error
                // code.
                case 0x002F:
                    throw new FilterException(FilterException.ENCRYPTED, "encrypted file");
                case 0x0042:
                    setCodePage(readShort());
                    break;
                case 0x0085:
                    // The first four bytes are the stream offset of the sheet's BOF; they are read
                    // before readBoundSheet reads the rest.
                    sheetOffsets.add(readInt());
                    readBoundSheet();
                    break;
                case 0x0018:
                    readName();
                    break;
                default:
                    readGlobalRecord();
            }
        }
        finishGlobals();
    }

    private void readName() {
        // Reads the fields in this order: options, one skipped byte, the name's length, the
        // formula size, two skipped bytes, the sheet field and four more skipped bytes, then the
        // name and its formula.
        int options = readShort();
        skip(1);
        int nameLength = readByte();
        int cce = readShort();
        skip(2);
        int itab = readShort();
        skip(4);
        String name = readString(nameLength);
        byte[] tokens = cce == 0 ? null : tokensOrNull(recordOffset, cce);
        // The sheet field is one-based, with 0 for a book-level name, so 0 becomes -1 and 1
        // becomes the first sheet. Bit 0 of the options marks a hidden name.
        addDefinedName(name, tokens, itab - 1, options, (options & 0x01) != 0);
    }

    // BIFF8's code page 1200 (its strings are Unicode) leaves the 8-bit text in the default one
    private void setCodePage(int codePage) {
        // With 1200 the list is empty and the charset stays as it was; 10000 gives MacRoman. Any
        // other code page tries three charset names in turn, so 1252 tries "Cp1252" first. If none
        // is supported, the charset is left unchanged.
        String[] names = codePage == 1200 ? new String[0] : codePage == 10000
                ? new String[] {"MacRoman"} : new String[] {"Cp" + codePage, "MS" + codePage, "windows-" + codePage};
        for (String name : names) {
            if (Charset.isSupported(name)) {
                charset = Charset.forName(name);
                return;
            }
        }
    }

    private void readSheet() throws Exception {
        // One drawing context per sheet gathers its drawings, objects, text objects, notes and
        // charts, and applies them to the sheet when the sheet's EOF is reached.
        DrawingContext drawing = new DrawingContext();
        while (nextRecord() && recordType != 0x000A) {
            switch (recordType) {
                case 0x00EC:
                    drawing.addDrawing(recordData, recordLength);
                    break;
                case 0x005D:
                    if (biff8) {
                        drawing.addObject(recordData, recordLength);
                    }
                    break;
                case 0x01B6:
                    if (biff8) {
                        drawing.addText(readTextObject());
                    }
                    break;
                case 0x001C:
                    // Both layouts begin with the row and column. BIFF8 then has flags, the object
                    // id and a counted string. BIFF5 has the note's text in the record, with its
                    // length cut to the bytes that are left.
                    int noteRow = readShort();
                    int noteCol = readShort();
                    if (biff8) {
                        int noteFlags = readShort();
                        int objectId = readShort();
                        drawing.addNote(noteRow, noteCol, noteFlags, objectId, readString(readShort()));
                    } else {
                        int count = readShort();
                        count = Math.min(count, recordLength - recordOffset);
                        drawing.addNote(sheet, noteRow, noteCol, readBiff7String(count));
                    }
                    break;
                case 0x0006:
                // Both record types go to the same hook.
                case 0x0406:
                    readCellRecord();
                    break;
                case 0x0207:
                    readStringCell();
                    break;
                case 0x0221:
                    readArrayRecord();
                    break;
                case 0x04BC:
                    readSharedFormula();
                    break;
                case 0x0809:
                    // an embedded chart's substream: its records between BOF and EOF, as in the file
                    int start = next;
                    skipSubstream();
                    byte[] chart = Arrays.copyOfRange(stream, start, Math.max(start, next - 4));
                    drawing.addChart(newSheetObject(sheet.getIndex()).createChartFilter().read(chart));
                    break;
                case 0x0203:
                    readCellHead();
                    setNumber(readDouble());
                    break;
                case 0x027E:
                    readCellHead();
                    setNumber(rk(readInt()));
                    break;
                // MULRK holds the row, the first column, 6-byte pairs of XF and RK, then a 2-byte
                // last column. The loop stops once 6 or fewer bytes are left, so that trailing
                // field is never read as a pair. For two cells the length is 18: offsets 4 and 10
                // pass, and 16 stops.
                case 0x00BD:
                    row = readRow();
                    for (col = readCol(); recordOffset + 6 < recordLength; col++) {
                        styleIndex = styleMapper.map((short) readShort());
                        setNumber(rk(readInt()));
                    }
                    break;
                case 0x0201:
                    readCellHead();
                    setBlank();
                    break;
                // MULBLANK holds 2-byte XFs between the head and a 2-byte last column. With three
                // cells the length is 12: offsets 4, 6 and 8 pass, and 10 stops.
                case 0x00BE:
                    row = readRow();
                    for (col = readCol(); recordOffset + 2 < recordLength; col++) {
                        styleIndex = styleMapper.map((short) readShort());
                        setBlank();
                    }
                    break;
                case 0x00FD:
                    readCellHead();
                    setSstText(readInt());
                    break;
                case 0x0204:
                case 0x00D6:
                    readCellHead();
                    String text = readString(readShort());
                    // RSTRING adds a run count, 2 bytes in BIFF8 and 1 in BIFF5, then that many
                    // pairs of character position and font, each value of the same size.
                    if (recordType == 0x00D6) {
                        stringRuns = new int[2 * (biff8 ? readShort() : readByte())];
                        for (int i = 0; i < stringRuns.length; i++) {
                            stringRuns[i] = biff8 ? readShort() : readByte();
                        }
                    }
                    // Plain LABEL text is stored without runs, whatever the string reader left in
                    // stringRuns.
                    sheet.setSstCell(row, col, book.getSharedStrings().add(text, recordType == 0x00D6 ? runs() : null),
                            (short) styleIndex);
                    break;
                case 0x0205:
                    readCellHead();
                    // The first byte is the value and the second a flag; a nonzero flag makes the
                    // value an error code.
                    int value = readByte();
                    setBoolErr(value, readByte() != 0);
                    break;
                default:
                    readSheetRecord();
            }
        }
        drawing.finish(sheet);
    }

    // a TXO record and its CONTINUE records: options, rotation, text, font runs
    private TextObjectInfo readTextObject() {
        // The fields come in this order: options, rotation, 6 skipped bytes, the text's length,
        // the byte size of the runs and 4 skipped bytes. The text and the runs follow in the
        // joined CONTINUE data.
        int options = readShort();
        int rotation = readShort();
        skip(6);
        int length = readShort();
        int runBytes = readShort();
        skip(4);
        String text = length > 0 && recordOffset < recordLength ? readBiff8String(length) : "";
        // Each run is 8 bytes, so 24 run bytes give 3 runs; the size is cut to the bytes left, and
        // a negative remainder gives no runs.
        TextRun[] runs = new TextRun[Math.max(0, Math.min(runBytes, recordLength - recordOffset)) / 8];
        for (int i = 0; i < runs.length; i++) {
            int start = readShort();
            int font = readShort();
            // Font indexes above 4 are one less in the book, so 5 becomes 4 while 3 stays 3.
            runs[i] = new TextRun(start, font > 4 ? font - 1 : font);
            skip(4);
        }
        TextObjectInfo info = new TextObjectInfo(text, runs.length > 0 ? runs : null);
        info.setOptions(options);
        info.setRotation(rotation);
        return info;
    }

    private void readBoundSheet() {
        // Visibility 1 becomes 32 and 2 becomes 48; any other value becomes 0, shown.
        int visibility = readByte();
        int type = readByte();
        Sheet boundSheet = book.addSheet(readString(readByte()));
        boundSheet.setHiddenState(visibility == 1 ? 32 : visibility == 2 ? 48 : 0);
        boundSheet.setSheetType(type);
    }

    private void readGlobalRecord() {
        BookInfo settings = book.getSettings();
        switch (recordType) {
            case 0x0031:
                readFont();
                break;
            case 0x041E:
                int index = readShort();
                // The format string's count is 2 bytes in BIFF8 and 1 byte in BIFF5.
                book.getNumberFormats().setFormat(index, readString(biff8 ? readShort() : readByte()));
                break;
            case 0x00E0:
                readXf();
                break;
            case 0x0092:
                // Entries start at BIFF colour index 8, and a colour with no place in the book's
                // palette (negative) is read but not stored.
                int count = readShort();
                for (int i = 0; i < count; i++) {
                    int color = Palette.fromBiffIndex(8 + i);
                    int rgb = readInt();
                    if (color >= 0) {
                        // The 4 bytes hold red, green, blue and one unused byte, so the
                        // little-endian int has red lowest; bytes 0x11, 0x22, 0x33 read as
                        // 0x332211 and are swapped to 0x112233.
                        book.getPalette().setColor(color, (rgb & 0xFF) << 16 | rgb & 0xFF00 | (rgb >> 16) & 0xFF);
                    }
                }
                break;
            case 0x00FC:
                readSst();
                break;
            case 0x003D:
                // The 8 skipped bytes come before the option flags, whose bits 3, 4 and 5 are read
                // as the two scroll bars and the sheet tabs; the active and first visible tab
                // follow.
                skip(8);
                int flags = readShort();
                settings.setHorizontalScrollVisible((flags & 0x08) != 0);
                settings.setVerticalScrollVisible((flags & 0x10) != 0);
                settings.setSheetTabsVisible((flags & 0x20) != 0);
                book.setActiveSheetIndex(readShort());
                book.setFirstVisibleTab(readShort());
                break;
            case 0x0022:
                settings.setDate1904(readShort() == 1);
                break;
            case 0x000E:
                // In this record, 0 means precision as displayed.
                settings.setPrecisionAsDisplayed(readShort() == 0);
                break;
            case 0x008D:
                settings.setObjectDisplay(readShort() << 4);
                break;
            case 0x0040:
                settings.setBackupEnabled(readShort() == 1);
                break;
            case 0x0012:
                book.setProtected(readShort() == 1);
                break;
            case 0x0019:
                book.setWindowProtected(readShort() == 1);
                break;
            case 0x0013:
                book.setPassword(readShort());
                break;
            case 0x01AF:
                book.setRevisionProtected(readShort() == 1);
                break;
            case 0x01BC:
                book.setRevisionPassword(readShort());
                break;
            case 0x0160:
                book.setUsingSelfs(readShort() == 1);
                break;
            case 0x008C:
                book.setCountries((short) readShort(), (short) readShort());
                break;
            case 0x01AE:
                readSupBook();
                break;
            case 0x0017:
                if (biff8) {
                    // A count, then a triple of three 2-byte values for each entry; BIFF5 records
                    // of this type are ignored.
                    for (int i = readShort(); i > 0; i--) {
                        book.getExternSheets().add(new ExternSheet(readShort(), readShort(), readShort()));
                    }
                }
                break;
            case 0x0023:
                readExternName();
                break;
            case 0x00EB:
                // MSODRAWINGGROUP data may come in several records; all of it is appended and
                // parsed once in finishGlobals.
                drawingGroup.write(recordData, 0, recordLength);
                break;
            default:
        }
    }

    private void readFont() {
        int height = readShort();
        int options = readShort();
        int color = readShort();
        int weight = readShort();
        int escapement = readShort();
        byte underline = (byte) readByte();
        skip(3);
        String name = readString(readByte());
        FontTable fonts = book.getFontTable();
        // The first FONT record overwrites the book's font 0 in place, and each later one is a new
        // font added to the table, so book indexes follow the file's order.
        Font font = fontCount++ == 0 ? fonts.getFont((short) 0) : new Font(name, 0);
        font.setName(name);
        // The height is in twentieths of a point, so 200 gives 10.
        font.setHeight(height / 20);
        font.setItalic((options & 0x02) != 0);
        font.setStrikeout((options & 0x08) != 0);
        // A colour index with no palette entry (negative) falls back to 0.
        font.setColor((short) Math.max(0, Palette.fromBiffIndex(color)));
        font.setBold(weight >= 700);
        font.setSuperscript(escapement == 1);
        font.setSubscript(escapement == 2);
        font.setUnderline(underline);
        if (fontCount > 1) {
            fonts.add(font);
        }
    }

    /**
     * Counts the FONT records read so far, so that only the first one replaces font 0.
     */
    private int fontCount;
    /**
     * XF records carry no index, so their position, counted here, is their XF index.
     */
    private int xfCount;

    // an XF record: BIFF8 has 20 bytes, BIFF5 16; a cell XF becomes a cell format of the book
    private void readXf() {
        // The font and number format fields are read even for a style XF, which then returns
        // before anything is stored.
        int xf = xfCount++;
        int font = readShort();
        CellFormat format = new CellFormat();
        format.setFontIndex((short) (font > 4 ? font - 1 : font));
        format.setFormatIndex((short) readShort());
        int type = readShort();
        // Bit 2 marks a style XF; it gets no book format and no mapper entry, so cells that name
        // it map to format 0.
        if ((type & 0x04) != 0) {
            return;
        }
        format.setLocked((type & 0x01) != 0);
        format.setHidden((type & 0x02) != 0);
        format.setQuotePrefix((type & 0x08) != 0);
        int align = readByte();
        // The low 3 bits give the horizontal alignment, clamped to 6, and bits 4 to 6 give the
        // vertical one, clamped to 3, so the table lookups stay in range.
        format.setHorizontalAlignment(IndexMapper.horizontalAlignmentTable[Math.min(align & 0x07, 6)]);
        format.setWrapText((align & 0x08) != 0);
        format.setVerticalAlignment(IndexMapper.verticalAlignmentTable[Math.min((align >> 4) & 0x07, 3)]);
        byte[] styles = new byte[5];
        byte[] colors = new byte[5];
        if (biff8) {
            format.setRotation((short) readByte());
            int more = readByte();
            format.setIndent(more & 0x0F);
            format.setShrinkToFit((more & 0x10) != 0);
            format.setMergeCell((more & 0x20) != 0);
            // Bits 6 and 7 of this byte give the reading order: 1 becomes 8192, 2 becomes
            // 268435456, and anything else 0.
            format.setReadingOrder((more & 0xC0) == 0x40 ? 8192 : (more & 0xC0) == 0x80 ? 268435456 : 0);
            skip(1);
            long borders = readInt() & 0xFFFFFFFFL;
            int fill = readInt();
            int patterns = readShort();
            // The low 16 bits of the border word hold four 4-bit line styles, so 0x21 gives style
            // field 1 to styles[0] and 2 to styles[1]. Colours sit in 7-bit fields at bits 16 and
            // 23, and the diagonal type in the top 2 bits.
            for (int i = 0; i < 4; i++) {
                styles[i] = lineStyle((int) (borders >> (4 * i)));
            }
            colors[0] = color((int) (borders >> 16));
            colors[1] = color((int) (borders >> 23));
            format.setDiagonalType((byte) (borders >>> 30));
            // The fill word holds three 7-bit colours at bits 0, 7 and 14, a 4-bit line style at
            // bit 21 and a 6-bit pattern from bit 26.
            colors[2] = color(fill);
            colors[3] = color(fill >> 7);
            colors[4] = color(fill >> 14);
            styles[4] = lineStyle(fill >> 21);
            format.setFillPattern(pattern(fill >>> 26));
            format.setFillForeground(color(patterns));
            format.setFillBackground(color(patterns >> 7));
        } else {
            // BIFF5 has a 2-bit orientation: 1 becomes 255, 2 becomes 90, 3 becomes 180, and 0
            // stays 0. The fifth style and colour are not set and stay 0.
            int orientation = readByte() & 0x03;
            format.setRotation((short) (orientation == 1 ? 255 : orientation == 2 ? 90 : orientation == 3 ? 180 : 0));
            int fill = readInt();
            int lines = readInt();
            format.setFillForeground(color(fill));
            format.setFillBackground(color(fill >> 7));
            format.setFillPattern(pattern(fill >> 16));
            styles[3] = lineStyle((fill >> 22) & 0x07);
            colors[3] = color(fill >>> 25);
            styles[2] = lineStyle(lines & 0x07);
            styles[0] = lineStyle((lines >> 3) & 0x07);
            styles[1] = lineStyle((lines >> 6) & 0x07);
            colors[2] = color(lines >> 9);
            colors[0] = color(lines >> 16);
            colors[1] = color(lines >> 23);
        }
        format.setBorders(styles, colors);
        // XF 15 replaces the book's format 0 rather than being added. It gets no mapper entry, and
        // map's fallback of 0 points at the format it replaced.
        if (xf == 15) {
            book.getCellFormats().set(0, format);
        } else {
            // Every other cell XF maps to the position it is appended at.
            styleMapper.put(xf, book.getCellFormats().size());
            book.getCellFormats().add(format);
        }
    }

    /**
     * Uses the low 4 bits, clamped to the table's last entry.
     */
    private static byte lineStyle(int biff) {
        return (byte) IndexMapper.borderStyleTable[Math.min(biff & 0x0F, IndexMapper.borderStyleTable.length - 1)];
    }

    /**
     * Uses the low 6 bits, clamped to the table's last entry.
     */
    private static byte pattern(int biff) {
        return (byte) IndexMapper.fillPatternTable[Math.min(biff & 0x3F, IndexMapper.fillPatternTable.length - 1)];
    }

    // a colour of an XF: a 7-bit BIFF palette index
    private static byte color(int biff) {
        // Uses the low 7 bits, clamped to the table's end; a negative table entry becomes 0.
        return (byte) Math.max(0, IndexMapper.paletteColorTable[Math.min(biff & 0x7F, IndexMapper.paletteColorTable.length - 1)]);
    }

    /**
     * Maps a position in the file's SST to the index the book's shared strings gave that string.
     */
    private int[] sstIndexes = new int[0];

    private void readSst() {
        // Skips the total count and keeps the unique count. The loop stops when the joined data
        // runs out, and the entries it never reaches stay 0.
        skip(4);
        sstIndexes = new int[readInt()];
        for (int i = 0; i < sstIndexes.length && recordOffset < recordLength; i++) {
            String text = readBiff8String(readShort());
            sstIndexes[i] = book.getSharedStrings().add(text, runs());
        }
    }

    // the runs of the last string read; font indexes past BIFF's missing 4 are one less in the book
    private FormatRun[] runs() {
        // stringRuns holds pairs of character position and font. {0, 5, 3, 2} gives the runs (0,
        // 4) and (3, 2).
        FormatRun[] runs = new FormatRun[stringRuns.length / 2];
        for (int k = 0; k < runs.length; k++) {
            int font = stringRuns[2 * k + 1];
            runs[k] = new FormatRun(stringRuns[2 * k], font > 4 ? font - 1 : font);
        }
        return runs;
    }

    private void readSupBook() {
        // The first field is a sheet count. The next 2 bytes are only peeked at (recordOffset does
        // not move) to tell the record's kind.
        int count = readShort();
        int kind = u16(recordData, recordOffset);
        SupBook supBook;
        // A 4-byte record with 0x0401 stands for this book and one with 0x3A01 for add-in
        // functions; anything else is an external book with a URL and count sheet names.
        if (kind == 0x0401 && recordLength == 4) {
            supBook = new SupBook(book);
        } else if (kind == 0x3A01 && recordLength == 4) {
            supBook = new SupBook(SupBook.ADD_IN, null, null);
        } else {
            String url = readString(readShort());
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = readString(readShort());
            }
            supBook = new SupBook(SupBook.EXTERNAL, new TextValue(url, null, -1, -1), names);
        }
        // Later EXTERNNAME records belong to the SUPBOOK read last.
        lastSupBook = supBook;
        book.getSupBooks().add(supBook);
    }

    /**
     * Stays null until a SUPBOOK record is read, and EXTERNNAME records before that are dropped.
     */
    private SupBook lastSupBook;
    /** The data of the MSODRAWINGGROUP records. */
    private final java.io.ByteArrayOutputStream drawingGroup = new java.io.ByteArrayOutputStream();

    private void readExternName() {
        // Reads the options, skips 4 bytes, then reads a name with a 1-byte length.
        short options = (short) readShort();
        skip(4);
        String name = readString(readByte());
        // recordOffset + 2 is worked out before readShort moves the offset, so the tokens start
        // right after the 2-byte size. With fewer than 2 bytes left there is no formula.
        byte[] formula = recordOffset + 2 <= recordLength ? tokensOrNull(recordOffset + 2, readShort()) : null;
        ExternName externName = new ExternName(name, options, formula);
        // The name is parsed in every case but stored only for BIFF8, after a SUPBOOK; names under
        // an add-in SUPBOOK go to the book's add-in list.
        if (lastSupBook == null || !biff8) {
            return;
        }
        (lastSupBook.isAddIn() ? book.getAddInNames() : lastSupBook.getExternNames()).add(externName);
    }

    /** A string of count characters: BIFF8's with its option flags, BIFF5's in the code page. */
    protected String readString(int count) {
        return biff8 ? readBiff8String(count) : readBiff7String(count);
    }

    /**
     * The index in the book's extern sheet table of a BIFF5 3-D reference to sheets first to
     * last of this book (0xFFFF: a deleted sheet); 0 for other books (first -1).
     */
    public int externSheetIndex(short externIndex, int first, int last) {
        return first < 0 ? 0 : book.getExternSheets().getIndex(book.getSupBooks().getSelfIndex(), first, last);
    }

    // a formula of the globals; one with a token this reader does not know is left out
    private byte[] tokensOrNull(int offset, int cce) {
        // Any IOException or RuntimeException from the token reader gives null too, so one bad
        // formula does not stop the globals.
        try {
            return formulaReader.readTokens(recordData, offset, cce);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void finishGlobals() {
        // Names are added to the book only after the globals' EOF, in the order addDefinedName put
        // them in definedNames.
        for (DefinedName name : definedNames) {
            book.addName(name);
        }
        // Built from all the drawing group data gathered; a file without it passes an empty array.
        book.setBlipStore(DrawingContext.readBlipStore(drawingGroup.toByteArray()));
    }

    private void setNumber(double value) {
        sheet.setNumberCell(row, col, value, (short) styleIndex);
    }

    private void setBlank() {
        sheet.setCell(newCell(row, col, (short) styleIndex, Cell.BLANK));
    }

    private void setSstText(int index) {
        // An SST index past the strings that were read stores shared string 0.
        sheet.setSstCell(row, col, index < sstIndexes.length ? sstIndexes[index] : 0, (short) styleIndex);
    }

    private void setBoolErr(int value, boolean error) {
        if (error) {
            // The error code byte is stored as it is.
            sheet.setErrorCell(row, col, (byte) value, (short) styleIndex);
        } else {
            sheet.setBooleanCell(row, col, value != 0, (short) styleIndex);
        }
    }

    private void readSheetRecord() {
        // The filter also gets this reader, whose public methods such as mapStyle and decode it
        // can call.
        sheetFilter.read(recordType, recordData, recordLength, this);
    }

    /** The book's cell format index of an XF index of the file. */
    public int mapStyle(int xf) {
        return styleMapper.map((short) xf);
    }

    private void readCellHead() {
        // The common head of a cell record: 2-byte row, 2-byte column, then the file's XF, mapped
        // at once.
        row = readRow();
        col = readCol();
        styleIndex = styleMapper.map((short) readShort());
    }

    private static double rk(int v) {
        // With bit 1 set, the top 30 bits are a signed integer, and the arithmetic shift keeps the
        // sign. Otherwise they are the top 30 bits of a double whose low 32 bits are 0. Bit 0
        // divides by 100. 0x192 gives 100, 0x193 gives 1.0, and 0x3FF00000 gives 1.0 as a double.
        double d = (v & 0x02) != 0 ? v >> 2 : Double.longBitsToDouble((long) (v & 0xFFFFFFFC) << 32);
        return (v & 0x01) != 0 ? d / 100 : d;
    }

    // byte reading //////////////////////////////////////////////////////////

    protected int readByte() {
        // Reads are not bounded by recordLength, only by the buffer.
        return recordData[recordOffset++] & 0xFF;
    }

    protected int readShort() {
        // Every multi-byte value is little-endian and unsigned up to 16 bits.
        int v = u16(recordData, recordOffset);
        recordOffset += 2;
        return v;
    }

    protected int readInt() {
        // A set top bit in the high half makes the result negative.
        int v = u16(recordData, recordOffset) | u16(recordData, recordOffset + 2) << 16;
        recordOffset += 4;
        return v;
    }

    protected double readDouble() {
        // The low word is masked so that its sign does not spread into the high word.
        long low = readInt() & 0xFFFFFFFFL;
        return Double.longBitsToDouble(low | (long) readInt() << 32);
    }

    protected int readRow() {
        return readShort();
    }

    protected int readCol() {
        return readShort();
    }

    protected void skip(int count) {
        recordOffset += count;
    }

    /** The use count of a shared formula record, the byte just before its formula. */
    protected int readUseCount() {
        // Reads the byte before the current position and leaves the position where it is.
        return recordData[recordOffset - 1] & 0xFF;
    }

    /** Marks the rest of the current record as read. */
    protected void endRecord() {
        // After this the string reads see no more data, since they stop at recordLength.
        recordOffset = recordLength;
    }

    /**
     * Reads a BIFF8 string body of count characters: option flags, rich text and extension
     * sizes, the characters (a CONTINUE record inside them restarts with new flags), then skips
     * the runs and the extension.
     */
    protected String readBiff8String(int count) {
        // Bit 0 of the flags selects 2-byte characters, bit 2 an extension size and bit 3 a run
        // count.
        int flags = readByte();
        int runs = (flags & 0x08) != 0 ? readShort() : 0;
        int ext = (flags & 0x04) != 0 ? readInt() : 0;
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            // When the position is the start of a joined CONTINUE, a new flags byte comes first,
            // and its bit 0 sets the width of the rest. For 5 characters with 3 before the
            // boundary, 3 single bytes are read, then the flags byte, then two 2-byte characters.
            // The run and extension sizes come only from the first flags.
            if (Arrays.binarySearch(continues, recordOffset) >= 0) {
                flags = readByte();
            }
            chars[i] = (char) ((flags & 0x01) != 0 ? readShort() : readByte());
        }
        // Always replaced, with an empty array when the string is not rich, so runs() never sees
        // an older string's runs.
        stringRuns = new int[runs * 2];
        for (int i = 0; i < stringRuns.length; i++) {
            stringRuns[i] = readShort();
        }
        skip(ext);
        return new String(chars);
    }

    /** The character and font index pairs of the last rich string read. */
    protected int[] stringRuns = new int[0];

    /** Reads count bytes of text in the file's code page. */
    protected String readBiff7String(int count) {
        // One byte is taken per character count, whatever the code page.
        String s = decode(recordData, recordOffset, count);
        skip(count);
        return s;
    }

    /** Decodes bytes in the file's code page. */
    public String decode(byte[] data, int offset, int count) {
        return new String(data, offset, count, charset);
    }

    /**
     * Unsigned little-endian 16-bit read; p + 1 must be inside the array.
     */
    static int u16(byte[] d, int p) {
        return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8;
    }

    // hooks ////////////////////////////////////////////////////////////////

    /** Makes the sheet at an index the one later records go to. */
    protected abstract void setSheet(int sheetIndex);

    /** Makes the sheet filter of the current sheet. */
    protected abstract void createFilter();

    /** Reads a FORMULA record. */
    protected abstract void readCellRecord() throws Exception;

    /** Reads the STRING record after a formula with a text result. */
    protected abstract void readStringCell();

    /**
     * Called for each ARRAY record of a sheet, with its data joined in recordData.
     */
    protected abstract void readArrayRecord() throws Exception;

    /**
     * Called for each shared formula record of a sheet; readUseCount reads its use count.
     */
    protected abstract void readSharedFormula() throws Exception;

    /**
     * Called once per NAME record. A sheetIndex of -1 marks a book-level name, and tokens is null
     * when the formula is empty or could not be read. finishGlobals adds the contents of
     * definedNames to the book.
     */
    public abstract void addDefinedName(String name, byte[] tokens, int sheetIndex, int options, boolean hidden);

    /**
     * Used for BLANK and MULBLANK cells, with Cell.BLANK as the flags.
     */
    protected abstract Cell newCell(int r, int c, short xf, short flags);

    /** The object of an embedded chart met on the sheet of an index. */
    protected abstract SheetObject newSheetObject(int sheetIndex);

    /** Called before each sheet is read. */
    protected void reset() {
    }

    /** Called when the whole stream is read. */
    protected abstract void finish();

    /** A map from the file's XF indexes to the book's cell format indexes. */
    public static class StyleMapper {
        /**
         * Indexed by XF; slots that were never set hold 0, the same as the fallback for unknown
         * XFs.
         */
        private int[] formats = new int[0];

        /** The book's format index of an XF; unknown XFs give 0. */
        public int map(short xf) {
            return xf >= 0 && xf < formats.length ? formats[xf] : 0;
        }

        /**
         * Grows to 16 past the XF being set, so XFs put in rising order reallocate once per 16
         * rather than each time; 0 becomes a 16-slot array.
         */
        void put(int xf, int format) {
            if (xf >= formats.length) {
                formats = Arrays.copyOf(formats, xf + 16);
            }
            formats[xf] = format;
        }
    }
}
