// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/**
 * Puts each contig and each read back together from the parser's events and reports them
 * through {@link #visitNewContig} and {@link #visitAceRead}.
 */
public abstract class AbstractAceFileVisitor implements AceFileVisitor {

    private String contigId;
    private int numberOfBases;
    private int numberOfReads;
    private boolean complemented;
    private boolean skipping;
    private boolean contigReported;
    private StringBuilder consensus;
    private final Map<String, Object[]> alignedReads = new HashMap<String, Object[]>();

    private String readId;
    private StringBuilder readBases;
    private int qualLeft;
    private int qualRight;
    private int alignLeft;
    private int alignRight;
    private boolean readPending;

    public AbstractAceFileVisitor() {
    }

    /**
     * A contig's gapped consensus is known; called before its reads.
     */
    protected abstract void visitNewContig(String contigId, NucleotideSequence consensus, int numberOfBases, int numberOfReads,
            boolean isComplemented);

    /**
     * One read, once its QA and DS lines are read.
     *
     * @param validBasecalls gapped bases of the valid (QA clip) range, contig orientation
     * @param offset gapped contig offset of the first valid base
     * @param validRange ungapped valid range in the read's own orientation
     * @param ungappedFullLength ungapped length of the whole read
     */
    protected abstract void visitAceRead(String readId, NucleotideSequence validBasecalls, int offset, Direction dir, Range validRange,
            PhdInfo phdInfo, int ungappedFullLength);

    /** Called at the end of every contig, skipped ones too; its result goes to the parser. */
    public EndContigReturnCode handleEndOfContig() {
        return EndContigReturnCode.KEEP_PARSING;
    }

    /** Whether to parse this contig; a skipped contig gets no visitNewContig or visitAceRead. */
    public boolean shouldParseContig(String contigId, int numberOfBases, int numberOfReads, int numberOfBaseSegments,
            boolean reverseComplimented) {
        return true;
    }

    /** The current read's full gapped bases, contig orientation ('-' for pads). */
    protected String getCurrentFullLengthBasecalls() {
        return readBases.toString().replace('*', '-');
    }

    @Override
    public void visitHeader(int numberOfContigs, int totalNumberOfReads) {
    }

    @Override
    public BeginContigReturnCode visitBeginContig(String contigId, int numberOfBases, int numberOfReads, int numberOfBaseSegments,
            boolean reverseComplimented) {
        alignedReads.clear();
        readPending = false;
        readBases = null;
        if (!shouldParseContig(contigId, numberOfBases, numberOfReads, numberOfBaseSegments, reverseComplimented)) {
            skipping = true;
            return BeginContigReturnCode.SKIP_CURRENT_CONTIG;
        }
        skipping = false;
        this.contigId = contigId;
        this.numberOfBases = numberOfBases;
        this.numberOfReads = numberOfReads;
        this.complemented = reverseComplimented;
        this.consensus = new StringBuilder();
        this.contigReported = false;
        return BeginContigReturnCode.VISIT_CURRENT_CONTIG;
    }

    private void reportContigIfNeeded() {
        if (!contigReported && consensus != null) {
            contigReported = true;
            visitNewContig(contigId, new NucleotideSequenceBuilder(consensus.toString().replace('*', '-')).build(), numberOfBases,
                    numberOfReads, complemented);
        }
    }

    @Override
    public void visitConsensusQualities(QualitySequence ungappedConsensusQualities) {
        reportContigIfNeeded();
    }

    @Override
    public void visitAlignedReadInfo(String readId, Direction dir, int gappedStartOffset) {
        reportContigIfNeeded();
        alignedReads.put(readId, new Object[] { dir, gappedStartOffset });
    }

    @Override
    public void visitBaseSegment(Range gappedConsensusRange, String readId) {
    }

    @Override
    public BeginReadReturnCode visitBeginRead(String readId, int gappedLength) {
        reportContigIfNeeded();
        reportReadIfPending();
        this.readId = readId;
        this.readBases = new StringBuilder(gappedLength);
        this.readPending = false;
        return BeginReadReturnCode.VISIT_CURRENT_READ;
    }

    @Override
    public void visitBasesLine(String bases) {
        if (readBases != null) {
            readBases.append(bases.trim());
        } else if (consensus != null) {
            consensus.append(bases.trim());
        }
    }

    @Override
    public void visitQualityLine(int qualLeft, int qualRight, int alignLeft, int alignRight) {
        this.qualLeft = qualLeft;
        this.qualRight = qualRight;
        this.alignLeft = alignLeft;
        this.alignRight = alignRight;
        this.readPending = true;
    }

    @Override
    public void visitTraceDescriptionLine(String traceName, String phdName, Date date) {
        fireRead(new PhdInfo(traceName, phdName, date));
    }

    private void reportReadIfPending() {
        if (readPending) {
            fireRead(new PhdInfo(readId, readId + ".phd.1", null));
        }
    }

    private void fireRead(PhdInfo phdInfo) {
        readPending = false;
        Object[] aligned = alignedReads.get(readId);
        if (aligned == null || readBases == null) {
            return;
        }
        String full = getCurrentFullLengthBasecalls();
        // valid range = the quality clip, narrowed by the alignment clip when that is set;
        // a read without quality clip (QA -1 -1) takes the alignment clip
        int left = qualLeft;
        int right = qualRight;
        if (alignLeft > 0 && alignRight >= alignLeft) {
            if (left < 1 || right < left) {
                left = alignLeft;
                right = alignRight;
            } else {
                left = Math.max(left, alignLeft);
                right = Math.min(right, alignRight);
            }
        }
        left = Math.max(left, 1);
        right = Math.min(right, full.length());
        if (left > right) {
            return;
        }
        String valid = full.substring(left - 1, right);
        int ungappedBefore = countBases(full.substring(0, left - 1));
        int ungappedValid = countBases(valid);
        int fullLength = countBases(full);
        if (ungappedValid == 0) {
            return;
        }
        Direction dir = (Direction) aligned[0];
        int offset = (Integer) aligned[1] + left - 1;
        Range validRange = Range.of(ungappedBefore, ungappedBefore + ungappedValid - 1);
        if (dir == Direction.REVERSE) {
            validRange = Range.of(fullLength - 1 - validRange.getEnd(), fullLength - 1 - validRange.getBegin());
        }
        visitAceRead(readId, new NucleotideSequenceBuilder(valid).build(), offset, dir, validRange, phdInfo, fullLength);
    }

    private static int countBases(String gapped) {
        int count = 0;
        for (int i = 0; i < gapped.length(); i++) {
            if (gapped.charAt(i) != '-') {
                count++;
            }
        }
        return count;
    }

    @Override
    public void visitReadTag(String id, String type, String creator, long gappedStart, long gappedEnd, Date creationDate,
            boolean isTransient) {
    }

    @Override
    public EndContigReturnCode visitEndOfContig() {
        if (!skipping) {
            reportContigIfNeeded();
            reportReadIfPending();
        }
        skipping = false;
        consensus = null;
        readBases = null;
        alignedReads.clear();
        return handleEndOfContig();
    }

    @Override
    public void visitBeginConsensusTag(String id, String type, String creator, long gappedStart, long gappedEnd, Date creationDate,
            boolean isTransient) {
    }

    @Override
    public void visitConsensusTagComment(String comment) {
    }

    @Override
    public void visitConsensusTagData(String data) {
    }

    @Override
    public void visitEndConsensusTag() {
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
