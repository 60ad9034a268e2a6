/*
 * Decodes one BIFF sheet record at a time into the Sheet it was built for. The record type picks a
 * reader, which fills the sheet, its page setup, its protection and its book's calculation
 * settings. Each call to read resets a byte cursor, and the little-endian helpers at the bottom
 * move it forward field by field. Some state carries over between records: the active pane chosen
 * by a pane record filters later selection records, and the last conditional format collects the
 * rule records after it. The filter-mode flag and the auto filter must come before the filter
 * column records, so records have to arrive in file order.
 */
package com.tf.calc.ctrl.filter;

import com.tf.cvcalc.base.filter.IndexMapper;
import com.tf.cvcalc.base.formula.ErrorValue;
import com.tf.cvcalc.ctrl.filter.xls.XlsReaderBase;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.BookInfo;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.CondFormat;
import com.tf.cvcalc.doc.CondFormatRange;
import com.tf.cvcalc.doc.CondFormatRule;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.HeaderFooter;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RowFormat;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetProtection;
import com.tf.cvcalc.doc.Top10Filter;

import java.nio.charset.StandardCharsets;

/**
 * Reads the records of a sheet that are not cells: rows, columns, default sizes, merges, window,
 * pane, selection, zoom, page setup, margins, header and footer, print flags, protection,
 * hyperlinks, conditional formats and the auto filter.
 */
public class CalcSheetFilter {

    private final Sheet sheet;
    /**
     * Chooses the BIFF8 or BIFF5 form of strings, of the header and footer length field, and of
     * the gridline colour.
     */
    private final boolean biff8;
    /**
     * The reader, record bytes and cursor of the current record; read replaces all three on each
     * call, and every helper reads data at pos.
     */
    private XlsReaderBase reader;
    private byte[] data;
    private int pos;
    /**
     * Only the selection record for this pane is kept; it stays 3 until a pane record sets it.
     */
    private int activePane = 3;
    /**
     * The conditional format that the following rule records join; while it is null, rule records
     * are dropped.
     */
    private CondFormat condFormat;
    /**
     * Once set, this stays true and is copied into every auto filter that a later filter range
     * record builds.
     */
    private boolean filterMode;

    public CalcSheetFilter(Sheet sheet, boolean biff8) {
        this.sheet = sheet;
        this.biff8 = biff8;
    }

