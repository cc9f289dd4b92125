/*
 * Builds a contig data store from the current assemblies of one or more BACs. At construction it
 * asks the helper for each BAC's assembly ids and keeps them as strings in a numerically ordered
 * set.
 */
package org.veltelix.glk.adapter;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.veltelix.glk.helpers.GLKHelper;

public class GLKCurrentBacAssemblyDataStore extends AbstractGLKAssemblyDataStore {
    /**
     * Uses numeric rather than text order, so "9" comes before "10". Ids repeated across BACs
     * collapse into one entry.
     */
    private final Set<String> assemblyIds = new TreeSet<String>(new NumericComparator());
    
    private static class NumericComparator implements Comparator<String>{
        @Override
        public int compare(String o1, String o2) {
            // Parses both strings on every comparison. Entries come only from addAssemblyId, so
            // each one is the decimal form of an Integer.
            return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
        }
        
    }
    
    private GLKCurrentBacAssemblyDataStore(GLKHelper helper){
        super(helper);
    }
    
    public GLKCurrentBacAssemblyDataStore(GLKHelper helper, Iterator<Integer> bacIdIterator){
        this(helper);
        while(bacIdIterator.hasNext()){
            addAssembliesForBac(bacIdIterator.next());
        }
    }
    public GLKCurrentBacAssemblyDataStore(GLKHelper helper, int bacId){
        this(helper);
        addAssembliesForBac(bacId);
    }
    
    /**
     * Unboxes the id, so a null from the iterator throws NullPointerException.
     */
    protected void addAssembliesForBac(Integer bacId) {
        addAssembliesForBac(bacId.intValue());
    }
    
    protected void addAssembliesForBac(int bacId) {
        for(Integer assemblyId : getGLKHelper().getCurrentAssemblyIdsFor(bacId)){
            addAssemblyId(assemblyId);
        }
    }
    
    protected void addAssemblyId(Integer assemblyId){
        assemblyIds.add(assemblyId.toString());
    }
    @Override
    protected Set<String> getGLKAssemblyIds() {
        return assemblyIds;
    }

}
