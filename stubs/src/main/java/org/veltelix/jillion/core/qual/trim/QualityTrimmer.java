// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual.trim;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;

/** Computes the good-quality clear range of a read. */
public interface QualityTrimmer {
    /** The 0-based clear range; empty when no part of the read is good enough. */
    Range trim(QualitySequence qualities);
}
