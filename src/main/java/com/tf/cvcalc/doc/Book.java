package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.format.CellFormatList;
import com.tf.cvcalc.base.format.FontTable;
import com.tf.cvcalc.base.format.NumberFormatTable;
import com.tf.cvcalc.base.format.Palette;
import com.tf.drawing.filter.EscherRecord;
import com.tf.ole.compatibility.EmbeddedObjectTable;

import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySet;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hpsf.WritingNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A book: its sheets, and what they share: cell formats, fonts, number formats, palette, shared
 * strings, defined names, supporting books and extern sheets, settings and protection.
 */
public class Book extends Workbook {
	private final List<Sheet> sheets = new ArrayList<>();
	private int activeSheetIndex;
	private int firstVisibleTab;
	private final CellFormatList cellFormats = new CellFormatList();
	private final FontTable fonts = new FontTable();
	private final NumberFormatTable numberFormats = new NumberFormatTable();
	private final Palette palette = new Palette();
	private final SharedStringTable sharedStrings = new SharedStringTable();
	private final List<DefinedName> names = new ArrayList<>();
	private final SupBookTable supBooks = new SupBookTable(this);
	private final ExternSheetTable externSheets = new ExternSheetTable(this);
	private final ExternNameList addInNames = new ExternNameList();
	private final ExternNameList internalNames = new ExternNameList();
	private final BookInfo settings = new BookInfo(this);
	private final Properties documentProperties = new Properties();
	private final EmbeddedObjectTable embeddedObjects = new EmbeddedObjectTable();
	private boolean protectedBook;
	private boolean windowProtected;
	private int password;
	private boolean revisionProtected;
	private int revisionPassword;
	private boolean usingSelfs;
	private short defaultCountry = 1;
	private short systemCountry = 1;

	// sheets

	/** Makes a sheet for this book at an index; subclasses make their own kind of sheet. */
	protected Sheet createSheet(int index) {
		return new Sheet(this, index);
	}

	/** Adds a new sheet with a name at the end of the book. */
	public Sheet addSheet(String name) {
		Sheet sheet = createSheet(sheets.size());
		sheet.setName(name);
		return addSheet(sheet);
	}

	/** Adds a sheet made for this book (its index is the sheet count) at the end. */
	public Sheet addSheet(Sheet sheet) {
		sheets.add(sheet);
		return sheet;
	}

	public Sheet getSheet(int index) {
		return sheets.get(index);
	}

	public int getSheetCount() {
		return sheets.size();
	}

	/** The sheet shown when the book opens; a new book gets its first sheet here. */
	public Sheet getActiveSheet() {
		if (sheets.isEmpty()) {
			addSheet("Sheet1");
		}
		return sheets.get(Math.min(activeSheetIndex, sheets.size() - 1));
	}

	public int getActiveSheetIndex() {
		return activeSheetIndex;
	}

	public void setActiveSheetIndex(int index) {
		this.activeSheetIndex = index;
	}

	/** The first sheet whose tab shows. */
	public int getFirstVisibleTab() {
		return firstVisibleTab;
	}

	public void setFirstVisibleTab(int index) {
		this.firstVisibleTab = index;
	}

	// formats

	public CellFormatList getCellFormats() {
		return cellFormats;
	}

	public CellFormatList getCellFormatList() {
		return getCellFormats();
	}

	public FontTable getFontTable() {
		return fonts;
	}

	public NumberFormatTable getNumberFormats() {
		return numberFormats;
	}

	public NumberFormatTable getFormatTable() {
		return getNumberFormats();
	}

	public NumberFormatTable getNumberFormatTable() {
		return getNumberFormats();
	}

	public Palette getPalette() {
		return palette;
	}

	public SharedStringTable getSharedStrings() {
		return sharedStrings;
	}

	// names and links

	public DefinedName[] getDefinedNames() {
		return names.toArray(new DefinedName[0]);
	}

	public DefinedName[] getNames() {
		return getDefinedNames();
	}

	public DefinedName getName(int index) {
		return names.get(index);
	}

	/** Adds a name and returns its index. */
	public int addName(DefinedName name) {
		names.add(name);
		return names.size() - 1;
	}

	public SupBookTable getSupBooks() {
		return supBooks;
	}

	public ExternSheetTable getExternSheets() {
		return externSheets;
	}

