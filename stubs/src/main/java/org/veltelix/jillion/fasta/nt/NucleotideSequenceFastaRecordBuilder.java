// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/** Builds a {@link NucleotideSequenceFastaRecord}. */
public final class NucleotideSequenceFastaRecordBuilder {
    private final String id;
    private final NucleotideSequence sequence;
    private String comment;

    public NucleotideSequenceFastaRecordBuilder(String id, NucleotideSequence sequence) {
        if (id == null || sequence == null) {
            throw new NullPointerException("id and sequence can not be null");
        }
        this.id = id;
        this.sequence = sequence;
    }

    /** bases: IUPAC letters, '-' for gaps. */
    public NucleotideSequenceFastaRecordBuilder(String id, String bases) {
        this(id, new NucleotideSequenceBuilder(bases).build());
    }

    public NucleotideSequenceFastaRecordBuilder comment(String comment) {
        this.comment = comment;
        return this;
    }

    public NucleotideSequenceFastaRecord build() {
        return new DefaultRecord(id, comment, sequence);
    }

    /**
     * This stub's record defines no equals or hashCode, so two records with the same id and bases
     * are not equal, unlike the library's records, which compare by id and sequence.
     */
    private static final class DefaultRecord implements NucleotideSequenceFastaRecord {
        private final String id;
        private final String comment;
        private final NucleotideSequence sequence;

        DefaultRecord(String id, String comment, NucleotideSequence sequence) {
            this.id = id;
            this.comment = comment;
            this.sequence = sequence;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getComment() {
            return comment;
        }

        @Override
        public NucleotideSequence getSequence() {
            return sequence;
        }

        @Override
        public String toString() {
            return ">" + id + (comment == null ? "" : " " + comment) + "\n" + sequence;
        }
    }
}
