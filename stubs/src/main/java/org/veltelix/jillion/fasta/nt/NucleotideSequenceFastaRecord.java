// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** One nucleotide FASTA record. */
public interface NucleotideSequenceFastaRecord {
    String getId();

    /** The defline text after the id, or null. */
    String getComment();

    NucleotideSequence getSequence();
}
