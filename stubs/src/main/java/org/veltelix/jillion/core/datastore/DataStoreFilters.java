// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.datastore;

/** Ready-made filters. */
public final class DataStoreFilters {
    private DataStoreFilters() {
    }

    public static DataStoreFilter alwaysAccept() {
        return new DataStoreFilter() {
            @Override
            public boolean accept(String id) {
                return true;
            }
        };
    }
}
