/*
 * Forwards each AceFileVisitor callback, with the same arguments, to a single delegate fixed at
 * construction, and hands the delegate's return codes back as its own. The delegate is either one
 * given visitor or a wrapper that MultipleWrapper builds over an array or collection of visitors,
 * as AceFileCopier does with its contig visitor and consensus-tag visitor. Subclasses override
 * single callbacks and call super to keep the delegate informed, so an override that skips super
 * hides that event from every wrapped visitor.
 */
package org.veltelix.commonx.core.assembly.ace;

import java.util.Collection;
import java.util.Date;

import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.util.MultipleWrapper;

/**
 * {@link ProxyAceFileVisitor} acts as a Proxy wrapper
 * around an existing {@link AceFileVisitor} so that subclasses
 * may selectively overwrite individual methods to change the
 * implementation.
 * 
 *
 */
public class ProxyAceFileVisitor implements AceFileVisitor{

	/**
	 * Set once by whichever constructor runs; every callback below goes through this one
	 * reference.
	 */
	private final AceFileVisitor implementation;

	public ProxyAceFileVisitor(AceFileVisitor actualAceFileVisitor){
		this.implementation = actualAceFileVisitor;
	}
	
	/**
	 * Combines the given visitors into one AceFileVisitor through MultipleWrapper, so each
	 * callback reaches all of them by a single call.
	 */
	public ProxyAceFileVisitor(AceFileVisitor[] aceFileVisitors){
		implementation = MultipleWrapper.createMultipleWrapper(AceFileVisitor.class, aceFileVisitors);
	}
	
	/**
	 * Same as the array form, but takes the visitors as a collection.
	 */
	public ProxyAceFileVisitor(Collection<AceFileVisitor> aceFileVisitors){
		implementation = MultipleWrapper.createMultipleWrapper(AceFileVisitor.class,aceFileVisitors);
	}
	@Override
    public void visitHeader(int numberOfContigs, int totalNumberOfReads) {
    	implementation.visitHeader(numberOfContigs, totalNumberOfReads);
    }
	
	
	/**
	 * The parser receives whatever code the delegate returns here, so the delegate, not this
	 * class, controls how this contig is handled.
	 */
	@Override
    public BeginContigReturnCode visitBeginContig(String contigId,
            int numberOfBases, int numberOfReads,
            int numberOfBaseSegments, boolean reverseComplimented) {
    	return implementation.visitBeginContig(contigId, numberOfBases, 
    											numberOfReads, numberOfBaseSegments,
    											reverseComplimented);
    }
	
	

	@Override
    public void visitConsensusQualities(
            QualitySequence ungappedConsensusQualities) {
    	
    	implementation.visitConsensusQualities(ungappedConsensusQualities);
    }
	
    
    @Override
    public void visitAlignedReadInfo(String readId, Direction dir,
            int gappedStartOffset) {
    	implementation.visitAlignedReadInfo(readId, dir, gappedStartOffset);
    }

    @Override
    public void visitBaseSegment(Range gappedConsensusRange, String readId) {
    	implementation.visitBaseSegment(gappedConsensusRange, readId);
    }
	
	/**
	 * As with contigs, the per-read return code comes straight from the delegate.
	 */
	@Override
    public BeginReadReturnCode visitBeginRead(String readId, int gappedLength) {
    	return implementation.visitBeginRead(readId, gappedLength);
    }

	@Override
    public void visitQualityLine(int qualLeft, int qualRight, int alignLeft,
            int alignRight) {
    	implementation.visitQualityLine(qualLeft, qualRight, alignLeft,
                alignRight);
    }

	@Override
    public void visitTraceDescriptionLine(String traceName, String phdName,
            Date date) {
    	implementation.visitTraceDescriptionLine(traceName, phdName, date);
    	
    }

	

	@Override
	public void visitBasesLine(String bases) {
		implementation.visitBasesLine(bases);
	}
	/**
	 * AceFileCopier calls this through super before it builds and filters its own read tag, so the
	 * delegates see every read tag, whether or not the filter later drops it.
	 */
	@Override
    public void visitReadTag(String id, String type, String creator,
            long gappedStart, long gappedEnd, Date creationDate,
            boolean isTransient) {
    	implementation.visitReadTag(id, type, creator, gappedStart, gappedEnd, creationDate, isTransient);
    }

    
    /**
     * The end-of-contig code is also the delegate's, unchanged.
     */
    @Override
    public EndContigReturnCode visitEndOfContig() {
    	return implementation.visitEndOfContig();
    }

    @Override
    public void visitBeginConsensusTag(String id, String type, String creator,
            long gappedStart, long gappedEnd, Date creationDate,
            boolean isTransient) {
    	implementation.visitBeginConsensusTag(id, type, creator, gappedStart, gappedEnd, creationDate,
    			isTransient);
    }

    @Override
    public void visitConsensusTagComment(String comment) {
    	implementation.visitConsensusTagComment(comment);
    }

    @Override
    public void visitConsensusTagData(String data) {
    	implementation.visitConsensusTagData(data);
    }

    @Override
    public void visitEndConsensusTag() {
    	implementation.visitEndConsensusTag();
    }

    @Override
    public void visitWholeAssemblyTag(String type, String creator,
            Date creationDate, String data) {
    	implementation.visitWholeAssemblyTag(type, creator, creationDate, data);
    }

    @Override
    public void visitLine(String line) {
    	implementation.visitLine(line);
    }

    @Override
    public void visitFile() {
    	implementation.visitFile();
    }

    @Override
    public void visitEndOfFile() {
    	implementation.visitEndOfFile();
    }


}
