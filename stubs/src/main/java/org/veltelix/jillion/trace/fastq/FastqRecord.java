// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** One FASTQ record. */
public interface FastqRecord {
    String getId();

    /** The rest of the {@code @} line after the id, or null. */
    String getComment();

    NucleotideSequence getNucleotideSequence();

    QualitySequence getQualitySequence();
}
