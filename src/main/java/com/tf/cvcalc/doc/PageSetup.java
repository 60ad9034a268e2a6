package com.tf.cvcalc.doc;

/**
 * A sheet's page setup: paper, scale, orientation, margins, header and footer, print flags.
 * Margins are held in twips (1/1440 inch).
 */
public class PageSetup {
	/** A paper size code as BIFF's SETUP record numbers it. */
	public static final class PaperSize {
		private final short value;

		public PaperSize(int value) {
			this.value = (short) value;
		}

		public short getValue() {
			return value;
		}
	}

	/** A4, the paper a new page setup has. */
	public static final PaperSize DEFAULT_PAPER_SIZE = new PaperSize(9);

	private short paperSize = DEFAULT_PAPER_SIZE.getValue();
	private int scale = 100;
	private short startPage = 1;
	private short fitWidth = 1;
	private short fitHeight = 1;
	private short horizontalResolution = 600;
	private short verticalResolution = 600;
	private short copies = 1;
	private short commentsMode;
	private int extraFlags;
	private double leftMargin = 1080, rightMargin = 1080, topMargin = 1440, bottomMargin = 1440;
	private double headerMargin = 720, footerMargin = 720;
	private boolean printSettings, landscape, leftToRight, blackAndWhite, draft, fitToPage;
	private boolean horizontallyCentered, verticallyCentered, printHeadings, printGridlines;
	private HeaderFooter header = new HeaderFooter();
	private HeaderFooter footer = new HeaderFooter();

	/** Whether the paper, scale, orientation and margins were set (BIFF's SETUP flag fNoPls is its negation). */
	public boolean hasPrintSettings() {
		return printSettings;
	}

	public void setPrintSettings(boolean printSettings) {
		this.printSettings = printSettings;
	}

	public short getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = (short) paperSize;
		printSettings = true;
	}

	/** Print scale in percent. */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
		printSettings = true;
	}

	public short getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = (short) startPage;
	}

	public short getFitWidth() {
		return fitWidth;
	}

	public void setFitWidth(int fitWidth) {
		this.fitWidth = (short) fitWidth;
	}

	public short getFitHeight() {
		return fitHeight;
	}

	public void setFitHeight(int fitHeight) {
		this.fitHeight = (short) fitHeight;
	}

	public short getHorizontalResolution() {
		return horizontalResolution;
	}

	public void setHorizontalResolution(int dpi) {
		this.horizontalResolution = (short) dpi;
	}

	public short getVerticalResolution() {
		return verticalResolution;
	}

	public void setVerticalResolution(int dpi) {
		this.verticalResolution = (short) dpi;
	}

	public short getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = (short) copies;
	}

	/** How comments print: 0 not, 4096 as displayed, 8192 at the end of the sheet. */
	public short getCommentsMode() {
		return commentsMode;
	}

	public void setCommentsMode(int commentsMode) {
		this.commentsMode = (short) commentsMode;
	}

	/** SETUP option bits the other properties do not cover, kept as read. */
	public int getExtraFlags() {
		return extraFlags;
	}

	public void setExtraFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(double twips) {
		leftMargin = twips;
		printSettings = true;
	}

	public double getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(double twips) {
		rightMargin = twips;
		printSettings = true;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double twips) {
		topMargin = twips;
		printSettings = true;
	}

	public double getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(double twips) {
		bottomMargin = twips;
		printSettings = true;
	}

	public double getHeaderMargin() {
		return headerMargin;
	}

	public void setHeaderMargin(double twips) {
		headerMargin = twips;
	}

	public double getFooterMargin() {
		return footerMargin;
	}

	public void setFooterMargin(double twips) {
		footerMargin = twips;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
		printSettings = true;
	}

	/** Page order: across then down. */
	public boolean isLeftToRight() {
		return leftToRight;
	}

	public void setLeftToRight(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	public boolean isBlackAndWhite() {
		return blackAndWhite;
	}

	public void setBlackAndWhite(boolean blackAndWhite) {
		this.blackAndWhite = blackAndWhite;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	/** Scale to fit {@link #getFitWidth()} by {@link #getFitHeight()} pages instead of {@link #getScale()}. */
	public boolean isFitToPage() {
		return fitToPage;
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	/** Whether margins are shown in centimetres; the model's are always shown in inches. */
	public boolean isMetric() {
		return false;
	}

	public boolean isHorizontallyCentered() {
		return horizontallyCentered;
	}

	public void setHorizontallyCentered(boolean centered) {
		horizontallyCentered = centered;
	}

	public boolean isVerticallyCentered() {
		return verticallyCentered;
	}

	public void setVerticallyCentered(boolean centered) {
		verticallyCentered = centered;
	}

	public boolean isPrintHeadings() {
		return printHeadings;
	}

	public void setPrintHeadings(boolean printHeadings) {
		this.printHeadings = printHeadings;
	}

	public boolean isPrintGridlines() {
		return printGridlines;
	}

	public void setPrintGridlines(boolean printGridlines) {
		this.printGridlines = printGridlines;
	}

	public HeaderFooter getHeader() {
		return header;
	}

	public void setHeader(HeaderFooter header) {
		this.header = header;
	}

	public HeaderFooter getFooter() {
		return footer;
	}

	public void setFooter(HeaderFooter footer) {
		this.footer = footer;
	}
}
