// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.datastore;

/** How a data store will be used; a hint only (this implementation keeps records in memory). */
public enum DataStoreProviderHint {
    OPTIMIZE_ITERATION,
    OPTIMIZE_RANDOM_ACCESS_MEMORY
}