    /**
     * Reads one record of the sheet; records it does not know are passed over.
     *
     * @param reader the reader, for the code page and the XF indexes of the file
     */
    public void read(int type, byte[] data, int length, XlsReaderBase reader) {
        this.reader = reader;
        this.data = data;
        this.pos = 0;
        PageSetup page = sheet.getPageSetup();
        SheetProtection protection = sheet.getProtection();
        BookInfo settings = sheet.getBook().getSettings();
        switch (type) {
            case 0x0208:
                readRow();
                break;
            case 0x007D:
                readColumns();
                break;
            case 0x0055:
                // A default width in characters is converted to pixels as chars * 7 + 5, so 8
                // gives 61.
                sheet.getColumnInfos().setDefaultWidth(u16() * 7 + 5);
                break;
            case 0x0099:
                // A default width in 1/256 characters is converted to pixels at 7 per character:
                // 2048 gives round(2048 * 7 / 256) = 56.
                sheet.getColumnInfos().setDefaultWidth((int) Math.round(u16() * 7 / 256.0));
                break;
            case 0x0225:
                // Bit 0x01 marks row heights unsynced and bit 0x02 hides rows by default; the
                // default height follows the options word.
                int options = u16();
                sheet.setRowHeightUnsynced((options & 0x01) != 0);
                sheet.setDefaultRowHidden((options & 0x02) != 0);
                sheet.setDefaultRowHeight((short) u16());
                break;
            case 0x00E5:
                // The count is read once when the loop starts; each merged region is then four
                // 16-bit fields.
                for (int i = u16(); i > 0; i--) {
                    sheet.getMergedRegions().add(new CellRange(u16(), u16(), u16(), u16()));
                }
                break;
            case 0x023E:
                readWindow2();
                break;
            case 0x0041:
                int columns = u16();
                int rows = u16();
                int top = u16();
                int left = u16();
                // The pane byte is only peeked, because nothing after it is read.
                activePane = data[pos] & 0xFF;
                // When the sheet is frozen, a nonzero split count is shifted by the sheet's
                // current left column or top row. For example, 2 columns with left column 3 give
                // 5. Zero stays zero, so an axis with no split is not shifted.
                if (sheet.isFrozen()) {
                    columns += columns == 0 ? 0 : sheet.getLeftColumn();
                    rows += rows == 0 ? 0 : sheet.getTopRow();
                }
                sheet.setPanes(columns, rows, top, left);
                break;
            case 0x001D:
                readSelection();
                break;
            case 0x00A0:
                int numerator = u16();
                // The zoom is a fraction: 3/2 gives 150. A zero denominator counts as 1 instead of
                // dividing by zero.
                sheet.setZoom(numerator * 100 / Math.max(1, u16()));
                break;
            case 0x00A1:
                readSetup(page);
                break;
            case 0x0026:
                page.setLeftMargin(inches());
                break;
            case 0x0027:
                page.setRightMargin(inches());
                break;
            case 0x0028:
                page.setTopMargin(inches());
                break;
            case 0x0029:
                page.setBottomMargin(inches());
                break;
            case 0x0014:
                // An empty record gives an empty header. Otherwise the character count is 16 bits
                // in BIFF8 and 8 bits in BIFF5.
                page.setHeader(HeaderFooter.parse(length == 0 ? "" : string(biff8 ? u16() : u8())));
                break;
            case 0x0015:
                page.setFooter(HeaderFooter.parse(length == 0 ? "" : string(biff8 ? u16() : u8())));
                break;
            case 0x002A:
                page.setPrintHeadings(u16() == 1);
                break;
            case 0x002B:
                page.setPrintGridlines(u16() == 1);
                break;
            case 0x0083:
                page.setHorizontallyCentered(u16() == 1);
                break;
            case 0x0084:
                page.setVerticallyCentered(u16() == 1);
                break;
            case 0x0081:
                int flags = u16();
                // Bit 0x0100 is moved into the page setup as fit-to-page, and the other bits are
                // stored without it.
                sheet.getWsBool().setFlags(flags & ~0x0100);
                page.setFitToPage((flags & 0x0100) != 0);
                break;
            case 0x0012:
                protection.setProtected(u16() == 1);
                break;
            case 0x0013:
                int password = u16();
                // Zero means no password. Any other value is kept as its decimal text, so 0x1234
                // becomes "4660".
                protection.setPassword(password == 0 ? null : String.valueOf(password));
                break;
            case 0x0063:
                // This flag is inverted: 0 means editing objects is allowed, and so on for
                // scenarios below.
                protection.setAllowed(SheetProtection.OBJECTS, u16() == 0);
                break;
            case 0x00DD:
                protection.setAllowed(SheetProtection.SCENARIOS, u16() == 0);
                break;
            case 0x0867:
                // The options word sits at offset 19 and needs two bytes, so it is read only when
                // the record is at least 21 bytes long.
                pos = 19;
                if (length >= 21) {
                    protection.setOptions(u16());
                }
                break;
            case 0x000D:
                settings.setCalcMode((short) u16());
                break;
            case 0x000C:
                settings.setIterationCount((short) u16());
                break;
            case 0x000F:
                // Inverted: a stored 0 turns R1C1 references on.
                settings.setR1C1(u16() == 0);
                break;
            case 0x0011:
                settings.setIterationEnabled(u16() == 1);
                break;
            case 0x0010:
                settings.setMaxChange(f64());
                break;
            case 0x005F:
                settings.setRecalcBeforeSave(u16() == 1);
                break;
            case 0x01B8:
                readHyperlink(length);
                break;
            case 0x0800:
                // skip returns 0, so skip(2) + u16() is just the first row, read after two bytes
                // are passed. Java evaluates operands left to right. The tooltip only attaches to
                // a hyperlink already read at the range's first cell, and takes the rest of the
                // record as UTF-16.
                CellRange range = new CellRange(skip(2) + u16(), u16(), u16(), u16());
                Hyperlink link = sheet.getHyperlinks().find(range.getFirstRow(), range.getFirstColumn());
                if (link != null) {
                    link.setTooltip(unicode((length - pos) / 2));
                }
                break;
            case 0x01B0:
                readCondFormat();
                break;
            case 0x01B1:
                readCondRule();
                break;
            case 0x009B:
                filterMode = true;
                break;
            case 0x009D:
                // The record's only field is the column count used when no filter-range name is
                // found. This replaces any earlier auto filter.
                sheet.setAutoFilter(new AutoFilter(filterRange(u16())));
                sheet.getAutoFilter().setFilterMode(filterMode);
                break;
            case 0x009E:
                readAutoFilter();
                break;
            default:
        }
    }

