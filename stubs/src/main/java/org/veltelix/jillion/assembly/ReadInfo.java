// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.Range;

/** The valid (clear) range of a read, ungapped in the read's own orientation, and its full length. */
public final class ReadInfo {
    private final Range validRange;
    private final int ungappedFullLength;

    public ReadInfo(Range validRange, int ungappedFullLength) {
        if (validRange.getEnd() >= ungappedFullLength) {
            throw new IllegalArgumentException("valid range " + validRange + " beyond read length " + ungappedFullLength);
        }
        this.validRange = validRange;
        this.ungappedFullLength = ungappedFullLength;
    }

    public Range getValidRange() {
        return validRange;
    }

    public int getUngappedFullLength() {
        return ungappedFullLength;
    }
}
