// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core;

/** Something that covers a {@link Range}. */
public interface Rangeable {
    Range asRange();
}
