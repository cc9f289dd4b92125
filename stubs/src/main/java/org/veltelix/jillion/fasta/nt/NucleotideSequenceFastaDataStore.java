// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import org.veltelix.jillion.core.datastore.DataStore;

/** Nucleotide FASTA records by id, iterated in file order. */
public interface NucleotideSequenceFastaDataStore extends DataStore<NucleotideSequenceFastaRecord> {
}
