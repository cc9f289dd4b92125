// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.core.qual;

import java.util.Arrays;

import org.veltelix.jillion.core.Range;

/** Mutable builder of a {@link QualitySequence}. */
public final class QualitySequenceBuilder {
    private byte[] scores;

    public QualitySequenceBuilder(byte[] phredScores) {
        this.scores = phredScores.clone();
    }

    public QualitySequenceBuilder(QualitySequence seq) {
        this.scores = PhredQuality.toArray(seq);
    }

    /** Keeps only the scores within r (0-based). */
    public QualitySequenceBuilder trim(Range r) {
        Range kept = r.intersection(Range.ofLength(scores.length));
        if (kept.isEmpty()) {
            scores = new byte[0];
        } else {
            scores = Arrays.copyOfRange(scores, (int) kept.getBegin(), (int) kept.getEnd() + 1);
        }
        return this;
    }

    public QualitySequence build() {
        return new DefaultQualitySequence(scores.clone());
    }

    private static final class DefaultQualitySequence implements QualitySequence {
        private final byte[] scores;

        DefaultQualitySequence(byte[] scores) {
            this.scores = scores;
        }

        @Override
        public long getLength() {
            return scores.length;
        }

        @Override
        public byte get(int offset) {
            return scores[offset];
        }
    }
}
