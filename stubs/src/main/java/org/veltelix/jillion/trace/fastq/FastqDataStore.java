package org.veltelix.jillion.trace.fastq;

import org.veltelix.jillion.core.datastore.DataStore;

/** FASTQ records looked up by id, iterated in file order. */
public interface FastqDataStore extends DataStore<FastqRecord> {
}
