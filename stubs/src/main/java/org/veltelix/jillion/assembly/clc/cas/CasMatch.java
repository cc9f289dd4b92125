// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.util.Collections;
import java.util.List;

/**
 * The alignment of one read against a reference, as a .cas file stores it.
 */
public final class CasMatch {

    /** The kinds of alignment column runs. */
    public enum RegionType {
        /** Columns where read and reference both have a base (match or mismatch). */
        MATCH_MISMATCH,
        /** Read bases with no reference base. */
        INSERTION,
        /** Reference bases with no read base. */
        DELETION
    }

    /** A run of alignment columns of one kind. */
    public static final class Region {
        private final RegionType type;
        private final int length;

        Region(RegionType type, int length) {
            this.type = type;
            this.length = length;
        }

        public RegionType getType() {
            return type;
        }

        public int getLength() {
            return length;
        }
    }

    private final int referenceId;
    private final long startPosition;
    private final boolean reversed;
    private final List<Region> regions;

    CasMatch(int referenceId, long startPosition, boolean reversed, List<Region> regions) {
        this.referenceId = referenceId;
        this.startPosition = startPosition;
        this.reversed = reversed;
        this.regions = Collections.unmodifiableList(regions);
    }

    /** The number of the reference (counted across all reference files, from 0). */
    public int getReferenceId() {
        return referenceId;
    }

    /** The 0-based ungapped reference position of the first aligned read base. */
    public long getStartPosition() {
        return startPosition;
    }

    /** True when the reverse complement of the read is aligned. */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * The alignment of the whole read (reverse complemented when {@link #isReversed()}), from its
     * first base. Leading and trailing insertions are the read's unaligned (clipped) ends.
     */
    public List<Region> getRegions() {
        return regions;
    }
}
