// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** Gapped and ungapped coordinate helpers. */
public final class AssemblyUtil {

    private AssemblyUtil() {
    }

    /**
     * Maps a gapped range of the sequence to ungapped coordinates: from the first base at or
     * after its begin to the last base at or before its end. A range of gaps only maps to the
     * base after the gaps.
     */
    public static Range toUngappedRange(NucleotideSequence gappedSeq, Range gappedRange) {
        int begin = gappedSeq.getUngappedOffsetFor((int) gappedRange.getBegin());
        int end = gappedSeq.getUngappedOffsetFor(getLeftFlankingNonGapIndex(gappedSeq, (int) gappedRange.getEnd()));
        return Range.of(begin, Math.max(begin, end));
    }

    /** The nearest non-gap offset at or before gappedOffset (or gappedOffset's left end, 0). */
    public static int getLeftFlankingNonGapIndex(NucleotideSequence seq, int gappedOffset) {
        int i = gappedOffset;
        while (i > 0 && seq.get(i).isGap()) {
            i--;
        }
        return i;
    }

    /** The nearest non-gap offset at or after gappedOffset (or the last offset). */
    public static int getRightFlankingNonGapIndex(NucleotideSequence seq, int gappedOffset) {
        int last = (int) seq.getLength() - 1;
        int i = gappedOffset;
        while (i < last && seq.get(i).isGap()) {
            i++;
        }
        return i;
    }
}
