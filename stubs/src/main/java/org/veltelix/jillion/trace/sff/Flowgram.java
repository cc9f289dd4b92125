// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sff;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** One read of a 454 SFF file. */
public interface Flowgram {
    String getId();

    /** All the read's called bases (not clipped). */
    NucleotideSequence getNucleotideSequence();
}
