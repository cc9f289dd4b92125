package org.veltelix.jillion.core.datastore;

/** Decides which record ids a data store keeps. */
public interface DataStoreFilter {
    boolean accept(String id);
}
