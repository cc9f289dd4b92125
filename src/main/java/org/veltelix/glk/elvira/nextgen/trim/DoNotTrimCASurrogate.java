package org.veltelix.glk.elvira.nextgen.trim;

import org.veltelix.elvira.viral.nextgen.PlacedReadTrimmer;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.Range;

/**
 * {@code DoNotTrimCASurrogate} is a {@link PlacedReadTrimmer}
 * that will use any existing trimmed coordinates on the read
 * itself instead of recalculating.
 * @param <P> The type of {@link AssembledRead}.
 * @param <C> the type of {@link Contig}.
 */
public class DoNotTrimCASurrogate<P extends AssembledRead, C extends Contig<P>>
        implements PlacedReadTrimmer<P, C> {

   

    /**
     * No per-contig state is kept, so initializing and clearing do nothing.
     */
    @Override
    public void initializeContig(C contig, CoverageMap<P> coverageMap) {
        //noop
        
    }

    @Override
    public void clear() {
        //noop
        
    }

    @Override
    public Range trimRead(P placedRead, Range currentValidRange) {
        // Ignores currentValidRange and returns the valid range stored on the read itself, so any
        // range computed by earlier trimmers is discarded.
        return placedRead.getReadInfo().getValidRange();
    }
   
}
