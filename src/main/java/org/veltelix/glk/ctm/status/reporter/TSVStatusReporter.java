package org.veltelix.glk.ctm.status.reporter;

import java.io.OutputStream;

/**
 * Write the StatusReport to a TSV file (tab separated values) via the given OutputStream.
 * @param <E>
 */
public class TSVStatusReporter<E extends Enum<E>> 
                          extends DelimitedStatusReporter<E> {

	private static final String TAB = "\t";

	public TSVStatusReporter(StatusReportFilter<E> filter, OutputStream out) {
		super(filter, out);
	}

	/**
	 * The separator follows every field, including the last, so each line ends with a trailing
	 * tab.
	 */
	@Override
	protected void delimit(StringBuilder buf) {
		buf.append(TAB);
	}
}
