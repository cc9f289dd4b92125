// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.core.Range;

/** A read of an ace contig. */
public interface AceAssembledRead extends AssembledRead {

    /** Same as {@link #asRange()}. */
    Range getGappedContigRange();

    /** The read's DS line data. */
    PhdInfo getDefaultPhdInfo();
}
