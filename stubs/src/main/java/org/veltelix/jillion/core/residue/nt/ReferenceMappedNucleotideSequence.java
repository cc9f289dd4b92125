// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

import java.util.Map;

/** A read's sequence placed on a reference. */
public interface ReferenceMappedNucleotideSequence extends NucleotideSequence {
    /** Gapped read offset to read base, where the read differs from the reference. */
    Map<Integer, Nucleotide> getDifferenceMap();
}
