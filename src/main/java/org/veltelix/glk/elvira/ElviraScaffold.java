/*
 * Builds scaffolds that place contigs on reference coordinates, grouping contigs by the segment
 * name parsed from each contig id. It builds either one segment's scaffold or a map with one
 * scaffold per segment found. Each contig's range comes from its id and its ungapped consensus
 * length.
 */
package org.veltelix.glk.elvira;

import java.util.HashMap;
import java.util.Map;

import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.ContigDataStore;
import org.veltelix.jillion.assembly.DefaultScaffold;
import org.veltelix.jillion.assembly.Scaffold;
import org.veltelix.jillion.assembly.ScaffoldBuilder;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * <code>ElviraScaffold</code>
 * creates Scaffold for Elvira
 * assemblies of any platform.
 *
 */
public final class ElviraScaffold {


	/**
	 * Walks only the ids and fetches a contig only when its segment matches, so contigs of other
	 * segments are never loaded. If none match, the scaffold holds no contigs.
	 */
	public static <R extends AssembledRead, C extends Contig<R>> Scaffold create(ContigDataStore<R, C> contigDataStore,
			String segment) throws DataStoreException{
		StreamingIterator<String> contigIterator=null;
		ScaffoldBuilder builder = DefaultScaffold.createBuilder(segment);
		try{
			contigIterator = contigDataStore.idIterator();
			while(contigIterator.hasNext()){
				String contigId = contigIterator.next();
				String segmentName =NextGenUtil.getMixedSegmentNameFrom(contigId); 
				if(segment.equals(segmentName)){
					C contig = contigDataStore.get(contigId);
					Range referenceRange = NextGenUtil.getUngappedReferenceRangeFrom(contigId, contig.getConsensusSequence().getUngappedLength());
					builder.add(contigId,referenceRange);
				}
			}
		}
		finally{
			// Runs even when a lookup throws, so the datastore iterator is always released.
			IOUtil.closeAndIgnoreErrors(contigIterator);
		}
		return builder.build();
	}

	/**
	 * Walks the full contigs once; only segments with at least one contig get a map entry.
	 */
	public static <R extends AssembledRead, C extends Contig<R>> Map<String, Scaffold> createScaffoldMap(ContigDataStore<R, C> contigDataStore) throws DataStoreException{
		StreamingIterator<C> contigIterator=null;
		Map<String,ScaffoldBuilder> builderMap = new HashMap<String, ScaffoldBuilder>();
		try{
			contigIterator = contigDataStore.iterator();

			while(contigIterator.hasNext()){
				C contig = contigIterator.next();
				String contigId = contig.getId();
				String segmentName =NextGenUtil.getMixedSegmentNameFrom(contigId); 
				Range referenceRange = NextGenUtil.getUngappedReferenceRangeFrom(contigId, contig.getConsensusSequence().getUngappedLength());
				// Creates a segment's builder the first time that segment is seen.
				if(!builderMap.containsKey(segmentName)){
					builderMap.put(segmentName, DefaultScaffold.createBuilder(segmentName));
				}
				builderMap.get(segmentName).add(contigId, referenceRange);
			}
		}
		finally{
			IOUtil.closeAndIgnoreErrors(contigIterator);
		}
		// Builders are turned into scaffolds only after the whole datastore has been read.
		Map<String,Scaffold> scaffoldMap = new HashMap<String, Scaffold>();
		for(Map.Entry<String, ScaffoldBuilder> entry : builderMap.entrySet()){
			scaffoldMap.put(entry.getKey(), entry.getValue().build());
		}
		return scaffoldMap;
	}
	
	/**
	 * Only static methods are offered, so instances are blocked.
	 */
	private ElviraScaffold(){}
}
