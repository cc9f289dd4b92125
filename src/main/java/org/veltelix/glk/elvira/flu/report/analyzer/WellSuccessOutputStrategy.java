package org.veltelix.glk.elvira.flu.report.analyzer;

import java.util.Map;

import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.report.WellSuccess;

/**
 * {@code WellSuccessOutputStrategy}s know how to output 
 * wellSuccess Success analysis.
 */
public interface WellSuccessOutputStrategy {

    /**
     * Output the given Map of well success to the
     * output strategy designated output (Console, File, etc.)
     * @param wellSuccessMap a {@link java.util.Map} of
     * {@link org.veltelix.glk.Well} to {@link org.veltelix.glk.elvira.report.WellSuccess}.
     */
    void outputWellSuccess(Map<Well, WellSuccess> wellSuccessMap);
}
