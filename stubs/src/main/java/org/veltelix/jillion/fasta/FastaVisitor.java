// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

/** Receives the records of a FASTA file. */
public interface FastaVisitor {
    /**
     * A new record starts. Returns the visitor for its body, or null to skip the body.
     */
    FastaRecordVisitor visitDefline(FastaVisitorCallback callback, String id, String optionalComment);

    /** Called once after the last record (also when parsing was stopped). */
    void visitEnd();
}
