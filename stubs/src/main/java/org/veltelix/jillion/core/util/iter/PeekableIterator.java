// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util.iter;

import java.util.Iterator;

/** An iterator that can show its next element without moving on. */
public interface PeekableIterator<T> extends Iterator<T> {
    T peek();
}
