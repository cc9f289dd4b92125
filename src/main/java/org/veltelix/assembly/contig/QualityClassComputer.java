/*
 * Declares one generic operation that assigns a QualityClass from a coverage region, read quality
 * data, a consensus sequence and an offset into the coverage map.
 */
package org.veltelix.assembly.contig;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.util.coverage.CoverageMap;
import org.veltelix.jillion.core.qual.QualitySequenceDataStore;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

public interface QualityClassComputer {

	<P extends AssembledRead> QualityClass computeQualityClass(
			CoverageMap<P> coverageRegion, 
			QualitySequenceDataStore qualities,
			NucleotideSequence consensus, 
			int map0BasedOffset);

}
