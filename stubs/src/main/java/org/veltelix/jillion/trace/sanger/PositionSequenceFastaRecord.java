package org.veltelix.jillion.trace.sanger;

/** A record of a position FASTA file: an id and its positions. */
public interface PositionSequenceFastaRecord {
    String getId();

    PositionSequence getSequence();
}
