package org.veltelix.jillion.trace.sanger.chromat;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A decoded chromatogram: its basecalls. */
public interface Chromatogram {
    NucleotideSequence getNucleotideSequence();
}