    private void readRow() {
        // Layout: row index, 4 skipped bytes, height, 4 skipped bytes, option flags, XF index.
        RowFormat format = sheet.addRow(u16()).getFormat();
        skip(4);
        int height = u16();
        skip(4);
        int flags = u16();
        int xf = u16();
        format.setOutlineLevel(flags & 0x07);
        format.setCollapsed((flags & 0x10) != 0);
        format.setHidden((flags & 0x20) != 0);
        // The height keeps its low 15 bits. Flag 0x40 marks it as set by hand; otherwise it is
        // kept as a fitted height.
        if ((flags & 0x40) != 0) {
            format.setHeight((short) (height & 0x7FFF));
        } else {
            format.setFittedHeight((short) (height & 0x7FFF));
        }
        // The row format is applied only when flag 0x80 is set, using the low 12 bits mapped
        // through the reader.
        if ((flags & 0x80) != 0) {
            format.setFormatIndex((short) reader.mapStyle(xf & 0x0FFF));
        }
    }

    private void readColumns() {
        int first = u16();
        // The last column is clamped to 255.
        ColumnInfo info = new ColumnInfo(first, Math.min(u16(), 255));
        int charWidth = sheet.getColumnInfos().getCharWidth();
        // The width comes in 1/256 characters and becomes pixels at the sheet's character width:
        // 2560 with width 7 gives 70.
        info.setWidth((int) Math.round(u16() * charWidth / 256.0));
        int format = reader.mapStyle(u16());
        // A mapped format of 0 leaves the column without a format index.
        if (format != 0) {
            info.setFormatIndex((short) format);
        }
        int options = u16();
        info.setHidden((options & 0x01) != 0);
        // Options: bit 0 hides the column, bits 8-10 hold the outline level, and bit 12 collapses
        // it.
        info.setOutlineLevel((options >> 8) & 0x07);
        info.setCollapsed((options & 0x1000) != 0);
        sheet.getColumnInfos().add(info);
    }

    private void readWindow2() {
        int flags = u16();
        sheet.setTopLeft(u16(), u16());
        // The gridline colour is read only when bit 0x20 is clear. BIFF8 stores a palette index;
        // BIFF5 stores an RGB value that is matched to the nearest palette entry.
        if ((flags & 0x20) == 0) {
            sheet.setGridlineColor(biff8 ? color(u16()) : sheet.getBook().getPalette().getNearestIndex(rgb()));
        }
        sheet.setWindowFlags(flags);
    }

    private void readSelection() {
        // The pane byte is consumed first. Selections of other panes return here, so the pane
        // record must come before them.
        if ((data[pos++] & 0xFF) != activePane) {
            return;
        }
        sheet.getSelection().setActiveCell(u16(), u16());
        sheet.getSelection().setActiveRangeIndex(u16());
        CellRange[] ranges = new CellRange[u16()];
        for (int i = 0; i < ranges.length; i++) {
            // Each range is two 16-bit fields followed by two 8-bit fields.
            ranges[i] = new CellRange(u16(), u16(), u8(), u8());
        }
        sheet.getSelection().setRanges(ranges);
    }

