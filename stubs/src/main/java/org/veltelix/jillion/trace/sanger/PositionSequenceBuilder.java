// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Builds a {@link PositionSequence} from 16-bit positions (read as unsigned). */
public final class PositionSequenceBuilder {
    private final short[] positions;

    public PositionSequenceBuilder(short[] positions) {
        this.positions = positions.clone();
    }

    public PositionSequence build() {
        final List<Position> list = new ArrayList<Position>(positions.length);
        for (short p : positions) {
            list.add(new Position(p & 0xFFFF));
        }
        return new PositionSequence() {
            @Override
            public long getLength() {
                return list.size();
            }

            @Override
            public Iterator<Position> iterator() {
                return Collections.unmodifiableList(list).iterator();
            }
        };
    }
}
