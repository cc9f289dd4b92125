// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger;

import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A Sanger read: its basecalls, qualities and peak positions. */
public interface SangerTrace {
    String getId();

    NucleotideSequence getNucleotideSequence();

    QualitySequence getQualitySequence();

    PositionSequence getPositionSequence();

    int getNumberOfTracePositions();
}
