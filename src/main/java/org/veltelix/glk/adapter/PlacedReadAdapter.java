/*
 * Wraps a database assembly read as an AssembledRead placed in a contig. The constructor does all
 * the conversion up front. It encodes the gapped read sequence against the contig consensus at the
 * read's offset, parses the direction, and records the valid range together with the ungapped
 * length of the read's current basecalls. The getters then return those stored values or delegate
 * to the wrapped read. Offset conversions count from the read's gapped start coordinate as index
 * zero.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.AssemblySequenceRead;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.assembly.ReadInfo;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;

public class PlacedReadAdapter implements AssembledRead{

	private AssemblySequenceRead assemblySequence;
	private ReferenceMappedNucleotideSequence referenceEncoded;
	private final Range validRange;
	private final Direction dir;
	private final ReadInfo readInfo;
	public PlacedReadAdapter(Contig<?> contig, AssemblySequenceRead assemblySequence){
		this.validRange = assemblySequence.getValidRange();
		// The reference hint lets the builder store the read as differences from the consensus,
		// starting at the read's offset.
		referenceEncoded = new NucleotideSequenceBuilder(assemblySequence.getGappedSequence())
		.setReferenceHint(contig.getConsensusSequence(), (int)assemblySequence.getOffset())
		.buildReferenceEncodedNucleotideSequence();
		// Any exception from parsing the direction or reading the basecalls is rethrown unchecked,
		// so construction either finishes fully or fails.
		try{
			dir = Direction.parseSequenceDirection(assemblySequence.getDirection().toString());
			this.assemblySequence = assemblySequence;
			// The full length counts the current basecalls with '-' gap characters removed, so
			// "AC-GT" gives 4.
			readInfo = new ReadInfo(validRange, assemblySequence.getSequenceRead()
					.getSequence()
					.getCurrentBasecalls()
					.getBases()
					.replaceAll("-", "").length());
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}	
	
	@Override
	public ReadInfo getReadInfo() {
		return readInfo;
	}
	@Override
	public ReferenceMappedNucleotideSequence getNucleotideSequence() {
		return referenceEncoded;
	}
	@Override
	public String getId() {
		return assemblySequence.getId().getSequenceName();
	}
	@Override
	public long getGappedLength() {
		return assemblySequence.getGappedSequence().length();
	}
	
	public long getGappedEndOffset() {
		return assemblySequence.getEndCoordinate();
	}
	@Override
	public long getGappedStartOffset() {
		return assemblySequence.getStartCoordinate();
	}
	
	public AssemblySequenceRead getAssemblySequenceRead(){
		return assemblySequence;
	}
	@Override
	public Direction getDirection() {
		return dir;
	}
	/**
	 * With a gapped start of 50, reference index 53 gives 3. Reference index 49 gives -1 and
	 * throws.
	 */
	@Override
	public long toGappedValidRangeOffset(long referenceIndex) {
		long validRangeIndex = referenceIndex - getGappedStartOffset();
		checkValidRange(validRangeIndex);
		return validRangeIndex;
	}
	
	@Override
	public long toReferenceOffset(long validRangeIndex) {
		checkValidRange(validRangeIndex);
		return getGappedStartOffset() + validRangeIndex;
		
	}
	/**
	 * Accepts indexes from 0 to the gapped sequence length minus one; the valid range is not used
	 * here.
	 */
	private void checkValidRange(long validRangeIndex) {
		if(validRangeIndex <0){
			throw new IllegalArgumentException("reference index refers to index before valid range");
		}
		if(validRangeIndex > getGappedLength()-1){
			throw new IllegalArgumentException("reference index refers to index after valid range");
		}
	}

	@Override
	public Range asRange() {
		return getGappedContigRange();
	}

	public Range getGappedContigRange() {
		return Range.of(getGappedStartOffset(), getGappedEndOffset());
	}
	
	@Override
	public String toString() {
		return assemblySequence.toString();
	}
	
}
