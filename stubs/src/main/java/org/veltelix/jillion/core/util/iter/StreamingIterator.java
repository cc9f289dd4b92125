// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util.iter;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

/** An iterator that may hold resources; close it when done. */
public interface StreamingIterator<T> extends Iterator<T>, Closeable {
    @Override
    boolean hasNext();

    @Override
    T next();

    @Override
    void remove();

    @Override
    void close() throws IOException;
}
