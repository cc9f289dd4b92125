package org.veltelix.jillion.trace.sanger;

/** A record of a position FASTA file: the positions of one id. */
public interface PositionSequenceFastaRecord {
    PositionSequence getSequence();
}
