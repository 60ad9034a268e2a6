package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.base.format.CellFormat;

import java.io.IOException;

public class CellStyleWriter {
    private BiffIndexMapper filter;

    public CellStyleWriter(BiffIndexMapper filter) {
        this.filter = filter;
    }

    /**
     * The order is fixed: 1 normal style XF, 14 style XFs, 1 cell XF and 5 number style XFs, then
     * one XF per document format from index 1. All use record id 224.
     */
    public void writeStyleRecords(BiffStreamWriter writer) throws IOException {
        writeFlagRecord(writer);
        writeCellAttributes(writer);
        writeFormatFlag(writer);
        writeXfMasks(writer);

        // write other cell format maps
        CalcBook workbook = ((XlsWriter) writer).getBook();

        // The writer must be an XlsWriter. Format 0 is the baseline that border styles are
        // compared against, and this loop writes no record for it.
        CellFormat dxf = (CellFormat) (Object) workbook.getCellFormats().get(0);

        // Stops at the first null format, so no format after it is written.
        for (int i = 1; i < workbook.getCellFormats().size(); ++i) {
            CellFormat cellFormat = (CellFormat) (Object) workbook.getCellFormats().get((short) i);
            if (cellFormat == null) {
                break;
            }

            short formatIndex = cellFormat.getFormatIndex();
            short fontIndex = cellFormat.getFontIndex();

            // Payload per record: in BIFF5, 2 + 2 + 6 shorts = 16 bytes; otherwise 2 + 2 + 5
            // shorts + one int + one short = 20 bytes.
            int[] attrs = buildAttributeWords(cellFormat, dxf);

            // Cell XF
            writer.writeRecordHeader((short) 224);
            // The font index goes through putCount, so values from 4 up are written one higher.
            writer.putCount(fontIndex, 2);
            writer.putShort(formatIndex);

            for (int _ii = 0; _ii < attrs.length; _ii++) {
                // in BIFF8, the 5th word is an int.
                if (!filter.isBiff5() && _ii == 5) {
                    writer.putInt(attrs[_ii]);
                } else {
                    // Otherwise, we write each as a short
                    writer.putShort((short) attrs[_ii]);
                }
            }

            writer.flushRecord();
        }

    }

    private void writeFlagRecord(BiffStreamWriter writer) throws IOException {
        // Style XF records
        writer.writeRecordHeader((short) 224);
        writer.putBytes(filter.isBiff5() ? XfDefaults.NORMAL_STYLE_XF_BIFF5 : XfDefaults.NORMAL_STYLE_XF);

        writer.flushRecord();
    }

    private void writeCellAttributes(BiffStreamWriter writer) throws IOException {
        // Now write non-default style XF records.
        for (int _kk = 0; _kk < 14; _kk++) {
            // Records 0-1 get type 1 and records 2-3 get type 2; the other ten get type 0.
            writer.writeRecordHeader((short) 224);

            // Write the style type
            if (_kk == 0 || _kk == 1) {
                writer.putShort((short) 1);
            } else if (_kk == 2 || _kk == 3) {
                writer.putShort((short) 2);
            } else {
                writer.putShort((short) 0);
            }

            writer.putBytes(filter.isBiff5() ? XfDefaults.STYLE_XF_BIFF5
                                                 : XfDefaults.STYLE_XF);

            writer.flushRecord();
        }
    }

    private void writeFormatFlag(BiffStreamWriter writer) throws IOException {
        writer.writeRecordHeader((short) 224);
        writer.putBytes(filter.isBiff5() ? XfDefaults.CELL_XF_BIFF5
                                                     : XfDefaults.CELL_XF);
        writer.flushRecord();
    }

    private void writeXfMasks(BiffStreamWriter writer) throws IOException {
        // Cell style records
        for (int _ll = 0; _ll < 5; _ll++) {
            writer.writeRecordHeader((short) 224);

            writer.putBytes(filter.isBiff5() ? XfDefaults.NUMBER_STYLE_XFS_BIFF5[_ll]
                                                     : XfDefaults.NUMBER_STYLE_XFS[_ll]);
            writer.flushRecord();
        }
    }

