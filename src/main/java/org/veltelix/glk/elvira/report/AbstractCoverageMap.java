/*
 * Builds every region in the constructor and keeps them in a list, so lookups afterwards only scan
 * or index that list. Subclasses decide what a region object is through createNewCoverageRegion,
 * which is called during construction, before any subclass fields are set.
 */
package org.veltelix.glk.elvira.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.veltelix.glk.Coordinated;

/**
 * Splits the span of the given elements into regions wherever an element starts or ends, so that
 * every region is covered by the same elements all along. Stretches that no element covers get no
 * region; elements without both coordinates are left out. Regions are in coordinate order.
 */
public abstract class AbstractCoverageMap<T extends Coordinated, R extends CoverageRegion<T>> implements CoverageMap<R> {
	private final List<R> regions = new ArrayList<R>();

	public AbstractCoverageMap(Collection<T> coordinatedElements) {
		List<T> placed = new ArrayList<T>();
		// each region starts at an element start or just after an element end
		TreeSet<Long> boundaries = new TreeSet<Long>();
		for (T element : coordinatedElements) {
			if (element.getStartCoordinate() == null || element.getEndCoordinate() == null) {
				continue;
			}
			placed.add(element);
			boundaries.add(element.getStartCoordinate());
			// Adding end + 1 marks the first position after an element. For example, elements 1 to
			// 10 and 5 to 20 give boundaries 1, 5, 11 and 21, and so regions 1 to 4, 5 to 10 and
			// 11 to 20.
			boundaries.add(element.getEndCoordinate() + 1);
		}
		Long start = null;
		for (Long next : boundaries) {
			if (start != null) {
				long end = next - 1;
				List<T> covering = new ArrayList<T>();
				for (T element : placed) {
					// Every element start and end is a boundary, so an element overlapping a
					// region always covers all of it.
					if (element.getStartCoordinate() <= start && element.getEndCoordinate() >= end) {
						covering.add(element);
					}
				}
				// A gap between elements gives an empty list and no region. For example, elements
				// 1 to 10 and 15 to 20 leave 11 to 14 out.
				if (!covering.isEmpty()) {
					regions.add(createNewCoverageRegion(start, end, covering));
				}
			}
			// The last boundary only closes the region before it and never starts a new one.
			start = next;
		}
	}

	protected abstract R createNewCoverageRegion(Long start, Long end, List<T> elements);

	@Override
	public int getSize() {
		return regions.size();
	}

	@Override
	public R getRegion(int index) {
		return regions.get(index);
	}

	/**
	 * The regions that overlap start to end (both inclusive).
	 */
	@Override
	public List<R> getRegionsFrom(long start, long end) {
		List<R> selected = new ArrayList<R>();
		for (R region : regions) {
			// A linear scan that keeps regions touching either end, so a query of 10 to 10 also
			// returns a region ending at 10.
			if (region.getStartCoordinate() <= end && region.getEndCoordinate() >= start) {
				selected.add(region);
			}
		}
		return selected;
	}

	@Override
	public Iterator<R> iterator() {
		return regions.iterator();
	}
}
