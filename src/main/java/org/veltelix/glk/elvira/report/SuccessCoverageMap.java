/*
 * Builds a coverage map of success regions by wrapping each region of an existing coverage map
 * together with a shared success lookup. Regions keep the source map's index order, and lookups by
 * index, range or iteration all read that one list.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.veltelix.glk.Coordinated;

public class SuccessCoverageMap  implements CoverageMap<CoordinatedSuccessRegion>{

	protected List<CoordinatedSuccessRegion> regions;
	
	/**
	 * Creates an empty map for subclasses.
	 */
	protected SuccessCoverageMap(){
		// The empty list here is immutable, so a subclass must assign its own list before adding
		// regions.
		regions = Collections.emptyList();
	}
	
	public <T extends Coordinated, V extends Success> SuccessCoverageMap(CoverageMap<? extends CoverageRegion<T>> coverageMap,
			Map<T,V> successMap) {
		regions = new ArrayList<CoordinatedSuccessRegion>();
		// One region per source index, each given the same full successMap rather than a filtered
		// part of it.
		for(int i=0; i< coverageMap.getSize(); i++){
			regions.add(new CoordinatedSuccessRegion(coverageMap.getRegion(i), successMap));
		}
	}

	@Override
	public CoordinatedSuccessRegion getRegion(int i) {
		return regions.get(i);
	}

	@Override
	public List<CoordinatedSuccessRegion> getRegionsFrom(long start, long end) {
		List<CoordinatedSuccessRegion> selectedRegions = new ArrayList<CoordinatedSuccessRegion>();
		for(CoordinatedSuccessRegion region : regions){
			long regionStart = region.getStartCoordinate();
			// Only the region's start is tested, inclusively: for start 10 and end 20, regions
			// starting at 10 or 20 are kept, and one starting at 5 is dropped even if it reaches
			// past 10.
			if( (start <= regionStart) && (end >=regionStart)){
				selectedRegions.add(region);
			}
		}
		return selectedRegions;
	}

	@Override
	public int getSize() {
		return regions.size();
	}

	@Override
	public Iterator<CoordinatedSuccessRegion> iterator() {
		return regions.iterator();
	}
}
