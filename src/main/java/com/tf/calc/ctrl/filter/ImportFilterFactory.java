/*
 * Maps a numeric file type to a new import filter, and each filter gets its own new CalcDocument.
 * Type 2 gives an XlsRecordFilter and type 4 an XmlLoaderFactory. Types 7 and 8 give
 * CalcTxtWriters that differ only in the separator passed.
 */
package com.tf.calc.ctrl.filter;

import com.tf.calc.doc.CalcDocument;
import com.tf.cvcalc.ctrl.filter.FilterConstants;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterFactory;

/**
 * <p>
 * The factory for import filters.<br>
 */
public class ImportFilterFactory implements FilterFactory {

	@Override
	public DocumentFilter createFilter(int targetFileType) {
		switch(targetFileType){
			case 2:
				return new com.tf.calc.ctrl.filter.xls.XlsRecordFilter(new CalcDocument());
			case 4:
				return new com.tf.calc.ctrl.filter.xml.XmlLoaderFactory(new CalcDocument());
			case 7:
				return new com.tf.calc.ctrl.filter.txt.CalcTxtWriter(new CalcDocument(), FilterConstants.DEFAULT_SEPARATOR);
			case 8:
				return new com.tf.calc.ctrl.filter.txt.CalcTxtWriter(new CalcDocument(), "\t");
			// Any other type, including 0, 1 and 3, is rejected with an IllegalArgumentException
			// naming it.
			default:
				throw new IllegalArgumentException("[ImportFilterFactory] Unsupported Filter ID : " + targetFileType); 
		}
	}

}
