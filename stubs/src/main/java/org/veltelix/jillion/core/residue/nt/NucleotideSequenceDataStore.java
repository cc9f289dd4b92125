package org.veltelix.jillion.core.residue.nt;

import org.veltelix.jillion.core.datastore.DataStore;

/** Nucleotide sequences by id. */
public interface NucleotideSequenceDataStore extends DataStore<NucleotideSequence> {
}
