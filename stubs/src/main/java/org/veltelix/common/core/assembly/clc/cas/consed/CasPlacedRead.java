// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.core.assembly.clc.cas.consed;

import org.veltelix.jillion.assembly.ReadInfo;
import org.veltelix.jillion.assembly.ace.AceAssembledRead;
import org.veltelix.jillion.assembly.ace.PhdInfo;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;

/** A read of a .cas file placed on its gapped reference. */
final class CasPlacedRead implements AceAssembledRead {
    private final String id;
    private final ReferenceMappedNucleotideSequence bases;
    private final long gappedStart;
    private final Direction direction;
    private final ReadInfo readInfo;
    private final PhdInfo phdInfo;

    CasPlacedRead(String id, ReferenceMappedNucleotideSequence bases, long gappedStart, Direction direction, ReadInfo readInfo,
            PhdInfo phdInfo) {
        this.id = id;
        this.bases = bases;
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
        return bases;
    }

    @Override
    public long getGappedLength() {
        return bases.getLength();
    }

    @Override
    public long getGappedStartOffset() {
        return gappedStart;
    }

    @Override
    public long getGappedEndOffset() {
        return gappedStart + bases.getLength() - 1;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public long toGappedValidRangeOffset(long referenceIndex) {
        return referenceIndex - gappedStart;
    }

    @Override
    public long toReferenceOffset(long validRangeIndex) {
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
}
