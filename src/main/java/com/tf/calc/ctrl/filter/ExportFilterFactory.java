/*
 * Maps a numeric target file type to a new export filter. Types 0 and 8 both give an XlsWriter
 * built with false and type 5 one built with true. Type 1 gives an XmlSaver, and types 2 and 3
 * give TxtWriters that differ only in the separator passed.
 */
package com.tf.calc.ctrl.filter;

import com.tf.cvcalc.ctrl.filter.FilterConstants;
import com.tf.cvcalc.doc.filter.DocumentFilter;
import com.tf.cvcalc.doc.filter.FilterFactory;

/**
 * <p>
 * The factory for export filters.<br>
 */
public class ExportFilterFactory implements FilterFactory {

	@Override
	public DocumentFilter createFilter(int targetFileType) {
        switch (targetFileType){
 		    case 0:
		    case 8:
		    	return new com.tf.calc.ctrl.filter.xls.XlsWriter(false);
		    case 1:
		    	return new com.tf.calc.ctrl.filter.xml.XmlSaver();
		    case 2:
		    	return new com.tf.calc.ctrl.filter.txt.TxtWriter(FilterConstants.DEFAULT_SEPARATOR);
		    case 3:
		    	return new com.tf.calc.ctrl.filter.txt.TxtWriter("\t");
		    case 5:
		        return new com.tf.calc.ctrl.filter.xls.XlsWriter(true);
		    // Types 4, 6, 7 and any value outside the listed cases are rejected with an
		    // IllegalArgumentException naming the type.
		    default:
		    	throw new IllegalArgumentException("[ExportFilterFactory] Unknown Filter ID : " + targetFileType);
	    }
	}

}
