package com.tf.calc.ctrl.filter.xls;

import com.tf.calc.ctrl.filter.ByteArrayExporter;
import com.tf.calc.ctrl.filter.FilterException;
import com.tf.calc.ctrl.filter.chart.BookStreamChartWriter;
import com.tf.calc.ctrl.filter.chart.ChartWriter;
import com.tf.calc.ctrl.formula.ExternFormulaEncoder;
import com.tf.calc.ctrl.formula.FormulaEncoder;
import com.tf.calc.doc.CalcBook;
import com.tf.calc.doc.CalcSheet;
import com.tf.calc.doc.EmbeddedSheet;
import com.tf.calc.doc.FormControl;
import com.tf.calc.doc.FormulaCell;
import com.tf.calc.doc.FormulaRange;
import com.tf.common.debug.Debug;
import com.tf.common.i18n.CharsetUtil;
import com.tf.common.i18n.CodePages;
import com.tf.common.i18n.Encodings;
import com.tf.cvcalc.base.filter.BiffPalette;
import com.tf.cvcalc.base.format.BuiltinFormats;
import com.tf.cvcalc.base.format.Font;
import com.tf.cvcalc.base.format.FormatConstants;
import com.tf.cvcalc.base.format.NumberFormat;
import com.tf.cvcalc.base.format.Palette;
import com.tf.cvcalc.base.formula.ErrorValue;
import com.tf.cvcalc.base.text.TextRun;
import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.IndexedItem;
import com.tf.cvcalc.base.util.IndexedList;
import com.tf.cvcalc.base.util.UnitConverter;
import com.tf.cvcalc.ctrl.filter.DrawingContext;
import com.tf.cvcalc.ctrl.filter.DrawingExporter;
import com.tf.cvcalc.ctrl.filter.FilterConstants;
import com.tf.cvcalc.ctrl.filter.HeaderFooterFormatter;
import com.tf.cvcalc.ctrl.filter.ObjectInfo;
import com.tf.cvcalc.ctrl.filter.RichTextIndexMapper;
import com.tf.cvcalc.doc.ArrayFormula;
import com.tf.cvcalc.doc.AutoFilter;
import com.tf.cvcalc.doc.Book;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.ColumnInfo;
import com.tf.cvcalc.doc.ColumnInfoTable;
import com.tf.cvcalc.doc.CondFormat;
import com.tf.cvcalc.doc.CondFormatList;
import com.tf.cvcalc.doc.CondFormatRange;
import com.tf.cvcalc.doc.CondFormatRule;
import com.tf.cvcalc.doc.CrnRecord;
import com.tf.cvcalc.doc.CrnValue;
import com.tf.cvcalc.doc.DefinedName;
import com.tf.cvcalc.doc.DocumentConstants;
import com.tf.cvcalc.doc.EmbeddedShape;
import com.tf.cvcalc.doc.ExternName;
import com.tf.cvcalc.doc.ExternNameList;
import com.tf.cvcalc.doc.ExternSheet;
import com.tf.cvcalc.doc.ExternSheetTable;
import com.tf.cvcalc.doc.FilterColumn;
import com.tf.cvcalc.doc.FilterCondition;
import com.tf.cvcalc.doc.Guts;
import com.tf.cvcalc.doc.Hyperlink;
import com.tf.cvcalc.doc.HyperlinkList;
import com.tf.cvcalc.doc.Note;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.Selection;
import com.tf.cvcalc.doc.SharedFormula;
import com.tf.cvcalc.doc.SharedString;
import com.tf.cvcalc.doc.SharedStringTable;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.SheetProtection;
import com.tf.cvcalc.doc.SupBook;
import com.tf.cvcalc.doc.SupBookTable;
import com.tf.cvcalc.doc.TextObjectInfo;
import com.tf.cvcalc.doc.TextValue;
import com.tf.cvcalc.doc.Top10Filter;
import com.tf.cvcalc.doc.WsBool;
import com.tf.cvcalc.doc.chart.ChartDocument;
import com.tf.cvcalc.doc.filter.BookWriter;
import com.tf.cvcalc.doc.filter.FilterMessage;
import com.tf.cvcalc.doc.filter.FilterOptions;
import com.tf.cvcalc.doc.filter.FilterUtil;
import com.tf.cvcalc.doc.filter.ProgressReporter;
import com.tf.cvcalc.doc.util.ShapeUtil;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.Shape;
import com.tf.drawing.filter.EscherClientRecord;
import com.tf.drawing.filter.EscherContainer;
import com.tf.drawing.filter.EscherRecord;
import com.tf.io.XFUtil;
import com.tf.ole.compatibility.EmbeddedObject;
import com.tf.ole.compatibility.EmbeddedObjectException;
import com.tf.ole.compatibility.EmbeddedObjectTable;
import com.tf.ole.compatibility.EmbeddedObjectWriter;
import com.tf.ole.compound.ClassId;
import com.tf.ole.compound.CompoundFileWriter;
import com.tf.ole.compound.StorageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XlsWriter extends BiffStreamWriter
    implements BookWriter, FormatConstants, DocumentConstants,
               ProgressReporter, FilterConstants {

    private CalcBook book;
    private Sheet sheet;
    private BiffIndexMapper formatMapper;
    private CompoundFileWriter compoundStorage;
    private Vector recordIndexes;
    private boolean biff5 = true;
    private String charsetName = defaultCharset();
    private int sheetIndex = 0;
    private OutputStream outputStream = null;
    private int[] sheetOffsets;
    private int[] boundSheetPositions;
    
    private ExternFormulaEncoder formulaCompiler;

    private int smallBufferSize = 2088;
    private int largeBufferSize = 8228;

    private boolean firstShapeWritten;

    public XlsWriter(boolean biff5) {
    	this.biff5 = biff5;
    }
    

    private void writeCompound() throws FilterException {
		try {
        		initBuffers();
        		writeWorkbook();
        		byte[] book = getStream().toByteArray();
        		
        		patchOffsets(book);
        		
        		compoundStorage = new CompoundFileWriter(outputStream,
        		        ClassId.ROOT);
        
        		if (biff5){
        		    compoundStorage.addStream("Book", book);
        		}
        		else{
                    compoundStorage.addStream("Workbook", book);
                }

                EmbeddedObjectTable embeddedObjects = this.book.getEmbeddedObjects();
                if (embeddedObjects != null){
                    Enumeration keys = embeddedObjects.keys();
                    while (keys.hasMoreElements()){
                        String embeddedName = (String) keys.nextElement();
                        EmbeddedObject embeddedObj =
                        	(EmbeddedObject)
                            		embeddedObjects.get(embeddedName);
                        StorageData data = embeddedObj.getData();
                        ClassId classId = embeddedObj.getClassId();
                        System.out.println("key : " + embeddedName
                                + " CLSID : " + classId);
                        int id = compoundStorage
                        		.addStorage("/" + embeddedName + "/", classId);
                        if (data != null){
                        	EmbeddedObjectWriter.write(compoundStorage, data, id);
                        }
                        else{
                            System.err.println("embededdObject is null ");
                        }
                    }
        
                }
                compoundStorage.addStream("\u0005SummaryInformation",
                        this.book.getSummaryInformation().toByteArray());
                compoundStorage.addStream("\u0005DocumentSummaryInformation",
                        this.book.getDocumentSummaryInformation().toByteArray());
    
		}
		catch (EmbeddedObjectException e) {
		    e.printStackTrace();
		    throw new FilterException(FilterException.WRITE_ERROR);
        } 
		catch (FilterException fe){
		    throw new FilterException(FilterException.WRITE_ERROR);
		} 
		catch (IOException io){
		    throw new FilterException(FilterException.FORMAT_ERROR);
		} 
		catch (Throwable th){
		    th.printStackTrace();
		    throw new FilterException(FilterException.WRITE_ERROR);
		} 
		finally {
		    try{
    			if (compoundStorage != null){
    			    compoundStorage.close();
    			}
    		} catch (Exception e) {
    		    throw new FilterException(FilterException.WRITE_ERROR, e.getMessage());
    		}
		}
	
    }

    public void setBook(Book book) {
        this.book = (CalcBook) book;
    }

    
    public boolean write() throws IOException {

        if(book == null) {
            throw new IllegalStateException(
                    "[XlsWriter] book has not been set." +
                    " please call setInput() first");
        }
        if(outputStream == null) {
            throw new IllegalStateException(
                    "[XlsWriter] output stream has not been set." +
                    " plase call setOutputStream() first.");
        }
        writeCompound();

        return true;
    }
    

    public FilterMessage[] getErrors() {
        return null;
    }


    public FilterMessage[] getWarnings() {
        return null;
    }



    private final void initBuffers(){
        recordIndexes = new Vector();
        formatMapper = new BiffIndexMapper(biff5);
        buffer = new byte[isBiff5() ? smallBufferSize : largeBufferSize];
    }

    public final Vector getRecordIndexes(){
    	return recordIndexes;
    }

    public final void addRecordIndex(int recordIndex){
        Integer recIndex = new Integer(recordIndex);
        if (recordIndexes.indexOf(recIndex) == -1){
            recordIndexes.addElement(recIndex);
        }
    }
    private void writeWorkbook() throws IOException{
    	writeGlobals();
    	writeSheets();
    }

    private void writeGlobals() throws IOException{
        writeBof();
        writeInterfaceHeader();
        writeMmsRecord();
        writeToolbarHeader();
        writeToolbarFooter();
        writeInterfaceEnd();
        writeWriteAccess();
        writeFileSharing();
        writeCodePage();
        writeDsf();
        writeUnused1();
        writeFnGroupCount();
        if (isBiff5()){
        	writeNames();
        }
        writeProtection();
        writeWindow1();
        writeBackupRecord();
        writeHideObj();
        writeDateMode();
        writePrecision();
        writeUnused2();
        writeBookBool();
        writeFonts();
        writeFormats();
        writeCellFormats();
        writeBuiltinStyles();
        writePalette();
        writeUseSelfs();
        writeBoundSheets();
        writeCountryCodes();
        if (!isBiff5()){
        	writeSupBooks();
        	writeExternSheet();
        	writeNames();
        }
        if (!isBiff5()){
        	writeDrawingGroup();
        	writeSst(); // BIFF5 has no shared strings
        }
        writeEof();
    }

    private void writeSheets() throws IOException{
        int nSheets = book.getSheetCount();
        for (int i = 0; i < nSheets; i++){
            Sheet currentSheet = book.getSheet(i);
            sheetOffsets[i] = currentOffset();

            if (currentSheet.getSheetType() != 2){
                writeSheet(currentSheet, i);
            }
            else{
                writeShapeCount((EmbeddedSheet) currentSheet.getEmbeddedSheet());
            }
            sheetIndex = i;
        }
    }
    private void writeShapeCount(Sheet embSheet) throws IOException{
        int nShapes = embSheet.getShapes().getShapeCount();
        for (int i = 0; i < nShapes; i++){

        }
    }


    private void writeBof() throws IOException{
        writeRecordHeader((short) 2057);

        putBytes(isBiff5() ? BiffConstants.GLOBALS_BOF_BOOK : BiffConstants.GLOBALS_BOF_WORKBOOK);

        flushRecord();
    }


    private void writeInterfaceHeader() throws IOException{
        writeRecordHeader((short) 225);

        if (!isBiff5()){
        	putShort((short) CodePages.getDefaultCodePage());
        }

        flushRecord();
    }


    private void writeMmsRecord() throws IOException{
        writeRecordHeader((short) 193);

        putByte((byte) 0x00);
        putByte((byte) 0x00);

        flushRecord();
    }

    private void writeToolbarHeader() throws IOException {

        if (isBiff5()){
            writeRecordHeader((short) 191);
            flushRecord();
        }
    }


    private void writeToolbarFooter() throws IOException {

        if (isBiff5()){
            writeRecordHeader((short) 192);
            flushRecord();
        }
    }


    private void writeInterfaceEnd() throws IOException{
        writeRecordHeader((short) 226);

        flushRecord();
    }


    private void writeWriteAccess() throws IOException{
        writeRecordHeader((short) 92);

        putShort((short) 0x0000);
        int i = 110;
        while (i-- > 0){
        	putByte((byte) 0x20);
        }

        flushRecord();
    }


    private void writeFileSharing() throws IOException{
        if (book.getSettings().isBackupEnabled()){
		    writeRecordHeader((short) 91);
		    putShort((short) 0x0001);
		    putShort((short) 0x0000);
		    putShort((short) 0x0000);
		    flushRecord();
        }
    }

    private void writeCodePage() throws IOException{
    	int codePage = isBiff5() ?
    			CodePages.getDefaultCodePage() : 1200;
    	if(Debug.ENABLED)
    		System.out.println("code page >> " + codePage);

	    writeRecordHeader((short) 66);
	    putShort((short) codePage);
	    flushRecord();
    }


    private void writeDsf() throws IOException{
        if (!isBiff5()){
	        writeRecordHeader((short) 353);
	        putShort((short) 0x0000);
	        flushRecord();
        }
    }

    private void writeUnused1() throws IOException{
    }


    private void writeFnGroupCount() throws IOException{
        writeRecordHeader((short) 156);
        putShort((short) 0x000E);
        flushRecord();
    }


    private void writeNames() throws IOException{
    	DefinedName[] names = book.getDefinedNames();
    	int nNames = names.length;
    	
    	if (isBiff5()){
    		ExternFormulaEncoder encoder =
    			new ExternFormulaEncoder(getBook());
    		for (int i = 0; i < nNames; i++){
    		    encoder.encode(names[i].getFormula());
    		}
    		ArrayList externSheets = encoder.getExternSheets();
    		int externCount = externSheets.size();
    		if (externCount != 0){
    		    writeExternCount(externCount);
    		}
    		for (int i = 0; i < externCount; i++){
    		    int firstSheet = 
    		    	((ExternSheet) externSheets.get(i)).getFirstSheet();
    		    
    		    writeRecordHeader((short) 23);
    		    // an entry of another book (add-ins: 0xFFFE) keeps its place as a reference to this book
    		    if (firstSheet != 0xFFFF && firstSheet < getBook().getSheetCount()){
    		        String sheetName = getBook().getSheet(firstSheet).getName();
    		        putByte((byte) (sheetName.length() + 1)); // the length counts the type byte
    		        putByte((byte) 3);
    		        putAsciiString(sheetName);
    		    }
    		    else{
    		        putShort((short) 0x0401);
    		    }
    		    flushRecord();
    		}
    	}
    	
    	for (int i = 0; i < nNames; i++){
    		writeName(names[i], i);
    	}
	}

    private void writeName(DefinedName xName, int count) throws IOException{

        byte[] nameBytes = encodeString(xName.getName());
        FormulaEncoder compiler = new FormulaEncoder(isBiff5(), getBook());

        byte[] formula = xName.getFormula();
        if (formula != null){
        	if (isBiff5()){
        		compiler = new ExternFormulaEncoder(getBook());
        	}
        	formula = compiler.encode(formula);
        }
        byte[] formulaBody = new byte[0];
        int tokensSize = 0;
        if (formula != null){
	        formulaBody = new byte[formula.length - 2];
	        System.arraycopy(formula,2,formulaBody,0,formulaBody.length);
	        // little-endian token length in the first two bytes
	        tokensSize = ((formula[0] & 0xFF) + ((formula[1] & 0xFF) << 8));
        }
        int index = xName.getSheetIndex() + 1;
        if (xName.isGlobal()){
            index = 0;
        }
        writeRecordHeader((short) 24);
        
        putShort(xName.getOptions());
        putByte((byte)0);
        putByte((byte)nameBytes.length);
        putShort((short)tokensSize);
        
        if (xName.isExternIndexOmitted()){
        	putShort((short) 0x0000);
        }
        else{
            putShort((short) index);
        }
        
        putShort((short) index);

        putByte((byte) 0x00);
        putByte((byte) 0x00);
        putByte((byte) 0x00);
        putByte((byte) 0x00);

        if (isBiff5()){
            putBytes(nameBytes);
        }
        else{
        	byte length = (byte) writeTextBody(
        			new TextValue(xName.getName(), null, -1, -1),
        			charsetName, 1, false);
        	putByteAt(length, 0x07); 
        }

        putBytes(formulaBody);

        flushRecord();
    }

    private void writeProtection() throws IOException{
        writeWindowProtect();
        writeProtect();
        writePassword();
        if (!isBiff5()){
            writeRevisionProtect();
            writeRevisionPassword();
        }
    }

    private void writeWindowProtect() throws IOException{
        writeRecordHeader((short) 25);
        if (book.isWindowProtected()){
            putShort((short) 1);
        }
        else{
            putShort((short) 0);
        }
        flushRecord();
    }

    private void writeProtect() throws IOException{
        writeRecordHeader((short) 18);
        if (book.isProtected()){
            putShort((short) 1);
        }
        else{
            putShort((short) 0);
        }
        flushRecord();
    }

    private void writePassword() throws IOException{
        writeRecordHeader((short) 19);
        putShort((short) book.getPassword());
        flushRecord();
    }

    private void writeRevisionProtect() throws IOException{
        writeRecordHeader((short) 431);
        if (book.isRevisionProtected()){
            putShort((short) 1);
        }
        else{
            putShort((short) 0);
        }
        flushRecord();
    }

    private void writeRevisionPassword() throws IOException{
        writeRecordHeader((short) 444);
        putShort((short) book.getRevisionPassword());
        flushRecord();
    }

    private void writeWindow1() throws IOException{
        short flags = 0;
        if (book.getSettings().isHorizontalScrollVisible()){
            flags |= 0x08;
        }
        if (book.getSettings().isVerticalScrollVisible()){
            flags |= 0x10;
        }
        if (book.getSettings().isSheetTabsVisible()){
            flags |= 0x20;
        }
        writeRecordHeader((short) 61);
        putShort((short) 240);
        putShort((short) 270);
        putShort((short) 10320);
        putShort((short) 13845);
        putShort(flags);
        putShort((short) book.getActiveSheetIndex());
        putShort((short) book.getFirstVisibleTab());
        putShort((short) 1);
        putShort((short) 600);
        flushRecord();
    }

    private void writeBackupRecord() throws IOException{
        writeRecordHeader((short) 64);
        putShort((short) 2);
        flushRecord();
    }

    private void writeHideObj() throws IOException{
        writeRecordHeader((short) 141);
        putShort((short) (book.getSettings().getObjectDisplay() >> 4));
        flushRecord();
    }

    private void writeDateMode() throws IOException{
        writeRecordHeader((short) 34);
        putShort((short) (book.getSettings().isDate1904() ? 1 : 0));
        flushRecord();
    }

    private void writePrecision() throws IOException{
        writeRecordHeader((short) 14);
        putShort((short) (book.getSettings().isPrecisionAsDisplayed() ? 0 : 1));
        flushRecord();
    }

    private void writeUnused2() throws IOException{
    }

    private void writeBookBool() throws IOException{
        writeRecordHeader((short) 218);
        putShort((short) 0);
        flushRecord();
    }

    private void writeFonts() throws IOException{
        for (int i = 0; i < book.getFontTable().getCount(); i++){
            Font font = book.getFontTable().getFont((short) i);
            byte[] nameBytes = encodeString(font.getName());
            int escapement = font.isSuperscript() ? 1 : font.isSubscript() ? 2 : 0;
            int options = 0;
            if (font.isItalic()){
                options |= 2;
            }
            if (font.isStrikeout()){
                options |= 8;
            }
            writeRecordHeader((short) 49);
            putShort((short) (font.getHeight() * 20));
            putShort((short) options);
            putShort(font.getColor() == 0 ? (short) 32767 : formatMapper.mapColor(font.getColor()));
            putShort((short) (font.isBold() ? 700 : 400));
            putShort((short) escapement);
            putByte(font.getUnderline());
            putByte((byte) 0);
            putByte((byte) CharsetUtil.getCharsetIndex(font.getName()));
            putByte((byte) 0);
            if (isBiff5()){
                putByte((byte) nameBytes.length);
                putBytes(nameBytes);
            }
            else{
                writeCountedString(font.getName(), charsetName);
            }
            flushRecord();
        }
    }

    private void writeFormats() throws IOException{
        for (int i = 0; i < BiffConstants.BUILTIN_FORMAT_INDEXES.length; i++){
            short formatIndex = (short) BiffConstants.BUILTIN_FORMAT_INDEXES[i];
            String pattern = ((NumberFormat) book.getNumberFormats().getFormat(formatIndex)).getPattern(true);
            if (!pattern.equals(BuiltinFormats.PATTERNS[0])){
                byte[] bytes = encodeString(pattern);
                writeRecordHeader((short) 1054);
                putShort(formatIndex);
                if (isBiff5()){
                    putByte((byte) bytes.length);
                    putBytes(bytes);
                }
                else{
                    writeTextRecord(pattern, charsetName, 2);
                }
                flushRecord();
            }
        }
        for (int i = 61; i < book.getNumberFormats().getCount(); i++){
            NumberFormat format = (NumberFormat) book.getNumberFormats().getFormat((short) i);
            if (format != null){
                String pattern = format.getPattern(true);
                if (pattern == null || isBiff5() && i > 254){
                    pattern = BuiltinFormats.PATTERNS[0];
                }
                if (pattern != null){
                    byte[] bytes = encodeString(pattern);
                    writeRecordHeader((short) 1054);
                    putShort((short) i);
                    if (isBiff5()){
                        putByte((byte) bytes.length);
                        putBytes(bytes);
                    }
                    else{
                        writeTextRecord(pattern, charsetName, 2);
                    }
                    flushRecord();
                }
            }
        }
    }

    private void writeCellFormats() throws IOException{
        new CellStyleWriter(formatMapper).writeStyleRecords(this);
    }

    private void writeBuiltinStyles() throws IOException{
        for (int i = 0; i < BiffConstants.BUILTIN_STYLES.length; i++){
            writeRecordHeader((short) 659);
            putBytes(BiffConstants.BUILTIN_STYLES[i]);
            flushRecord();
        }
    }

    private void writeUseSelfs() throws IOException{
        if (!isBiff5()){
            writeRecordHeader((short) 352);
            if (book.isUsingSelfs()){
                putShort((short) 1);
            }
            else{
                putShort((short) 0);
            }
            flushRecord();
        }
    }

    private void writePalette() throws IOException{
        Palette palette = book.getPalette();
        if (isBiff5() || palette.isCustomized()){
            writeRecordHeader((short) 146);
            putShort((short) 56);
            for (int i = 0; i < 56; i++){
                // four bytes a colour: red, green, blue, unused
                putPaddedInt(palette.getColor((byte) BiffPalette.COLOR_INDEXES[i]));
            }
            flushRecord();
        }
    }

    private void writeBoundSheets() throws IOException{
        int sheetCount = book.getSheetCount();
        sheetOffsets = new int[sheetCount];
        boundSheetPositions = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++){
            boundSheetPositions[i] = currentOffset();
            Sheet boundSheet = book.getSheet(i);
            byte[] bytes = encodeString(boundSheet.getName());
            byte sheetType = 0;
            byte visibility = 0;
            if (boundSheet.getSheetType() == 2){
                sheetType |= 2;
            }
            if (boundSheet.getHiddenState() == 32){
                visibility |= 1;
            }
            else if (boundSheet.getHiddenState() == 48){
                visibility |= 2;
            }
            writeRecordHeader((short) 133);
            putInt(0);
            putByte(visibility);
            putByte(sheetType);
            if (isBiff5()){
                putByte((byte) bytes.length);
                putBytes(bytes);
            }
            else{
                writeCountedString(boundSheet.getName(), charsetName);
            }
            flushRecord();
            if (boundSheet.getSheetLabel() != null){
                writeSheetLabel(boundSheet.getSheetLabel());
            }
        }
    }

    private void writeSheetLabel(String label) throws IOException{
        writeRecordHeader((short) 223);
        if (isBiff5()){
            putByte((byte) label.length());
            putAsciiString(label);
        }
        else{
            writeTextRecord(label, charsetName, 2);
        }
        flushRecord();
    }

    // stores each sheet's BOF offset into its BOUNDSHEET record
    private void patchOffsets(byte[] bytes){
        for (int i = 0; i < book.getSheetCount(); i++){
            position = 0;
            putInt(sheetOffsets[i]);
            System.arraycopy(buffer, 0, bytes, boundSheetPositions[i] + 4, 4);
        }
    }

    private void writeSupBooks() throws IOException{
        SupBookTable supBooks = book.getSupBooks();
        int count = supBooks.getEntryCount();
        if (count > 0){
            IndexedItem[] items = supBooks.getItems();
            for (int i = 0; i < count; i++){
                writeSupBook((SupBook) items[i]);
            }
        }
    }

    private void writeSupBook(SupBook supBook) throws IOException{
        writeRecordHeader((short) 430);
        putShort((short) supBook.getSheetCount());
        if (supBook.isSelf()){
            putShort((short) 1025);
        }
        if (supBook.isAddIn()){
            putShort((short) 14849);
        }
        if (!supBook.isSelf() && !supBook.isAddIn()){
            writeTextBody(supBook.getUrl(), charsetName, 2, true);
            String[] sheetNames = supBook.getSheetNames();
            if (sheetNames != null){
                for (int i = 0; i < sheetNames.length; i++){
                    writeTextRecord(sheetNames[i], charsetName, 2);
                }
            }
        }
        flushRecord();
        ExternNameList externNames = null;
        if (supBook.isAddIn()){
            externNames = book.getAddInNames();
        }
        else if (supBook.isInternal()){
            externNames = book.getInternalNames();
        }
        else if (supBook.getExternNames() != null){
            externNames = supBook.getExternNames();
        }
        writeExternNames(externNames);
        // the cached cells follow the extern names
        if (supBook.getCrnLists().size() != 0){
            writeCrns(supBook);
        }
    }

    private void writeCrns(SupBook supBook) throws IOException{
        for (int i = 0; i < supBook.getSheetCount(); i++){
            writeRecordHeader((short) 89);
            CrnRecord[] crns = supBook.getCrns(i);
            if (crns != null){
                int length = crns.length;
                putShort((short) length);
                if (!isBiff5()){
                    putShort((short) i);
                }
                flushRecord();
                for (int j = 0; j < length; j++){
                    writeCrn(crns[j]);
                }
            }
            else{
                putShort((short) 0);
                putShort((short) i);
                flushRecord();
            }
        }
    }

    private void writeCrn(CrnRecord crn) throws IOException{
        writeRecordHeader((short) 90);
        putByte((byte) crn.getLastColumn());
        putByte((byte) crn.getFirstColumn());
        putShort((short) crn.getRow());
        ArrayList values = crn.getValues();
        for (int i = 0; i < values.size(); i++){
            CrnValue crnValue = (CrnValue) values.get(i);
            int type = crnValue.getType();
            Object value = crnValue.getValue();
            putByte((byte) type);
            switch (type){
                case 1:
                    putLong(Double.doubleToLongBits(((Double) value).doubleValue()));
                    break;
                case 2:
                    writeTextRecord((String) value, charsetName, 2);
                    break;
                case 4:
                    if ((Boolean) value){
                        putShort((short) 1);
                    }
                    else{
                        putShort((short) 0);
                    }
                    putRepeatedByte(6, 0);
                    break;
                case 16:
                    putShort(((Integer) value).shortValue());
                    putRepeatedByte(6, 0);
                    break;
                default:
                    break;
            }
        }
        flushRecord();
    }

    private void writeExternNames(IndexedList externNames) throws IOException{
        int count = externNames == null ? 0 : externNames.getCount();
        if (count > 0){
            IndexedItem[] items = externNames.getItems();
            for (int i = 0; i < count; i++){
                writeExternName((ExternName) items[i]);
            }
        }
    }

    private void writeExternName(ExternName externName) throws IOException{
        byte[] formula = new FormulaEncoder(isBiff5(), getBook()).encode(externName.getFormula());
        writeRecordHeader((short) 35);
        putShort(externName.getOptions());
        if (externName.hasLinkedName()){
            putInt(externName.getLinkIndex());
            writeCountedString(externName.getLinkedName(), charsetName);
        }
        else{
            putInt(0);
            writeCountedString(externName.getName(), charsetName);
            if (formula != null){
                putBytes(formula);
            }
            else{
                putShort((short) 0);
            }
        }
        flushRecord();
    }

    private void writeSheetExternRefs(Sheet currentSheet) throws IOException{
        formulaCompiler = new ExternFormulaEncoder(getBook());
        int firstRow = currentSheet.getFirstRow();
        int lastRow = currentSheet.getLastRow();
        for (int i = firstRow; i < lastRow + 1; i++){
            if (currentSheet.getRow(i) != null){
                Row r = currentSheet.getRow(i);
                int firstColumn = r.getColumnRange().getFirst();
                int lastColumn = r.getColumnRange().getLast();
                for (int j = firstColumn; j < lastColumn + 1; j++){
                    if (r.getCell(j) != null){
                        Cell cell = r.getCell(j);
                        boolean blank = currentSheet.isBlank(i, j);
                        boolean formula = currentSheet.isFormulaCell(i, j);
                        if (formula && !blank){
                            byte[] formulaBytes = ((FormulaCell) cell).getFormulaBytes();
                            formulaCompiler.encode(formulaBytes);
                        }
                    }
                }
            }
        }
        ArrayList addInNames = formulaCompiler.getAddInNames();
        ArrayList internalNames = formulaCompiler.getInternalNames();
        ArrayList externalNames = formulaCompiler.getExternalNames();
        ArrayList externSheets = formulaCompiler.getExternSheets();
        int externCount = 0;
        if (externSheets.size() != 0){
            externCount = externSheets.size();
        }
        writeExternCount(externCount);
        for (int i = 0; i < externSheets.size(); i++){
            ExternSheet externSheet = (ExternSheet) externSheets.get(i);
            SupBook supBook = (SupBook) getBook().getSupBooks().getItem(externSheet.getSupBookIndex());
            if (supBook.isAddIn()){
                writeRecordHeader((short) 23);
                putShort((short) 14849);
                flushRecord();
                for (int j = 0; j < addInNames.size(); j++){
                    String name = (String) addInNames.get(j);
                    writeRecordHeader((short) 35);
                    putRepeatedByte(6, 0);
                    putByte((byte) name.length());
                    putAsciiString(name);
                    putRepeatedByte(2, 0);
                    flushRecord();
                }
            }
            else if (externSheet.getFirstSheet() == 65534){
                if (!supBook.isInternal()){
                    String[] sheetNames = supBook.getSheetNames();
                    writeSheetExternSheet(sheetNames != null && sheetNames.length > 0 ? sheetNames[0] : "Sheet1", supBook);
                }
                writeRecordHeader((short) 23);
                TextValue url = supBook.getUrl();
                String text = url.getText();
                int leadingCode = url.getLeadingCode();
                int trailingCode = url.getTrailingCode();
                int length = text.length();
                if (leadingCode != -1){
                    length++;
                }
                if (trailingCode != -1){
                    length++;
                }
                putByte((byte) length);
                if (leadingCode != -1){
                    putByte((byte) leadingCode);
                }
                if (trailingCode != -1){
                    putByte((byte) trailingCode);
                }
                putAsciiString(text);
                flushRecord();
                ArrayList names;
                if (supBook.isInternal()){
                    names = internalNames;
                }
                else{
                    names = externalNames;
                }
                for (int j = 0; j < names.size(); j++){
                    String name = (String) names.get(j);
                    writeRecordHeader((short) 35);
                    putRepeatedByte(6, 0);
                    putByte((byte) name.length());
                    putAsciiString(name);
                    putRepeatedByte(2, 0);
                    flushRecord();
                }
            }
            else if (supBook.isSelf() && externSheet.getFirstSheet() >= getBook().getSheetCount()){
                // a deleted sheet (0xFFFF): the own book, no sheet name
                writeRecordHeader((short) 23);
                putShort((short) 0x0401);
                flushRecord();
            }
            else if (supBook.isSelf()){
                writeRecordHeader((short) 23);
                String sheetName = getBook().getSheet(externSheet.getFirstSheet()).getName();
                putByte((byte) (sheetName.length() + 1)); // the length counts the type byte
                putByte((byte) 3);
                putAsciiString(sheetName);
                flushRecord();
            }
            else{
                writeSheetExternSheet(supBook.getSheetNames()[externSheet.getFirstSheet()], supBook);
            }
        }
    }

    private void writeSheetExternSheet(String sheetName, SupBook supBook) throws FilterException{
        writeRecordHeader((short) 23);
        TextValue url = supBook.getUrl();
        String text = url.getText();
        int leadingCode = url.getLeadingCode();
        int trailingCode = url.getTrailingCode();
        int length = text.length() + 2;
        if (leadingCode != -1){
            length++;
        }
        if (trailingCode != -1){
            length++;
        }
        putByte((byte) (length + sheetName.length()));
        if (leadingCode != -1){
            putByte((byte) leadingCode);
        }
        if (trailingCode != -1){
            putByte((byte) trailingCode);
        }
        // the file name part of the path is enclosed in brackets
        int openBracketAfter = 0;
        int closeBracketAfter = 0;
        for (int i = 0; i < text.length(); i++){
            char charAt = text.charAt(i);
            if (charAt == '\u0003'){
                openBracketAfter = i;
            }
            if (charAt == '.'){
                closeBracketAfter = i + 3;
            }
        }
        for (int i = 0; i < text.length(); i++){
            char charAt = text.charAt(i);
            buffer[position++] = (byte) charAt;
            if (i == openBracketAfter){
                buffer[position++] = 91;
            }
            if (i == closeBracketAfter){
                buffer[position++] = 93;
            }
        }
        putAsciiString(sheetName);
        flushRecord();
    }

    private void writeExternSheet() throws IOException {
    	ExternSheetTable externSheets = book.getExternSheets();
        int count = externSheets.getEntryCount();
        if (count > 0){
            writeRecordHeader((short) 23);
            putShort((short) count);
            IndexedItem[] items = externSheets.getItems();
            for (int j = 0; j < count; j++){
            	ExternSheet externSheet = (ExternSheet) items[j];
                putShort((short) externSheet.getSupBookIndex());
                putShort((short) externSheet.getFirstSheet());
                putShort((short) externSheet.getLastSheet());
            }
            flushRecord();
        }
    }

    private void writeExternCount(int count) throws IOException{
        writeRecordHeader((short) 22);
        putShort((short) count);
        flushRecord();
    }

    private void writeSst() throws IOException {

    	SharedStringTable sst = book.getSharedStrings();

    	int totalNumber = sst.getCount();
    	int bucketSize = 8;
        int numOfBuckets = ((totalNumber - 1) / bucketSize) + 1;
        if (totalNumber == 0) numOfBuckets = 0;
        IndexedItem[] stringArray = sst.getItems();

        int sstOffset = currentOffset();
        writeRecordHeader((short) 252);
        putInt(totalNumber);
        putInt(totalNumber);

        int[] bucketOffsets = new int[numOfBuckets];
        int strIdx = 0;
        for (int i = 0; i < numOfBuckets; i++){
            bucketOffsets[i] = position;
            for (int j = 0; j < bucketSize && strIdx < totalNumber; j++){
            	writeTextObject((SharedString) stringArray[strIdx++],
            	        charsetName);
            }
        }
        flushRecord();

        writeExtSst(bucketSize, sstOffset, bucketOffsets);
    }

    private void writeExtSst(int bucketSize, int sstStart,
            int[] bucketOffsets) throws IOException {

        writeRecordHeader((short) 255);
        putShort((short) bucketSize);
        for (int i = 0; i < bucketOffsets.length; i++){
            if (position > largeBufferSize - 8) {
                flushRecord();
                writeRecordHeader((short) 60);
            }

            putInt(sstStart + bucketOffsets[i]);
            putInt(bucketOffsets[i]);
        }
        flushRecord();
    }

    
    private void writeDrawingGroup() throws IOException {
        if (book.getDrawingCount() > 0) {
            byte[] bytes = ByteArrayExporter.exportContainer(
                    new DrawingExporter(new DrawingContext()).exportDrawingGroup(book));
            int len = bytes.length;
            int chunkSize = largeBufferSize - 4;
            int offset = chunkSize;
            writeRecordHeader((short) 235);
            
            if (len > chunkSize) {
                putBytesRange(bytes, 0, chunkSize);
                flushRecord();
                
                for (; len - offset > chunkSize; offset += chunkSize) {
                    writeRecordHeader((short) 60);
                    putBytesRange(bytes, offset, chunkSize);
                    flushRecord();
                }
                
                writeRecordHeader((short) 60);
                putBytesRange(bytes, offset, len - offset);
            } else {
                putBytes(bytes);    
            }
            
            flushRecord();
        }
    }
        
    public void beginRecord(int dataSize) throws IOException {
        if(position + dataSize > buffer.length) {
            flushRecord();
            writeRecordHeader((short) 60);
        }
    }


    private void writeEof() throws IOException{
        writeRecordHeader((short) 10);
        flushRecord();
    }


    private void writeSheet(Sheet currentSheet, int i) throws IOException{
        sheet = currentSheet;
        writeSheetBof();

        int index = writeIndex();
        writeCalcMode();
        writeCalcCountRec();
        writeRefModeRec();
        writeIterationRec();
        writeDeltaRec();
        writeSaveRecalcRec();
        writePrintHeadersRec();
        writePrintGridlinesRec();
        writeGridSetRec();
        writeGutsRec();
        writeDefaultRowHeight();
        if (isBiff5()){
            writeCountryCodes();
        }
        writeWsBoolRec();
        writeUnused6();
        writeUnused7();
        writeHeader();
        writeFooter();
        writeHCenter();
        writeVCenter();
        if (currentSheet.getPageSetup().hasPrintSettings()){
            writeLeftMargin();
            writeRightMargin();
            writeTopMargin();
            writeBottomMargin();
        }
        writePageSetup(currentSheet);
        if (isBiff5()){
            writeSheetExternRefs(currentSheet);
        }
        writeSheetExtras(currentSheet);
        int defColPosition = writeDefColWidth();
        writeColumnInfoRecords(currentSheet);
        writeAutoFilter(currentSheet);
        writeDimensions(currentSheet);
        
        writeRowBlocks(currentSheet, index, defColPosition);
        
        if (!isBiff5()){
        	writeMergedCells(currentSheet);
        }
        writeDrawingSection(currentSheet, i);
        writeNotes(currentSheet);
        writeWindow2(currentSheet);
        writeWindow2Pane(currentSheet);
        writeZoom(currentSheet);
        writeSelections(currentSheet);
        writeGcw(currentSheet);
        writeStandardWidth(currentSheet);
        writeConditionalFormats(currentSheet);
        writeHyperlinks(currentSheet);
        writeSheetProtection(currentSheet);
        writeSheetLayoutRecord(currentSheet);
        writeEof();
    }


    // writes an INDEX record with placeholder offsets, returns where they start
    private int writeIndex() throws IOException{
        int startRow = sheet.getFirstRow();
        int endRow = sheet.getLastRow();

        int rowSpan = endRow - startRow;
        int offsetCount = 1 + rowSpan / 32;
        if (rowSpan < 0){
            offsetCount = 0;
        }

        int recordOffset = currentOffset();
        writeRecordHeader((short) 523);

        putInt(0);
        if (isBiff5()){
        	putShort((short) startRow);
        	putShort((short) (endRow + 1));
    	}
        else{
            putInt(startRow);
            putInt(endRow + 1);
        }
        int indexPosition = recordOffset + position;
        putInt(0);

        for (int i = 0; i < offsetCount; i++){
            putInt(0);
        }
        flushRecord();
        return indexPosition;

    }

    private void writeSheetBof() throws IOException{

        writeRecordHeader((short) 2057);

        putBytes(isBiff5() ? BiffConstants.SHEET_BOF_BOOK : BiffConstants.SHEET_BOF_WORKBOOK);

        flushRecord();
    }

    private void writeCalcMode() throws IOException{
        writeRecordHeader((short) 13);
        putShort(book.getSettings().getCalcMode());
        flushRecord();
    }


    private void writeCalcCountRec() throws IOException{
        writeRecordHeader((short) 12);
        putShort(book.getSettings().getIterationCount());
        flushRecord();
    }


    private void writeRefModeRec() throws IOException{
        writeRecordHeader((short) 15);
        putShort((short) ((book.getSettings().isR1C1()) ? 0x0000 : 0x0001));
        flushRecord();
    }


    private void writeIterationRec() throws IOException{
        writeRecordHeader((short) 17);
        putShort((short) ((book.getSettings().isIterationEnabled()) ? 0x0001 : 0x0000));
        flushRecord();
    }


    private void writeDeltaRec() throws IOException{
        writeRecordHeader((short) 16);
        putDouble(book.getSettings().getMaxChange());
        flushRecord();
    }


    private void writeSaveRecalcRec() throws IOException{
        writeRecordHeader((short) 95);
        putShort((short) ((book.getSettings().isRecalcBeforeSave()) ? 0x0001 : 0x0000));
        flushRecord();
    }


    private void writePrintHeadersRec() throws IOException{
        writeRecordHeader((short) 42);
        putShort((short) ((sheet.getPageSetup().isPrintHeadings()) ? 0x0001 : 0x0000));
        flushRecord();
    }

    private void writePrintGridlinesRec() throws IOException{
        writeRecordHeader((short) 43);
        putShort((short) ((sheet.getPageSetup().isPrintGridlines()) ? 0x0001 : 0x0000));
        flushRecord();
    }

    private void writeGridSetRec() throws IOException{
        writeRecordHeader((short) 130);
        putShort((short) 0x0001);
        flushRecord();
    }

    private void writeGutsRec() throws IOException{
        writeRecordHeader((short) 128);
        Guts gutsRec = sheet.getGuts();
        putShort(gutsRec.getRowGutterWidth());
        putShort(gutsRec.getColumnGutterHeight());
        putShort(gutsRec.getRowLevels());
        putShort(gutsRec.getColumnLevels());
        flushRecord();
    }

    private void writeDefaultRowHeight() throws IOException{
        short flags = 0x0000;
        if (sheet.isRowHeightUnsynced()){
            flags |= 0x0001;
        }
        if (sheet.isDefaultRowHidden()){
            flags |= 0x0002;
        }
        writeRecordHeader((short) 549);

        putShort(flags);
        putShort(sheet.getDefaultRowHeight());

        flushRecord();
    }

    private void writeWsBoolRec() throws IOException{
        writeRecordHeader((short) 129);
        short flags = 0x0000;
        WsBool wsBool = sheet.getWsBool();
        if (wsBool.isShowAutoBreaks()){
            flags |= 0x0001;
        }
        if (wsBool.isDialogSheet()){
            flags |= 0x0010;
        }
        if (wsBool.isApplyStyles()){
            flags |= 0x0020;
        }
        if (wsBool.isRowSumsBelow()){
            flags |= 0x0040;
        }
        if (wsBool.isColumnSumsRight()){
            flags |= 0x0080;
        }
        if (sheet.getPageSetup().isFitToPage()){
            flags |= 0x0100;
        }
        if (wsBool.isOutlineSymbolsShown()){
            flags |= 0x0600;
        }
        if (wsBool.isAlternateExpressionEvaluation()){
            flags |= 0x4000;
        }
        if (wsBool.isAlternateFormulaEntry()){
            flags |= 0x8000;
        }

        putShort(flags);
        flushRecord();


    }

    private void writeUnused6() throws IOException{
    }


    private void writeUnused7() throws IOException{
    }



    private void writeHCenter() throws IOException{
        writeRecordHeader((short) 131);
        if (sheet.getPageSetup().isHorizontallyCentered()){
            putShort((short) 0x0001);
        }
        else{
            putShort((short) 0x0000);
        }
        flushRecord();
    }


    private void writeVCenter() throws IOException{
        writeRecordHeader((short) 132);
        if (sheet.getPageSetup().isVerticallyCentered()){
            putShort((short) 0x0001);
        }
        else{
            putShort((short) 0x0000);
        }
        flushRecord();

    }


    private void writeUnusedSheet(){



    }


    private void writeLeftMargin() throws IOException{

    	PageSetup pageSetup = sheet.getPageSetup();

    	writeRecordHeader((short) 38);
        double margin = UnitConverter.toInches(pageSetup.getLeftMargin());
        putDouble(margin);
        flushRecord();

    }


    private void writeRightMargin() throws IOException{

    	PageSetup pageSetup = sheet.getPageSetup();

        writeRecordHeader((short) 39);
        double margin = UnitConverter.toInches(pageSetup.getRightMargin());
        putDouble(margin);
        flushRecord();

    }


    private void writeTopMargin() throws IOException{

    	PageSetup pageSetup = sheet.getPageSetup();
    	
        writeRecordHeader((short) 40);
        double margin = UnitConverter.toInches(pageSetup.getTopMargin());
        putDouble(margin);
        flushRecord();

    }


    private void writeBottomMargin() throws IOException{

    	PageSetup pageSetup = sheet.getPageSetup();
    	
        writeRecordHeader((short) 41);
        double margin = UnitConverter.toInches(pageSetup.getBottomMargin());
        putDouble(margin);
        flushRecord();

    }

    private void writeSheetExtras(Sheet currentSheet)
        throws IOException{
        if (currentSheet.getProtection().isProtected()){
            writeProtectRecord(currentSheet);
            writeScenarioProtect(currentSheet);
            writeObjectProtect(currentSheet);

            writeSheetPassword(currentSheet);
        }
    }

    private void writeProtectRecord(Sheet currentSheet)
        throws IOException{

        writeRecordHeader((short) 18);
        putShort((short)0x0001);
    	flushRecord();
    }

    private void writeScenarioProtect(Sheet currentSheet)
        throws IOException{
        if(!currentSheet.getProtection().isAllowed(2)) {
            writeRecordHeader((short) 221);
            putShort((short)0x00001);
            flushRecord();
        }
    }

    private void writeObjectProtect(Sheet currentSheet)
        throws IOException{
        if(!currentSheet.getProtection().isAllowed(1)) {
            writeRecordHeader((short) 99);
            putShort((short)0x0001);
            flushRecord();
        }
    }
    
    private void writeSheetProtection(Sheet currentSheet)
        throws IOException{

        if (currentSheet.getProtection().isProtected()){
            writeRecordHeader((short) 2151);
            putShort((short)0x0867);
            
            putRepeatedByte(10, 0);
            
            putShort((short) 2);
            
    		putByte((byte)1);

            putInt(0xFFFFFFFF);
           

            putShort(
            		(short) currentSheet.getProtection().getOptions());
            flushRecord();
        }
    }

    private void writeSheetLayoutRecord(Sheet currentSheet)
        throws IOException{

    	int tabColor = currentSheet.getTabColor();

    	if(tabColor < 0)
    	    return;
        byte colorIndex = FilterUtil.toColorIndex(tabColor);

        writeRecordHeader((short) 2146);
        
        putShort((short)0x862);
        putRepeatedByte(10, 0);
        
        putInt(0x00000014);
        putInt(colorIndex);

        flushRecord();
    }
    
    private void writeSheetPassword(Sheet currentSheet)
        throws IOException{
    	
        SheetProtection protection = currentSheet.getProtection();
        if (!protection.isProtected()){
            return;
        }
        if (protection.hasPassword()){
            try{
                int password = Integer.parseInt(currentSheet.getProtection().getPassword());
                writeRecordHeader((short) 19);
                putShort((short) (password));
                flushRecord();
            }
            catch (NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }
    }


    private final void writePageSetup(Sheet currentSheet)
        throws IOException{
        writeRecordHeader((short) 161);

        PageSetup pageFormat = currentSheet.getPageSetup();

        int mask = 0x0;
        if (pageFormat.isLeftToRight()){
            mask++;
        }
        if (!pageFormat.isLandscape()){
            mask +=2;
        }
        if (!pageFormat.hasPrintSettings()){
            mask +=4;
        }
        if (pageFormat.isBlackAndWhite()){
            mask +=8;
        }
        if (pageFormat.getStartPage() != 1 ){
            mask +=128;
        }
          if (pageFormat.isDraft()) {
          	mask += 16;
          }
        short commentsMode = pageFormat.getCommentsMode();
        if (commentsMode == 8192){
            mask += 0x220;
        }
        if (commentsMode == 4096){
            mask += 0x20;
        }

        mask += pageFormat.getExtraFlags();

        double headerMargin = pageFormat.getHeaderMargin();
        double footerMargin = pageFormat.getFooterMargin();
        double header = UnitConverter.toInches(headerMargin);
        double footer = UnitConverter.toInches(footerMargin);

        putShort(pageFormat.getPaperSize());
        putShort((short) pageFormat.getScale());
        
        putShort(pageFormat.getStartPage());
        putShort(pageFormat.getFitWidth());
        putShort(pageFormat.getFitHeight());
        putShort((short)mask);
        putShort(pageFormat.getHorizontalResolution());
        putShort(pageFormat.getVerticalResolution());
        putDouble(header);
        putDouble(footer);
        putShort(pageFormat.getCopies());

        flushRecord();
    }


    private void writeCountryCodes()
        throws IOException{

        writeRecordHeader((short) 140);

        putShort(book.getDefaultCountry());
        putShort(book.getSystemCountry());

        flushRecord();
    }


    private void writeHeader()
        throws IOException{

        String headers = new HeaderFooterFormatter(sheet, 0, false).format();
        writeRecordHeader((short) 20);
        if (headers != null && isBiff5()){
            // BIFF5 has a byte string with a one-byte length
            byte[] bytes = encodeString(headers);
            putByte((byte) bytes.length);
            putBytes(bytes);
        }
        else if (headers != null){
            writeTextRecord(headers, charsetName, 2);
        }
        flushRecord();
    }


    private void writeFooter()
        throws IOException{

        String footer = new HeaderFooterFormatter(sheet, 1, false).format();
        writeRecordHeader((short) 21);
        if (footer != null && isBiff5()){
            // BIFF5 has a byte string with a one-byte length
            byte[] bytes = encodeString(footer);
            putByte((byte) bytes.length);
            putBytes(bytes);
        }
        else if (footer != null){
            writeTextRecord(footer, charsetName, 2);
        }
        flushRecord();
    }


    private int writeDefColWidth() throws IOException{
        int offset = currentOffset();
        writeRecordHeader((short) 85);
        putShort((short) 8);
        flushRecord();
        return offset;
    }


    private void writeDimensions(Sheet currentSheet)
        throws IOException{

        int firstRow = currentSheet.getFirstRow();
        int lastRow = currentSheet.getLastRow();

        writeRecordHeader((short) 512);
        if (isBiff5()){
            putShort((short) firstRow);
            putShort((short) (lastRow + 1));
        }
    	else{
    	    putInt(firstRow);
            putInt(lastRow + 1);
    	}

        int left = 0xFF;
        int right = -1;
              
        if (lastRow - firstRow <= 0){
            left = 0;
        }

        for (int i = firstRow; i < lastRow + 1; i++){
            if (currentSheet.getRow(i) != null){
                Row r = currentSheet.getRow(i);
                int leftEdge = r.getColumnRange().getFirst();
                int rightEdge = r.getColumnRange().getLast();
                if (leftEdge < left){
                    left = leftEdge;
                }
                if (rightEdge > right){
                    right = rightEdge;
                }
            }
        }

        putShort((short) left);
        putShort((short) (right + 1));
        putShort((short) 0x0000);

        flushRecord();
    }

    private void writeGcw(Sheet currentSheet)
        throws IOException{

        writeRecordHeader((short) 171);
        putShort((short) (256 / 8));

        int i = 0;
        while (i < 256){
            int flags = 0x0000;
            for (int j = 0; j < 16; j++){
                ColumnInfo info = currentSheet.getColumnInfos().getColumnInfo(i++);
                if (info != null && !(info.getWidth() == currentSheet.getColumnInfos().getDefaultWidth())){
                    continue;
                }
                switch (j){
                    case 0:
                        flags |= 0x1;
                        break;
                    case 1:
                        flags |= 0x2;
                        break;
                    case 2:
                        flags |= 0x4;
                        break;
                    case 3:
                        flags |= 0x8;
                        break;
                    case 4:
                        flags |= 0x10;
                        break;
                    case 5:
                        flags |= 0x20;
                        break;
                    case 6:
                        flags |= 0x40;
                        break;
                    case 7:
                        flags |= 0x80;
                        break;
                    case 8:
                        flags |= 0x100;
                        break;
                    case 9:
                        flags |= 0x200;
                        break;
                    case 10:
                        flags |= 0x400;
                        break;
                    case 11:
                        flags |= 0x800;
                        break;
                    case 12:
                        flags |= 0x1000;
                        break;
                    case 13:
                        flags |= 0x2000;
                        break;
                    case 14:
                        flags |= 0x4000;
                        break;
                    case 15:
                        flags |= 0x8000;
                        break;

                }
            }
            putShort((short) flags);
        }

        flushRecord();

    }


    private void writeStandardWidth(Sheet currentSheet)
        throws IOException{

        writeRecordHeader((short) 153);
        putShort((short) ((int) (currentSheet.getColumnInfos().getStandardWidth() * 256.0)));
        flushRecord();
    }


    private void writeConditionalFormats(Sheet currentSheet) throws IOException{
        CondFormatList formats = currentSheet.getCondFormats();
        for (int i = 0; i < formats.getCount(); i++){
            CondFormat format = formats.getItem(i);
            CondFormatRange range = format.getRange();
            List rules = format.getRules();
            int size = rules.size();
            int recalc = range.isRecalcNeeded() ? 1 : 0;
            writeRecordHeader((short) 432);
            putShort((short) size);
            putShort((short) recalc);
            putShort((short) range.getFirstRow());
            putShort((short) range.getLastRow());
            putShort((short) range.getFirstColumn());
            putShort((short) range.getLastColumn());
            CellRange[] ranges = range.getRanges();
            int length = ranges.length;
            putShort((short) length);
            for (int j = 0; j < length; j++){
                putShort((short) ranges[j].getFirstRow());
                putShort((short) ranges[j].getLastRow());
                putShort((short) ranges[j].getFirstColumn());
                putShort((short) ranges[j].getLastColumn());
            }
            flushRecord();
            for (int j = 0; j < size; j++){
                writeCondFormatRule((CondFormatRule) rules.get(j));
            }
        }
    }

    private void writeCondFormatRule(CondFormatRule rule) throws IOException{
        byte[] firstFormula = rule.getFirstFormula();
        byte[] secondFormula = rule.getSecondFormula();
        writeRecordHeader((short) 433);
        putByte((byte) rule.getType());
        putByte((byte) rule.getOperator());
        putShort((short) firstFormula.length);
        if (secondFormula != null){
            putShort((short) secondFormula.length);
        }
        else{
            putShort((short) 0);
        }
        putInt(rule.getOptionFlags());
        putShort((short) -32766);
        if (rule.hasFontBlock()){
            writeCfFontBlock(rule);
        }
        if (rule.hasBorderBlock()){
            writeCfBorderBlock(rule);
        }
        if (rule.hasPatternBlock()){
            writeCfPatternBlock(rule);
        }
        putBytes(firstFormula);
        if (secondFormula != null){
            putBytes(secondFormula);
        }
        flushRecord();
    }

    private void writeCfFontBlock(CondFormatRule rule) throws IOException{
        putRepeatedByte(64, 0);
        putInt(rule.getFontHeight());
        putInt(rule.getFontOptions());
        putShort((short) (rule.hasFontWeight() ? rule.getFontWeight() : 0));
        putShort((short) (rule.hasEscapement() ? rule.getEscapement() : 0));
        putByte((byte) (rule.hasUnderline() ? rule.getUnderline() : 0));
        putRepeatedByte(3, 0);
        putInt(rule.getFontColor());
        putRepeatedByte(4, 0);
        putInt(rule.getFontModifiedFlags());
        putInt(rule.getEscapementModified());
        putInt(rule.getUnderlineModified());
        putRepeatedByte(16, 0);
        putShort((short) 1);
    }

    private void writeCfBorderBlock(CondFormatRule rule) throws IOException{
        int lineStyles = rule.getBorderLineStyles();
        int colors = rule.getBorderColors();
        putShort((short) lineStyles);
        putInt(colors);
        putRepeatedByte(2, 0);
    }

    private void writeCfPatternBlock(CondFormatRule rule) throws IOException{
        putShort((short) (rule.getPatternFlags() & (rule.hasPatternStyle() ? 64512 : 0)));
        putShort((short) rule.getPatternColors());
    }

    private void writeHyperlinks(Sheet currentSheet) throws IOException{
        HyperlinkList links = currentSheet.getHyperlinks();
        for (int i = 0; i < links.getCount(); i++){
            Hyperlink link = links.get(i);
            writeHyperlink(link);
            if (link.getTooltip() != null && !link.getTooltip().equals("")){
                writeHyperlinkTooltip(link);
            }
        }
    }

    private void writeHyperlinkTooltip(Hyperlink link) throws IOException{
        writeRecordHeader((short) 2048);
        putShort((short) 2048);
        CellRange range = link.getRange();
        putShort((short) range.getFirstRow());
        putShort((short) range.getLastRow());
        putShort((short) range.getFirstColumn());
        putShort((short) range.getLastColumn());
        writeUnicodeString(link.getTooltip());
        putShort((short) 0);
        flushRecord();
    }

    private void writeHyperlink(Hyperlink link) throws IOException{
        writeRecordHeader((short) 440);
        CellRange range = link.getRange();
        putShort((short) range.getFirstRow());
        putShort((short) range.getLastRow());
        putShort((short) range.getFirstColumn());
        putShort((short) range.getLastColumn());
        putBytes(Hyperlink.STD_LINK_GUID);
        putInt(Hyperlink.STREAM_VERSION);
        putInt(link.getFlags());
        String displayName = link.getDisplayName();
        if (link.hasDisplayName()){
            putInt(displayName.length() + 1);
            writeUnicodeString(displayName);
            putShort((short) 0);
        }
        String targetFrame = link.getTargetFrame();
        if (link.hasTargetFrame()){
            putInt(targetFrame.length() + 1);
            writeUnicodeString(targetFrame);
            putShort((short) 0);
        }
        if (link.hasTextMark()){
            String textMark = link.getTextMark();
            putInt(textMark.length() + 1);
            writeUnicodeString(textMark);
            putShort((short) 0);
        }
        else if (link.isUrl()){
            putBytes(Hyperlink.URL_MONIKER_GUID);
            String url = link.getUrl();
            putInt((url.length() + 1) * 2);
            writeUnicodeString(url);
            putShort((short) 0);
        }
        else if (link.isUncPath()){
            String uncPath = link.getUncPath();
            putInt(uncPath.length() + 1);
            writeUnicodeString(uncPath);
            putShort((short) 0);
        }
        else{
            putBytes(Hyperlink.FILE_MONIKER_GUID);
            putShort((short) link.getUpLevelCount());
            String filePath = link.getFilePath();
            byte[] bytes;
            try {
                bytes = filePath.getBytes(charsetName);
            }
            catch (UnsupportedEncodingException e1) {
                bytes = filePath.getBytes();
            }
            putInt(bytes.length + 1);
            putBytes(bytes);
            putByte((byte) 0);
            putBytes(Hyperlink.FILE_MONIKER_TAIL);
            // the full path follows when the code page's bytes cannot hold it
            String unicodePath = link.getUnicodeFilePath() != null || new String(bytes, charsetName).equals(filePath)
                    ? link.getUnicodeFilePath() : filePath;
            if (unicodePath != null){
                int size = 6 + unicodePath.length() * 2;
                putInt(size);
                if (size != 0){
                    putInt(unicodePath.length() * 2);
                    putShort((short) 3);
                    writeUnicodeString(unicodePath);
                }
            }
            else{
                putInt(0);
            }
        }
        flushRecord();
    }


    private void writeAutoFilter(Sheet currentSheet)
        throws IOException{

        AutoFilter autoFilter = sheet.getAutoFilter();
        if (autoFilter != null){

            int columnCount = autoFilter.getColumnCount();

            if (autoFilter.isFilterMode()){
                writeFilterMode();
            }
            writeAutoFilterInfo(columnCount);
            for (int i = 0; i < columnCount; i++){
                FilterColumn column = autoFilter.getColumn(i);
                if (column.isActive()){
                	writeFilterColumn(i, column);
                }
            }
        }
    }


    private void writeFilterMode() throws IOException{
        writeRecordHeader((short) 155);
        flushRecord();
    }

    private void writeAutoFilterInfo(int columnCount) throws IOException{
        writeRecordHeader((short) 157);
        putShort((short) columnCount);
        flushRecord();
    }


    private void writeFilterColumn(int columnIndex, FilterColumn column) throws IOException{
        writeRecordHeader((short) 158);

        putShort((short) columnIndex);
        short mask = 0x0000;
        if (column.isOrJoin()){
            mask |= 3;
        }

        FilterCondition first = column.getFirstCondition();
        FilterCondition second = column.getSecondCondition();
        if (first != null && first.isSimple()){
            mask |= 4;
        }
        if (second != null && second.isSimple()){
            mask |= 8;
        }
        Top10Filter top10 = column.getTop10();
        if (top10 != null){
            mask |= 0x10;
            if (top10.isTop()){
                mask |= 0x20;
            }
            if (top10.isPercent()){
                mask |= 0x40;
            }
            mask |= top10.getCount() << 7;
        }

        putShort(mask);

        writeFilterOperand(first);
        writeFilterOperand(second);
        if (first != null && first.getValue() instanceof String){
            writeFilterText((String) first.getValue());

        }
        if (second != null && second.getValue() instanceof String){
            writeFilterText((String) second.getValue());
        }
        flushRecord();
    }


    // BIFF5 has the bytes alone, BIFF8 a flags byte and the characters
    private void writeFilterText(String text) throws IOException{
        if (isBiff5()){
            putBytes(encodeString(text));
        }
        else{
            writeTextRecord(text, charsetName, 0);
        }
    }

    private void writeFilterOperand(FilterCondition condition){
        if (condition == null){
            putRepeatedByte(10, 0x00);
        }
        else{
	        Object operand = condition.getValue();
	        byte operator = condition.getOperator();
	        if (operand instanceof Double){
	            putByte((byte) 0x04);
	            putByte((byte) operator);
	            putDouble(((Double) operand).doubleValue());
	        } else if (operand instanceof String){
	            putByte((byte) 0x06);
	            putByte((byte) operator);
	            putRepeatedByte(4, 0x00);
	            putByte((byte) ((String)operand).length());
	            putRepeatedByte(3, 0x00);
	        } else if (operand instanceof Boolean){
	            putByte((byte) 0x08);
	            putByte((byte) operator);
	            putByte((byte) 0x00);
	            putByte((byte) (((Boolean)operand).booleanValue() ? 1 : 0));
	            putRepeatedByte(6, 0x00);
	        } else if (operand instanceof ErrorValue){
	            putByte((byte) 0x08);
	            putByte((byte) operator);
	            putByte((byte) 0x01);
	            putByte(((ErrorValue)operand).getCode());
	            putRepeatedByte(6, 0x00);
	        } else if (operand == FilterCondition.EMPTY){
	            putByte((byte) 0x0C);
	            putByte((byte) operator);
	            putRepeatedByte(8, 0x00);
	        } else if (operand == FilterCondition.NON_EMPTY){
	            putByte((byte) 0x0E);
	            putByte((byte) operator);
	            putRepeatedByte(8, 0x00);
	        }

        }
    }

    private void writeColumnInfoRecords(Sheet currentSheet)
        throws IOException{

    	ColumnInfoTable cis = currentSheet.getColumnInfos();
    	
        for (int i = cis.getFirstColumn(); i < cis.getLastColumn() + 1; i++){
            if (cis.getColumnInfo(i) != null){
                ColumnInfo info = cis.getColumnInfo(i);
                int endCol = info.getColumnRange().getLast();
    	        short flags = 0x0000;
    	        flags |= ((info.getOutlineLevel() << 8));
    	        if (currentSheet.getIndex() == 3 && i == 5){
    	            System.err.println();
    	        }
    	        if (info.isHidden()){
    	            flags |= 0x01;
    	        }
    	        if (info.isCollapsed()){
    	            flags |= 0x1000;
    	        }
    	        writeRecordHeader((short) 125);
    	        putShort((short) i);
    	        putShort((short) endCol);
    	        putShort((short) (int) (info.getRawWidth() * 256 / cis.getCharWidth()
    	        				+ 0.5));
    	        putShort(formatMapper.mapXfIndex(info.getFormatIndex()));
    	        putShort(flags);
    	        putByte((byte) 0x00);
    	        flushRecord();
    	        i = endCol;
            }
        }
    }



    private void writeDbCell(Sheet currentSheet, int firstRowOffset, int secondRowOffset, int[] cellOffsets) throws IOException{
    	int dbCellOffset = currentOffset();
        writeRecordHeader((short) 215);
        putInt(dbCellOffset - firstRowOffset);

        for (int i = 0; i < cellOffsets.length; i++){
            if (i == 0){
                putShort((short)(cellOffsets[0] - secondRowOffset));
            }
            else{
                putShort((short)(cellOffsets[i] - cellOffsets[i-1]));
            }
        }
        flushRecord();

    }


    private void writeRowBlocks(Sheet currentSheet, int index, int defColPosition)throws IOException{
    	
        int startRow = currentSheet.getFirstRow();
        int endRow = currentSheet.getLastRow();
        int blockCount = 1 + (((endRow) - (startRow)) / 32);
        if (endRow == -1){
            blockCount = 0;
        }
        int[] offsets = new int[blockCount];

        for (int j = 0; j < blockCount; j++){
            int firstRowOffset = currentOffset();
            int secondRowOffset = writeRowRecords(currentSheet, startRow,
                    startRow + 31);
            int[] cellOffsets =
            	writeCellBlock(currentSheet,
                startRow, startRow + 31);
            offsets[j] = currentOffset();
            writeDbCell(currentSheet, firstRowOffset, secondRowOffset, cellOffsets);
	        startRow += 32;
      	}

      	// fill in the DEFCOLWIDTH and DBCELL offsets reserved by the INDEX record
      	ByteArrayOutputStream stream = getStream();
      	byte[] bytes = stream.toByteArray();
      	
        bytes[index++] = (byte) defColPosition;
        bytes[index++] = (byte) (defColPosition >> 8);
        bytes[index++] = (byte) (defColPosition >> 16);
        bytes[index++] = (byte) (defColPosition >> 24);

        for (int i = 0; i < blockCount; i++){
            bytes[index++] = (byte) offsets[i];
            bytes[index++] = (byte) (offsets[i] >> 8);
            bytes[index++] = (byte) (offsets[i] >> 16);
            bytes[index++] = (byte) (offsets[i] >> 24);
        }
        stream.reset();
        stream.write(bytes,0,bytes.length);
    }

    private int writeRowRecords(Sheet currentSheet, int startRow, int endRow) throws IOException{
        boolean firstRow = true;
        int initialOffset = 0;
        for (int j = startRow; j <= endRow; j++){
            if (currentSheet.getRow(j) != null){
                Row r = currentSheet.getRow(j);
    	        short flags = 0x0000;
    	        flags |= (r.getRowInfo().getOutlineLevel());
    	        if (r.getRowInfo().isCollapsed()){
    	            flags |= 0x10;
    	        }
    	        if (r.getRowInfo().isHidden() || r.getRowInfo().getRawHeight() == 0){
    	            flags |= 0x20;
    	        }
    	        if (r.getRowInfo().isCustomHeight()){
    	            flags |= 0x40;
    	        }
    	        if (r.getRowInfo().isFormatted()){
    	            flags |= 0x80;
    	        }
    	        writeRecordHeader((short) 520);
    	        putShort((short) j);
	            int[] rowRange = findColumnRange(currentSheet, j);
    	        putShort((short) rowRange[0]);
    	        putShort((short) (rowRange[1] + 1));
    	        putShort(r.getRowInfo().getHeight());
    	        putShort((short) 0x0000);
    	        putShort((short) 0x0000);
    	        flags |= 0x0100;
    	        putShort((short) flags);
    	        putShort((formatMapper.mapXfIndex(r.getRowInfo().getFormatIndex())));
    	        flushRecord();
                if (firstRow){
                    firstRow = false;
                    initialOffset = currentOffset();
                }
            }
        }
        return initialOffset;

    }


    private int[] findColumnRange(Sheet currentSheet, int row){
    	int block = row / 16;
    	int firstRow = block * 16;
    	int lastRow = firstRow + 15;
    	int firstColumn = 255;
    	int lastColumn = -1;

    	for (int i = firstRow; i <= lastRow; i++){
            if (currentSheet.getRow(i) != null){
                Row r = currentSheet.getRow(i);
                
                int leftEdge = r.getColumnRange().getFirst();
                int rightEdge = r.getColumnRange().getLast();
                if (leftEdge < firstColumn){
                    firstColumn = leftEdge;
                }
                if (rightEdge > lastColumn){
                    lastColumn = rightEdge;
                }
            }
        }
        return new int[] { firstColumn, lastColumn };
    }

    private int[] writeCellBlock(Sheet currentSheet, int startRow, int endRow) throws IOException{
    	int rowCount = 0;
        int[] cellOffsets = new int[32];
        
        for (int j = startRow; j < endRow + 1; j++){
            if (currentSheet.getRow(j) != null){
            	cellOffsets[rowCount++] = currentOffset();
           		Row r = currentSheet.getRow(j);
           		int leftEdgeNum = r.getColumnRange().getFirst();
                int rightEdgeNum = r.getColumnRange().getLast();
                for (int i = leftEdgeNum; i < rightEdgeNum + 1; i++){
                    if (r.getCell(i) != null){
                        boolean writeValue = true;
                        if (currentSheet.isFormulaCell(j, i) && !currentSheet.isBlank(j, i)){
                            writeValue = writeFormulaCell((CalcSheet) currentSheet, j, i);
                        }
                        if (writeValue){
                            if (currentSheet.isTextCell(j, i)){
                                if (isBiff5()){
                                    writeLabelCell(currentSheet, j, i);
                                }
                                else{
                                    writeLabelSst(currentSheet, j, i);
                                }
                            }
                            else if (currentSheet.isNumberCell(j, i)){
                                i = writeNumberCell(currentSheet, j, i);
                            }
                            else if (!currentSheet.isErrorCell(j, i) && !currentSheet.isBooleanCell(j, i)){
                                if (!currentSheet.isIgnored(j, i) && currentSheet.isBlank(j, i)){
                                    i = writeBlankCell(currentSheet, j, i);
                                }
                            }
                            else{
                                writeBoolCell(currentSheet, j, i);
                            }
                        }
                    }
                }
            }
        }
        int[] cellOffsetSlice = new int[rowCount];
        System.arraycopy(cellOffsets, 0, cellOffsetSlice, 0, rowCount);
        
        return cellOffsetSlice;
    }

    private Object getCellValue(Sheet currentSheet, int row, int column){
        if (currentSheet.isTextCell(row, column)){
            return currentSheet.getText(row, column);
        }
        return new Double(currentSheet.getNumber(row, column));
    }

    // returns true when no FORMULA record could be written and the cell value must be written instead
    private boolean writeFormulaCell(CalcSheet calcSheet, int row, int column)
        throws IOException{

        FormulaCell cell = (FormulaCell) calcSheet.getRow(row).getCell(column);
        FormulaEncoder encoder = new FormulaEncoder(isBiff5(), getBook());
        long valueBits = cell.getValueBits();
        writeRecordHeader((short) 6);
        putShort((short) row);
        putShort((short) column);
        putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
        putLong(valueBits);
        putShort((short) cell.getOptionFlags());
        putInt(0);
        if (isBiff5()){
            encoder = formulaCompiler;
        }
        // a cell of a shared or array formula refers to the group's first cell, after which the group follows
        FormulaRange group = cell.isSharedFormula() ? calcSheet.getSharedFormulas().find(cell)
                : calcSheet.getArrayFormulas().find(cell);
        CellRange groupRange = group != null ? group.getRange() : null;
        byte[] formulaBytes = encoder.encode(groupRange == null ? cell.getFormulaBytes() : new byte[] {1,
                (byte) groupRange.getFirstRow(), (byte) (groupRange.getFirstRow() >> 8), (byte) groupRange.getFirstColumn(), 0});
        boolean writeValue = true;
        if (formulaBytes != null){
            putBytes(formulaBytes);
            byte[] arrayData = encoder.getArrayData();
            if (arrayData != null){
                putBytes(arrayData);
            }
            flushRecord();
            if (groupRange != null && groupRange.getFirstRow() == row && groupRange.getFirstColumn() == column){
                writeFormulaGroup(calcSheet, cell);
            }
            if (cell.getResultType() == 2){
                writeStringResult(cell.getStringResult());
            }
            writeValue = false;
        }
        return writeValue;
    }

    private void writeFormulaGroup(CalcSheet calcSheet, FormulaCell cell) throws IOException{
        if (cell.isSharedFormula()){
            FormulaRange range = calcSheet.getSharedFormulas().find(cell);
            if (range != null){
                writeSharedFormula((SharedFormula) range);
            }
        }
        else{
            FormulaRange range = calcSheet.getArrayFormulas().find(cell);
            if (range != null){
                writeArrayFormula((ArrayFormula) range);
            }
        }
    }

    private void writeSharedFormula(SharedFormula formula) throws IOException{
        CellRange range = formula.getRange();
        int firstRow = range.getFirstRow();
        int lastRow = range.getLastRow();
        int firstColumn = range.getFirstColumn();
        int lastColumn = range.getLastColumn();
        byte[] bytes = new FormulaEncoder(isBiff5(), getBook()).encode(formula.getFormula());
        writeRecordHeader((short) 1212);
        putShort((short) firstRow);
        putShort((short) lastRow);
        putByte((byte) firstColumn);
        putByte((byte) lastColumn);
        putShort((short) 0);
        putBytes(bytes);
        flushRecord();
    }

    private void writeArrayFormula(ArrayFormula formula) throws IOException{
        CellRange range = formula.getRange();
        int firstRow = range.getFirstRow();
        int lastRow = range.getLastRow();
        int firstColumn = range.getFirstColumn();
        int lastColumn = range.getLastColumn();
        byte options = formula.getOptions();
        byte[] bytes = new FormulaEncoder(isBiff5(), getBook()).encode(formula.getFormula());
        writeRecordHeader((short) 545);
        putShort((short) firstRow);
        putShort((short) lastRow);
        putByte((byte) firstColumn);
        putByte((byte) lastColumn);
        putShort((short) options);
        putInt(0);
        putBytes(bytes);
        flushRecord();
    }

    private void writeStringResult(String result) throws IOException{
        writeRecordHeader((short) 519);
        if (isBiff5()){
            byte[] bytes = encodeString(result);
            putShort((short) bytes.length);
            putBytes(bytes);
        }
        else{
            writeTextRecord(result, charsetName, 2);
        }
        flushRecord();
    }

    private void writeLabelCell(Sheet currentSheet, int row, int column)
		throws IOException{
        String text = currentSheet.getText(row, column);
        TextRun[] runs = currentSheet.getTextRuns(row, column);
        if (text.startsWith("'")){
            text = text.substring(1);
        }
        byte[] bytes = encodeString(text);
        writeRecordHeader(runs != null ? (short) 214 : (short) 516);
        putShort((short) (row));
        putShort((short) (column));
        putShort(formatMapper.mapXfIndex(currentSheet.getCellFormatIndex(row, column)));
        putShort((short) (bytes.length > 255 ? 255 : bytes.length));
        putBytesCount(bytes, bytes.length > 255 ? 255 : bytes.length);
        if (runs != null){
            RichTextIndexMapper indexMapper = new RichTextIndexMapper(text, charsetName);
            putByte((byte) runs.length);
            for (int i = 0; i < runs.length; i++){
                short start = runs[i].getStart();
                short fontIndex = runs[i].getFontIndex();
                putByte((byte) indexMapper.toByteIndex(start));
                putCount(fontIndex, 1);
            }
        }
        flushRecord();
    }

    private void writeLabelSst(Sheet currentSheet, int row, int column)
        throws IOException{
        writeRecordHeader((short) 253);
        putShort((short) (row));
        putShort((short) (column));
        putShort(formatMapper.mapXfIndex(currentSheet.getCellFormatIndex(row, column)));
        putInt(currentSheet.getSstIndex(row, column));
        flushRecord();
    }

    // writes an RK, MULRK or NUMBER record and returns the last column written
    private int writeNumberCell(Sheet currentSheet, int row, int column)
        throws IOException{
        Cell cell = currentSheet.getRow(row).getCell(column);
        Cell nextCell = currentSheet.getRow(row).getCell(column + 1);
        int[] bytesRk = new int[1];
        if (encodeRk(getCellValue(currentSheet, row, column), bytesRk)){
            int firstRk = bytesRk[0];
            if (isRunContinuation(cell, nextCell) && currentSheet.isNumberCell(row, column + 1)
                    && encodeRk(getCellValue(currentSheet, row, column + 1), bytesRk)){
                writeRecordHeader((short) 189);
                putShort((short) row);
                putShort((short) column);
                putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
                putInt(firstRk);
                putShort(formatMapper.mapXfIndex(nextCell.getFormatIndex()));
                putInt(bytesRk[0]);
                column++;
                Cell priorCell = nextCell;
                Cell followingCell = currentSheet.getRow(row).getCell(column + 1);
                while (isRunContinuation(priorCell, followingCell) && currentSheet.isNumberCell(row, column + 1)
                        && encodeRk(getCellValue(currentSheet, row, column + 1), bytesRk)){
                    putShort(formatMapper.mapXfIndex(followingCell.getFormatIndex()));
                    putInt(bytesRk[0]);
                    column++;
                    priorCell = followingCell;
                    followingCell = currentSheet.getRow(row).getCell(column + 1);
                    if (column == 255){
                        break;
                    }
                }
                putShort((short) column);
            }
            else{
                writeRecordHeader((short) 638);
                putShort((short) row);
                putShort((short) column);
                putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
                putInt(firstRk);
            }
        }
        else{
            double value = (Double) getCellValue(currentSheet, row, column);
            writeRecordHeader((short) 515);
            putShort((short) row);
            putShort((short) column);
            putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
            putDouble(value == (int) value ? (int) value : value);
        }
        flushRecord();
        return column;
    }

    private void writeBoolCell(Sheet currentSheet, int row, int column)
        throws IOException{
        writeRecordHeader((short) 517);
        putShort((short) (row));
        putShort((short) (column));
        putShort(formatMapper.mapXfIndex(currentSheet.getCellFormatIndex(row, column)));
        if (currentSheet.isErrorCell(row, column)){
            putByte(currentSheet.getErrorCode(row, column));
            putByte((byte) 1);
        }
        else{
            putByte(currentSheet.getBooleanValue(row, column));
            putByte((byte) 0);
        }
        flushRecord();
    }

    // writes a BLANK or MULBLANK record and returns the last column written
    private int writeBlankCell(Sheet currentSheet, int row, int column)
        throws IOException{
        Cell cell = currentSheet.getRow(row).getCell(column);
        Cell nextCell = currentSheet.getRow(row).getCell(column + 1);
        if (isRunContinuation(cell, nextCell) && !currentSheet.isIgnored(row, column + 1)
                && currentSheet.isBlank(row, column + 1)){
            writeRecordHeader((short) 190);
            putShort((short) row);
            putShort((short) column);
            putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
            putShort(formatMapper.mapXfIndex(nextCell.getFormatIndex()));
            column++;
            Cell priorCell = nextCell;
            Cell followingCell = currentSheet.getRow(row).getCell(column + 1);
            while (isRunContinuation(priorCell, followingCell) && !currentSheet.isIgnored(row, column + 1)
                    && currentSheet.isBlank(row, column + 1)){
                putShort(formatMapper.mapXfIndex(followingCell.getFormatIndex()));
                column++;
                priorCell = followingCell;
                followingCell = currentSheet.getRow(row).getCell(column + 1);
                if (column == 255){
                    break;
                }
            }
            putShort((short) column);
        }
        else{
            writeRecordHeader((short) 513);
            putShort((short) row);
            putShort((short) column);
            putShort(formatMapper.mapXfIndex(cell.getFormatIndex()));
        }
        flushRecord();
        return column;
    }

    private void writeNotes(Sheet currentSheet) throws IOException{
        Iterator iterator = currentSheet.getNotes().iterator();
        while (iterator.hasNext()){
            Note note = (Note) iterator.next();
            writeRecordHeader((short) 28);
            putShort((short) note.getRow());
            putShort((short) note.getColumn());
            if (isBiff5()){
                byte[] bytes = encodeString(note.getText());
                putShort((short) bytes.length);
                putBytes(bytes);
            }
            else{
                if (note.isVisible()){
                    putShort((short) 2);
                }
                else{
                    putShort((short) 0);
                }
                putShort((short) note.getObjectId());
                writeTextRecord(note.getAuthor() != null ? note.getAuthor() : "", charsetName, 2);
                putByte((byte) 0);
            }
            flushRecord();
        }
    }

    private void writeMergedCells(Sheet currentSheet)
        throws IOException{
		int numMergedCells = currentSheet.getMergedCells().getCount();

        int maxRecordSize =
            (isBiff5() ? smallBufferSize : largeBufferSize) - 6;
        int maxMergedCells = maxRecordSize / 8;
        int numOfRecord =
            (int) Math.ceil(((double) numMergedCells / maxMergedCells));
        int leftMergedCells = numMergedCells;
        int index = 0;

        for (int i = 0; i < numOfRecord; ++i) {
            writeRecordHeader((short) 229);
            int count =
                (i == numOfRecord - 1) ? leftMergedCells : maxMergedCells;
            putShort((short) count);
            for (int j = 0; j < count; ++j) {
                CellRange mr = currentSheet.getMergedCells().getRange(index++);
                putShort((short) mr.getFirstRow());
                putShort((short) mr.getLastRow());
                putShort((short) mr.getFirstColumn());
                putShort((short) mr.getLastColumn());
            }
            flushRecord();
            leftMergedCells -= count;
        }
    }


    private void writeDrawingSection(Sheet currentSheet, int iSheetNum)
    	throws IOException{

    	if (isBiff5()){
            writeShapeCount(currentSheet);
        }
    	else {
            writeDrawingRecords(currentSheet, iSheetNum);
    	}
    }

    private void writeSelections(Sheet currentSheet)
        throws IOException{
    	
    	Selection selection = currentSheet.getSelection();
        int activeRow = selection.getActiveRow();
        int activeColumn = selection.getActiveColumn();

        if (!hasSplit(currentSheet)){
            writeSelection(currentSheet, 0x3, selection, activeRow, activeColumn, true);
        }
        else{
            writeSelection(currentSheet, 0x3, selection, 0x0, 0x0, false);
            if (currentSheet.getHorizontalSplit() != 0){
                if (currentSheet.getVerticalSplit() != 0){
                    writeSelection(currentSheet, 0x1, selection, 0x0,
                        currentSheet.getHorizontalSplit(), false);
                }
                else{
                    writeSelection(currentSheet, 0x1, selection, activeRow,
                        activeColumn, true);
                }
            }

            if (currentSheet.getVerticalSplit() != 0){
                if (currentSheet.getHorizontalSplit() != 0){
                    writeSelection(currentSheet, 0x2,
                        selection, currentSheet.getVerticalSplit(), 0x0, false);
                }
                else{
                    writeSelection(currentSheet, 0x2, selection,
                        activeRow, activeColumn, true);
                }
            }
            if ((currentSheet.getHorizontalSplit() != 0) && (currentSheet.getVerticalSplit() != 0)){
            	writeSelection(currentSheet, 0x0, selection, activeRow,
                        activeColumn, true);
            }
        }
    }

    private void writeSelection(Sheet currentSheet, int pane, Selection selection,
        int activeRow, int activeColumn, boolean multiSelect)
        throws IOException{

    	if (selection == null) return;

        writeRecordHeader((short) 29);
        putByte((byte) pane);
        putShort((short) (activeRow));
        putShort((short) (activeColumn));
        if (multiSelect){

            putShort((short) selection.getActiveRangeIndex());
            putShort((short) selection.getRangeCount());
            	for (int i = 0; i < selection.getRangeCount(); i++){
            		CellRange currRange = selection.getRange(i);
            		int topRange = currRange.getFirstRow();
            		int bottomRange = currRange.getLastRow();
            		if (bottomRange > 16383){
            		    bottomRange = 16383;
                    }
                    putShort((short) topRange);
                    putShort((short) bottomRange);
                    putByte((byte) currRange.getFirstColumn());
                    putByte((byte) currRange.getLastColumn());
            	}
        }
        else{
            putShort((short) 0x0000);
            putShort((short) 1);
            putShort((short) activeRow);
            putShort((short) activeRow);
            putByte((byte) activeColumn);
            putByte((byte) activeColumn);

        }
        flushRecord();

    }


    private void writeOwnExternSheets(Sheet currentSheet) throws IOException{
        int sheetCount = book.getSheetCount();

        writeRecordHeader((short) 22);
        putShort((short) sheetCount);
        flushRecord();

        for (int i = 0; i < sheetCount; i++){
            byte[] bytes = encodeString(book.getSheet(i).getName());

            writeRecordHeader((short) 23);
            putByte((byte) bytes.length);
            putByte((byte) 3);
            putBytes(bytes);
            flushRecord();
        }

    }

    private void writeDrawingRecords(Sheet currentSheet, int iSheetNum) throws IOException{
        IShapeList shapes = currentSheet.getShapes();
        if (shapes.getShapeCount() < 1){
            return;
        }
        EscherContainer sheetShapes =
            new DrawingExporter(new DrawingContext()).exportSheetDrawing(currentSheet, iSheetNum);
        byte[] bytes = ByteArrayExporter.exportDrawing(sheetShapes);
        writeRecordHeader((short) 236);
        putBytes(bytes);
        EscherContainer groupContainer = (EscherContainer) sheetShapes.findChild(EscherContainer.SPGR_CONTAINER);
        EscherRecord[] children = groupContainer.getChildren();
        for (int i = 0; i < groupContainer.getChildCount(); i++){
            if (i == 0){
                putBytes(ByteArrayExporter.exportShape((EscherContainer) children[i]));
                firstShapeWritten = true;
            }
            else{
                Shape shape = shapes.getShape(i - 1);
                if (((EscherContainer) children[i]).getRecordId() == 61444){
                    writeShapeRecord((EscherContainer) children[i], shape, currentSheet);
                }
                else{
                    writeGroupShape((EscherContainer) children[i], (GroupShape) shape, currentSheet);
                }
            }
        }
        writeDrawingData(sheetShapes);
    }


    private void writeShapeRecord(EscherContainer container,
	    Shape shape, Sheet currentSheet)
	    throws IOException{
        if (!firstShapeWritten){
            writeRecordHeader((short) 236);
        }
        firstShapeWritten = false;
        byte[] byteExport = ByteArrayExporter.exportShape(container);
        putBytes(byteExport);
        flushRecord();
	    byte shapeType = ShapeUtil.getObjectType(currentSheet.getNotes(), shape);

        writeObj(shape, shapeType,
            (int) shape.getShapeId() & 0x3FF);
        if (shape.getTextObject() != null){
            writeDrawingTextBox(container, shape);
        }
        if (shapeType == 5){
            writeChart((ChartDocument) ((EmbeddedShape) shape).getContent());
        }

    }


    private void writeDrawingData(EscherContainer sheetShapes) throws IOException{
        EscherContainer subRecord =
            (EscherContainer) sheetShapes.findChild(61445);
        if (subRecord != null){
            writeRecordHeader((short) 236);
            byte[] bytes = ByteArrayExporter.exportContainer(subRecord);
            putBytes(bytes);
            flushRecord();
        }
    }

    private void writeGroupShape(EscherContainer container, GroupShape shape, 
        Sheet currentSheet) throws IOException{
        EscherRecord[] subShapes = container.getChildren();
        int groupCount = container.getChildCount();
        if (!firstShapeWritten){
            writeRecordHeader((short) 236);
        }

        firstShapeWritten = false;

        putBytes(ByteArrayExporter.exportGroupHeader(container));
        byte[] byteExport = ByteArrayExporter.exportShape(
            (EscherContainer) subShapes[0]);
        putBytes(byteExport);
        flushRecord();
        int objectId = (int) shape.getShapeId() & 0x3FF;

        writeObj(shape, shape.getObjectType(), objectId);
        for (int i = 1; i < groupCount; i++){
            Shape subShape =
                shape.getChildren().getShape(i - 1);
            
            if (((EscherContainer) subShapes[i]).getRecordId() == 61444){
                writeShapeRecord((EscherContainer) subShapes[i],
                    subShape, currentSheet);
            }
            else{
                writeGroupShape((EscherContainer) subShapes[i],
                	(GroupShape) subShape, currentSheet);
            }

        }
    }


    private void writeObj(Shape shape, int shapeType,
    	int objectId) throws IOException{
        ObjectInfo objectInformation =
            (ObjectInfo) shape.getProperty(ShapeUtil.OBJECT_INFO);
    	if (shape instanceof EmbeddedShape && ((EmbeddedShape) shape).getContent() instanceof
                FormControl){
            objectInformation = ((FormControl) ((EmbeddedShape) shape).getContent()).getObjectInfo();
            shapeType = objectInformation.getObjectType();
        }
        if (objectInformation != null && shapeType == 0x1E && shapeType != objectInformation.getObjectType()){
            shapeType = objectInformation.getObjectType();
        }
        writeRecordHeader((short) 93);
        putShort((short) 0x15);
        putShort((short) 0x12);
        putShort((short) shapeType);
        putShort((short) objectId);
        if (objectInformation != null){
            putShort(objectInformation.getFlags());
        }
    	else{
    	    putShort((short) 0x6011);
    	}

        putInt(0x0000);
        putInt(0x0000);
        putInt(0x0000);
        if (objectInformation != null){
            byte[] byteExport = objectInformation.getData();
            if (byteExport != null){
                putBytes(byteExport);
            }
        }
    	else{
    	    putInt(0x0000);
    	}
        flushRecord();
    }


    private void writeDrawingTextBox(EscherContainer container, Shape shape) throws IOException{
        
    	EscherClientRecord textObj =
            (EscherClientRecord) container.findChild(EscherClientRecord.CLIENT_TEXTBOX);
        if (textObj != null) {
	        writeRecordHeader((short) 236);
	        byte[] bytes = ByteArrayExporter.exportClientTextbox(textObj);
	        putBytes(bytes);
	        flushRecord();
	        
	        TextObjectInfo textObject = (TextObjectInfo) shape.getTextObject();
            writeTextObject(textObject);
    	}
        
    }


    private void writeTextObject(TextObjectInfo textObject) throws IOException{
    	writeRecordHeader((short) 438);
        putShort(textObject.getOptions());
        putShort(textObject.getRotation());
        putInt(0);
        putShort((short) 0);

    	String drawText = textObject.getText();
        TextRun[] fontRuns = textObject.getRuns();
        
        int length = drawText.length();
        int fontRunCount = fontRuns != null && length != 0 ? fontRuns.length : 0;
        putShort((short) length);
        putShort((short) (fontRunCount * 8));

        putInt(0);

        flushRecord();
        if (length == 0){
            return;
        }
        for (int i = 0; i < 2; i++){
            writeRecordHeader((short) 60);
            if (i == 0){
                writeTextBody(
			new TextValue(drawText, null, -1, -1),
			charsetName,
			1, false);
            }
            else{
                for (int j = 0; j < fontRunCount; j++){
                    short startPos = fontRuns[j].getStart();
                    short fontIndex = fontRuns[j].getFontIndex();

                    putShort(startPos);
                    putCount(fontIndex, 2);
                    putInt(0x00);
                }
            }
	        flushRecord();
        }

    }


    private void writeWindow2(Sheet currentSheet)
        throws IOException{

        short flags = 0x0000;
        if (currentSheet.isShowFormulas()){
            flags |= 0x0001;
        }
        if (currentSheet.isShowGridlines()){
            flags |= 0x0002;
        }
        if (currentSheet.isShowHeaders()){
            flags |= 0x0004;
        }
        if (currentSheet.isFrozen() && hasSplit(currentSheet)){
	            flags |= 0x0008;
        }
        if (currentSheet.isShowZeros()){
            flags |= 0x0010;

        }
        if (currentSheet.isDefaultGridColor()){
            flags |= 0x0020;
        }
        if (currentSheet.isRightToLeft()){
            flags |= 0x0040;
        }
        if (currentSheet.isShowOutline()){
            flags |= 0x0080;
        }
        if (currentSheet.isFrozenWithoutSplit()){
            flags |= 0x0100;
        }
        if (currentSheet.getIndex() == book.getActiveSheetIndex()){
            flags |= 0x0200;
        }
        if (currentSheet.isPaged()){
            flags |= 0x0400;
        }
        if (currentSheet.isPageBreakPreview()){
            flags |= 0x0800;
        }
        writeRecordHeader((short) 574);
        putShort(flags);
        putShort((short) currentSheet.getTopRow());
        putShort((short) currentSheet.getLeftColumn());
        // four bytes: BIFF5 gives the gridline colour as RGB, BIFF8 as a palette index and two unused bytes
        if (isBiff5()){
            putPaddedInt(book.getPalette().getColor(currentSheet.getGridlineColor()));
        }
        else{
            putInt(formatMapper.mapColor(currentSheet.getGridlineColor()));
        }

        if (!isBiff5()){
	        putShort((short) 0x0);
	        putShort((short) 0x0);
	        putInt(0x0);
        }

        flushRecord();


    }

    private boolean hasSplit(Sheet currentSheet){
        return ((currentSheet.getHorizontalSplit() != 0) || (currentSheet.getVerticalSplit() != 0));
    }
    private void writeWindow2Pane(Sheet currentSheet)
        throws IOException{

        int tHorizontal = currentSheet.getHorizontalSplit();
        int tVertical = currentSheet.getVerticalSplit();

        if (tHorizontal != 0 || tVertical != 0){

	        if (currentSheet.isFrozen()){
	        	tHorizontal = tHorizontal - ((tHorizontal == 0) ? 0 : currentSheet.getLeftColumn());
	        	tVertical = tVertical - ((tVertical == 0) ? 0 : currentSheet.getTopRow());
	        }
	     
	        writeRecordHeader((short) 65);
	        
	        putShort((short)tHorizontal); 
	        putShort((short)tVertical); 
	        putShort((short) currentSheet.getPaneTopRow());
	        putShort((short) currentSheet.getPaneLeftColumn());
	        if (tHorizontal != 0 && tVertical == 0){
	            putShort((short) 1);
	        }
	        else if (tHorizontal == 0 && tVertical != 0){
	            putShort((short) 2);
	        }
	        else {
	        	putShort((short) 0);
	        }

	        flushRecord();

        }
    }


    private void writeZoom(Sheet currentSheet)
        throws IOException{
        if (currentSheet.getZoom() != 1.0F){
            writeRecordHeader((short) 160);
            putShort((short) currentSheet.getZoomRatio().width);
            putShort((short) currentSheet.getZoomRatio().height);
            flushRecord();
        }

    }

    private void writeChart(ChartDocument chart)
        throws IOException{
        writeRecordHeader((short) 2057);
    	putBytes(BiffConstants.CHART_BOF);
        flushRecord();
        ChartWriter chartWriter;
        
        if(!isBiff5()) {
          chartWriter = new ChartWriter(book);
        }
        else{
          chartWriter = new BookStreamChartWriter(book);
        }
        chartWriter.write(getStream(), chart);
        writeRecordHeader((short) 10);
        flushRecord();
    }


    private int currentOffset() throws IOException{
        return getStream().size();
    }


    private boolean isRunContinuation(Cell prevCell,
            Cell currentCell){
        if (prevCell == null || currentCell == null){return false ;}
        
        return !currentCell.isSeparated() && (prevCell.getRunKey() == currentCell.getRunKey());
    }


    // encodes the value as an RK number if that keeps it exact
    private boolean encodeRk(Object number, int[] rk){
        double value;
        if (number instanceof Integer){
        	value = ((Integer) number).doubleValue();
        }
    	else{
    	    value = ((Double) number).doubleValue();
    	}
        long bits = Double.doubleToLongBits(value);
        int dLow32 = (int) bits;
        int dHigh32 = (int) (bits >>> 32);

        if (dLow32 == 0 && (dHigh32 & 0x03) == 0){
            rk[0] = dHigh32;
            return true;
        }
        int integer = (int) value;
        int rkValue = integer & 0x80000000 | integer << 2 | 2;

        if (rkValue >> 2 == value){
            rk[0] = rkValue;
            return true;
        }
        return false;
    }


    private final String defaultCharset(){
        
        String charset = CodePages.getCharset(
            CodePages.getDefaultCodePage());
        if(null == charset) {
            charset = Encodings.getDefaultEncoding();
        }
        return charset;
    }

    private final byte[] encodeString(String unencodedString){
        byte[] bytes;
        try {
            bytes = unencodedString.getBytes(charsetName);
        }
        catch (UnsupportedEncodingException uee){
            uee.printStackTrace();
            bytes = unencodedString.getBytes();
        }
        return bytes;
    }

    public CalcBook getBook(){
        return book;
    }


    private boolean isBiff5(){
        return biff5;
    }

    public void setWriteOptions(FilterOptions options) throws IOException {
    	book = (CalcBook) options.getBook();
    	outputStream = XFUtil.getOutputStream(options.getTarget());
    }

    public int getMaxProgress() {
    	return (book.getSheetCount() - 1);
    }
    public int getMinProgress() {
    	return 0;
    }
    public int getProgress() {
    	return sheetIndex;
    }
}
