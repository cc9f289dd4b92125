/*
 * Wraps an assembly and its placed reads as a contig. The gapped consensus is built once at
 * construction. Each read is wrapped in a PlacedReadAdapter that refers back to this contig and
 * stored in a map keyed by sequence name. Lookups and iteration go through that map, while the id
 * and read count come from the assembly, and equality and hashing depend on the assembly alone.
 */
package org.veltelix.glk.adapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.veltelix.glk.Assembly;
import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

public class ContigAdapter implements Contig<AssembledRead> {


    private final NucleotideSequence consensus;
    
    private final Assembly assembly;
    
    private final Map<String, AssembledRead> placedReadMap;
    
    
    public ContigAdapter(Assembly assembly, Set<AssemblySequenceRead> reads){
        this.assembly = assembly;
        consensus = new NucleotideSequenceBuilder(assembly.getGappedConsensus()).build();
        placedReadMap = new HashMap<String, AssembledRead>();
        // Reads that share a sequence name overwrite each other, so the last one iterated is kept.
        for(AssemblySequenceRead read : reads){
            // Each adapter receives this contig before the map is complete.
            PlacedReadAdapter placedRead = new PlacedReadAdapter(this, read);
            placedReadMap.put(read.getId().getSequenceName(), placedRead);
            
        }
        
         
    }

    
    
    @Override
    public NucleotideSequence getConsensusSequence() {
        return consensus;
    }

    @Override
    public String getId() {
        
        return Integer.toString(assembly.getId());
    }

    /**
     * Taken from the assembly's stored count, so it can differ from the number of reads held in
     * the map.
     */
    @Override
    public long getNumberOfReads() {
       return assembly.getNumberOfSequences();
    }

    @Override
    public AssembledRead getRead(String id) {
        return placedReadMap.get(id);
    }

    @Override
    public StreamingIterator<AssembledRead> getReadIterator() {
        return IteratorUtil.createStreamingIterator(placedReadMap.values().iterator());
    }
    
    public Assembly getAssembly(){
        return assembly;
    }
    public boolean containsRead(String placedReadId){
        return placedReadMap.containsKey(placedReadId);
    }
    
    
    /**
     * Uses only the assembly, matching equals, so two adapters over the same assembly are equal
     * whatever reads were passed in.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + assembly.hashCode();
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ContigAdapter))
            return false;
        ContigAdapter other = (ContigAdapter) obj;
        return assembly.equals(other.assembly);
    }
    
    @Override
    public String toString() {
        
        return assembly.toString();
    }

}
