package com.tf.calc.doc.formula;

/**
 * Relocates the tokens of a shared or array formula to one cell of its range. The tokens are the
 * book's: BIFF8 ptgs without a length prefix, each array token followed by its constants.
 */
public class FormulaConverter {

    private final FormulaParser parser;

    public FormulaConverter(FormulaParser parser) {
        this.parser = parser;
    }

    public FormulaParser getParser() {
        return parser;
    }

    /**
     * Turns the relative references (ptgRefN, ptgAreaN) into plain ones at row and col, in place;
     * other tokens stay as they are.
     *
     * @return the same array
     */
    public byte[] convert(byte[] tokens, int row, int col) {
        for (int p = 0; p < tokens.length; p += tokenLength(tokens, p)) {
            int base = tokens[p] & 0x1F;
            if (tokens[p] >= 0x20 && (base == 0x0C || base == 0x0D)) {
                tokens[p] -= 8; // RefN 0x2C becomes Ref 0x24, AreaN 0x2D becomes Area 0x25
                if (base == 0x0C) {
                    relocate(tokens, p + 1, p + 3, row, col);
                } else {
                    relocate(tokens, p + 1, p + 5, row, col);
                    relocate(tokens, p + 3, p + 7, row, col);
                }
            }
        }
        return tokens;
    }

    // a row field and its column field (bit 14 column relative, bit 15 row relative)
    private static void relocate(byte[] t, int rowAt, int colAt, int row, int col) {
        int c = t[colAt] & 0xFF;
        int flags = t[colAt + 1] & 0xC0;
        if ((flags & 0x80) != 0) {
            int r = (row + (short) ((t[rowAt] & 0xFF) | (t[rowAt + 1] << 8))) & 0xFFFF;
            t[rowAt] = (byte) r;
            t[rowAt + 1] = (byte) (r >> 8);
        }
        if ((flags & 0x40) != 0) {
            c = (col + (byte) c) & 0xFF;
        }
        t[colAt] = (byte) c;
        t[colAt + 1] = (byte) flags;
    }

    /**
     * The length of the book token at p, the constants of an array token included.
     */
    public static int tokenLength(byte[] t, int p) {
        int id = t[p] & 0xFF;
        if (id >= 0x20) {
            id = (id & 0x1F) | 0x20;
        }
        switch (id) {
            case 0x01: case 0x02: case 0x24: case 0x2A: case 0x2C: case 0x23:
                return 5;
            case 0x17:
                return 3 + (t[p + 1] & 0xFF) * ((t[p + 2] & 1) + 1);
            case 0x19:
                return (t[p + 1] & 0x04) != 0 ? 6 + 2 * FormulaWriter.u16(t, p + 2) : 4;
            case 0x1C: case 0x1D:
                return 2;
            case 0x1E: case 0x21: case 0x29: case 0x2E: case 0x2F:
                return 3;
            case 0x1F: case 0x25: case 0x2B: case 0x2D:
                return 9;
            case 0x20:
                return 8 + constantsLength(t, p + 8);
            case 0x22:
                return 4;
            case 0x26: case 0x27: case 0x28: case 0x39: case 0x3A: case 0x3C:
                return 7;
            case 0x3B: case 0x3D:
                return 11;
            default:
                return 1;
        }
    }

    // a BIFF8 constant array: columns - 1 (1 byte), rows - 1 (2 bytes), then the values
    private static int constantsLength(byte[] t, int p) {
        int n = ((t[p] & 0xFF) + 1) * (FormulaWriter.u16(t, p + 1) + 1);
        int q = p + 3;
        for (int i = 0; i < n; i++) {
            q += t[q] == 0x02 ? 4 + FormulaWriter.u16(t, q + 1) * ((t[q + 3] & 1) + 1) : 9;
        }
        return q - p;
    }

    /** The writer that renders the book's formulas as R1C1 text. */
    public FormulaWriter getFormulaWriter() {
        return new FormulaWriter(parser.getBook());
    }
}
