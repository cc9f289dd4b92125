/*
 * Collects the pieces of each consensus tag as the ace parser reports them and passes each
 * finished tag to the subclass. The parser must call visitBeginConsensusTag, then any comments and
 * data, then visitEndConsensusTag. The builder for the tag in progress is the only state shared
 * between these calls. Subclasses supply postProcess, to adjust the builder, and visitTag, to
 * receive the built tag.
 */
package org.veltelix.commonx.core.assembly.ace;

import java.util.Date;

import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.ConsensusAceTag;
import org.veltelix.jillion.assembly.ace.ConsensusAceTagBuilder;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;

/**
 * An {@link AceFileVisitor} that builds each consensus tag (CT) of an ace file and hands it to
 * {@link #visitTag(ConsensusAceTag)}. It ignores everything else, but asks to visit every contig
 * and read and to keep parsing, so it can share a parse with visitors that need them.
 */
public abstract class AbstractAceConsensusTagBuilder implements AceFileVisitor {

    /**
     * Non-null only between the begin and the end of one consensus tag, so comment or data calls
     * outside that span throw NullPointerException.
     */
    private ConsensusAceTagBuilder currentTag;

    /**
     * Last chance to change a tag before it is built.
     */
    protected abstract void postProcess(ConsensusAceTagBuilder builder);

    protected abstract void visitTag(ConsensusAceTag tag);

    @Override
    public void visitBeginConsensusTag(String id, String type, String creator,
            long gappedStart, long gappedEnd, Date creationDate, boolean isTransient) {
        // A new begin replaces any builder still open, so a tag that was begun but never ended is
        // lost.
        currentTag = new ConsensusAceTagBuilder(id, type, creator, creationDate,
                Range.of(gappedStart, gappedEnd), isTransient);
    }

    @Override
    public void visitConsensusTagComment(String comment) {
        currentTag.addComment(comment);
    }

    @Override
    public void visitConsensusTagData(String data) {
        currentTag.appendData(data);
    }

    @Override
    public void visitEndConsensusTag() {
        // postProcess runs before build, so its changes are part of the built tag.
        postProcess(currentTag);
        ConsensusAceTag tag = currentTag.build();
        // Cleared before the tag is handed on, so the next tag starts from a fresh builder and
        // stray comment or data calls cannot change a tag already built.
        currentTag = null;
        visitTag(tag);
    }

    @Override
    public void visitHeader(int numberOfContigs, int totalNumberOfReads) {
    }

    @Override
    public BeginContigReturnCode visitBeginContig(String contigId, int numberOfBases,
            int numberOfReads, int numberOfBaseSegments, boolean reverseComplimented) {
        return BeginContigReturnCode.VISIT_CURRENT_CONTIG;
    }

    @Override
    public void visitConsensusQualities(QualitySequence ungappedConsensusQualities) {
    }

    @Override
    public void visitAlignedReadInfo(String readId, Direction dir, int gappedStartOffset) {
    }

    @Override
    public void visitBaseSegment(Range gappedConsensusRange, String readId) {
    }

    @Override
    public BeginReadReturnCode visitBeginRead(String readId, int gappedLength) {
        return BeginReadReturnCode.VISIT_CURRENT_READ;
    }

    @Override
    public void visitQualityLine(int qualLeft, int qualRight, int alignLeft, int alignRight) {
    }

    @Override
    public void visitTraceDescriptionLine(String traceName, String phdName, Date date) {
    }

    @Override
    public void visitBasesLine(String bases) {
    }

    @Override
    public void visitReadTag(String id, String type, String creator, long gappedStart,
            long gappedEnd, Date creationDate, boolean isTransient) {
    }

    @Override
    public EndContigReturnCode visitEndOfContig() {
        return EndContigReturnCode.KEEP_PARSING;
    }

    @Override
    public void visitWholeAssemblyTag(String type, String creator, Date creationDate, String data) {
    }

    @Override
    public void visitLine(String line) {
    }

    @Override
    public void visitFile() {
    }

    @Override
    public void visitEndOfFile() {
    }
}
