// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

/** Lets a visitor control the parse. */
public interface FastaVisitorCallback {

    /** Marks a place in the parse. */
    interface FastaVisitorMemento {
    }

    void stopParsing();

    boolean keepParsing();

    boolean canCreateMemento();

    FastaVisitorMemento createMemento();
}
