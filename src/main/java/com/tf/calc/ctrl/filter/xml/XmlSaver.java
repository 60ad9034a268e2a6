/*
 * Saves a book as an XML workbook. setInput takes the book from a filter context and opens an
 * output stream for its target. save then writes the XML declaration and the workbook through a
 * UTF-8 XmlWriter. save must follow setInput, or it throws IllegalStateException.
 */
package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.ctrl.filter.xml.xmldoc.WorkbookXml;
import com.tf.calc.ctrl.filter.xml.xmldoc.XmlWriter;
import com.tf.common.debug.DebugOptions;
import com.tf.cvcalc.doc.Book;
import com.tf.io.XFUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

/**
 * XML 저장용 필터
 */

public class XmlSaver implements com.tf.cvcalc.doc.filter.FilterSaver
{
    private com.tf.cvcalc.doc.filter.FilterContext filterContext;
    // 변환된 XML 을 쓰기위한 OutputStream
    private OutputStream outputStream;

    // 저장 하게될 book
    private Book book;

    /**
     * outputStream 에 XML 로 saving 한다.
     */
    private void writeXml(OutputStream outputStream) throws IOException{
        // The start and end times are used only for the DEBUG timing message.
        long startTime = System.currentTimeMillis();
        if (DebugOptions.DEBUG) {
            System.out.println(">> XML Document save start... : ");
        }
        // The buffered writer encodes in UTF-8, and output.finish() is needed to push buffered
        // text to the stream.
        XmlWriter output = new XmlWriter(
            new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")));
        try {
            writeDocument(output);
            output.finish();
        } catch (UncheckedIOException e) {
            // An UncheckedIOException raised while writing is unwrapped, so callers of save get
            // the IOException it carries.
            throw e.getCause();
        } finally {
            // The stream is closed even when writing fails, so the stream opened by setInput is
            // used for a single write.
            outputStream.close();
        }
        long endTime = System.currentTimeMillis();
        if (DebugOptions.DEBUG) System.out.println(">> XML Document save end.. ( " + (endTime - startTime) + " ms )");
    }

    /**
     * write xml document
     * @param writer The output.
     * @throws IOException
     */
    private void writeDocument(XmlWriter writer) throws IOException{
        writer.write("<?xml version='1.0'?>\n");

        // The workbook body comes right after the declaration, which carries no encoding attribute
        // even though the text is UTF-8.
        WorkbookXml.writeWorkbook(writer, "", book);

    }
    ///////////////////////////////// implementation
    /**
     * 세팅된 것을 가지고 XML 문서를 작성 한다.
     */
    public boolean save() throws IOException {

        // Both checks run before anything is written, so a missing setInput call fails without
        // touching any stream.
        if (book == null) throw new IllegalStateException("[XmlSaver] book has not been set. please call setInput() first");
        if (outputStream == null) throw new IllegalStateException("[XmlSaver] output stream has not been set. plase call setOutputStream() first.");
        writeXml(outputStream);
        return true;
    }

    /**
     * This saver reports no filter formats and no sub-filters; both getters return null.
     */
    public com.tf.cvcalc.doc.filter.FilterFormat[] getFilterFormats(){
        return null;
    }

    public com.tf.cvcalc.doc.filter.FilterFormat[] getSubFilters() {
        return null;
    }

    public void setInput(com.tf.cvcalc.doc.filter.FilterContext context) throws IOException {
        filterContext = context;
        book = filterContext.getBook();
        // The stream is opened here rather than in save, so a target that cannot be opened fails
        // at setInput.
        outputStream = XFUtil.getOutputStream(context.getTarget());
    }

}
