// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core;

/** A range plus a direction. */
public final class DirectedRange implements Rangeable {
    private final Range range;
    private final Direction direction;

    public DirectedRange(Range range, Direction direction) {
        this.range = range;
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public Range asRange() {
        return range;
    }

    @Override
    public String toString() {
        return range + " " + direction;
    }
}
