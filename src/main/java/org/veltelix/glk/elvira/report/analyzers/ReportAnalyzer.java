/*
 * Processes one report of type T, signalling failures through ReportAnalyzerException.
 */
package org.veltelix.glk.elvira.report.analyzers;

import org.veltelix.glk.elvira.report.Report;

public interface ReportAnalyzer<T extends Report> {

    void analyize(T report) throws ReportAnalyzerException;
    
}
