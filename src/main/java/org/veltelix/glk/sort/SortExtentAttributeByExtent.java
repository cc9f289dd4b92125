/*
 * Orders ExtentAttributes by the id of their extent, then by attribute type, so all attributes of
 * one extent sort next to each other.
 */
package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.ExtentAttribute;

/**
 * Sorts the given {@link ExtentAttribute}s by {@link Extent} then {@link AttributeType}.
 *
 */
public class SortExtentAttributeByExtent implements Comparator<ExtentAttribute> {

    @Override
    public int compare(ExtentAttribute o1, ExtentAttribute o2) {
        int extentCompare = o1.getId().getExtent().getId().compareTo(o2.getId().getExtent().getId());
        if(extentCompare !=0){
            return extentCompare;
        }
        // Reached only when both extent ids are equal; the attribute type then breaks the tie.
        return o1.getId().getType().compareTo(o2.getId().getType());
    }

}
