// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.Contig;

/** A contig of an ace file. */
public interface AceContig extends Contig<AceAssembledRead> {

    /** Whether consed shows this contig reverse complemented (the U/C flag of the CO line). */
    boolean isComplemented();
}
