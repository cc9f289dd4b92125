// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.io.zip;

import java.io.Closeable;
import java.io.InputStream;

import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * The entries of a zip archive, by entry name.
 */
public interface ZipDataStore extends Closeable {

    /** The names of the entries, in archive order. */
    StreamingIterator<String> idIterator() throws DataStoreException;

    /** A new stream on the named entry's contents each time it is called. */
    InputStream get(String entryName) throws DataStoreException;
}
