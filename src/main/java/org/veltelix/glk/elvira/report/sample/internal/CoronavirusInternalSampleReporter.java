/*
 * Reports coronavirus samples, prefixing each row with the sample's reference as bac id, the id of
 * its first current assembly and its species code, with links taken from a
 * CoronavirusLocatorGroup.
 */
package org.veltelix.glk.elvira.report.sample.internal;

import java.util.Arrays;
import java.util.List;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.Extent;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.elvira.report.locator.CoronavirusLocatorGroup;
import org.veltelix.glk.elvira.report.sample.SampleReportWriter;
import org.veltelix.glk.helpers.GLKHelper;

public class CoronavirusInternalSampleReporter extends AbstractElviraInternalSampleReporter{

    public CoronavirusInternalSampleReporter(GLKHelper helper, List<SampleReportWriter> writers, List<String> optionalAttributeNames) {
        super(helper, new CoronavirusLocatorGroup(), writers, optionalAttributeNames);
    }

    @Override
    protected List<String> createProjectSpecificHeaders() {
        // This order must match the three cells returned by generateProjectSpecificReportData.
        return Arrays.asList("bac id", "assembly id", "species code");
    }

    @Override
    protected List<ReportData> generateProjectSpecificReportData(Extent sample) {
        String reference =sample.getReference();
        // The sample reference must parse as an int, otherwise NumberFormatException is thrown;
        // the first assembly returned supplies the id, and an empty list yields a blank cell.
        List<Assembly> currentContigsFor = getHelper().getCurrentAssembliesFor(Integer.parseInt(reference));
        ReportData assemblyId=currentContigsFor.isEmpty()? getBlankCell() : ReportData.buildReportData(Long.toString(currentContigsFor.get(0).getId()));

        return Arrays.asList(ReportData.buildReportData(reference) ,assemblyId,
                ReportData.buildReportData(generatePrintValueFor(sample, getSpeciesCodeType())));
    }





}
