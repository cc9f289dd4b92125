/*
 * Coverage region over amplicon extents, with a copy helper that gives a new region sharing the
 * same amplicon objects.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.elvira.AmpliconExtent;

public class AmpliconCoverageRegion extends AbstractCoverageRegion<AmpliconExtent>{		
	public AmpliconCoverageRegion(long startCoordinate, long endCoordinate,
			List<AmpliconExtent> elements) {
		super(startCoordinate, endCoordinate, elements);		
	}
	
	/**
	 * Shallow copy of the amplicons.
	 */
	public static AmpliconCoverageRegion copy(AmpliconCoverageRegion region){
		// A new list, so adding or removing amplicons in the copy leaves the source region's list
		// untouched.
		List<AmpliconExtent> amps = new ArrayList<AmpliconExtent>();
		amps.addAll(region.getElements());
		return new AmpliconCoverageRegion(region.getStartCoordinate(), region.getEndCoordinate(), amps);
	}
}
