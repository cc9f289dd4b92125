/*
 * Models one coverage region: a fixed start, an end that can move, and its own copy of the
 * elements covering it. The coverage is the number of those elements. A caller can build a region
 * and later push its end through setEndCoordinate, so the region grows while coordinates are
 * scanned.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.veltelix.glk.Coordinated;

/**
 * A span from start to end (both inclusive) and the elements that cover all of it.
 */
public abstract class AbstractCoverageRegion<T extends Coordinated> implements CoverageRegion<T> {
	private final Long startCoordinate;
	private Long endCoordinate;
	private final List<T> elements;

	public AbstractCoverageRegion(long startCoordinate, long endCoordinate, List<T> elements) {
		this.startCoordinate = startCoordinate;
		this.endCoordinate = endCoordinate;
		// A copy, so later changes to the caller's list do not reach this region; getElements
		// hands out this copy directly.
		this.elements = new ArrayList<T>(elements);
	}

	@Override
	public Long getStartCoordinate() {
		return startCoordinate;
	}

	@Override
	public Long getEndCoordinate() {
		return endCoordinate;
	}

	@Override
	public void setEndCoordinate(Long endCoordinate) {
		this.endCoordinate = endCoordinate;
	}

	@Override
	public Collection<T> getElements() {
		return elements;
	}

	@Override
	public int getCoverage() {
		return elements.size();
	}

	@Override
	public String toString() {
		return "[" + startCoordinate + "-" + endCoordinate + "] coverage " + getCoverage();
	}
}
