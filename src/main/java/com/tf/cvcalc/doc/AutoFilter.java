package com.tf.cvcalc.doc;

/**
 * A sheet's auto filter: one filter column for each column of the range it covers.
 */
public class AutoFilter {
	private final FilterColumn[] columns;
	private boolean filterMode;

	public AutoFilter(CellRange range) {
		columns = new FilterColumn[range.getLastColumn() - range.getFirstColumn() + 1];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new FilterColumn();
	}

	public int getColumnCount() {
		return columns.length;
	}

	/** The filter of the index-th column of the range. */
	public FilterColumn getColumn(int index) {
		return columns[index];
	}

	/** Whether the filter is applied, hiding the rows that fail it. */
	public boolean isFilterMode() {
		return filterMode;
	}

	public void setFilterMode(boolean filterMode) {
		this.filterMode = filterMode;
	}
}
