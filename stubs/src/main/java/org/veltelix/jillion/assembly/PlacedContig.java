// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Rangeable;

/** A contig id placed at a range of scaffold coordinates. */
public final class PlacedContig implements Rangeable {
    private final String contigId;
    private final Range range;

    PlacedContig(String contigId, Range range) {
        this.contigId = contigId;
        this.range = range;
    }

    public String getContigId() {
        return contigId;
    }

    public long getBegin() {
        return range.getBegin();
    }

    @Override
    public Range asRange() {
        return range;
    }

    @Override
    public String toString() {
        return contigId + " " + range;
    }
}
