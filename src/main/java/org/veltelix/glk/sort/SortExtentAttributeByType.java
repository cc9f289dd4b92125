/*
 * Orders ExtentAttributes by attribute type first, then by extent id, so all attributes of one
 * type sort next to each other.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.ExtentAttribute;

/**
 * Sorts the given {@link ExtentAttribute}s by {@link ExtentAttributeType} then Extent
 *
 */

public class SortExtentAttributeByType implements Comparator<ExtentAttribute> {

    @Override
    public int compare(ExtentAttribute o1, ExtentAttribute o2) {
        int typeCompare = o1.getId().getType().compareTo(o2.getId().getType());
        if(typeCompare !=0){
            return typeCompare;
        }
        // Extent id decides only among attributes of the same type.
        return o1.getId().getExtent().getId().compareTo(o2.getId().getExtent().getId());
    }
}
