/*
 * Declares a closeable reader that exposes column names and an iterator of rows, each row a map
 * from column name to value.
 */
package org.veltelix.commonx.io.ss;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;

public interface SpreadSheetReader extends Closeable{
	public String[] getColumnNames();
	public Iterator<Map<String, String>> getRowIterator();
}
