// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.util.coverage;

import org.veltelix.jillion.core.Rangeable;

/** A maximal stretch covered by one unchanging set of elements; iterates those elements. */
public interface CoverageRegion<T extends Rangeable> extends Iterable<T>, Rangeable {

    int getCoverageDepth();
}
