package org.veltelix.glk.elvira.report.sample;

import java.util.List;

import org.veltelix.glk.elvira.report.ReportData;

/**
 * SampleReportWriters
 * write a single {@link List}
 * of {@link ReportData} to an output source.
 *
 */
public interface SampleReportWriter {
	/**
	 * Called before any
	 * headers or rows have been written.
	 */
	void open();
	/**
	 * Set the contexts for what
	 * types of data are going to be written to
	 * the next set of rows.
	 * @param sectionName the name of this section.
	 * This depends on the implementation of this class.
	 */
	void nextSection(String sectionName);
	/**
	 * Write a simple row of headers
	 * (a list of column names) to the output.
	 * @param headerColumns the list of header 
	 * column names. The order of the column names
	 * is not adjusted by this class; the order written
	 * to the output should match the order received
	 * by this method.
	 */
	void writeHeaders(List<String> headerColumns);
	/**
	 * Write this list
	 * of data as one row to the output source.
	 * @param reportData the list of {@link ReportData}
	 * to write. The order of this data in this list should 
	 * be the same order written in the output.
	 */
	void writeReportData(List<ReportData> reportData);
	/**
	 * Called when all headers and rows have
	 * been written to the output.  Implementors
	 * can do any necessary clean up here.
	 */
	void close();
	
}
