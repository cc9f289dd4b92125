// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual;

/** Immutable sequence of Phred quality scores. */
public interface QualitySequence {
    long getLength();

    /** The Phred score at offset (0-based). */
    byte get(int offset);
}
