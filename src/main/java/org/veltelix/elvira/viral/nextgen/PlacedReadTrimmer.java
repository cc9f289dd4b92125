/*
 * Interface for per-contig read trimming: initializeContig takes a contig with its coverage map,
 * trimRead maps a read and a recommended trim range to a range.
 */
package org.veltelix.elvira.viral.nextgen;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.Range;

public interface PlacedReadTrimmer<P extends AssembledRead, C extends Contig<P>>{

	void initializeContig(C contig, CoverageMap<P> coverageMap);
	void clear();
	Range trimRead(P read, Range recommendedTrimRange);
					
}
