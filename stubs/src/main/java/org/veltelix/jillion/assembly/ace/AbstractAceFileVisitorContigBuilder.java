// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/**
 * Builds each parsed contig in an {@link AceContigBuilder} and hands it to
 * {@link #visitContig(AceContigBuilder)} at the end of the contig.
 */
public abstract class AbstractAceFileVisitorContigBuilder extends AbstractAceFileVisitor {

    private AceContigBuilder currentContig;

    public AbstractAceFileVisitorContigBuilder() {
    }

    /** A complete, parsed contig; skipped contigs never get here. */
    protected abstract void visitContig(AceContigBuilder contigBuilder);

    @Override
    protected void visitNewContig(String contigId, NucleotideSequence consensus, int numberOfBases, int numberOfReads,
            boolean isComplemented) {
        currentContig = new AceContigBuilder(contigId, consensus).setComplemented(isComplemented);
    }

    @Override
    protected void visitAceRead(String readId, NucleotideSequence validBasecalls, int offset, Direction dir, Range validRange,
            PhdInfo phdInfo, int ungappedFullLength) {
        currentContig.addRead(readId, validBasecalls, offset, dir, validRange, phdInfo, ungappedFullLength);
    }

    /** Called at the end of every contig, after visitContig for a parsed one. */
    public EndContigReturnCode getEndContigReturnCode() {
        return EndContigReturnCode.KEEP_PARSING;
    }

    @Override
    public EndContigReturnCode handleEndOfContig() {
        if (currentContig != null) {
            AceContigBuilder builder = currentContig;
            currentContig = null;
            visitContig(builder);
        }
        return getEndContigReturnCode();
    }
}
