package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.doc.CalcBook;
import com.tf.cvcalc.base.format.CellFormat;

import java.io.IOException;

public class CellStyleWriter {
    private BiffIndexMapper mapper;

    public CellStyleWriter(BiffIndexMapper mapper) {
        this.mapper = mapper;
    }

    /**
     * The order is fixed: 1 normal style XF, 14 style XFs, 1 cell XF and 5 number style XFs, then
     * one XF per document format from index 1. All use record id 224.
     */
    public void writeStyleRecords(BiffStreamWriter writer) throws IOException {
        writeNormalStyleXf(writer);
        writeStyleXfs(writer);
        writeDefaultCellXf(writer);
        writeNumberStyleXfs(writer);

        // write other cell format maps
        CalcBook workbook = ((XlsWriter) writer).getBook();

        // The writer must be an XlsWriter. Format 0 is the baseline that border styles are
        // compared against, and this loop writes no record for it.
        CellFormat defaultFormat = workbook.getCellFormats().get(0);

        // Stops at the first null format, so no format after it is written.
        for (int i = 1; i < workbook.getCellFormats().size(); ++i) {
            CellFormat cellFormat = workbook.getCellFormats().get((short) i);
            if (cellFormat == null) {
                break;
            }

            short formatIndex = cellFormat.getFormatIndex();
            short fontIndex = cellFormat.getFontIndex();

            // Payload per record: in BIFF5, 2 + 2 + 6 shorts = 16 bytes; otherwise 2 + 2 + 5
            // shorts + one int + one short = 20 bytes.
            int[] attrs = buildAttributeWords(cellFormat, defaultFormat);

            // Cell XF
            writer.writeRecordHeader((short) 224);
            // The font index goes through putCount, so values from 4 up are written one higher.
            writer.putCount(fontIndex, 2);
            writer.putShort(formatIndex);

            for (int word = 0; word < attrs.length; word++) {
                // in BIFF8, the 5th word is an int.
                if (!mapper.isBiff5() && word == 5) {
                    writer.putInt(attrs[word]);
                } else {
                    // Otherwise, we write each as a short
                    writer.putShort((short) attrs[word]);
                }
            }

            writer.flushRecord();
        }

    }

    private void writeNormalStyleXf(BiffStreamWriter writer) throws IOException {
        // Style XF records
        writer.writeRecordHeader((short) 224);
        writer.putBytes(mapper.isBiff5() ? XfDefaults.NORMAL_STYLE_XF_BIFF5 : XfDefaults.NORMAL_STYLE_XF);

        writer.flushRecord();
    }

    private void writeStyleXfs(BiffStreamWriter writer) throws IOException {
        // Now write non-default style XF records.
        for (int i = 0; i < 14; i++) {
            // Records 0-1 get type 1 and records 2-3 get type 2; the other ten get type 0.
            writer.writeRecordHeader((short) 224);

            // Write the style type
            if (i == 0 || i == 1) {
                writer.putShort((short) 1);
            } else if (i == 2 || i == 3) {
                writer.putShort((short) 2);
            } else {
                writer.putShort((short) 0);
            }

            writer.putBytes(mapper.isBiff5() ? XfDefaults.STYLE_XF_BIFF5
                                                 : XfDefaults.STYLE_XF);

            writer.flushRecord();
        }
    }

    private void writeDefaultCellXf(BiffStreamWriter writer) throws IOException {
        writer.writeRecordHeader((short) 224);
        writer.putBytes(mapper.isBiff5() ? XfDefaults.CELL_XF_BIFF5
                                                     : XfDefaults.CELL_XF);
        writer.flushRecord();
    }

    private void writeNumberStyleXfs(BiffStreamWriter writer) throws IOException {
        // Cell style records
        for (int i = 0; i < 5; i++) {
            writer.writeRecordHeader((short) 224);

            writer.putBytes(mapper.isBiff5() ? XfDefaults.NUMBER_STYLE_XFS_BIFF5[i]
                                                     : XfDefaults.NUMBER_STYLE_XFS[i]);
            writer.flushRecord();
        }
    }

