// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace;

import org.veltelix.jillion.core.datastore.DataStore;

/** A data store of traces, looked up by trace id. */
public interface TraceDataStore<T> extends DataStore<T> {
}
