// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.Range;

/** Collects placed contigs for a {@link Scaffold}. */
public interface ScaffoldBuilder {
    ScaffoldBuilder add(String contigId, Range referenceRange);

    Scaffold build();
}
