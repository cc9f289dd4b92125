// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import java.util.Collection;

/** Contigs placed along a reference. */
public interface Scaffold {
    String getId();

    /** From 0 to the end of the rightmost placed contig. */
    long getLength();

    Collection<PlacedContig> getPlacedContigs();
}
