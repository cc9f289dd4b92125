/*
 * Coordinated span with a coverage count, the elements covering it, and a settable end.
 */
package org.veltelix.glk.elvira.report;

import java.util.Collection;

import org.veltelix.glk.Coordinated;

public interface CoverageRegion <T extends Coordinated> extends Coordinated{
	int getCoverage();
	
	Collection<T> getElements();
	
	public void setEndCoordinate(Long endCoordinate);
}
