// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger.phd;

import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A phred (phd) record: a read's id, basecalls and qualities. */
public interface Phd {
    String getId();

    NucleotideSequence getNucleotideSequence();

    QualitySequence getQualitySequence();
}
