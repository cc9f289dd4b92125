/*
 * Orders Wells by ascending index, using Integer.compareTo rather than subtracting indexes, so the
 * result cannot overflow.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.Well;

public class SortWellsByIndex implements Comparator<Well>{

    @Override
    public int compare(Well o1, Well o2) {
        return Integer.valueOf(o1.getIndex()).compareTo(o2.getIndex());
    }

}
