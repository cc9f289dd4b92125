package org.veltelix.glk.elvira.report;

/**
 * <code>SampleReportGenerator</code> is an interface for ReportGenerators
 * that can generate {@link SampleReport}s. 
 * 
 *
 */
public interface SampleReportGenerator extends ReportGenerator<SampleReport> {

}
