// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.ReadInfo;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Rangeable;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/** A read of an {@link AceContigBuilder}, not yet tied to a consensus. */
public final class AceAssembledReadBuilder implements Rangeable {
    private final String id;
    private NucleotideSequence bases;
    private long gappedStart;
    private final Direction direction;
    private Range validRange;
    private final PhdInfo phdInfo;
    private final int ungappedFullLength;

    AceAssembledReadBuilder(String id, NucleotideSequence validBases, long gappedStart, Direction direction, Range validRange,
            PhdInfo phdInfo, int ungappedFullLength) {
        this.id = id;
        this.bases = validBases;
        this.gappedStart = gappedStart;
        this.direction = direction;
        this.validRange = validRange;
        this.phdInfo = phdInfo;
        this.ungappedFullLength = ungappedFullLength;
    }

    AceAssembledReadBuilder(AceAssembledRead read) {
        this(read.getId(), read.getNucleotideSequence(), read.getGappedStartOffset(), read.getDirection(),
                read.getReadInfo().getValidRange(), read.getDefaultPhdInfo(), read.getReadInfo().getUngappedFullLength());
    }

    AceAssembledReadBuilder copy() {
        return new AceAssembledReadBuilder(id, bases, gappedStart, direction, validRange, phdInfo, ungappedFullLength);
    }

    public String getId() {
        return id;
    }

    /** The gapped contig range of the read. */
    @Override
    public Range asRange() {
        return Range.of(gappedStart, gappedStart + bases.getLength() - 1);
    }

    /**
     * Keeps only the part of the read inside the gapped contig range, without pads at either
     * end, and shrinks the valid range to match. Returns false when no base is left.
     */
    boolean trimTo(Range gappedContigRange) {
        Range kept = asRange().intersection(gappedContigRange);
        if (kept.isEmpty()) {
            return false;
        }
        long left = kept.getBegin() - gappedStart;
        long right = kept.getEnd() - gappedStart;
        while (left <= right && bases.get((int) left).isGap()) {
            left++;
        }
        while (right >= left && bases.get((int) right).isGap()) {
            right--;
        }
        if (left > right) {
            return false;
        }
        long ungappedLeft = countBases(0, left - 1);
        long ungappedRight = countBases(right + 1, bases.getLength() - 1);
        Range.Builder valid = new Range.Builder(validRange);
        if (direction == Direction.FORWARD) {
            valid.contractBegin(ungappedLeft).contractEnd(ungappedRight);
        } else {
            valid.contractBegin(ungappedRight).contractEnd(ungappedLeft);
        }
        validRange = valid.build();
        bases = new NucleotideSequenceBuilder(bases).trim(Range.of(left, right)).build();
        gappedStart += left;
        return true;
    }

    private long countBases(long from, long to) {
        long count = 0;
        for (long i = from; i <= to; i++) {
            if (!bases.get((int) i).isGap()) {
                count++;
            }
        }
        return count;
    }

    void shift(long amount) {
        gappedStart += amount;
    }

    AceAssembledRead build(NucleotideSequence consensus) {
        return new DefaultAceAssembledRead(id,
                new NucleotideSequenceBuilder(bases).setReferenceHint(consensus, (int) gappedStart).buildReferenceEncodedNucleotideSequence(),
                gappedStart, direction, new ReadInfo(validRange, ungappedFullLength), phdInfo);
    }
}
