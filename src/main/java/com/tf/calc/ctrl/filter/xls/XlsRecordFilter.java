package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.filter.CalcSheetFilter;
import com.tf.calc.doc.ArrayFormula;
import com.tf.calc.doc.ArrayFormulaTable;
import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDefinedName;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.CalcSheetObject;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.formula.FormulaConverter;
import com.tf.cvcalc.ctrl.filter.xls.XlsReaderBase;
import com.tf.cvcalc.doc.Cell;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.SheetObject;
import com.tf.cvcalc.doc.SheetRangeRef;

/**
 * XLS Filter that changes XLS records to CELL objects.
 */
public class XlsRecordFilter
    extends XlsReaderBase
{

    /**
     * <p>The sheet index of the opened book.</p>
     */
    protected int sheetIndex;
    
    /**
     * <p>Current cell that has just been read from input stream.</p>
     */
    protected FormulaCell currentCell;

    /**
     * <p>Formula tokens of the current cell.</p>
     */
    private byte[] formulaBytes;
    /**
     * Option flags of the last formula record. Bit 3 (0x08) marks a shared formula. Array and
     * string records reuse these flags.
     */
    private int flags;
    /**
     * Range of the last shared formula record. Cells inside it on the same sheet skip
     * refreshFormulas; it stays null until such a record is read.
     */
    private SheetRangeRef sharedFormulaRef;
    short rowIndexShort;
    short colIndexShort;
    
    /**
     * <p>The number of cells that refer to a stored formula.</p>
     */
    int sharedCount = 0;
    
    /**
     * <p>An array formula pool.</p> 
     */
    private ArrayFormulaTable arrayStore;
    
    /**
     * <p>Not used.</p>
     */
    int reserved1 = 0;
    int reserved2 = 0;
    
    /**
     * <p>Accumulated from array records.</p>
     */
    int byteOffset = 0;
    
    /**
     * <p>Constructor of XlsRecordFilter.</p>
     * 
     * @param book BOOK objcet 
     */
    public XlsRecordFilter(CalcBook book)
    {
        super(book);
    }

    /**
     * <p>Set the sheet index of the book.</p>
     * 
     * @param sheetIndex SheetIndex
     */
    protected void setSheet(int sheetIndex)
    {
        this.sheetIndex = sheetIndex;
        // Later records write into this sheet, so call this before reading any record of the
        // sheet.
        sheet = book.getSheet(sheetIndex);
    }
    
    /**
     * <p>Reads and keeps track of a CellRecord and a CELL object.</p>
     */
    protected void readCellRecord()throws Exception 
    {
        // Read the record X and Y positions.
        row = readRow();
        col = readCol();

        int xfIndex = readShort();
        cellValue = readDouble();
        flags = readShort();

        // Bit 3 of the flags gives the shared mark. For example, flags 0x0009 gives (0x09 & 0x08)
        // >> 3 = 1, so the cell is shared.
        boolean isShared = ((flags & 0x08) >> 3) == 1;

        rowIndexShort = (short)readShort();
        colIndexShort = (short)readShort();

        // the formula refers to a stored formula
        if(recordData[recordOffset+2] == 1) {
            isShared = true;
            // sharedCount counts only cells marked this way, not those marked by bit 3 alone.
            sharedCount = sharedCount + 1;
        }

        // read the formula parse bytes
        formulaBytes = null;
        // A parse failure is only printed. formulaBytes stays null, the cell is still stored and
        // the final refresh is skipped.
        try {
            formulaBytes = formulaReader.readFormula(
                recordData, recordOffset, recordLength);
        } catch(Exception e) {
            e.printStackTrace();
        }
        styleIndex = styleMapper.map((short) xfIndex);
        endRecord();

        // Records of type 0x0207 create no cell here, so currentCell keeps the previous record's
        // cell.
        if(recordType != 0x0207) {
            sheet.setFormulaCell(row, col, formulaBytes, cellValue,
                (byte) flags, (short) styleIndex);

            currentCell = (FormulaCell)sheet.getCell(
                row, col);
        }
        if (isShared) {
        	// For type 0x0221 the shared mark does not pull in the stored array formula.
        	if (recordType != 0x0221) {
        		// This may overwrite the cell just stored, if an array formula covers row and col.
        		applyStoredFormula();
        	}
        }
        
        // The 0x0207 test comes before the position check, so currentCell here is always this
        // record's cell.
        if(formulaBytes != null && recordType != 0x0221 && recordType != 0x04BC
                && recordType != 0x0207 && !isMatchTheFormulaPosition(currentCell)) {
            refreshFormulas();
        }
    }
    
    /**
     * True only when the cell lies in the last shared formula range on the same sheet. It is false
     * before any shared formula is read.
     */
    private boolean isMatchTheFormulaPosition(FormulaCell cell) {
        if (sharedFormulaRef != null) {
            if ((sharedFormulaRef.getSheetIndex() == cell.getSheetIndex()) &&
                sharedFormulaRef.contains(cell.getRow(), cell.getCol())) 
                  return true;
        }
        return false;
    }

    /**
     * <p>Reads a string value and sets it to the current formula cell.</p>
     */
    protected void readStringCell() {
        String text;

        if(isBiff8()) {
            text = this.readBiff8String(readShort());
        } else {
            text = this.readBiff7String(readShort());
        }
        
        // This uses formulaBytes, flags and styleIndex left by the preceding formula record, so it
        // must follow readCellRecord for the same cell.
        sheet.setFormulaStringCell(
            row, col, formulaBytes,
            text, (byte) flags, (short) styleIndex);    

        this.currentCell = (FormulaCell)sheet.getCell(row,col);
        if(this.formulaBytes != null) {
            this.refreshFormulas();
        }
    }
    
    private void refreshFormulas() {
    }
    
    protected void finish() {
    }

    /**
     * <p>Reads an array formula record, stores it and applies it
     * to the current cell.</p>
     */
    protected void readArrayRecord() 
    		throws Exception {

        // The pool is the sheet's array formula table.
        arrayStore = ((CalcSheet) sheet).getArrayFormulas();
        int topRow = readShort();
        int bottomRow = readShort();
        int leftCol = readByte();
        int rightCol = readByte();

        // One byte is skipped and the next is summed into byteOffset. For example, records
        // carrying 3 and 5 give 8. The 4 reserved bytes before the formula are skipped.
        readByte();
        byteOffset = byteOffset + readByte();
        skip(4);
        
        // Unlike readCellRecord, a parse failure here propagates to the caller.
        byte[] tokens = formulaReader.readFormula(recordData, recordOffset, recordLength);

        // CellRange takes rows before columns: top, bottom, left, right.
        CellRange range = new CellRange(
                topRow, bottomRow, leftCol, rightCol);
        
        ArrayFormula arrayFormulaRecord = new ArrayFormula(
        		range, tokens);
        
        arrayStore.add(arrayFormulaRecord);

        // This applies to row and col of the preceding formula record, now that the new array
        // formula is in the pool.
        applyStoredFormula();
		endRecord();
        if(this.formulaBytes != null && recordType != 0x0207) {
            this.refreshFormulas();
        }
    }
    
    /**
     * <p>Assigns the stored array formula to the current cell.</p>
     */
    private void applyStoredFormula() {
    	// With no array record read yet, the cell keeps its own tokens.
    	if(arrayStore == null) {
    		return;
    	}

    	// apply formulas
		ArrayFormula arrayRecord = arrayStore.find(
				row, col);
		if(arrayRecord != null) {
			// convert receives a copy, so the pooled tokens shared by the rest of the range stay
			// as read.
			byte[] originalTokens = arrayRecord.getTokens();
			FormulaConverter formulaConverter = ((CalcBook)getBook()).getFormulaConverter();
			byte[] workTokens = new byte[originalTokens.length];
			System.arraycopy(originalTokens, 0, workTokens, 0, originalTokens.length);
			// Tokens are converted relative to the current row and col.
			this.formulaBytes = formulaConverter.convert(workTokens, row, col);
	    	
	        // The cell is replaced, keeping the value, flags and style of the current record.
	        sheet.setFormulaCell(
	                row, col, formulaBytes, cellValue,
	                    (byte) flags, (short) styleIndex);	    	
	    	this.currentCell = (FormulaCell)sheet.getCell(
	                row, col);
		}
    }
    
    /**
     * <p>Process shared formula.</p>
     */
    protected void readSharedFormula() 
    		throws Exception {
        int topRow = readShort();
        int bottomRow = readShort();
        int leftCol = readByte();
        int rightCol = readByte();
        // This local shadows the field, so the field keeps the flags of the last cell record.
        int flags = readByte(); // flags
        skip(1); // unused
        readUseCount();
        
        byte[] tokens = formulaReader.readFormula(recordData, recordOffset, recordLength);

        CellRange range = new CellRange(
        		topRow, bottomRow, leftCol, rightCol);
        
		// Cells inside this range are later excluded from refreshFormulas in readCellRecord.
		this.sharedFormulaRef = new SheetRangeRef(sheet.getIndex(),range);
		
        SharedFormula sharedRecord = new SharedFormula(
        		range, tokens, (byte)flags);
        ((CalcSheet)this.sheet).getSharedFormulas()
			.add(sharedRecord);
		
		this.endRecord();
        
        // formulaBytes here still belongs to the last cell record.
        if(formulaBytes != null && recordType != 0x0207) {
            this.refreshFormulas();
        }
    }

    public void addDefinedName(String name, byte[] tokens,
            int sheetIndex, int options, boolean hidden) {
        
    	// The size before add is the new name's index. For example, 2 names so far gives index 2.
    	CalcDefinedName definedName = new CalcDefinedName(getBook(), name, 
    			tokens, sheetIndex, (short)options, definedNames.size(), hidden);
        
        // Five bytes are needed because byte 4 is read. Null or shorter token arrays get no error
        // code.
        if(tokens != null && tokens.length >= 5) {
            if(tokens[3] == (byte) 28) { // if ptgErr (0x1c)
                definedName.setErrorCode(tokens[4]);
            }
        }
        definedNames.add(definedName);
    }
    
    protected Cell newCell(int r, int c,
            short xf, short flags) {
        return new CalcCell(r, c, xf, flags);
    }

    protected void reset() {
        super.reset();
        arrayStore = null;
    }

    protected void createFilter() {
        // This uses the current sheet, so call it after setSheet.
        sheetFilter = new CalcSheetFilter(sheet, isBiff8());
    }

    protected SheetObject newSheetObject(int sheetIndex) {
        return new CalcSheetObject(sheet, sheetIndex);
    }
}
