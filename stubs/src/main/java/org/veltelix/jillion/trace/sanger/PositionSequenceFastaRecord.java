// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger;

/** A record of a position FASTA file: the positions of one id. */
public interface PositionSequenceFastaRecord {
    PositionSequence getSequence();
}
