/*
 * Coverage map over amplicon extents whose factory override makes each region an
 * AmpliconCoverageRegion.
 */
package org.veltelix.glk.elvira.report;

import java.util.Collection;
import java.util.List;

import org.veltelix.glk.elvira.AmpliconExtent;

public class AmpliconCoverageMap extends AbstractCoverageMap<AmpliconExtent, AmpliconCoverageRegion>{

	public AmpliconCoverageMap(Collection<AmpliconExtent> amplicons){
		super(amplicons);
	}

	@Override
	protected AmpliconCoverageRegion createNewCoverageRegion(Long start,
			Long end, List<AmpliconExtent> elements) {
		// Long start and end unbox to long here, so a null bound throws NullPointerException.
		return new AmpliconCoverageRegion(start, end, elements);		
	}
}
