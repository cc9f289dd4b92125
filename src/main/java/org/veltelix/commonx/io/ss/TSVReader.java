/*
 * Specializes AbstractSpreadSheetReader for tab-separated input by supplying a tab as the column
 * separator; both constructors pass their arguments straight to the parent.
 */
package org.veltelix.commonx.io.ss;

import java.io.IOException;
import java.io.InputStream;

public class TSVReader extends AbstractSpreadSheetReader{

	public TSVReader(InputStream in) throws IOException {
		super(in);
	}

	public TSVReader(InputStream in, boolean skipFirstLine) throws IOException {
		super(in, skipFirstLine);
	}

	@Override
	protected String getColumnSeparator() {
		return "\t";
	}


}
