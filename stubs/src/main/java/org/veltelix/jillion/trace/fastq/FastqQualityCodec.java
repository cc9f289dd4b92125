// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;

/** How a FASTQ quality line encodes Phred scores: one character per score, offset by a constant. */
public enum FastqQualityCodec {
    /** Sanger: Phred+33. */
    SANGER(33),
    /** Illumina 1.3+: Phred+64. */
    ILLUMINA(64);

    private final int offset;

    private FastqQualityCodec(int offset) {
        this.offset = offset;
    }

    QualitySequence decode(String encodedQualities) {
        byte[] scores = new byte[encodedQualities.length()];
        for (int i = 0; i < scores.length; i++) {
            int score = encodedQualities.charAt(i) - offset;
            if (score < 0) {
                throw new IllegalArgumentException("quality character '" + encodedQualities.charAt(i)
                        + "' is below the " + name() + " offset " + offset);
            }
            scores[i] = (byte) score;
        }
        return new QualitySequenceBuilder(scores).build();
    }

    String encode(QualitySequence qualities) {
        StringBuilder builder = new StringBuilder((int) qualities.getLength());
        for (int i = 0; i < qualities.getLength(); i++) {
            builder.append((char) (qualities.get(i) + offset));
        }
        return builder.toString();
    }
}
