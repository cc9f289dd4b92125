/*
 * Keeps per-contig state: initializeContig works out goodRange from the coverage map, trimRead
 * uses it for every read of that contig, and clear drops it. initializeContig must therefore run
 * for a contig before its reads are trimmed. Subclasses supply only the grouping of read names by
 * clone, which the region test uses.
 */
package org.veltelix.glk.elvira.nextgen.trim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.veltelix.elvira.viral.nextgen.PlacedReadTrimmer;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.assembly.util.coverage.CoverageRegion;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;

/**
 * Trims the poorly supported ends of a contig. Coming in from each end, the first coverage region
 * that {@link #meetsTrimmingRequirements(CoverageRegion) meets the requirements} marks where the
 * good part of the contig starts (or ends); reads are trimmed to the good part. When no region
 * meets them, nothing is trimmed.
 * <p>
 * Ranges given to and returned by {@link #trimRead(AssembledRead, Range)} are gapped offsets into
 * the read as placed on the contig (offset 0 is the read's gapped start offset).
 */
public abstract class AbstractTigrContigEndTrimmer<P extends AssembledRead, C extends Contig<P>>
        implements PlacedReadTrimmer<P, C> {
    private final int minimumEndCloneCoverage;
    private final int minimumBiDirectionalCoverage;
    private final int maxCoverageToConsider;
    /**
     * The well supported part of the current contig, in contig gapped coordinates; null when
     * nothing is trimmed.
     */
    private Range goodRange;

    /**
     * @param minimumEndCloneCoverage the fewest clones a region needs.
     * @param minimumBiDirectionalCoverage the fewest reads a region needs in each direction.
     * @param maxCoverageToConsider regions deeper than this pass without looking at their reads.
     */
    public AbstractTigrContigEndTrimmer(int minimumEndCloneCoverage,
            int minimumBiDirectionalCoverage, int maxCoverageToConsider) {
        this.minimumEndCloneCoverage = minimumEndCloneCoverage;
        this.minimumBiDirectionalCoverage = minimumBiDirectionalCoverage;
        this.maxCoverageToConsider = maxCoverageToConsider;
    }

    /**
     * Groups read names by the clone they come from.
     */
    protected abstract Map<String, Set<String>> binByClone(Collection<String> seqnames);

    /**
     * True when the region is deeper than the maximum coverage to consider, or has reads from at
     * least the minimum number of clones and at least the minimum number of reads in each
     * direction.
     */
    protected boolean meetsTrimmingRequirements(CoverageRegion<P> region) {
        // Deep regions pass at once, which also skips the read counting and clone binning for
        // them.
        if (region.getCoverageDepth() > maxCoverageToConsider) {
            return true;
        }
        List<String> ids = new ArrayList<String>();
        int forward = 0;
        int reverse = 0;
        for (P read : region) {
            ids.add(read.getId());
            // Any direction other than FORWARD counts as reverse.
            if (read.getDirection() == Direction.FORWARD) {
                forward++;
            } else {
                reverse++;
            }
        }
        // The direction counts are checked before clone binning, so binByClone only runs for
        // regions that pass them. For example, with a minimum of 2, a region with 3 forward reads
        // and 1 reverse read fails.
        if (forward < minimumBiDirectionalCoverage || reverse < minimumBiDirectionalCoverage) {
            return false;
        }
        // The number of clone groups is compared, not the number of reads.
        return binByClone(ids).size() >= minimumEndCloneCoverage;
    }

    @Override
    public void initializeContig(C contig, CoverageMap<P> coverageMap) {
        // Copied into a list so the regions can be walked backward below.
        List<CoverageRegion<P>> regions = new ArrayList<CoverageRegion<P>>();
        for (CoverageRegion<P> region : coverageMap) {
            regions.add(region);
        }
        // Reset first so a range left from the previous contig is not used when no region
        // qualifies here.
        goodRange = null;
        Long begin = null;
        for (CoverageRegion<P> region : regions) {
            if (meetsTrimmingRequirements(region)) {
                begin = region.asRange().getBegin();
                break;
            }
        }
        if (begin == null) {
            return;
        }
        // The region found by the forward scan also qualifies, so this backward scan always sets
        // goodRange once begin is known.
        for (int i = regions.size() - 1; i >= 0; i--) {
            if (meetsTrimmingRequirements(regions.get(i))) {
                goodRange = Range.of(begin, regions.get(i).asRange().getEnd());
                return;
            }
        }
    }

    @Override
    public void clear() {
        goodRange = null;
    }

    /**
     * The part of the recommended range that lies on the good part of the contig; an empty range
     * when none does.
     */
    @Override
    public Range trimRead(P read, Range recommendedTrimRange) {
        if (goodRange == null) {
            // With nothing to trim, the recommended range is returned unchanged.
            return recommendedTrimRange;
        }
        long start = read.getGappedStartOffset();
        // Shifts the good range into read offsets. For example, good range 100 to 900 and a read
        // starting at 850 give -750 to 50, so a recommended range of 0 to 300 is cut to 0 to 50.
        Range good = Range.of(goodRange.getBegin() - start, goodRange.getEnd() - start);
        return recommendedTrimRange.intersection(good);
    }
}
