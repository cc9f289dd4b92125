// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Orders map entries by value. */
public final class MapValueComparator {
    private MapValueComparator() {
    }

    /** A new map with the same entries, ordered by value, largest first. */
    public static <K, V> Map<K, V> sortDescending(Map<K, V> map, final Comparator<? super V> comparator) {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> a, Map.Entry<K, V> b) {
                return comparator.compare(b.getValue(), a.getValue());
            }
        });
        Map<K, V> sorted = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }
}
