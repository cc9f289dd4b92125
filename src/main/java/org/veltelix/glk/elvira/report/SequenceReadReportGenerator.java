package org.veltelix.glk.elvira.report;

/**
 * <code>SequenceReadReportGenerator</code> is an interface for ReportGenerators
 * that can generate {@link SequenceReadReport}s. 
 * 
 *
 */
public interface SequenceReadReportGenerator extends ReportGenerator<SequenceReadReport> {


}
