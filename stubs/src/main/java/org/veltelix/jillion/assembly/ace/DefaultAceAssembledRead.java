// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.ReadInfo;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;

final class DefaultAceAssembledRead implements AceAssembledRead {
    private final String id;
    private final ReferenceMappedNucleotideSequence sequence;
    private final long gappedStart;
    private final Direction direction;
    private final ReadInfo readInfo;
    private final PhdInfo phdInfo;

    DefaultAceAssembledRead(String id, ReferenceMappedNucleotideSequence sequence, long gappedStart, Direction direction,
            ReadInfo readInfo, PhdInfo phdInfo) {
        this.id = id;
        this.sequence = sequence;
        this.gappedStart = gappedStart;
        this.direction = direction;
        this.readInfo = readInfo;
        this.phdInfo = phdInfo;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ReadInfo getReadInfo() {
        return readInfo;
    }

    @Override
    public ReferenceMappedNucleotideSequence getNucleotideSequence() {
        return sequence;
    }

    @Override
    public long getGappedStartOffset() {
        return gappedStart;
    }

    @Override
    public long getGappedEndOffset() {
        return gappedStart + sequence.getLength() - 1;
    }

    @Override
    public long getGappedLength() {
        return sequence.getLength();
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public long toGappedValidRangeOffset(long referenceIndex) {
        long offset = referenceIndex - gappedStart;
        if (offset < 0 || offset >= sequence.getLength()) {
            throw new IllegalArgumentException("reference index " + referenceIndex + " not in read " + id);
        }
        return offset;
    }

    @Override
    public long toReferenceOffset(long validRangeIndex) {
        if (validRangeIndex < 0 || validRangeIndex >= sequence.getLength()) {
            throw new IllegalArgumentException("offset " + validRangeIndex + " not in read " + id);
        }
        return gappedStart + validRangeIndex;
    }

    @Override
    public Range asRange() {
        return Range.of(gappedStart, getGappedEndOffset());
    }

    @Override
    public Range getGappedContigRange() {
        return asRange();
    }

    @Override
    public PhdInfo getDefaultPhdInfo() {
        return phdInfo;
    }

    @Override
    public String toString() {
        return id + " " + asRange() + " " + direction;
    }
}
