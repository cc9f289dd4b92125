package org.veltelix.jillion.fasta;

/** Receives the body of one FASTA record. */
public interface FastaRecordVisitor {
    /** One body line, without its line terminator. */
    void visitBodyLine(String line);

    /** The record ends. */
    void visitEnd();
}