    // Attributes translation
    private int[] buildAttributeWords(CellFormat cellFormat, CellFormat dxf) {
        // BIFF5 packs the attributes into 6 words and BIFF8 into 7. In the 7-word layout,
        // word 5 uses bits above 16.
        int[] translated = new int[filter.isBiff5() ? 6 : 7];
        for (int i = 0; i < translated.length; i++) {
            translated[i] = 0;
        }

        // Word 0 flags: locked 0x01, hidden 0x02, quote prefix 0x08.
        if (cellFormat.isLocked()) {
            translated[0] |= 0x01;
        }
        if (cellFormat.isHidden()) {
            translated[0] |= 0x02;
        }
        if (cellFormat.hasQuotePrefix()) {
            translated[0] |= 0x08;
        }
        if (cellFormat.isWrapText()) {
            translated[1] |= 0x08;
        }

        // Alignments go through mapColorIndex and mapPatternIndex, which yield 0 when no entry
        // matches. The rotation is in degrees (-90 to 90, 255 stacked): BIFF8 writes downward angles
        // as 91 to 180, BIFF5 keeps only stacked (1), upward (2) and downward (3).
        translated[1] |= filter.mapColorIndex(cellFormat.getHorizontalAlignment());
        translated[1] |= ((int)filter.mapPatternIndex(cellFormat.getVerticalAlignment())) << 0x4;
        int rotation = cellFormat.getRotation();
        if (filter.isBiff5()) {
            rotation = rotation == 255 ? 1 : rotation >= 45 ? 2 : rotation <= -45 ? 3 : 0;
        } else if (rotation < 0) {
            rotation = 90 - rotation;
        }
        translated[1] |= rotation << 0x8;

        if (filter.isBiff5()) {
            // Colors go through mapTableIndex, which accepts only 0 to 57. Each color takes 7
            // bits, so the second one starts at bit 7.
            translated[2] |= filter.mapTableIndex(cellFormat.getPatternForeground());
            translated[2] |= filter.mapTableIndex(cellFormat.getPatternBackground()) << 7;
            translated[3] |= filter.mapFontIndex(cellFormat.getFillPattern());
            translated[3] |= ((int)filter.mapFormatIndex(cellFormat.getBottomBorderStyle())) << 6;
            translated[3] |= ((int)filter.mapTableIndex(cellFormat.getBottomBorderColor())) << 9;
            translated[4] |= filter.mapFormatIndex(cellFormat.getTopBorderStyle());
            translated[4] |= ((int)filter.mapFormatIndex(cellFormat.getLeftBorderStyle())) << 3;
            translated[4] |= ((int)filter.mapFormatIndex(cellFormat.getRightBorderStyle())) << 6;
            translated[4] |= ((int)filter.mapTableIndex(cellFormat.getTopBorderColor())) << 9;
            translated[5] |= filter.mapTableIndex(cellFormat.getLeftBorderColor());
            translated[5] |= ((int)filter.mapTableIndex(cellFormat.getRightBorderColor())) << 7;
        } else {
            translated[2] |= filter.keepShortIndex((short) cellFormat.getIndent());
            if (cellFormat.isShrinkToFit()) {
                translated[2] |= 0x10;
            }
            if (cellFormat.isMergeCell()) {
                translated[2] |= 0x20;
            }
            // Reading order 8192 sets 0x40 and 268435456 sets 0x80; any other value sets neither.
            if (cellFormat.getReadingOrder() == 8192) {
                translated[2] |= 0x40;
            } else if (cellFormat.getReadingOrder() == 268435456) {
                translated[2] |= 0x80;
            }

            // border styles, compared with those of the default format below
            translated[3] |= ((int)filter.mapFormatIndex(cellFormat.getLeftBorderStyle()));
            translated[3] |= ((int)filter.mapFormatIndex(cellFormat.getRightBorderStyle())) << 4;
            translated[3] |= ((int)filter.mapFormatIndex(cellFormat.getTopBorderStyle())) << 8;
            translated[3] |= ((int)filter.mapFormatIndex(cellFormat.getBottomBorderStyle())) << 12;
            // usedMap packs the baseline format's borders the same way (left bits 0-3, right 4-7,
            // top 8-11, bottom 12-15), so equal borders give equal words.
            int usedMap = 0;
            usedMap |= filter.mapFormatIndex(dxf.getLeftBorderStyle());
            usedMap |= ((int)filter.mapFormatIndex(dxf.getRightBorderStyle())) << 4;
            usedMap |= ((int)filter.mapFormatIndex(dxf.getTopBorderStyle())) << 8;
            usedMap |= ((int)filter.mapFormatIndex(dxf.getBottomBorderStyle())) << 12;
            if ((translated[3]) != usedMap) {
                translated[2] |= 0x2000; // borders differ from the default
            }

            translated[4] |= filter.mapTableIndex(cellFormat.getLeftBorderColor());
            translated[4] |= filter.mapTableIndex(cellFormat.getRightBorderColor()) << 7;
            translated[4] |= ((int)cellFormat.getDiagonalType()) << 14;

            // Word 5 layout: top color at bit 0, bottom color at 7, diagonal color at 14, diagonal
            // style at 21, fill pattern at 26.
            translated[5] |= filter.mapTableIndex(cellFormat.getTopBorderColor());
            translated[5] |= filter.mapTableIndex(cellFormat.getBottomBorderColor()) << 7;
            translated[5] |= filter.mapTableIndex(cellFormat.getDiagonalBorderColor()) << 14;
            translated[5] |= filter.mapFormatIndex(cellFormat.getDiagonalBorderStyle()) << 21;
            translated[5] |= ((int)filter.mapFontIndex(cellFormat.getFillPattern())) << 26;

            translated[6] |= filter.mapTableIndex(cellFormat.getPatternForeground());
            translated[6] |= filter.mapTableIndex(cellFormat.getPatternBackground()) << 7;
        }

        return translated;
    }
}