    // Attributes translation
    private int[] buildAttributeWords(CellFormat cellFormat, CellFormat defaultFormat) {
        // BIFF5 packs the attributes into 6 words and BIFF8 into 7. In the 7-word layout,
        // word 5 uses bits above 16.
        int[] translated = new int[mapper.isBiff5() ? 6 : 7];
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

        // Alignments go through mapHorizontalAlignment and mapVerticalAlignment, which yield 0 when
        // no entry matches. The rotation is in degrees (-90 to 90, 255 stacked): BIFF8 writes
        // downward angles as 91 to 180, BIFF5 keeps only stacked (1), upward (2) and downward (3).
        translated[1] |= mapper.mapHorizontalAlignment(cellFormat.getHorizontalAlignment());
        translated[1] |= mapper.mapVerticalAlignment(cellFormat.getVerticalAlignment()) << 0x4;
        int rotation = cellFormat.getRotation();
        if (mapper.isBiff5()) {
            rotation = rotation == 255 ? 1 : rotation >= 45 ? 2 : rotation <= -45 ? 3 : 0;
        } else if (rotation < 0) {
            rotation = 90 - rotation;
        }
        translated[1] |= rotation << 0x8;

        if (mapper.isBiff5()) {
            // Colors go through mapColor, which accepts only 0 to 57. Each color takes 7
            // bits, so the second one starts at bit 7.
            translated[2] |= mapper.mapColor(cellFormat.getPatternForeground());
            translated[2] |= mapper.mapColor(cellFormat.getPatternBackground()) << 7;
            translated[3] |= mapper.mapFillPattern(cellFormat.getFillPattern());
            translated[3] |= mapper.mapBorderStyle(cellFormat.getBottomBorderStyle()) << 6;
            translated[3] |= mapper.mapColor(cellFormat.getBottomBorderColor()) << 9;
            translated[4] |= mapper.mapBorderStyle(cellFormat.getTopBorderStyle());
            translated[4] |= mapper.mapBorderStyle(cellFormat.getLeftBorderStyle()) << 3;
            translated[4] |= mapper.mapBorderStyle(cellFormat.getRightBorderStyle()) << 6;
            translated[4] |= mapper.mapColor(cellFormat.getTopBorderColor()) << 9;
            translated[5] |= mapper.mapColor(cellFormat.getLeftBorderColor());
            translated[5] |= mapper.mapColor(cellFormat.getRightBorderColor()) << 7;
        } else {
            translated[2] |= mapper.keepShortIndex((short) cellFormat.getIndent());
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
            translated[3] |= mapper.mapBorderStyle(cellFormat.getLeftBorderStyle());
            translated[3] |= mapper.mapBorderStyle(cellFormat.getRightBorderStyle()) << 4;
            translated[3] |= mapper.mapBorderStyle(cellFormat.getTopBorderStyle()) << 8;
            translated[3] |= mapper.mapBorderStyle(cellFormat.getBottomBorderStyle()) << 12;
            // defaultBorders packs the baseline format's borders the same way (left bits 0-3, right
            // 4-7, top 8-11, bottom 12-15), so equal borders give equal words.
            int defaultBorders = 0;
            defaultBorders |= mapper.mapBorderStyle(defaultFormat.getLeftBorderStyle());
            defaultBorders |= mapper.mapBorderStyle(defaultFormat.getRightBorderStyle()) << 4;
            defaultBorders |= mapper.mapBorderStyle(defaultFormat.getTopBorderStyle()) << 8;
            defaultBorders |= mapper.mapBorderStyle(defaultFormat.getBottomBorderStyle()) << 12;
            if ((translated[3]) != defaultBorders) {
                translated[2] |= 0x2000; // borders differ from the default
            }

            translated[4] |= mapper.mapColor(cellFormat.getLeftBorderColor());
            translated[4] |= mapper.mapColor(cellFormat.getRightBorderColor()) << 7;
            translated[4] |= cellFormat.getDiagonalType() << 14;

            // Word 5 layout: top color at bit 0, bottom color at 7, diagonal color at 14, diagonal
            // style at 21, fill pattern at 26.
            translated[5] |= mapper.mapColor(cellFormat.getTopBorderColor());
            translated[5] |= mapper.mapColor(cellFormat.getBottomBorderColor()) << 7;
            translated[5] |= mapper.mapColor(cellFormat.getDiagonalBorderColor()) << 14;
            translated[5] |= mapper.mapBorderStyle(cellFormat.getDiagonalBorderStyle()) << 21;
            translated[5] |= mapper.mapFillPattern(cellFormat.getFillPattern()) << 26;

            translated[6] |= mapper.mapColor(cellFormat.getPatternForeground());
            translated[6] |= mapper.mapColor(cellFormat.getPatternBackground()) << 7;
        }

        return translated;
    }
}
