// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.frg;

/** How the two mates of a library face each other. */
public enum MateOrientation {
    /** Mates point at each other (random libraries). */
    INNIE,
    /** Mates point away from each other (transposon libraries). */
    OUTTIE
}
