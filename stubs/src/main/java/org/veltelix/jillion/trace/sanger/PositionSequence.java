// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger;

/** An immutable sequence of peak positions. */
public interface PositionSequence extends Iterable<Position> {
    long getLength();
}
