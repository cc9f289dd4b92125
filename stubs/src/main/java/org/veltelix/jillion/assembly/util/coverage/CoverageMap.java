// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.util.coverage;

import org.veltelix.jillion.core.Rangeable;

/** Coverage regions of a set of elements, in coordinate order. */
public interface CoverageMap<T extends Rangeable> extends Iterable<CoverageRegion<T>> {

}
