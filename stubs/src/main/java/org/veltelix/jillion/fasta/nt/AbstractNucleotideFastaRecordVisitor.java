package org.veltelix.jillion.fasta.nt;

import org.veltelix.jillion.fasta.FastaRecordVisitor;

/** Gathers a record's body lines and hands over the record as a {@link NucleotideSequenceFastaRecord}. */
public abstract class AbstractNucleotideFastaRecordVisitor implements FastaRecordVisitor {
    private final String recordId;
    private final String recordComment;
    private final StringBuilder body = new StringBuilder();

    public AbstractNucleotideFastaRecordVisitor(String id, String optionalComment) {
        this.recordId = id;
        this.recordComment = optionalComment;
    }

    @Override
    public final void visitBodyLine(String line) {
        body.append(line);
    }

    @Override
    public final void visitEnd() {
        visitRecord(new NucleotideSequenceFastaRecordBuilder(recordId, body.toString())
                .comment(recordComment)
                .build());
    }

    protected abstract void visitRecord(NucleotideSequenceFastaRecord fastaRecord);
}
