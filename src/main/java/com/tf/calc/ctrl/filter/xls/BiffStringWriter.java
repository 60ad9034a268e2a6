package com.tf.calc.ctrl.filter.xls;

import com.tf.cvcalc.base.text.FormatRun;
import com.tf.cvcalc.doc.RichText;
import com.tf.cvcalc.doc.RichTextRecord;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * helper class for string representations in BIFF.
 */
public abstract class BiffStringWriter extends BiffWriter {
    /**
     * writes ASCII string
     * @param data string to be written
     */
    protected void putAsciiString(String data) {
        putAsciiChars(data, data.length());
    }

    /**
     * write data as ASCII chars
     * @param  data    data to write
     * @param  number  number of characters to write
     */
    protected void putAsciiChars(String data, int number) {
        for (int i = 0; i < number; i++) {
            // Each char is cut to its low byte. writeString takes this path only when no char
            // exceeds 0x7F.
            buffer[position + i] = (byte) data.charAt(i);
        }
        position += number;
    }

    /**
     * writes string to xls stream
     * @param string unicode string to be written
     * @throws IOException
     */
    protected void putEncodedString(String string, String encoding) throws IOException {
        byte bytes[];
        try {
            bytes = string.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name falls back to the platform default charset.
            bytes = string.getBytes();
        }
        putBytes(bytes);
    }

    /**
     * Write simple string
     * @param text
     * @param encoding required encoding of strings
     * @throws IOException
     */
    protected int writeCountedString(String text, String encoding) throws IOException {
        // One-byte count field, so character counts above 255 are cut to their low byte.
        return writeTextRecord(text, encoding, 1);
    }

    /**
     * Write string with formatting runs
     *
     * @param text text to be written
     * @param encoding required encoding of strings
     * @param sizeLength number of bytes of length record
     * @throws IOException
     */
    protected int writeTextRecord(String text, String encoding, int sizeLength) throws IOException {
        return writeTextObjectWithMode(new RichText(text), encoding, sizeLength);
    }

    protected int writeTextObject(RichText value, String encoding)
            throws IOException {
        // Two-byte count field.
        return writeTextObjectWithMode(value, encoding, 2);
    }

    protected int writeTextObjectWithMode(RichText value, String encoding, int sizeLength)
            throws IOException {
        RichTextRecord text = new RichTextRecord(value.getText(), value.getRuns(), -1, -1);
        return writeTextBody(text, encoding, sizeLength, true);
    }

    /**
     * Writes the count, the flags byte, the optional index pair, the run count, the characters and
     * then 4-byte runs, in that order. Returns the character count plus one for each index that is
     * not -1.
     */
    protected int writeTextBody(RichTextRecord text, String encoding, int sizeLength, boolean writeLength) throws IOException {
        // determine required length of record
        int first = text.getFirstIndex();
        int second = text.getSecondIndex();

        String value = text.getText();
        int charCount = value.length();
        int length = charCount;
        FormatRun[] runs = text.getRuns();

        // bit flags
        boolean wide = hasWideChars(value);
        int flags = 0;
        if (wide) {
            flags |= 0x01;
            length *= 2;
        }
        if (runs != null) {
            length += 2 + runs.length * 4;
            flags |= 0x08;
        }
        // Example: narrow "abc" with 2 runs gives length 3 + 2 + 8 = 13. With sizeLength 2 the
        // count field and flags byte make recordLength 16.
        int recordLength = length + (sizeLength + 1);

        charCount += countPresent(first, second);

        // Output; a string longer than a record starts here and goes on in CONTINUE records
        beginRecord(Math.min(recordLength, buffer.length - 4));
        if (writeLength) {
            writeCountField(charCount, sizeLength);
        }
        putByte((byte) flags);

        writeIndexPair(first, second, wide);
        if (runs != null) {
            // Output number of runs
            putShort((short) runs.length);
        }
        writeString(value, wide);

        writeFormattedRuns(runs);
        return charCount;
    }

    public abstract void beginRecord(int recordLength) throws IOException;

    /**
     * writes the string as UTF-16LE
     */
    public void writeUnicodeString(String value) throws IOException {
        writeString(value, true);
    }

    private void writeCountField(int charCount, int sizeLength) {
        // sizeLength 0 writes no count field at all.
        if (sizeLength != 0) {
            if (sizeLength == 1) {
                putByte((byte) charCount);
            } else {
                // default is two bytes
                putShort((short) charCount);
            }
        }
    }

    private void writeIndexPair(int first, int second, boolean wide) {
        // -1 marks an absent index. Present indexes take two bytes in wide strings and one byte
        // otherwise.
        if (first != -1) {
            if (wide) {
                putShort((short) first);
            } else {
                putByte((byte) first);
            }
        }

        if (second != -1) {
            if (wide) {
                putShort((short) second);
            } else {
                putByte((byte) second);
            }
        }
    }

    private void writeString(String value, boolean wide) throws IOException {
        // what does not fit in the record goes on in a CONTINUE record that repeats the flags byte
        int room = (buffer.length - position) / (wide ? 2 : 1);
        if (value.length() > room) {
            writeString(value.substring(0, room), wide);
            beginRecord(buffer.length);
            putByte((byte) (wide ? 1 : 0));
            writeString(value.substring(room), wide);
            return;
        }
        // Output UNICODE string
        if (wide) {
            // UnicodeLittleUnmarked is UTF-16LE without a byte order mark, two bytes per char.
            putEncodedString(value, "UnicodeLittleUnmarked");
        } else {
            putAsciiString(value);
        }
    }

    private void writeFormattedRuns(FormatRun[] runs) {
        if (runs != null) {
            // Each run takes 4 bytes. Font indexes pass through putCount, so 4 and above are
            // written one higher.
            for (int j = 0; j < runs.length; j++) {
                // run position
                putShort(runs[j].getPosition());
                // run font index
                putCount(runs[j].getFontIndex(), 2);
            }
        }
    }

    private int countPresent(int first, int second) {
        int charCount = 0;
        if (first != -1) {
            charCount++;
        }
        if (second != -1) {
            charCount++;
        }
        return charCount;
    }

    private boolean hasWideChars(String value) {
        for (int i = 0; i < value.length(); i++) {
            // A single char above 0x7F makes the whole string UTF-16, doubling its byte length.
            if (value.charAt(i) > 0x7f) {
                return true;
            }
        }
        return false;
    }
}
