// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

/** Receives the body of one FASTA record. */
public interface FastaRecordVisitor {
    /** One body line, without its line terminator. */
    void visitBodyLine(String line);

    /** The record ends. */
    void visitEnd();
}
