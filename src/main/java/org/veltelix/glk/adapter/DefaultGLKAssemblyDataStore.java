/*
 * Limits the data store's contigs to a given collection of assembly ids. They are stored as
 * decimal strings in a hash set, so duplicates collapse and the iteration order is unspecified.
 */
package org.veltelix.glk.adapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.veltelix.glk.helpers.GLKHelper;

public class DefaultGLKAssemblyDataStore extends AbstractGLKAssemblyDataStore {
    private final Set<String> assemblyIds = new HashSet<String>();

    
    /**
     * Drains the iterator immediately, so later changes to its source are not seen.
     */
    public DefaultGLKAssemblyDataStore(GLKHelper helper, Iterator<Integer> contigIdIterator) {
        super(helper);
        while(contigIdIterator.hasNext()){
            assemblyIds.add(contigIdIterator.next().toString());
        }
    }
    
    public DefaultGLKAssemblyDataStore(GLKHelper helper, List<Integer> contigIds) {
        this(helper,contigIds.iterator());        
    }
    @Override
    protected Set<String> getGLKAssemblyIds() {
        return assemblyIds;
    }

}
