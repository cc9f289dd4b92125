// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta;

/** Gathers a record's body lines and hands the whole record over at its end. */
public abstract class AbstractFastaRecordVisitor implements FastaRecordVisitor {
    private final String recordId;
    private final String recordComment;
    private final StringBuilder body = new StringBuilder();

    public AbstractFastaRecordVisitor(String id, String optionalComment) {
        this.recordId = id;
        this.recordComment = optionalComment;
    }

    @Override
    public final void visitBodyLine(String line) {
        body.append(line);
    }

    @Override
    public final void visitEnd() {
        visitRecord(recordId, recordComment, body.toString());
    }

    /** The whole record; fullBody is the body lines joined without line breaks. */
    protected abstract void visitRecord(String id, String optionalComment, String fullBody);
}
