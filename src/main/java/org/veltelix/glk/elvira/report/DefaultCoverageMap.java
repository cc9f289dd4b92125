/*
 * Coverage map over any coordinated type whose factory override builds plain DefaultCoverageRegion
 * instances, typed to the map as CoverageRegion.
 */
package org.veltelix.glk.elvira.report;

import java.util.Collection;
import java.util.List;

import org.veltelix.glk.Coordinated;

public class DefaultCoverageMap<T extends Coordinated> extends AbstractCoverageMap<T, CoverageRegion<T>>{

	public DefaultCoverageMap(Collection<T> coordinatedElements) {
		super(coordinatedElements);
	}

	@Override
	protected DefaultCoverageRegion<T> createNewCoverageRegion(Long start,
			Long end, List<T> elements) {
		return new DefaultCoverageRegion<T>(start,end,elements);
	}
	

}
