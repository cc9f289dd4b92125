// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import java.io.Closeable;
import java.io.IOException;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** Writes nucleotide FASTA records. */
public interface NucleotideSequenceFastaRecordWriter extends Closeable {
    void write(NucleotideSequenceFastaRecord record) throws IOException;

    void write(String id, NucleotideSequence sequence) throws IOException;

    void write(String id, NucleotideSequence sequence, String comment) throws IOException;

    /** Flushes and closes the output. */
    @Override
    void close() throws IOException;
}
