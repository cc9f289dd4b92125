/*
 * Orders Extents by the natural ordering of their ids, so a sorted list of extents follows
 * identifier order.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.Extent;

public class SortExtentsByEUID implements Comparator<Extent> {

    @Override
    public int compare(Extent o1, Extent o2) {
        return o1.getId().compareTo(o2.getId());
    }
}
