package org.veltelix.commonx.io.ss;

import java.util.Scanner;

/**
 * Reads comma separated text; parsing is inherited, as in {@link TSVReader}.
 */
public class CSVReader extends AbstractSpreadSheetReader {

	public CSVReader(Scanner scanner, boolean skipFirstLine) {
		super(scanner, skipFirstLine);
	}

	@Override
	protected String getColumnSeparator() {
		return ",";
	}
}
