package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.filter.IndexMapper;

/**
 * <p> index mapping of the xls filter for BIFF format.
 * When writing BIFF, indices of the document objects are
 * mapped to the indices used by BIFF's internal structure.
 */
public class BiffIndexMapper extends IndexMapper {

    /**
     * When set, mapBorderStyle merges some values before lookup, and CellStyleWriter writes the
     * 6-word layout.
     */
    private boolean biff5;

    /**
     * The BIFF palette index of each document colour, 58 entries. mapColor reads this table by
     * position, so valid indexes are 0 to 57.
     */
    private static final int paletteIndexes[] = {
                                               0x08,
                                               0x3C,
                                               0x3B,
                                               0x3A,
                                               0x38,
                                               0x12,
                                               0x3E,
                                               0x3F,
                                               0x10,
                                               0x35,
                                               0x13,
                                               0x11,
                                               0x15,
                                               0x0C,
                                               0x36,
                                               0x17,
                                               0x0A,
                                               0x34,
                                               0x32,
                                               0x39,
                                               0x31,
                                               0x30,
                                               0x14,
                                               0x37,
                                               0x0E,
                                               0x33,
                                               0x0D,
                                               0x0B,
                                               0x0F,
                                               0x28,
                                               0x3D,
                                               0x16,
                                               0x2D,
                                               0x2F,
                                               0x2B,
                                               0x2A,
                                               0x29,
                                               0x2C,
                                               0x2E,
                                               0x09,
                                               0x18,
                                               0x19,
                                               0x1A,
                                               0x1B,
                                               0x1C,
                                               0x1D,
                                               0x1E,
                                               0x1F,
                                               0x20,
                                               0x21,
                                               0x22,
                                               0x23,
                                               0x24,
                                               0x25,
                                               0x26,
                                               0x27,
                                               0x40,
                                               0x41,
        };

    /**
     * Constructor
     * @param biff5
     */
    public BiffIndexMapper(boolean biff5) {
        this.biff5 = biff5;
    }

    public boolean isBiff5() {
        return biff5;
    }

    /**
     * The XF index of a document cell format: maps 0 to 0x0F and any other value to value + 20.
     */
    protected short mapXfIndex(short formatIndex) {
        short index;
        if (formatIndex == 0) {
            index = 0x0F;
        } else {
            // Example: 3 maps to 23.
            index = (short) (formatIndex + 20);
        }
        return index;
    }

    /**
     * return the input value as it is.
     */
    protected short keepShort(short value) {
        return value;
    }

    /**
     * return the input value as it is.
     */
    protected short keepShortIndex(short value) {
        return value;
    }

    protected short mapByte(byte oldValue) {
        // Sign-extends the byte: 0x80 becomes -128, not 128.
        return (short) (oldValue);
    }

    protected short mapBorderStyle(int style) {

        if (isBiff5()) {
            // In BIFF5, 0x39 and 0x31 are looked up as 0x19, and 0x3A, 0x42, 0x32 and 0x2A as
            // 0x21.
            if (style == 0x39 || style == 0x31) {
                style = 0x19;
            }
            if (style == 0x3A || style == 0x42 || style == 0x32 || style == 0x2A) {
                style = 0x21;
            }
        }

        // The result is the position of the first matching border style.
        for (int i = 0; i < borderStyleTable.length; i++) {
            if ((style) == borderStyleTable[i]) {
                return (short) (i);
            }
        }

        // Unlike the alignment and mapBorderIndex lookups, an unmatched value is returned unchanged.
        return (short) style;
    }

    protected short mapFillPattern(int pattern) {
        for (int i = 0; i < fillPatternTable.length; i++) {
            if ((pattern) == fillPatternTable[i]) {
                return (short) (i);
            }
        }
        // Unmatched fill patterns are returned unchanged.
        return (short) pattern;
    }

    /**
     * Unmatched alignments map to 0, the same result as a match on the first entry.
     */
    protected short mapHorizontalAlignment(int alignment) {
        for (int i = 0; i < horizontalAlignmentTable.length; i++) {
            if ((alignment) == horizontalAlignmentTable[i]) {
                return (short) (i);
            }
        }
        // couldn't find one.. returns default.
        return 0;
    }

    protected short mapVerticalAlignment(int alignment) {
        for (int i = 0; i < verticalAlignmentTable.length; i++) {
            if ((alignment) == verticalAlignmentTable[i]) {
                return (short) (i);
            }
        }
        // couldn't find one.. returns zero.
        return 0;
    }

    protected short mapBorderIndex(int brdIdx) {
        for (int i = 0; i < fillPatternTable.length; i++) {
            if ((brdIdx) == fillPatternTable[i]) {
                return (short) (i);
            }
        }
        // couldn't find one.. returns default.
        return 0;
    }

    protected short mapRelativeIndex(int relIdx) {
        // 0 and unmatched values both give -1. A match returns its position minus one, so a match
        // on the first entry also gives -1.
        if (relIdx == 0) {
            return -1;
        }
        for (int i = 0; i < paletteColorTable.length; i++) {
            if ((relIdx) == paletteColorTable[i]) {
                return (short) (i - 1);
            }
        }
        // couldn't find one.. returns default.
        return -1;
    }

    protected short mapIndex(int relIdx) {

        for (int i = 0; i < paletteColorTable.length; i++) {
            if ((relIdx) == paletteColorTable[i]) {
                return (short) i;
            }
        }
        // Unmatched values return 0, the same as a match on the first entry.
        return 0;
    }

    protected short mapColor(int color) {
        // There is no range check, so an index outside 0 to 57 throws
        // ArrayIndexOutOfBoundsException.
        return (short) (paletteIndexes[color]);
    }

    /**
     * returns 2 for kinds 2 and 5, otherwise 9.
     */
    protected short mapPageKind(int kind) {
        if (kind != 2 && kind != 5) {
            return 9;
        }
        return 2;
    }
}
