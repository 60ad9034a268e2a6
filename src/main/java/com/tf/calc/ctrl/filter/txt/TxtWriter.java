/*
 * Exports the active sheet of a book as delimited text. configure takes the book, sheet, output
 * stream (or one opened from the path) and an optional "limit" row cap, and execute checks that
 * configure ran. writeOutput then encodes with the default encoding while writeRows walks the
 * rows, decodeCell turns each cell's characters into plain text and cellText quotes it. lastRow
 * records progress for the ProgressSource methods.
 */
package com.tf.calc.ctrl.filter.txt;

import com.tf.calc.ctrl.filter.FilterException;
import com.tf.common.i18n.I18nUtil;
import com.tf.cvcalc.ctrl.filter.FilterBase;
import com.tf.cvcalc.ctrl.filter.ProgressSource;
import com.tf.cvcalc.doc.filter.FilterOption;
import com.tf.cvcalc.doc.filter.FilterContext;
import com.tf.cvcalc.doc.filter.ExportFilter;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Book;
import com.tf.io.XFUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class TxtWriter extends FilterBase implements ExportFilter, ProgressSource {
    private Book book;
    private Sheet sheet;
    private OutputStreamWriter writer;
    private OutputStream output;
    private String delimiter;
    private int lastRow;
    /**
     * -1 means no cap; otherwise rows past this index are not written.
     */
    private int rowLimit = -1;

    public TxtWriter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * The writer is closed even on failure, which also closes the output stream. I/O errors become
     * FilterException FORMAT_ERROR, anything else WRITE_ERROR.
     */
    public void writeOutput() throws FilterException {
        try {
            writer = new OutputStreamWriter(output, I18nUtil.getDefaultEncoding());
            writeRows();
        } catch (IOException e) {
            e.printStackTrace();
            throw new FilterException(FilterException.FORMAT_ERROR);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new FilterException(FilterException.WRITE_ERROR);
        } finally {
            closeWriter();
        }
    }

    private void closeWriter() {
        try{
            writer.close();
        }catch( Exception e ){
            e.printStackTrace();
            System.out.println("[Calc:TxtWriter] Not closed ..");
        }
    }

    private void writeText(String text) throws IOException{
        writer.write( text );
    }



    private final void writeDelimiter() throws IOException{
        writer.write( delimiter );
    }

    private final void writeLineEnd() throws IOException{
        writer.write( "\r\n" );
    }

    private void writeRows() throws IOException {
        int first = sheet.getFirstRow();
        int last;
        // Rows are written from the first row to min(last row, rowLimit) inclusive; for example
        // first 0, last 40 and a limit of 10 writes rows 0 to 10.
        if (rowLimit > -1) {
            last = Math.min(sheet.getLastRow(), rowLimit);
        } else {
            last = sheet.getLastRow();
        }
        int[] span = new int[2];

        for (int r = first; r < last + 1; r++) {
            Row row = sheet.getRow(r);
            // the column span is recomputed for each block of 16 rows
            if (r == first || r % 16 == 0) {
                findSpan(r, span);
            }

            // A row with no Row object still gets a line end, so empty rows keep their place in
            // the output.
            if (row != null) {
                for (int c = span[0]; c < span[1] + 1; c++) {
                    if (row.getCell(c) != null) {
                        String cellText = cellText(r, c);
                        if( cellText != null  )
                            writeText(cellText);
                    }
                    // Delimiters go between columns of the span but not after the last, so every
                    // non-null row in a block has the same number of fields, with missing cells
                    // left blank.
                    if (c != span[1]) {
                        writeDelimiter();
                    }
                }//end column loop
            }
            writeLineEnd();
            // getCurrentRow reports this value for progress.
            lastRow = r;
        }//end row loop
    }

    private final String cellText(int row, int col) {
        String text = decodeCell(row, col);
        // Text with a double quote has each piece between quotes wrapped in quotes, so a"b becomes
        // "a""b"; otherwise text holding the delimiter or a line feed is wrapped whole.
        if (text.indexOf("\"") != -1) {
            text = escapeQuotes(text);

        } else if( (text.indexOf(delimiter) != -1) || (text.indexOf(0x0a) != -1) ){
            text = quote(text);
        }
        return text;
    }

    private String decodeCell(int row, int col) {
        char[] chars = sheet.getCellChars(row, col);
        StringBuffer buffer = new StringBuffer();

        for (int idx = 0; idx < chars.length; idx++) {
            if (chars[idx] == '\uffff') {
                idx++;
                if (chars[idx] == '_') {
                    buffer.append(' ');
                    idx++;
                } else if (chars[idx] == 'c') {
                    idx += 2;
                } else if (chars[idx] == '*') {
                    idx++;
                }
                continue;
            }
            buffer.append(chars[idx]);
        }

        return buffer.toString();
    }

    private final String escapeQuotes(String text) {
        int index = 0;
        String quoted = "";

        int start = -1;
        // start holds the index of the last quote found and begins at -1, so the first piece
        // starts at 0.
        while ((index = text.indexOf("\"", start + 1)) != -1) {
            quoted = quoted + quote(text.substring(start + 1, index));
            start = index;
        }

        quoted = quoted + quote(text.substring(start + 1, text.length()));
        return quoted;
    }

    private final String quote(String text) {
        return "\"" + text + "\"";
    }

    /**
     * j stops at the end of the 16-row block (index 15 mod 16) or at the sheet's last row,
     * whichever comes first, and the column range covers rows start to j; start 5 gives rows 5 to
     * 15, start 16 gives 16 to 31.
     */
    private final void findSpan(int start, int[] span) {
        int j;
        for (j = start; j < sheet.getLastRow() && j % 16 != 15; j++) ;
        span[0] = sheet.getFirstColumn(start, j);
        span[1] = sheet.getLastColumn(start, j);
    }

    // public API ////////////

    public boolean execute() throws IOException {
        // book and output are set only by configure, so it must be called first.
        if (book == null) {
            throw new IllegalStateException("[XlsWriter] book has not been set. please call setInput() first");
        }
        if (output == null) {
            throw new IllegalStateException("[XlsWriter] output stream has not been set. plase call setOutputStream() first.");
        }
        writeOutput();
        return true;
    }

    public FilterOption[] getOptions() {
        return null;
    }

    public FilterOption[] getOptionTypes() {
        return null;
    }

    public int getRowCount() {
        int lastRow = sheet.getLastRow();
        int firstRow = sheet.getFirstRow();
        // When the last row is below the first, the first row is returned instead of the last.
        if (lastRow < firstRow) {
            return firstRow;
        }
        return sheet.getLastRow();
    }

    public int getFirstRow() {
        return sheet.getFirstRow();
    }

    public int getCurrentRow() {
        return lastRow;
    }

    public void configure(FilterContext options) throws IOException {
        book = options.getBook();
        sheet = book.getActiveSheet();
        output = options.getOutputStream();
        // A stream opened here from the path is closed by writeOutput along with the writer.
        if (output == null) {
            output = XFUtil.getOutputStream(options.getPath());
        }
        Integer limit = (Integer)options.getProperty("limit");
        if (limit != null) {
            rowLimit = limit.intValue();
        }
    }

}
