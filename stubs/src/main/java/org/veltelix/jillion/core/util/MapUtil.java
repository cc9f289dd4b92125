// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util;

/** Map sizing helpers. */
public final class MapUtil {
    private MapUtil() {
    }

    /** The initial capacity at which a HashMap holds n entries without rehashing (load factor 0.75). */
    public static int computeMinHashMapSizeWithoutRehashing(int numberOfEntries) {
        return (int) Math.ceil(numberOfEntries / 0.75D) + 1;
    }
}
