package org.veltelix.glk.elvira.flu.report.analyzer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.SequenceReadReport;
import org.veltelix.glk.elvira.report.WellSuccess;
import org.veltelix.glk.elvira.report.analyzers.ReportAnalyzer;
import org.veltelix.glk.elvira.report.analyzers.ReportAnalyzerException;

/**
 * {@code WellSuccessReportAnalyzer} is a {@link ReportAnalyzer}
 * that calculates both the success rate for each Well
 * as well as the number of attempts per well.
 *
 */
public class WellSuccessReportAnalyzer implements ReportAnalyzer<SequenceReadReport> {

    /**
     * Null until the first analyize call. Each call replaces it, so counts never carry over
     * between reports.
     */
    private Map<Well, WellSuccess> wellSuccessMap;
    protected List<WellSuccessOutputStrategy> outputStrategies = new ArrayList<WellSuccessOutputStrategy>();

    public WellSuccessReportAnalyzer(){

    }
    
    /**
     * Strategies are registered in argument order and are called in that order.
     */
    public WellSuccessReportAnalyzer(WellSuccessOutputStrategy... outputStrategies){
        this();
        for(WellSuccessOutputStrategy outputStrategy : outputStrategies){
            addWellSuccessOutputStrategy(outputStrategy);
        }
    }
	/**
     * Analyzes the given {@link org.veltelix.glk.elvira.report.SequenceReadReport}
     * and counts the number of successful and failed reads for each Well.
     *
     * @param report {@link org.veltelix.glk.elvira.report.SequenceReadReport} to analyze. Must not be null.
     * @throws org.veltelix.glk.elvira.report.analyzers.ReportAnalyzerException
     *          if the sequence read report can not be successfully analyzed.
     * @throws NullPointerException if report is null.
     */
    public void analyize(SequenceReadReport report) throws ReportAnalyzerException {
        // LinkedHashMap keeps wells in the order their first read appears. Wells are merged by
        // Well equals and hashCode.
        wellSuccessMap = new LinkedHashMap<Well, WellSuccess>();
        for (SequenceRead read : report.getEntries()) {
            calculateSuccessFor(read);
        }
        outputSuccessMap();
    }

    protected void outputSuccessMap() {
        // The list is set when the object is made, so it is null only if a subclass assigns null
        // to it.
        if(outputStrategies!=null){
            for(WellSuccessOutputStrategy outputStrategy : outputStrategies){
                // Each strategy receives a read-only view, so output cannot change the counts.
                outputStrategy.outputWellSuccess(Collections.unmodifiableMap(getWellSuccessMap()));
            }
        }
    }

    protected void calculateSuccessFor(SequenceRead read) {
        WellSuccess wellSuccess = getWellSuccessFor(read.getWell());
        // A read counts as a success only when its trash is SangerTrash.NONE; every other read
        // counts as a failure for its well.
        if (SangerTrash.NONE == read.getSequence().getTrash()) {

            wellSuccess.getSuccess().addSuccess();
        } else {
            wellSuccess.getSuccess().addFailure();
        }
    }

    protected WellSuccess getWellSuccessFor(Well well) {
        WellSuccess wellSuccess = null;
        Map<Well, WellSuccess> wellSuccessMap = getWellSuccessMap();
        if (wellSuccessMap.containsKey(well)) {
            wellSuccess = wellSuccessMap.get(well);
        } else {
            wellSuccess = new WellSuccess(well);
            wellSuccessMap.put(well, wellSuccess);
        }
        return wellSuccess;
    }

    protected Map<Well, WellSuccess> getWellSuccessMap() {
        return wellSuccessMap;
    }

    public void addWellSuccessOutputStrategy(WellSuccessOutputStrategy outputStrategy) {
        outputStrategies.add(outputStrategy);

    }

    public void removeWellSuccessOutputStrategy(WellSuccessOutputStrategy outputStrategy) {
        outputStrategies.remove(outputStrategy);
    }
}
