/*
 * Edits ace contigs in two ways. Tearing drops every read that crosses more than one requested
 * gapped range, splits the contig into one sub-contig per range, and renames each from the
 * ungapped coordinates of its range. addRead places a read into a new contig builder after
 * trimming its bases and valid range to a narrower contig range. The protected methods are hooks
 * for AbstractContigEditor, which sets the order they are called in.
 */
package org.veltelix.assembly.edit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.AssemblyUtil;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.AceAssembledReadBuilder;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;

public class AceContigEditor extends AbstractContigEditor<AceAssembledRead, AceContig, AceContigBuilder>{

	@Override
	protected AceContigBuilder createNewContigBuilder(String contigId, NucleotideSequence consensus) {
		
		return new AceContigBuilder(contigId, consensus);
	}

	
	/**
	 * For each read, counts how many new ranges its gapped contig range intersects, and stops
	 * early once it reaches two. With ranges 0..99 and 150..299, a read at 90..160 hits both and
	 * is removed, so it cannot end up in two sub-contigs. A read at 100..140 hits neither and is
	 * left for split.
	 */
	@Override
	public List<AceContig> tearContig(AceContig originalContig, Collection<Range> newContigRanges){
		//remove any reads that span > 1 region
		AceContigBuilder builder = new AceContigBuilder(originalContig);
		
		
		Set<String> spanningReadIds = new HashSet<String>();
		for(AceAssembledReadBuilder readBuilders : builder.getAllAssembledReadBuilders()){
			Range readRange = readBuilders.asRange();
			//have to do a n^2 loop
			//only remove reads that span new ranges
			int numberOfIntersections=0;
			for(Range newContigRange : newContigRanges){
				if(readRange.intersects(newContigRange)){
					numberOfIntersections++;
				}
				if(numberOfIntersections >1){
					spanningReadIds.add(readBuilders.getId());
					break;
				}
			}
		}
		for(String spanningReadId : spanningReadIds){
			builder.removeRead(spanningReadId);
		}
		//now build the sub-contigs
		Map<Range, AceContigBuilder> splitContigs = builder.split(newContigRanges);
		// Built after the removals; each sub-contig's range key is in gapped coordinates of this
		// consensus, which createNewContigId needs for the ungapped conversion.
		NucleotideSequence fullConsensus = builder.getConsensusBuilder().build();
		List<AceContig> list = new ArrayList<AceContig>();
		for(Map.Entry<Range, AceContigBuilder> entry : splitContigs.entrySet()){
			String newContigId = createNewContigId(
								builder.getContigId(), 
								fullConsensus, 
								entry.getKey());
			AceContigBuilder subContigBuilder =entry.getValue();
			subContigBuilder.setContigId(newContigId);
			list.add(subContigBuilder.build());
		}
		return list;
	}
	
	/**
	 * The gapped sub-contig range is converted to ungapped consensus coordinates before it is
	 * joined with the original id.
	 */
	@Override
	protected String createNewContigId(String originalContigId, NucleotideSequence originalContigConsensus, Range subContigRange) {
		Range ungappedRange = AssemblyUtil.toUngappedRange(originalContigConsensus, subContigRange);
		return NextGenUtil.updateContigIdCoordinates(originalContigId, ungappedRange);
	}


	/**
	 * Trim counts are the differences between the read's old and new gapped contig ranges, and
	 * each cut point is then moved inward to the nearest non-gap base. Example: old range 100..149
	 * and new range 105..140 remove 9 bases on the right and 5 on the left, so read offsets 5..40
	 * are kept unless either is a gap.
	 */
	@Override
	protected void addRead(AceContigBuilder contigBuilder, AceAssembledRead readToAdd, Range newReadRange, long contigLeftShiftAmount) {
		
		Range originalReadRange = readToAdd.asRange();

		ReferenceMappedNucleotideSequence originalNucleotideSequence = readToAdd.getNucleotideSequence();
		
		long numberOfBasesTrimmedFromRight = originalReadRange.getEnd() - newReadRange.getEnd();
		long numberOfBasesTrimmedFromLeft = newReadRange.getBegin() - originalReadRange.getBegin();
		//to make sure we don't lose any gaps if our library read range begins/ends on a gap we have to find the next
		//closest non-gap base offset to the new begin/end
		long trimmedRightOffset  = AssemblyUtil.getLeftFlankingNonGapIndex(originalNucleotideSequence, (int)(originalNucleotideSequence.getLength() -1 - numberOfBasesTrimmedFromRight));
		long trimmedLeftOffset  = AssemblyUtil.getRightFlankingNonGapIndex(originalNucleotideSequence, (int)numberOfBasesTrimmedFromLeft);
		
		Range trimmedRange = Range.of(trimmedLeftOffset, trimmedRightOffset);
		
		NucleotideSequence trimmedBasecalls = new NucleotideSequenceBuilder(originalNucleotideSequence)
														.trim(trimmedRange).build();
		
		int numUngappedBasesTrimmedFromLeft = originalNucleotideSequence.getUngappedOffsetFor((int)trimmedLeftOffset);
		int numUngappedBasesTrimmedFromRight = (int)originalNucleotideSequence.getUngappedLength()-1 
													-originalNucleotideSequence.getUngappedOffsetFor((int)trimmedRightOffset);
		
		// The ungapped counts come from the cut points: the left cut's ungapped offset is the
		// number of real bases before it. The valid range is contracted by these counts, and they
		// are swapped for reverse reads because that range runs in the read's own orientation.
		Range.Builder updatedValidRangeBuilder = new Range.Builder(readToAdd.getReadInfo().getValidRange());
		if(readToAdd.getDirection() == Direction.FORWARD){
			updatedValidRangeBuilder = updatedValidRangeBuilder
										.contractBegin(numUngappedBasesTrimmedFromLeft)
										.contractEnd(numUngappedBasesTrimmedFromRight);
		}else{
			updatedValidRangeBuilder = updatedValidRangeBuilder
					.contractBegin(numUngappedBasesTrimmedFromRight)
					.contractEnd(numUngappedBasesTrimmedFromLeft);
		}
		try {
			// Subtracting contigLeftShiftAmount puts the read in the new contig's coordinates; any
			// failure is rethrown unchecked.
			contigBuilder.addRead(
					readToAdd.getId(), 
					trimmedBasecalls,
					(int)(newReadRange.getBegin() -contigLeftShiftAmount),
					readToAdd.getDirection(),
					updatedValidRangeBuilder.build(),
					readToAdd.getDefaultPhdInfo(),
					readToAdd.getReadInfo().getUngappedFullLength());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
}