	/** The add-in functions that formulas use, the extern names of the add-in supporting book. */
	public ExternNameList getAddInNames() {
		return addInNames;
	}

	/** The extern names of the supporting book that links back into this book. */
	public ExternNameList getInternalNames() {
		return internalNames;
	}

	// settings, properties, protection

	public BookInfo getSettings() {
		return settings;
	}

	/**
	 * The document properties by their SpreadsheetML names: Title, Subject, Author, Keywords,
	 * Description, LastAuthor, Created, LastSaved, Company, Version.
	 */
	public Properties getDocumentProperties() {
		return documentProperties;
	}

	/** The OLE2 summary information stream of the document properties. */
	public ByteArrayOutputStream getSummaryInformation() {
		SummaryInformation si = PropertySetFactory.newSummaryInformation();
		Properties p = documentProperties;
		if (p.getProperty("Title") != null) si.setTitle(p.getProperty("Title"));
		if (p.getProperty("Subject") != null) si.setSubject(p.getProperty("Subject"));
		if (p.getProperty("Author") != null) si.setAuthor(p.getProperty("Author"));
		if (p.getProperty("Keywords") != null) si.setKeywords(p.getProperty("Keywords"));
		if (p.getProperty("Description") != null) si.setComments(p.getProperty("Description"));
		if (p.getProperty("LastAuthor") != null) si.setLastAuthor(p.getProperty("LastAuthor"));
		return toStream(si);
	}

	/** The OLE2 document summary information stream of the document properties. */
	public ByteArrayOutputStream getDocumentSummaryInformation() {
		DocumentSummaryInformation dsi = PropertySetFactory.newDocumentSummaryInformation();
		if (documentProperties.getProperty("Company") != null) {
			dsi.setCompany(documentProperties.getProperty("Company"));
		}
		return toStream(dsi);
	}

	private static ByteArrayOutputStream toStream(PropertySet set) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			set.write(out);
		} catch (IOException | WritingNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	/** The embedded objects (OLE storages) by storage name. */
	public EmbeddedObjectTable getEmbeddedObjects() {
		return embeddedObjects;
	}

	/** The number of sheets that hold drawing objects. */
	public int getDrawingCount() {
		int count = 0;
		for (Sheet sheet : sheets) {
			if (sheet.getShapes().getShapeCount() > 0) {
				count++;
			}
		}
		return count;
	}

	/** Whether the book's structure is protected. */
	public boolean isProtected() {
		return protectedBook;
	}

	public void setProtected(boolean protectedBook) {
		this.protectedBook = protectedBook;
	}

	public boolean isWindowProtected() {
		return windowProtected;
	}

	public void setWindowProtected(boolean windowProtected) {
		this.windowProtected = windowProtected;
	}

	/** The protection password's 16-bit BIFF hash; 0 for none. */
	public int getPassword() {
		return password;
	}

	public void setPassword(int password) {
		this.password = password;
	}

	public boolean isRevisionProtected() {
		return revisionProtected;
	}

	public void setRevisionProtected(boolean revisionProtected) {
		this.revisionProtected = revisionProtected;
	}

	public int getRevisionPassword() {
		return revisionPassword;
	}

	public void setRevisionPassword(int revisionPassword) {
		this.revisionPassword = revisionPassword;
	}

	/** Whether formulas use natural language labels (BIFF5's USESELFS). */
	public boolean isUsingSelfs() {
		return usingSelfs;
	}

	public void setUsingSelfs(boolean usingSelfs) {
		this.usingSelfs = usingSelfs;
	}

	/** The country code of the user interface (COUNTRY record); 1 is the United States. */
	public short getDefaultCountry() {
		return defaultCountry;
	}

	/** The country code of the system's regional settings. */
	public short getSystemCountry() {
		return systemCountry;
	}

	public void setCountries(short defaultCountry, short systemCountry) {
		this.defaultCountry = defaultCountry;
		this.systemCountry = systemCountry;
	}

	private EscherRecord blipStore;

	/** The pictures of the book's drawings as read (the drawing group's Escher blip store), or null. */
	public EscherRecord getBlipStore() {
		return blipStore;
	}

	public void setBlipStore(EscherRecord blipStore) {
		this.blipStore = blipStore;
	}
}
