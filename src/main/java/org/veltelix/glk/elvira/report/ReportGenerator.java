package org.veltelix.glk.elvira.report;

/**
 * <code>ReportGenerator</code> is responsible for generating
 * a {@link Report} of the given type.
 * 
 *
 * @param <T> the type of Report that this ReportGenerator will Generate
 */
public interface ReportGenerator<T extends Report> {
	/**
	 * Returns the report type fixed by T, so callers need no cast.
	 */
	public T buildReport();
}
