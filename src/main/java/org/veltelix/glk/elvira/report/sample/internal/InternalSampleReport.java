/*
 * Writes one report: the header first, then a row request for each sample extent the helper
 * returns that is not deprecated. The caller opens and closes the reporter around this call.
 */
package org.veltelix.glk.elvira.report.sample.internal;

import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.ExtentTypeName;
import org.veltelix.glk.elvira.report.sample.SampleReporter;
import org.veltelix.glk.helpers.GLKHelper;

public class InternalSampleReport {


    public static void writeInternalSampleReport(GLKHelper glkHelper, SampleReporter sampleReporter){
        sampleReporter.writeHeader();
        for (Extent sample : glkHelper.getExtents(glkHelper.getExtentType(ExtentTypeName.SAMPLE))) {
            if (! glkHelper.isDeprecated(sample)){
                sampleReporter.reportDataFor(sample);
            }
        }

    }
}
