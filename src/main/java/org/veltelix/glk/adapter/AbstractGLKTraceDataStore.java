/*
 * Turns the GLK sequences that HibernateGLKHelper reaches into a generic DataStore, and each
 * subclass decides how a Basecalls becomes a record T. A lookup goes from helper to sequence to
 * basecalls to convertBasecalls. idIterator and getNumberOfRecords each rebuild the full name list
 * from the helper on every call. iterator walks one such list and fetches each record with get.
 * The store holds nothing of its own to release.
 */
package org.veltelix.glk.adapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.Basecalls;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.helpers.HibernateGLKHelper;
import org.veltelix.jillion.core.datastore.DataStore;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * A datastore over the GLK sequences, keyed by sequence name. Each record is made from the
 * sequence's basecalls: the current ones, or those of the given version. An unknown id gives null.
 */
public abstract class AbstractGLKTraceDataStore<T> implements DataStore<T> {
    private final HibernateGLKHelper helper;
    /**
     * Null selects the current basecalls; any other value is used as the key into the sequence's
     * version map.
     */
    private final Integer version;

    public AbstractGLKTraceDataStore(HibernateGLKHelper helper) {
        this(helper, null);
    }

    /**
     * @param version the basecalls version to use; null for the current basecalls.
     */
    public AbstractGLKTraceDataStore(HibernateGLKHelper helper, Integer version) {
        this.helper = helper;
        this.version = version;
    }

    protected HibernateGLKHelper getHelper() {
        return helper;
    }

    protected abstract T convertBasecalls(Basecalls basecalls);

    @Override
    public T get(String id) throws DataStoreException {
        GlkSequence sequence = helper.getSequence(id);
        if (sequence == null) {
            return null;
        }
        // With version 3 the basecalls come from getBasesByVersion().get(3). A sequence that lacks
        // that version gives null rather than an error.
        Basecalls basecalls = version == null ? sequence.getCurrentBasecalls()
                : sequence.getBasesByVersion().get(version);
        if (basecalls == null) {
            return null;
        }
        return convertBasecalls(basecalls);
    }

    @Override
    public boolean contains(String id) throws DataStoreException {
        // Asks the helper directly instead of calling get. So contains can be true for a sequence
        // lacking the chosen version, for which get returns null.
        return helper.sequenceExists(id);
    }

    private List<String> getIds() {
        List<String> ids = new ArrayList<String>();
        // Each call runs a fresh helper query. The result is a snapshot and does not track
        // sequences added or removed later.
        for (GlkSequence sequence : helper.getSequencesLike("%")) {
            ids.add(sequence.getName());
        }
        return ids;
    }

    @Override
    public StreamingIterator<String> idIterator() throws DataStoreException {
        return IteratorUtil.createStreamingIterator(getIds().iterator());
    }

    @Override
    public long getNumberOfRecords() throws DataStoreException {
        // Counts by building the whole name list, so the cost grows with the number of sequences.
        return getIds().size();
    }

    @Override
    public StreamingIterator<T> iterator() throws DataStoreException {
        final StreamingIterator<String> ids = idIterator();
        return new StreamingIterator<T>() {
            @Override
            public boolean hasNext() {
                return ids.hasNext();
            }

            @Override
            public T next() {
                try {
                    // get is checked with DataStoreException, which next cannot declare, so that
                    // exception is rethrown as IllegalStateException. A name whose version is
                    // missing yields a null element.
                    return get(ids.next());
                } catch (DataStoreException e) {
                    throw new IllegalStateException("could not get next record", e);
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("can not remove");
            }

            @Override
            public void close() throws IOException {
                // Closing releases only the underlying id iterator.
                ids.close();
            }
        };
    }

    /**
     * The session belongs to the helper, so nothing is released here.
     */
    @Override
    public void close() throws IOException {
    }

    @Override
    public boolean isClosed() {
        // Always false, even after close has been called.
        return false;
    }
}
