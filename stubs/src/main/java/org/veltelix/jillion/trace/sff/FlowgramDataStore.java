package org.veltelix.jillion.trace.sff;

import org.veltelix.jillion.core.datastore.DataStore;

/** SFF reads looked up by id, iterated in file order. */
public interface FlowgramDataStore extends DataStore<Flowgram> {
}
