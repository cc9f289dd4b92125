// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.residue.nt;

/** Immutable, possibly gapped, nucleotide sequence. */
public interface NucleotideSequence extends Iterable<Nucleotide> {

    /** Length including gaps. */
    long getLength();

    /** Length without gaps. */
    long getUngappedLength();

    Nucleotide get(int gappedOffset);

    /** The number of non-gap bases before gappedOffset. */
    int getUngappedOffsetFor(int gappedOffset);

    /** The gapped offset of the ungappedOffset-th non-gap base. */
    int getGappedOffsetFor(int ungappedOffset);

    /** The bases as text, gaps as '-'. */
    @Override
    String toString();
}
