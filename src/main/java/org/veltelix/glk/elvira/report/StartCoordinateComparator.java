/*
 * Orders coordinated elements ascending by start coordinate, using the start values' own
 * compareTo.
 */
package org.veltelix.glk.elvira.report;

import java.util.Comparator;

import org.veltelix.glk.Coordinated;

public class StartCoordinateComparator<T extends Coordinated> implements Comparator<T>{

	@Override
	public int compare(T o1, T o2) {
		return o1.getStartCoordinate().compareTo(o2.getStartCoordinate());
	}

}
