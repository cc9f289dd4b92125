/*
 * Orders ExtentTypes by the natural ordering of their names, so types with equal names compare as
 * 0 and sort as ties.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.ExtentType;

/**
 * Sorts {@link ExtentType}s by their name.
 *
 */
public class SortExtentTypesByName implements Comparator<ExtentType> {

    @Override
    public int compare(ExtentType type1, ExtentType type2) {
        return type1.getName().compareTo(type2.getName());
    }

}
