// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** A contig: a gapped consensus and the reads placed on it. */
public interface Contig<R extends AssembledRead> {

    String getId();

    NucleotideSequence getConsensusSequence();

    long getNumberOfReads();

    /** The read with this id, or null. */
    R getRead(String id);

    StreamingIterator<R> getReadIterator();
}
