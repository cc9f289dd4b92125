// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/** Array-backed sequence, also used for reference-mapped reads. */
final class DefaultNucleotideSequence implements ReferenceMappedNucleotideSequence {
    private final Nucleotide[] bases;
    private final int[] ungappedToGapped;
    private final Map<Integer, Nucleotide> differences;

    DefaultNucleotideSequence(Nucleotide[] bases, Map<Integer, Nucleotide> differences) {
        this.bases = bases;
        this.differences = differences;
        int count = 0;
        for (Nucleotide n : bases) {
            if (!n.isGap()) {
                count++;
            }
        }
        ungappedToGapped = new int[count];
        int u = 0;
        for (int i = 0; i < bases.length; i++) {
            if (!bases[i].isGap()) {
                ungappedToGapped[u++] = i;
            }
        }
    }

    @Override
    public long getLength() {
        return bases.length;
    }

    @Override
    public long getUngappedLength() {
        return ungappedToGapped.length;
    }

    @Override
    public Nucleotide get(int gappedOffset) {
        return bases[gappedOffset];
    }

    @Override
    public int getUngappedOffsetFor(int gappedOffset) {
        if (gappedOffset < 0 || gappedOffset >= bases.length) {
            throw new IndexOutOfBoundsException("gapped offset " + gappedOffset + " outside 0.." + (bases.length - 1));
        }
        int i = Arrays.binarySearch(ungappedToGapped, gappedOffset);
        return i >= 0 ? i : -i - 1;
    }

    @Override
    public int getGappedOffsetFor(int ungappedOffset) {
        return ungappedToGapped[ungappedOffset];
    }

    @Override
    public Map<Integer, Nucleotide> getDifferenceMap() {
        return differences;
    }

    @Override
    public Iterator<Nucleotide> iterator() {
        return Collections.unmodifiableList(Arrays.asList(bases)).iterator();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(bases.length);
        for (Nucleotide n : bases) {
            sb.append(n.getSymbol());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultNucleotideSequence && Arrays.equals(bases, ((DefaultNucleotideSequence) o).bases);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bases);
    }
}
