/*
 * Concrete coverage region adding nothing to its base beyond a public constructor taking primitive
 * bounds.
 */
package org.veltelix.glk.elvira.report;

import java.util.List;

import org.veltelix.glk.Coordinated;

public class DefaultCoverageRegion <T extends Coordinated> extends AbstractCoverageRegion<T>{
	public DefaultCoverageRegion(long startCoordinate, long endCoordinate, List<T> elements) {
		super(startCoordinate, endCoordinate, elements);
	}
}
