// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.frg;

/** A Celera Assembler library (LIB record): its insert size and mate orientation. */
public interface Library {
    String getId();

    Distance getDistance();

    MateOrientation getMateOrientation();
}
