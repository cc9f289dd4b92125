package org.veltelix.glk.ctm.status.reporter;

import java.io.OutputStream;

/**
 * Write the StatusReport to a CSV file (comma separated values) via the given OutputStream.
 * @param <E>
 */
public class CSVStatusReporter<E extends Enum<E>> 
                          extends DelimitedStatusReporter<E> {

	private static final String COMMA = ",";

	public CSVStatusReporter(StatusReportFilter<E> filter, OutputStream out) {
		super(filter, out);
	}

	/**
	 * The separator follows every field, including the last, so each line ends with a trailing
	 * comma.
	 */
	@Override
	protected void delimit(StringBuilder buf) {
		buf.append(COMMA);
	}
}
