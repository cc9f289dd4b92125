/*
 * Orders coordinated elements by ascending end coordinate; a null end throws NullPointerException.
 */
package org.veltelix.glk.elvira.report;

import java.util.Comparator;

import org.veltelix.glk.Coordinated;

public class EndCoordinateComparator<T extends Coordinated> implements Comparator<T> {

	@Override
	public int compare(T o1, T o2) {
		return o1.getEndCoordinate().compareTo(o2.getEndCoordinate());		
	}

}
