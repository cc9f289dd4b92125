package org.veltelix.jillion.trace.sanger;

import org.veltelix.jillion.core.datastore.DataStore;

/** Position FASTA records looked up by id. */
public interface PositionSequenceFastaDataStore extends DataStore<PositionSequenceFastaRecord> {
}
