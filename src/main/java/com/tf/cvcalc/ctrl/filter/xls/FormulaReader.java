/*
 * Turns formula token bytes read in BIFF8 or BIFF5 layout into one BIFF8-style token stream, with
 * each array token's constants placed right after that token. readTokens walks the tokens one at a
 * time and sizes each by its class-free id. It copies tokens whose layout is unchanged and
 * rewrites BIFF5 strings, names and 2-D and 3-D references into the BIFF8 layout. A shared cursor
 * lets readConstants pull each array's constants, in order, from the block that follows the
 * tokens. The start of every token, old and new, is recorded so that remapJumps can move attribute
 * jump distances to the new offsets.
 */
package com.tf.cvcalc.ctrl.filter.xls;

import static com.tf.calc.doc.formula.FormulaWriter.put16;
import static com.tf.calc.doc.formula.FormulaWriter.writeString;
import static com.tf.cvcalc.ctrl.filter.xls.XlsReaderBase.u16;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Turns the formula tokens of a BIFF8 or BIFF5 record into the book's tokens: BIFF8 ptgs without
 * a length prefix, each array token followed by its constants (the record keeps those after all
 * the tokens). Jump distances of attribute tokens follow the new layout.
 */
public class FormulaReader {

    private final XlsReaderBase reader;

    public FormulaReader(XlsReaderBase reader) {
        this.reader = reader;
    }

    /**
     * Reads a formula that starts with its 2-byte token length at offset; array constants follow
     * the tokens, up to length.
     */
    public byte[] readFormula(byte[] data, int offset, int length) throws IOException {
        // The two length bytes come before the tokens, so the tokens start two bytes later and the
        // constant block starts at offset + 2 + cce.
        return readTokens(data, offset + 2, u16(data, offset));
    }

    /**
     * Reads cce bytes of tokens at p, and the array constants right after them.
     */
    public byte[] readTokens(byte[] d, int p, int cce) throws IOException {
        boolean b8 = reader.isBiff8();
        ByteArrayOutputStream out = new ByteArrayOutputStream(cce + 8);
        int end = p + cce;
        // A one-element array lets readConstants move the cursor through the constant block, so
        // each array token takes the next constants in order.
        int[] extra = {end};
        // Every token is at least one byte long, so cce token starts plus an end entry always fit.
        int[] olds = new int[cce + 1];
        int[] news = new int[cce + 1];
        int n = 0;
        int start = p;
        while (p < end) {
            olds[n] = p - start;
            news[n++] = out.size();
            int t = d[p] & 0xFF;
            // Strips the class bits of classed tokens: 0x44 and 0x64 both become (0x04 | 0x20) =
            // 0x24, while base tokens below 0x20 stay as they are.
            int id = t < 0x20 ? t : (t & 0x1F) | 0x20;
            int size;
            switch (id) {
                case 0x01: case 0x02: size = 5; break;
                // BIFF8 strings have 3 header bytes plus one or two bytes per character, chosen by
                // flag bit 0; BIFF5 strings have 2 header bytes and one byte per character.
                case 0x17: size = b8 ? 3 + (d[p + 1] & 0xFF) * ((d[p + 2] & 1) + 1) : 2 + (d[p + 1] & 0xFF); break;
                case 0x19: size = (d[p + 1] & 0x04) != 0 ? 6 + 2 * u16(d, p + 2) : 4; break;
                case 0x1C: case 0x1D: size = 2; break;
                case 0x1E: case 0x21: case 0x29: case 0x2E: case 0x2F: size = 3; break;
                case 0x1F: size = 9; break;
                case 0x20: size = 8; break;
                case 0x22: size = 4; break;
                case 0x23: size = b8 ? 5 : 15; break;
                case 0x24: case 0x2A: case 0x2C: size = b8 ? 5 : 4; break;
                case 0x25: case 0x2B: case 0x2D: size = b8 ? 9 : 7; break;
                case 0x26: case 0x27: case 0x28: size = 7; break;
                case 0x39: size = b8 ? 7 : 25; break;
                case 0x3A: case 0x3C: size = b8 ? 7 : 18; break;
                case 0x3B: case 0x3D: size = b8 ? 11 : 21; break;
                default:
                    if (id >= 0x03 && id <= 0x16) { size = 1; break; }
                    throw new IOException("unknown formula token " + t);
            }
            // Every BIFF8 token, and each BIFF5 token laid out as in BIFF8, is copied byte for
            // byte; the rest are rewritten below, and the fixed-size ones come out at the BIFF8
            // sizes of the table.
            if (b8 || id < 0x23 && id != 0x17 || id >= 0x26 && id <= 0x29 || id == 0x2E || id == 0x2F) {
                out.write(d, p, size);
            } else {
                out.write(t);
                switch (id) {
                    case 0x17: writeString(out, reader.decode(d, p + 2, size - 2), false); break;
                    case 0x23: put16(out, u16(d, p + 1)); put16(out, 0); break;
                    case 0x24: case 0x2A: case 0x2C: putRef(out, d, p + 1, p + 3, id == 0x2C); break;
                    case 0x25: case 0x2B: case 0x2D: putArea(out, d, p + 1, id == 0x2D); break;
                    // A BIFF5 external name carries no sheet range, so only its index is mapped;
                    // the name index at p + 11 follows.
                    case 0x39: put16(out, reader.externSheetIndex((short) u16(d, p + 1), -1, -1));
                        put16(out, u16(d, p + 11)); put16(out, 0); break;
                    default:
                        // The reader maps the BIFF5 index and the first and last sheet at p + 11
                        // and p + 13 to one extern sheet index.
                        put16(out, reader.externSheetIndex((short) u16(d, p + 1), u16(d, p + 11), u16(d, p + 13)));
                        if (id == 0x3A || id == 0x3C) {
                            putRef(out, d, p + 15, p + 17, false);
                        } else {
                            putArea(out, d, p + 15, false);
                        }
                }
            }
            // The constants are written straight after the array token, so every later entry in
            // news counts them.
            if (id == 0x20) {
                readConstants(d, extra, out, b8);
            }
            p += size;
        }
        // The end entries let map handle targets at or past the last token.
        olds[n] = cce;
        news[n] = out.size();
        byte[] tokens = out.toByteArray();
        remapJumps(tokens, olds, news, n);
        return tokens;
    }

