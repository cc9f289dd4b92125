/*
 * Reports influenza samples with only a species code ahead of the shared columns. It also provides
 * a command-line entry point that writes one titled section per project into one Excel file and
 * one TSV file.
 */
package org.veltelix.glk.elvira.report.sample.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.veltelix.commonx.auth.tigr.DefaultProjectDbAuthorizer;
import org.veltelix.glk.Extent;
import org.veltelix.glk.ctm.CTMElviraGLKSessionBuilder;
import org.veltelix.glk.elvira.report.ReportData;
import org.veltelix.glk.elvira.report.locator.FluLocatorGroupFactory;
import org.veltelix.glk.elvira.report.locator.LocatorGroup;
import org.veltelix.glk.elvira.report.sample.ExcelSampleReportWriter;
import org.veltelix.glk.elvira.report.sample.SampleReportWriter;
import org.veltelix.glk.elvira.report.sample.SampleReporter;
import org.veltelix.glk.elvira.report.sample.TSVSampleReportWriter;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.glk.helpers.HibernateGLKHelper;

public class FluInternalSampleReporter extends AbstractElviraInternalSampleReporter {


    public FluInternalSampleReporter(GLKHelper helper, LocatorGroup locatorGroup, List<SampleReportWriter> writers, List<String> optionalAttributeNames) {
        super(helper, locatorGroup, writers, optionalAttributeNames);
    }

    @Override
    protected List<String> createProjectSpecificHeaders() {
        return Arrays.asList("species_code");
    }

    @Override
    protected List<ReportData> generateProjectSpecificReportData(Extent sample) {
        return Arrays.asList(ReportData.buildReportData(generatePrintValueFor(sample, getSpeciesCodeType())));
    }

    /**
     * Arguments by position: server, comma-separated projects, comma-separated titles paired with
     * the projects by index, output prefix, flu type used to pick the locator group, and
     * comma-separated optional attribute names. Fewer than six arguments throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws FileNotFoundException {
        String server = args [0];
        List<String> projects = Arrays.asList(args[1].split(","));
        List<String> projectTitles= Arrays.asList(args[2].split(","));
        String prefix = args[3];
        String fluType = args[4];
        List<String> optionalAttributes = Arrays.asList(args[5].split(","));





        LocatorGroup locatorGroup = FluLocatorGroupFactory.getLocatorGroup(fluType);

        // Output from earlier runs is deleted once, before the loop, because the writers for every
        // project point at the same two paths.
        new File(prefix+".xls").delete();
        new File(prefix+".csv").delete();

        int i=0;
        for (String project : projects) {
            // There must be at least as many titles as projects, or get throws
            // IndexOutOfBoundsException.
            String title = projectTitles.get(i++);
            // Each project gets its own Hibernate session and helper, built from an authorizer for
            // that project on the given server.
            Session session = new CTMElviraGLKSessionBuilder(
                    new DefaultProjectDbAuthorizer.Builder(project).server(server).build())
                    .build();
          GLKHelper helper = new HibernateGLKHelper(session);
            SampleReporter sampleReporter = new FluInternalSampleReporter(helper,
                    locatorGroup,
                    Arrays.asList(new ExcelSampleReportWriter(new File(prefix+".xls")),
                            new TSVSampleReportWriter(new File(prefix+".csv"), true)), optionalAttributes);

            // The section title is set after open and before the header and rows are written, and
            // close follows each project.
            sampleReporter.open();
            sampleReporter.nextSection(title);
            InternalSampleReport.writeInternalSampleReport(helper, sampleReporter);
            sampleReporter.close();
        }


    }
}
