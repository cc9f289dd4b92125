package org.veltelix.glk.elvira.report;

import java.util.List;

/**
 * Coverage regions reachable by index, by coordinate range or by iteration.
 */
public interface CoverageMap<T extends CoverageRegion<?>> extends Iterable<T>{
	int getSize();
	
	T getRegion(int index);
	
	
	
	/**
	 * Get List of CoverageRegions between start and end.
	 */
	List<T> getRegionsFrom(long start, long end);
}
