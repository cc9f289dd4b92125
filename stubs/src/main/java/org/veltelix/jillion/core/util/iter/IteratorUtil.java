// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.util.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterator adapters. */
public final class IteratorUtil {
    private IteratorUtil() {
    }

    public static <T> StreamingIterator<T> createStreamingIterator(final Iterator<T> it) {
        return new StreamingIterator<T>() {
            private boolean closed;

            @Override
            public boolean hasNext() {
                return !closed && it.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return it.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    public static <T> PeekableIterator<T> createPeekableIterator(final Iterator<T> it) {
        return new PeekableIterator<T>() {
            private boolean peeked;
            private T next;

            @Override
            public boolean hasNext() {
                return peeked || it.hasNext();
            }

            @Override
            public T next() {
                if (peeked) {
                    peeked = false;
                    T n = next;
                    next = null;
                    return n;
                }
                return it.next();
            }

            @Override
            public T peek() {
                if (!peeked) {
                    next = it.next();
                    peeked = true;
                }
                return next;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
