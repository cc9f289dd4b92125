/*
 * Gathers sequence reads into a report generator from one of three sources: a set of samples, a
 * set of amplicons, or a plate's wells. Samples are first expanded to their amplicons, and
 * amplicons to their reads, through a Hibernate-backed flu helper. Plates instead go well by well
 * through the helper returned by GLK.getCurrentHelper(). The collected reads are kept in the order
 * they were gathered and put into a new report on each build.
 */
package org.veltelix.glk.elvira.flu.report;

import java.util.LinkedHashSet;
import java.util.Set;

import org.veltelix.glk.GLK;
import org.veltelix.glk.Plate;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.Well;
import org.veltelix.glk.elvira.AmpliconExtent;
import org.veltelix.glk.elvira.SampleExtent;
import org.veltelix.glk.elvira.flu.FluHelper;
import org.veltelix.glk.elvira.flu.HibernateFluHelper;
import org.veltelix.glk.elvira.report.SequenceReadReport;
import org.veltelix.glk.elvira.report.SequenceReadReportGenerator;
import org.veltelix.glk.helpers.GLKHelper;

/**
 * {@code PlateReportGenerator} is a {@link org.veltelix.glk.elvira.report.SequenceReadReportGenerator}
 * that builds {@link org.veltelix.glk.elvira.report.SequenceReadReport}s for a {@link org.veltelix.glk.Plate},
 * a group of {@link org.veltelix.glk.elvira.SampleExtent}s, or a group of {@link org.veltelix.glk.elvira.AmpliconExtent}s.
 *
 */
public class PlateReportGenerator implements SequenceReadReportGenerator {

    /**
     * The factories fill this with LinkedHashSets, so equal reads reached by more than one path
     * appear once, in first-seen order.
     */
    private Set<SequenceRead> reads;

    /**
     * Private so that generators are created only through the static factories.
     */
    private PlateReportGenerator(Set<SequenceRead> reads) {
        this.reads = reads;
    }

    public SequenceReadReport buildReport() {
        SequenceReadReport report = new SequenceReadReport();
        report.setEntries(reads);
        return report;
    }


    /**
     * Collects the amplicons of every sample into one ordered set first, so equal amplicons from
     * different samples are queried for reads only once.
     */
    public static PlateReportGenerator buildPlateReportGeneratorFromSamples(Set<SampleExtent> samples) {
        FluHelper fluHelper = new HibernateFluHelper();
        Set<AmpliconExtent> amplicons = new LinkedHashSet<AmpliconExtent>();
        for (SampleExtent sample : samples) {
            for (AmpliconExtent amplicon : fluHelper.getAllAmpliconsFrom(sample)) {
                amplicons.add(amplicon);
            }
        }
        return new PlateReportGenerator(getSequenceReadsFromAmplicon(fluHelper, amplicons));
    }

    /**
     * Unions the reads of each amplicon; the order follows the amplicon set, then each helper
     * result.
     */
    private static Set<SequenceRead> getSequenceReadsFromAmplicon(FluHelper fluHelper, Set<AmpliconExtent> amplicons) {
        Set<SequenceRead> reads = new LinkedHashSet<SequenceRead>();
        for (AmpliconExtent amplicon : amplicons) {
            reads.addAll(fluHelper.getAllSequenceReadsFrom(amplicon));
        }
        return reads;
    }


    /**
     * Skips the sample step and reads the given amplicons directly, using a fresh helper.
     */
    public static PlateReportGenerator buildPlateReportGeneratorFromAmplicons(Set<AmpliconExtent> amplicons) {
        return new PlateReportGenerator(getSequenceReadsFromAmplicon(new HibernateFluHelper(), amplicons));
    }

    /**
     * Merges the reads of every well on the plate; a plate with no wells gives an empty report.
     */
    public static PlateReportGenerator buildPlateReportGeneratorFromPlate(Plate plate) {
        GLKHelper glkHelper = GLK.getCurrentHelper();
        Set<SequenceRead> reads = new LinkedHashSet<SequenceRead>();
        for (Well well : plate.getWells()) {
            reads.addAll(glkHelper.getSequenceReadsByWell(well));
        }
        return new PlateReportGenerator(reads);
    }

}
