// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import org.veltelix.jillion.fasta.AbstractFastaRecordVisitor;

/** Gathers a record's body lines and hands over the record as a {@link NucleotideSequenceFastaRecord}. */
public abstract class AbstractNucleotideFastaRecordVisitor extends AbstractFastaRecordVisitor {

    public AbstractNucleotideFastaRecordVisitor(String id, String optionalComment) {
        super(id, optionalComment);
    }

    @Override
    protected final void visitRecord(String id, String optionalComment, String fullBody) {
        visitRecord(new NucleotideSequenceFastaRecordBuilder(id, fullBody)
                .comment(optionalComment)
                .build());
    }

    protected abstract void visitRecord(NucleotideSequenceFastaRecord fastaRecord);
}
