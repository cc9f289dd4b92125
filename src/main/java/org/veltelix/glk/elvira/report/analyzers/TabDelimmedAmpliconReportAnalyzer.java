/*
 * Writes one tab-separated line per amplicon found in a read report: the amplicon's name, a tab,
 * then the percentage of its reads with no trash, to two decimals. All text is built in a
 * StringBuilder first and written in one call, so nothing reaches the stream if building fails.
 */
package org.veltelix.glk.elvira.report.analyzers;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.veltelix.glk.Extent;
import org.veltelix.glk.SangerTrash;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.report.SequenceReadReport;
import org.veltelix.glk.helpers.GLKHelper;

public class TabDelimmedAmpliconReportAnalyzer implements ReportAnalyzer<SequenceReadReport>{
    protected OutputStream out;
    protected GLKHelper helper;

    public TabDelimmedAmpliconReportAnalyzer(OutputStream out,GLKHelper helper) {
        this.out = out;
        this.helper = helper;
    }

    @Override
    public void analyize(SequenceReadReport report) throws ReportAnalyzerException {
        StringBuilder builder = new StringBuilder();
        analyizeSeqReads(builder, report.getEntries());
        writeDataToOutput(builder);
    }
    protected void analyizeSeqReads(StringBuilder builder ,Set<SequenceRead> seqReads){
        for(AmpliconExtent amplicon : getAmpliconsFrom(seqReads)){
                analyizeAmplicon(builder,amplicon);
        }
    }

    /**
     * Keeps only amplicon extents; a LinkedHashSet keeps first-seen order and lists an amplicon
     * shared by several reads once.
     */
    protected Set<AmpliconExtent> getAmpliconsFrom(Set<SequenceRead> seqReads) {
        Set<AmpliconExtent> amplicons = new LinkedHashSet<AmpliconExtent>();
        for(SequenceRead read : seqReads) {
            Extent extent = read.getExtent();
            if (AmpliconExtent.class.isInstance(extent)) {
                amplicons.add(AmpliconExtent.class.cast(extent));
            }
        }
        return amplicons;
    }

    protected void analyizeAmplicon(StringBuilder builder, AmpliconExtent amplicon) {
        int total =0;
        int nonTrash =0;

        builder.append(amplicon.getAttribute(helper.getExtentAttributeType("amplicon_name")).getValue());
        builder.append("\t");
        // Counts every read of the amplicon, not just reads that were in the report.
        for(SequenceRead read : amplicon.getSequences()){
            if(SangerTrash.NONE ==read.getSequence().getTrash()){
                nonTrash++;
            }
            total++;
        }
        // For example, 3 clean reads of 4 give 75.00; with no reads, 0/0 in double math yields
        // NaN, which the format prints as "NaN".
        double percentSuccess = ((double) nonTrash/total)*100D;
        builder.append(String.format("%.2f",percentSuccess));
        builder.append("\n");
    }

    protected void writeDataToOutput(StringBuilder builder) throws ReportAnalyzerException {
        try {
            // getBytes uses the platform default charset; the stream is neither flushed nor closed
            // here, and an IOException is rethrown wrapped.
            out.write(builder.toString().getBytes());
        } catch (IOException e) {
            throw new ReportAnalyzerException("error writing to output",e);
        }
    }
}
