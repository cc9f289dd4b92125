// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.frg;

/** A library insert size, kept as its minimum and maximum. */
public final class Distance {
    private final long min;
    private final long max;

    private Distance(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static Distance buildDistance(long min, long max) {
        return new Distance(min, max);
    }
}
