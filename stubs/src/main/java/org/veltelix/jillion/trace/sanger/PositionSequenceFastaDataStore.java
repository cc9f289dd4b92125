// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger;

import org.veltelix.jillion.core.datastore.DataStore;

/** Position FASTA records looked up by id. */
public interface PositionSequenceFastaDataStore extends DataStore<PositionSequenceFastaRecord> {
}
