/*
 * Supplies the comma as the separator. The scanner is read from its current position, so the
 * caller may consume lines before passing it in.
 */
package org.veltelix.commonx.io.ss;

import java.util.Scanner;

/**
 * Reads comma separated text from the scanner's next line on; parsing is
 * inherited, as in {@link TSVReader}. With {@code hasHeader} that line names
 * the columns.
 */
public class CSVReader extends AbstractSpreadSheetReader {

	public CSVReader(Scanner scanner, boolean hasHeader) {
		super(scanner, hasHeader);
	}

	@Override
	protected String getColumnSeparator() {
		return ",";
	}
}
