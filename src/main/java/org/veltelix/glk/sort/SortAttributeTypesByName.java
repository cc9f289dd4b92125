package org.veltelix.glk.sort;

import java.util.Comparator;

import org.veltelix.glk.AttributeType;

/**
 * Sorts the given {@link AttributeType}s by Name.
 */
public class SortAttributeTypesByName<T extends AttributeType> implements Comparator<T> {
    @Override
    public int compare(T type1, T type2) {
        // Case-sensitive String ordering, so uppercase names sort before lowercase.
        return type1.getName().compareTo(type2.getName());
    }
}
