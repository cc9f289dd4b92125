package org.veltelix.jillion.trace.sanger;

/** An immutable sequence of peak positions. */
public interface PositionSequence extends Iterable<Position> {
    long getLength();
}
