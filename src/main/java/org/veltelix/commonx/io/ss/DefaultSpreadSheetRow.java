/*
 * Implements SpreadSheetRow with both column lookups returning null for any index or name.
 */
package org.veltelix.commonx.io.ss;

public class DefaultSpreadSheetRow implements SpreadSheetRow{

	@Override
	public String getColumn(int index) {
		return null;
	}

	@Override
	public String getColumn(String columnName) {
		return null;
	}

}
