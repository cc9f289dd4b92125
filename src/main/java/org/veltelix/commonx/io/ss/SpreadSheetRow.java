/*
 * Declares access to one row's cell text by column position or by column name.
 */
package org.veltelix.commonx.io.ss;

public interface SpreadSheetRow {

	public String getColumn(int index);
	public String getColumn(String columnName);
}
