// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import org.veltelix.jillion.core.datastore.DataStore;

/** FASTQ records looked up by id, iterated in file order. */
public interface FastqDataStore extends DataStore<FastqRecord> {
}