    // BIFF5 row field: bits 0-13 row, bit 14 column relative, bit 15 row relative
    private static void putRef(ByteArrayOutputStream out, byte[] d, int rowAt, int colAt, boolean offsets) {
        int rw = u16(d, rowAt);
        int r = rw & 0x3FFF;
        // Rows of relative-offset references can be negative: a relative row with bit 13 set is
        // sign-extended, e.g. rw 0xBFFF gives 0x3FFF and then 0xFFFF, that is -1.
        if (offsets && (rw & 0x8000) != 0 && (r & 0x2000) != 0) {
            r |= 0xC000;
        }
        put16(out, r);
        // The relative flags move from the BIFF5 row field to bits 14-15 of the BIFF8 column
        // field.
        put16(out, (d[colAt] & 0xFF) | (rw & 0xC000));
    }

    private static void putArea(ByteArrayOutputStream out, byte[] d, int p, boolean offsets) {
        ByteArrayOutputStream a = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
        // BIFF5 keeps both rows at p and p + 2 and both column bytes at p + 4 and p + 5, while
        // BIFF8 wants both rows and then both columns, so each converted half is split.
        putRef(a, d, p, p + 4, offsets);
        putRef(b, d, p + 2, p + 5, offsets);
        byte[] x = a.toByteArray(), y = b.toByteArray();
        out.write(x, 0, 2);
        out.write(y, 0, 2);
        out.write(x, 2, 2);
        out.write(y, 2, 2);
    }

    private void readConstants(byte[] d, int[] at, ByteArrayOutputStream out, boolean b8) {
        int p = at[0];
        // BIFF8 gives the column and row counts less one, BIFF5 the counts themselves (256 columns as 0)
        int cols = b8 ? (d[p] & 0xFF) + 1 : ((d[p] & 0xFF) + 255) % 256 + 1, rows = u16(d, p + 1) + (b8 ? 1 : 0);
        int count = cols * rows;
        out.write(cols - 1);
        put16(out, rows - 1);
        p += 3;
        for (int i = 0; i < count; i++) {
            int type = d[p] & 0xFF;
            if (type != 0x02) {
                out.write(d, p, 9);
                p += 9;
            } else if (b8) {
                // A BIFF8 string constant is its type, a 2-byte length, a flag byte and the
                // characters; it is copied unchanged.
                int len = 4 + u16(d, p + 1) * ((d[p + 3] & 1) + 1);
                out.write(d, p, len);
                p += len;
            } else {
                int len = d[p + 1] & 0xFF;
                out.write(type);
                writeString(out, reader.decode(d, p + 2, len), true);
                p += 2 + len;
            }
        }
        // Hands the advanced cursor back for the next array token.
        at[0] = p;
    }

    // the distances of IF, SKIP and CHOOSE attribute tokens, moved to the new token layout
    private static void remapJumps(byte[] t, int[] olds, int[] news, int n) {
        for (int i = 0; i < n; i++) {
            int p = news[i];
            // Only attribute tokens with the IF, CHOOSE or SKIP bits set carry distances.
            if ((t[p] & 0xFF) != 0x19 || (t[p + 1] & 0x0E) == 0) {
                continue;
            }
            // A CHOOSE keeps its case count at p + 2 and count + 1 distances from p + 4; IF and
            // SKIP keep one distance at p + 2.
            int count = (t[p + 1] & 0x04) != 0 ? u16(t, p + 2) + 1 : 1;
            int from = (t[p + 1] & 0x04) != 0 ? 4 : 2;
            for (int k = 0; k < count; k++) {
                // every distance counts from the end of the 4-byte token head
                int at = p + from + 2 * k;
                // The old target is the old token start plus 4 plus the distance; the new head end
                // is subtracted from its new offset.
                int moved = map(olds[i] + 4 + u16(t, at), olds, news, n) - p - 4;
                t[at] = (byte) moved;
                t[at + 1] = (byte) (moved >> 8);
            }
        }
    }

    private static int map(int x, int[] olds, int[] news, int n) {
        for (int i = 0; i < n; i++) {
            if (x >= olds[i] && x < olds[i + 1]) {
                // A start maps to the new start and a last byte to the new last byte, so inserted
                // bytes stay before the target; for example, a token at old 3-7 and new 5-12 maps
                // 7 to 12 and 4 to 6.
                return x == olds[i] ? news[i] : x == olds[i + 1] - 1 ? news[i + 1] - 1 : news[i] + x - olds[i];
            }
        }
        // Targets at or past the end keep their distance from the end.
        return news[n] + x - olds[n];
    }
}
