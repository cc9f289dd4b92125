// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** Builds a {@link FastqRecord}. */
public final class FastqRecordBuilder {
    private final String id;
    private final NucleotideSequence sequence;
    private final QualitySequence qualities;
    private String comment;

    public FastqRecordBuilder(String id, NucleotideSequence sequence, QualitySequence qualities) {
        this.id = id;
        this.sequence = sequence;
        this.qualities = qualities;
    }

    /** The comment, or null for none. */
    public FastqRecordBuilder comment(String comment) {
        this.comment = comment;
        return this;
    }

    public FastqRecord build() {
        final String c = comment;
        return new FastqRecord() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getComment() {
                return c;
            }

            @Override
            public NucleotideSequence getNucleotideSequence() {
                return sequence;
            }

            @Override
            public QualitySequence getQualitySequence() {
                return qualities;
            }

            @Override
            public String toString() {
                return "@" + id + (c == null ? "" : " " + c) + "\n" + sequence;
            }
        };
    }
}
