package org.veltelix.mate;

/**
 * Finds the mate of a read.
 */
public interface MateMap {

    /**
     * The id of the mate of the given read, or null when it has none.
     */
    String getMateOf(String readId);
}
