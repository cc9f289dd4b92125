/*
 * The cell-writing operations that setters use: typed populateCell overloads, applying a named
 * style, and listing the style names.
 */
package org.veltelix.glk.ctm.status.viralsequencingreport;

import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;

public interface ExcelHelper{
	
	void populateCell(Cell cell, Date content);

	void populateCell(Cell cell, String content);
	
	void populateCell(Cell cell, int content);

	void setStyle(Cell cell, String styleName) throws IllegalArgumentException;
	
	String[] getStyles();
	
}