    // SETUP: paper, scale, start page, fit width and height, options, resolutions, header and
    // footer margins, copies; fields other than the options and margins count only when set
    private void readSetup(PageSetup page) {
        int paper = u16(), scale = u16(), start = u16(), fitWidth = u16(), fitHeight = u16();
        int flags = u16();
        int hres = u16(), vres = u16();
        double header = inches(), footer = inches();
        int copies = u16();
        // While bit 0x04 is set, the paper, scale, fit, orientation, resolution and copies fields
        // are ignored.
        if ((flags & 0x04) == 0) {
            page.setPaperSize(paper);
            page.setScale(scale);
            page.setFitWidth(fitWidth);
            page.setFitHeight(fitHeight);
            // A clear bit 0x02 means landscape.
            page.setLandscape((flags & 0x02) == 0);
            page.setHorizontalResolution(hres);
            page.setVerticalResolution(vres);
            page.setCopies(copies);
        }
        page.setStartPage((flags & 0x80) != 0 ? start : 1);
        page.setLeftToRight((flags & 0x01) != 0);
        page.setBlackAndWhite((flags & 0x08) != 0);
        page.setDraft((flags & 0x10) != 0);
        // Comments print only when 0x20 is set: 8192 if 0x200 is also set, otherwise 4096.
        page.setCommentsMode((flags & 0x20) == 0 ? 0 : (flags & 0x200) != 0 ? 8192 : 4096);
        // Keeps the bits not handled above; 0x02BF covers bits 0-5, 7 and 9, so bit 0x40 and
        // higher bits pass through.
        page.setExtraFlags(flags & ~0x02BF);
        page.setHeaderMargin(header);
        page.setFooterMargin(footer);
    }

    // HLINK: the range, the standard link GUID, version, options, then the parts the options name
    private void readHyperlink(int length) {
        Hyperlink link = new Hyperlink(new CellRange(u16(), u16(), u16(), u16()));
        // Passes over the 16-byte GUID and the 4-byte version.
        skip(20);
        int flags = u32();
        // A display name needs both 0x04 and 0x10. Its length is counted in characters.
        if ((flags & 0x14) == 0x14) {
            link.setDisplayName(unicode(u32()));
        }
        if ((flags & 0x80) != 0) {
            link.setTargetFrame(unicode(u32()));
        }
        if ((flags & 0x100) != 0) {
            link.setUncPath(unicode(u32()));
        } else if ((flags & 0x01) != 0) {
            // Only the first byte of the moniker GUID is compared, to tell a URL moniker from a
            // file moniker. A URL's length is given in bytes and halved to characters.
            if (data[pos] == Hyperlink.URL_MONIKER_GUID[0]) {
                skip(16);
                link.setUrl(unicode(u32() / 2));
            } else {
                skip(16);
                link.setUpLevelCount(u16());
                int count = u32();
                // The 8-bit path count includes a terminating zero, so count - 1 bytes are
                // decoded. Math.max keeps a count of 0 from going negative. The skip passes the
                // path and 24 bytes after it.
                link.setFilePath(reader.decode(data, pos, Math.max(0, count - 1)));
                skip(count + 24);
                // The Unicode path is optional: it is read only when 4 bytes remain and its size
                // is nonzero. That size word is followed by a byte count and 2 skipped bytes.
                if (pos + 4 <= length && u32() > 0) {
                    int bytes = u32();
                    skip(2);
                    link.setUnicodeFilePath(unicode(bytes / 2));
                }
            }
        }
        if ((flags & 0x08) != 0 && pos + 4 <= length) {
            link.setTextMark(unicode(u32()));
        }
        sheet.getHyperlinks().add(link);
    }

