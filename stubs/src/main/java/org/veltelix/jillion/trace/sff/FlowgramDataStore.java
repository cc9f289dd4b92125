// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sff;

import org.veltelix.jillion.core.datastore.DataStore;

/** SFF reads looked up by id, iterated in file order. */
public interface FlowgramDataStore extends DataStore<Flowgram> {
}
