/*
 * Wraps a fixed set of sample extents and a description, and turns them into a sample report each
 * time a report is built.
 */
package org.veltelix.glk.elvira.flu.report;

import java.util.Set;

import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.report.SampleReport;
import org.veltelix.glk.elvira.report.SampleReportGenerator;

public class FluExternalSampleReportGenerator implements SampleReportGenerator {

    private Set<SampleExtent> samples;
    private String description;

    public FluExternalSampleReportGenerator(Set<SampleExtent> samples, String description) {
        this.samples = samples;
        this.description = description;
    }

    /**
     * Each call builds a new report from the same stored set reference and description.
     */
    public SampleReport buildReport() {
        return new SampleReport(samples, description);
    }

}
