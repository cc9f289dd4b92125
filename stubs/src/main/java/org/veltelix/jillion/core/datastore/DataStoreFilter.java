// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.datastore;

/** Decides which record ids a data store keeps. */
public interface DataStoreFilter {
    boolean accept(String id);
}
