/*
 * Orders LibraryStatTypes by the natural ordering of their names, so collections of stat types can
 * be sorted or kept in name order.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.LibraryStatType;

/**
 * Sorts {@link LibraryStatType}s by their name.
 *
 */
public class SortStatTypesByName implements Comparator<LibraryStatType> {

    @Override
    public int compare(LibraryStatType type1, LibraryStatType type2) {
        return type1.getName().compareTo(type2.getName());
    }


}
