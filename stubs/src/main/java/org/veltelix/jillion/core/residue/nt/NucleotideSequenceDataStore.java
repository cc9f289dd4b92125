// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

import org.veltelix.jillion.core.datastore.DataStore;

/** Nucleotide sequences by id. */
public interface NucleotideSequenceDataStore extends DataStore<NucleotideSequence> {
}
