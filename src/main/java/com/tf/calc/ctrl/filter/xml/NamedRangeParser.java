package com.tf.calc.ctrl.filter.xml;

import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.FormulaCell;
import com.tf.common.debug.DebugOptions;
import com.tf.cvcalc.ctrl.filter.xml.WorkbookHandler;
import com.tf.cvcalc.doc.BookInfo;
import com.tf.cvcalc.doc.Cell;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Book;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A workbook parser for loading only named ranges.
 */
public class NamedRangeParser extends WorkbookHandler
{

    /*
     * the target book.
     */
    private CalcBook book;

    /*
     * A list for deferred formula.
     */
    private ArrayList pendingFormulas;

    /*
     * A list for deferred named range.
     */
    private ArrayList namedRanges;

    /*
     * A formula parser
     */
    private com.tf.calc.doc.formula.FormulaParser formulaParser;

    /**
     * A Constructor.
     *
     * @param book A book
     */
    public NamedRangeParser(Book book)
    {
        super(book);
        // The cast throws ClassCastException unless the book is a CalcBook.
        this.book = (CalcBook)book;
        formulaParser = this.book.getFormulaConverter().getParser();
        namedRanges = new ArrayList();
        pendingFormulas = new ArrayList();
    }

    protected Sheet createSheet(int index)
    {
        return new CalcSheet(book, index);
    }

    /**
     * create book info.
     *
     * @return An instance of com.tf.cvcalc.doc.BookInfo
     */
    protected BookInfo createWorkbookInfo()
    {
        return new BookInfo(book);
    }

    /**
     * Add a cell to pendingFormulas that will be used for creating formulas later.
     *
     * @return always true
     * @param formula A formula string.
     * @param sheet A Sheet index.
     * @param row A row index.
     * @param col A column index.
     */
    protected boolean addDeferredFormula(String formula, int sheet, int row, int col)
    {
        // This assumes a cell already exists at row and col. Its style survives the blank reset.
        final Cell valueCell = currentSheet.getCell(row, col);
        final short styleIndex = valueCell.getStyleIndex();

        // reset the cell, keeping its style.
        currentSheet.setBlankCell(row, col, styleIndex);

        // Cache formula cells, with the value cell that holds the cached result, and fix them later.
        pendingFormulas.add(new FormulaEntry(sheet, row, col, formula, valueCell));

        return true;
    }

    /**
     * Parse NamedCell; a name is required.
     *
     * @throws org.xml.sax.SAXException
     * @param attr Xml attributes.
     */
    protected void parseNamedCell(final Attributes attr) throws SAXException
    {
        super.parseNamedCell(attr);
        // The name check runs after the superclass has handled the element.
        if (attr.getValue("ss:Name") == null) {
            throw new SAXException("Invalid NamedCell");
        }
    }

    /**
     * Parse NamedRange
     * @param attributes A xml attributes
     * @throws SAXException
     */
    protected void parseNamedRange(final Attributes attributes) throws SAXException
    {
        super.parseNamedRange(attributes);

        final String name = attributes.getValue("ss:Name");
        final String refersTo = attributes.getValue("ss:RefersTo");
        final String hidden = attributes.getValue("ss:Hidden");

        boolean hide = false;

        // An empty name is rejected, but an empty RefersTo is accepted.
        if (name == null || name.equals("") || refersTo == null) {
            throw new SAXException("Invalid NamedRange");
        }
        // Only "0" or "1" is allowed. An absent attribute means visible.
        if (hidden != null) {
            if (hidden.equals("0")) {
                hide = false;
            } else if (hidden.equals("1")) {
                hide = true;
            } else {
                throw new SAXException("Invalid NamedRange@ss:Hidden");
            }
        }

        // An index of -1 means the element lies outside any worksheet, so the name gets workbook
        // scope.
        boolean isWorkbook = (currentSheetIndex == -1);

        // The named range is cached as a string and created
        // after every sheet is loaded.
        namedRanges.add(new NamedRangeEntry(currentSheetIndex, name, refersTo, hide, isWorkbook));
    }

    /**
     * Fix all formula cells been read and then parsed by pendingFormulas.
     *
     * @throws Exception
     */

    private void applyDeferredFormulas() throws Exception
    {
        // Fix all formula cells by refering pendingFormulas.
        for (int i = 0; i < pendingFormulas.size(); i++) {
            FormulaEntry entry = (FormulaEntry) pendingFormulas.get(i);
            try {
                // Parsing at the entry's row and col makes relative references resolve against
                // that cell.
                byte[] tokens = formulaParser.parse(
                        entry.formula, entry.row, entry.col, true, false,
                        com.tf.calc.doc.formula.FormulaParser.CONVERT_OPTION_XML);
                final CalcSheet sheet = (CalcSheet)book.getSheet(entry.sheet);

                // The flags are 0. The cached result and the style come from the value cell.
                applyFormula(sheet, entry.valueCell, tokens);
                // The cell is read again because applyFormula replaced it.
                sheet.registerFormulaCell((FormulaCell)sheet.getCellEntry(
                        entry.row, entry.col));
            } catch (Exception e) {
                // Outside debug mode a bad formula is skipped and its cell stays blank. In debug
                // mode it is rethrown and the remaining entries are not applied.
                if (DebugOptions.DEBUG) {
                    System.out.println(">>> Formula Error : " + entry.formula);
                    throw e;
                }
            }
        }
    }

    /**
     * apply named ranges parsed as a string format.
     *
     * @throws Exception
     */
    private void applyNamedRanges() throws Exception
    {
        // Create all cached named ranges.
        for (int i = 0; i < namedRanges.size(); i++) {
            NamedRangeEntry pendingRange = (NamedRangeEntry) namedRanges.get(i);

            // Name definitions are parsed relative to row 0, col 0.
            byte[] tokens = formulaParser.parse(
                    pendingRange.refersTo, 0, 0,
                    true, false,
                    com.tf.calc.doc.formula.FormulaParser.CONVERT_OPTION_XML);

            // a built-in name (Print_Area) goes by its code, as BIFF keeps it
            int code = com.tf.cvcalc.doc.DefinedName.BUILT_IN.indexOf(pendingRange.name);
            final int idx = book.addName(
                    code < 0 ? pendingRange.name : String.valueOf((char) code), tokens, pendingRange.sheet,
                    (short) (code < 0 ? 0 : 0x20), pendingRange.workbookScope);

            // Hidden is applied afterwards through the index returned by addName.
            book.getName(idx).setHidden(pendingRange.hidden);
        }

    }

    /**
     * Ends loading and creates the cached named ranges and formulas.
     */
    public void finishParsing() throws SAXException
    {
        super.finishParsing();

        try {
            // Names are created first so they exist in the book when the deferred formulas are
            // parsed.
            applyNamedRanges();
            applyDeferredFormulas();
        } catch (Exception e) {
            if (DebugOptions.DEBUG) {
                e.printStackTrace();
            }
            // Only the message is kept; the original exception and its stack are dropped.
            throw new SAXException(e.getMessage());
        }
    }

    /**
     * create a new cell.
     */
    protected Cell createCell(final int r, final int c, final short xfi, final short type)
    {
        return new CalcCell(r, c, xfi, type);
    }
    
}
