/*
 * Writes one tab-separated line per sample in a sample report to an output stream. Named attribute
 * values come through a GLK helper, and the sample's status name comes through a CTM helper.
 * Columns follow the fixed order in writeSample, with the status placed after tigr_received. A
 * missing attribute leaves an empty field but keeps its tab, so column positions line up across
 * lines.
 */
package org.veltelix.glk.elvira.flu.report.analyzer;

import java.io.IOException;
import java.io.OutputStream;

import org.veltelix.glk.ExtentAttribute;
import org.veltelix.glk.GLK;
import org.veltelix.glk.ctm.CTMHelper;
import org.veltelix.glk.ctm.HibernateCTMHelper;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.report.SampleReport;
import org.veltelix.glk.elvira.report.analyzers.ReportAnalyzer;
import org.veltelix.glk.elvira.report.analyzers.ReportAnalyzerException;
import org.veltelix.glk.helpers.GLKHelper;

public class FluExternalSampleReportAnalyzer implements ReportAnalyzer<SampleReport> {

    private OutputStream out;
    private GLKHelper glkHelper;
    private CTMHelper ctmHelper;

    public FluExternalSampleReportAnalyzer(OutputStream out, GLKHelper glkHelper, CTMHelper ctmHelper) {
        this.out = out;
        this.glkHelper = glkHelper;
        this.ctmHelper = ctmHelper;
    }

    /**
     * Uses the helper from GLK.getCurrentHelper() and a new Hibernate CTM helper.
     */
    public FluExternalSampleReportAnalyzer(OutputStream out) {
        this(out, GLK.getCurrentHelper(), new HibernateCTMHelper());
    }

    /**
     * Each sample's line is sent to the stream as soon as it is built; the stream is neither
     * flushed nor closed here.
     */
    public void analyize(SampleReport report) throws ReportAnalyzerException {

        for (SampleExtent sample : report.getEntries()) {
            writeSample(sample);

        }
    }

    private void writeSample(SampleExtent sample) {
        // Every field, including the last, ends in a tab before the newline.
        StringBuffer buffer = new StringBuffer();
        writeAttribute(sample, buffer, "species_code");
        writeAttribute(sample, buffer, "subtype");
        writeAttribute(sample, buffer, "collection_date");
        writeAttribute(sample, buffer, "country");
        writeAttribute(sample, buffer, "district");
        writeAttribute(sample, buffer, "age");
        writeAttribute(sample, buffer, "gender");
        writeAttribute(sample, buffer, "host");
        writeAttribute(sample, buffer, "passage_history");
        writeAttribute(sample, buffer, "extraction_date");
        writeAttribute(sample, buffer, "extraction_method");
        writeAttribute(sample, buffer, "extraction_method");
        writeAttribute(sample, buffer, "extraction_method");

        writeAttribute(sample, buffer, "tigr_received");
        //status
        writeCTMStatus(sample, buffer);
        writeAttribute(sample, buffer, "Submission");
        writeAttribute(sample, buffer, "taxon_id");
        buffer.append("\n");
        try {
            // Encoded with the platform default charset through getBytes(); a write failure is
            // printed, and the loop goes on to the next sample.
            out.write(buffer.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeCTMStatus(SampleExtent sample, StringBuffer buffer) {
        buffer.append(ctmHelper.getReferenceFrom(sample).getStatus().getName());
        buffer.append("\t");
    }

    private void writeAttribute(SampleExtent sample, StringBuffer buffer, String attributeName) {
        // Looks up the attribute type by name on each call, then the sample's value for it.
        ExtentAttribute attribute = sample.getAttribute(glkHelper.getExtentAttributeType(attributeName));
        if (attribute != null) {
            buffer.append(attribute.getValue());
        }
        buffer.append("\t");

    }

}
