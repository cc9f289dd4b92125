// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.Rangeable;
import org.veltelix.jillion.core.residue.nt.ReferenceMappedNucleotideSequence;

/**
 * A read placed in a contig. Offsets are gapped contig coordinates (0-based).
 */
public interface AssembledRead extends Rangeable {

    String getId();

    ReadInfo getReadInfo();

    /** The gapped bases of the read, aligned to the contig consensus. */
    ReferenceMappedNucleotideSequence getNucleotideSequence();

    long getGappedStartOffset();

    long getGappedEndOffset();

    long getGappedLength();

    Direction getDirection();

    /** Contig (reference) index to offset in this read. */
    long toGappedValidRangeOffset(long referenceIndex);

    /** Offset in this read to contig (reference) index. */
    long toReferenceOffset(long validRangeIndex);

    /** The gapped contig range this read covers. */
    @Override
    Range asRange();
}
