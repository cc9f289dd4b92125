/*
 * Trimmer that leaves each read unchanged: it keeps no per-contig state, so setup and clearing do
 * nothing, and trimRead hands back the range it was given.
 */
package org.veltelix.glk.elvira.nextgen.trim;

import org.veltelix.elvira.viral.nextgen.PlacedReadTrimmer;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.Range;

public class NullTrimmer<P extends AssembledRead,C extends Contig<P>> implements PlacedReadTrimmer<P, C>{

    @Override
    public void initializeContig(C contig, CoverageMap<P> coverageMap) {
        
    }

    @Override
    public void clear() {
        
    }

    @Override
    public Range trimRead(P placedRead, Range currentValidRange) {
        // Returning the incoming range as-is means the read keeps whatever trim came before.
        return currentValidRange;
    }

}
