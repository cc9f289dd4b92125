// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger.chromat;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A decoded chromatogram: its basecalls. */
public interface Chromatogram {
    NucleotideSequence getNucleotideSequence();
}