    private void readCondFormat() {
        // Skips 2 bytes, reads the recalc flag in bit 0, then skips 8 more bytes before the range
        // count.
        skip(2);
        boolean recalc = (u16() & 0x01) != 0;
        skip(8);
        CellRange[] ranges = new CellRange[u16()];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = new CellRange(u16(), u16(), u16(), u16());
        }
        CondFormatRange range = new CondFormatRange(ranges);
        range.setRecalcNeeded(recalc);
        // Later rule records attach to this format until the next one replaces it.
        condFormat = new CondFormat(range);
        sheet.getCondFormats().add(condFormat);
    }

    // CF: type, operator, formula sizes, options, then the font, border and pattern blocks the
    // options name, then the formulas
    private void readCondRule() {
        int type = u8(), operator = u8(), first = u16(), second = u16();
        int options = u32();
        skip(2);
        int blocks = pos;
        // The formulas follow all the option blocks (font 118 bytes, border 8, pattern 4). So the
        // cursor first jumps past the blocks to read the formulas, then rewinds into each block.
        pos = blocks + ((options & CondFormatRule.FONT_BLOCK) != 0 ? 118 : 0);
        int borderAt = pos;
        pos += (options & CondFormatRule.BORDER_BLOCK) != 0 ? 8 : 0;
        int patternAt = pos;
        pos += (options & CondFormatRule.PATTERN_BLOCK) != 0 ? 4 : 0;
        // A second formula size of 0 gives no second formula.
        CondFormatRule rule = new CondFormatRule(type, operator, bytes(first), second == 0 ? null : bytes(second));
        rule.setOptionFlags(options);
        if ((options & CondFormatRule.FONT_BLOCK) != 0) {
            pos = blocks + 64;
            // Font fields start 64 bytes into the font block. Each skip(n) + u32() adds 0, and
            // because arguments are evaluated left to right, the skips land between the fields.
            rule.setFontBlock(u32(), u32(), u16(), u16(), u8(), skip(3) + u32(), skip(4) + u32(), u32(), u32());
        }
        if ((options & CondFormatRule.BORDER_BLOCK) != 0) {
            pos = borderAt;
            rule.setBorderBlock(u16(), u32());
        }
        if ((options & CondFormatRule.PATTERN_BLOCK) != 0) {
            pos = patternAt;
            rule.setPatternBlock(u16(), u16());
        }
        if (condFormat != null) {
            condFormat.addRule(rule);
        }
    }

    // the range of the sheet's built-in name _FilterDatabase (code 0x0D), else count columns of row 0
    private CellRange filterRange(int count) {
        for (DefinedName name : sheet.getBook().getDefinedNames()) {
            byte[] tokens = name.getFormula();
            // Matches a name "\r" on this sheet whose formula is at least 11 bytes and whose first
            // token's low five bits are 0x1B.
            if ("\r".equals(name.getName()) && name.getSheetIndex() == sheet.getIndex() && tokens != null
                    && tokens.length >= 11 && (tokens[0] & 0x1F) == 0x1B) {
                pos = 3;
                byte[] saved = data;
                data = tokens;
                // The rows and columns are read from offset 3 of the name's tokens by swapping the
                // token bytes into data. Only data is restored; pos stays inside the tokens, which
                // does no harm because the record's field is already read.
                CellRange range = new CellRange(u16(), u16(), u16() & 0xFF, u16() & 0xFF);
                data = saved;
                return range;
            }
        }
        // Without a name, the range is row 0, columns 0 to count - 1; a count of 0 still gives
        // column 0.
        return new CellRange(0, 0, 0, Math.max(0, count - 1));
    }

    // AUTOFILTER: column, options, two conditions (10 bytes each), then their strings
    private void readAutoFilter() {
        AutoFilter filter = sheet.getAutoFilter();
        int index = u16();
        // Column records are dropped if no auto filter exists yet or if the column lies outside
        // it.
        if (filter == null || index >= filter.getColumnCount()) {
            return;
        }
        FilterColumn column = filter.getColumn(index);
        int options = u16();
        if ((options & 0x10) != 0) {
            // Top-10 filter: bits 0x20 and 0x40 are its two flags, and bits 7 and up hold its
            // value.
            column.setTop10(new Top10Filter((options & 0x20) != 0, (options & 0x40) != 0, options >> 7));
        }
        int at = pos;
        // The cursor moves past both 10-byte conditions first. That way string conditions read
        // their text in order from the bytes after them.
        pos += 20;
        FilterCondition first = condition(at);
        FilterCondition second = condition(at + 10);
        // Bit 0x01 sets how the two conditions are joined.
        column.setConditions(first, second, (options & 0x01) != 0);
    }

    private FilterCondition condition(int at) {
        int type = data[at] & 0xFF;
        byte operator = data[at + 1];
        switch (type) {
            case 0x04:
                int save = pos;
                pos = at + 2;
                // The number is read at offset 2 of the condition, and pos is restored so the
                // string cursor is not moved.
                double value = f64();
                pos = save;
                return new FilterCondition(operator, value);
            case 0x06:
                // A string condition stores its character count at offset 6; the text itself comes
                // from the shared cursor.
                int length = data[at + 6] & 0xFF;
                return new FilterCondition(operator, string(length));
            case 0x08:
                // Byte 2 chooses the kind: 0 means byte 3 is a boolean, anything else means byte 3
                // is an error code.
                return new FilterCondition(operator, data[at + 2] == 0 ? (data[at + 3] != 0)
                        : ErrorValue.fromCode(data[at + 3]));
            case 0x0C:
                return new FilterCondition(operator, FilterCondition.EMPTY);
            case 0x0E:
                return new FilterCondition(operator, FilterCondition.NON_EMPTY);
            default:
                // Unknown condition types give null.
                return null;
        }
    }

    private int color(int biff) {
        int index = biff & 0x7F;
        // Uses the low 7 bits as a palette index. Negative table entries become 0, and an index
        // past the table gives 56.
        return index < IndexMapper.paletteColorTable.length ? Math.max(0, IndexMapper.paletteColorTable[index]) : 56;
    }

    private int rgb() {
        int v = u32();
        // Swaps the low and third bytes: 0x00332211 gives 0x112233.
        return (v & 0xFF) << 16 | v & 0xFF00 | (v >> 16) & 0xFF;
    }

    // a margin in inches, kept as whole twips as the other readers keep it (the writers cast to int)
    private double inches() {
        // Despite its name, this returns twips rounded to a whole number: 0.75 inch gives 1080.
        return Math.round(f64() * 1440);
    }

    // a string of count characters: BIFF8's flags and characters, or BIFF5's code page bytes
    private String string(int count) {
        if (!biff8) {
            String s = reader.decode(data, pos, count);
            pos += count;
            return s;
        }
        // In BIFF8, bit 0 of the flag byte chooses 2 bytes per character (UTF-16LE) or 1 byte per
        // character (Latin-1). A 5-character wide string takes 10 bytes.
        boolean wide = (data[pos++] & 0x01) != 0;
        String s = new String(data, pos, wide ? 2 * count : count,
                wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
        pos += wide ? 2 * count : count;
        return s;
    }

    // count UTF-16 characters, up to the first zero
    private String unicode(int count) {
        String s = new String(data, pos, 2 * count, StandardCharsets.UTF_16LE);
        pos += 2 * count;
        // The cursor moves the full 2 * count bytes even when the text is cut at an earlier zero.
        return s.indexOf(0) < 0 ? s : s.substring(0, s.indexOf(0));
    }

    private byte[] bytes(int count) {
        byte[] b = new byte[count];
        System.arraycopy(data, pos, b, 0, count);
        pos += count;
        return b;
    }

    private int skip(int count) {
        pos += count;
        // Returns 0 so it can be added into an argument expression, as the hyperlink tooltip and
        // rule readers do.
        return 0;
    }

    private int u8() {
        return data[pos++] & 0xFF;
    }

    private int u16() {
        // Little-endian: the bytes 0x34, 0x12 give 0x1234.
        int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
        pos += 2;
        return v;
    }

    private int u32() {
        int v = u16();
        return v | u16() << 16;
    }

    private double f64() {
        // The low word is masked to stop sign extension before the high word is shifted into the
        // top 32 bits.
        return Double.longBitsToDouble(u32() & 0xFFFFFFFFL | (long) u32() << 32);
    }
}
