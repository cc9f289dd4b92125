// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual;

import org.veltelix.jillion.core.datastore.DataStore;

/** Quality sequences by read id. */
public interface QualitySequenceDataStore extends DataStore<QualitySequence> {
}
