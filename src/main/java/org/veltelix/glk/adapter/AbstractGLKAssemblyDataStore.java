/*
 * Exposes assemblies as a read-only data store of contigs keyed by the decimal string of each
 * assembly id; subclasses supply only the set of ids. get loads the assembly and its reads through
 * the shared GLKHelper and wraps them in a ContigAdapter. The id iterator and the contig iterator
 * both walk that same id set, and the contig iterator calls get lazily for each id.
 */
package org.veltelix.glk.adapter;

import java.io.IOException;
import java.util.Set;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.glk.helpers.GLKHelper;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

public abstract class AbstractGLKAssemblyDataStore implements GLKAssemblyDataStore{
    private final GLKHelper helper;
    
    public AbstractGLKAssemblyDataStore(GLKHelper helper){
        this.helper = helper;
    }
    
    /**
     * The set that contains, idIterator, getNumberOfRecords and iterator all read. Each entry must
     * parse as an int for get to succeed.
     */
    protected abstract Set<String> getGLKAssemblyIds();

    public boolean contains(String contigId) throws DataStoreException {
        return getGLKAssemblyIds().contains(contigId);
    }

    @Override
    public ContigAdapter get(String contigId) throws DataStoreException {
        // A non-numeric id throws NumberFormatException here. An unknown numeric id throws
        // IllegalArgumentException below rather than returning null.
        int assemblyId = Integer.parseInt(contigId);
        
        Assembly assembly =helper.getAssembly(assemblyId);
        if(assembly ==null){
            throw new IllegalArgumentException("could not find assembly for contig id "+contigId);
        }
        Set<AssemblySequenceRead> assemblySequenceReads = helper.getAssemblySequenceReadsIn(assembly.getId());
        return new ContigAdapter(assembly,assemblySequenceReads);
        
    }

    @Override
    public StreamingIterator<String> idIterator() {
        return IteratorUtil.createStreamingIterator(getGLKAssemblyIds().iterator());
    }

    public long getNumberOfRecords() {
        return getGLKAssemblyIds().size();
    }

    /**
     * Holds no resources of its own, so closing does nothing and isClosed keeps reporting false.
     */
    @Override
    public void close() throws IOException {
        
    }

    public boolean isClosed() {
        return false;
    }

    @Override
    public StreamingIterator<ContigAdapter> iterator() {
        return new GLKContigAssemblyDataStoreIterator();
    }
    protected GLKHelper getGLKHelper(){
        return helper;
    }

    /**
     * Takes its id iterator once, when the iterator is created, and fetches each contig only when
     * next is called. A DataStoreException is wrapped in an unchecked IllegalStateException
     * because next cannot throw checked exceptions.
     */
    private final class GLKContigAssemblyDataStoreIterator implements StreamingIterator<ContigAdapter>{
        StreamingIterator<String> ids = idIterator();
        @Override
        public boolean hasNext() {
            return ids.hasNext();
        }
        @Override
        public ContigAdapter next() {
            try {
                return get(ids.next());
            } catch (DataStoreException e) {
                throw new IllegalStateException("could not get next contig", e);
            }
        }

        public void remove() {
            throw new UnsupportedOperationException("can not remove");
        }
        @Override
        public void close() throws IOException {
            ids.close();
        }
        
    }
}
