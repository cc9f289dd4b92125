// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.sanger.phd;

import org.veltelix.jillion.core.datastore.DataStore;

/** Phd records looked up by read id. */
public interface PhdDataStore extends DataStore<Phd> {
}
