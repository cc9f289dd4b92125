// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger.chromat.ztr;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.trace.sanger.chromat.Chromatogram;

/** A chromatogram decoded from a ZTR file. */
public final class ZtrChromatogram implements Chromatogram {
    private final NucleotideSequence bases;

    ZtrChromatogram(NucleotideSequence bases) {
        this.bases = bases;
    }

    @Override
    public NucleotideSequence getNucleotideSequence() {
        return bases;
    }
}
