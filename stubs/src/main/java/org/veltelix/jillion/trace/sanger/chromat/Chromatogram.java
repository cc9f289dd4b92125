package org.veltelix.jillion.trace.sanger.chromat;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A decoded chromatogram: its id and basecalls. */
public interface Chromatogram {
    String getId();

    NucleotideSequence getNucleotideSequence();
}
