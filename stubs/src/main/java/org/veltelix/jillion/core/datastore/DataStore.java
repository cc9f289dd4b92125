// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.datastore;

import java.io.Closeable;
import java.io.IOException;

import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** Records of type T looked up by id. */
public interface DataStore<T> extends Closeable {

    /** The record with this id, or null when there is none. */
    T get(String id) throws DataStoreException;

    boolean contains(String id) throws DataStoreException;

    StreamingIterator<String> idIterator() throws DataStoreException;

    StreamingIterator<T> iterator() throws DataStoreException;

    long getNumberOfRecords() throws DataStoreException;

    boolean isClosed();

    @Override
    void close() throws IOException;
}
