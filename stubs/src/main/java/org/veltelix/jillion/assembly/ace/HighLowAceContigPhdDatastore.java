// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.trace.sanger.phd.Phd;
import org.veltelix.jillion.trace.sanger.phd.PhdDataStore;

/**
 * Phd records for the reads of one contig, made from the ace file alone: the full read bases
 * in the read's own orientation, with a high quality inside the valid range and a low one
 * outside it.
 */
public final class HighLowAceContigPhdDatastore {

    private static final byte HIGH_QUALITY = 30;
    private static final byte LOW_QUALITY = 15;

    private HighLowAceContigPhdDatastore() {
    }

    public static PhdDataStore create(File aceFile, final String contigId) throws IOException {
        final Map<String, Phd> phds = new LinkedHashMap<String, Phd>();
        AceFileParser.parse(aceFile, new AbstractAceFileVisitor() {
            @Override
            public boolean shouldParseContig(String id, int numberOfBases, int numberOfReads, int numberOfBaseSegments,
                    boolean reverseComplimented) {
                return contigId.equals(id);
            }

            @Override
            protected void visitNewContig(String id, NucleotideSequence consensus, int numberOfBases, int numberOfReads,
                    boolean isComplemented) {
            }

            @Override
            protected void visitAceRead(String readId, NucleotideSequence validBasecalls, int offset, Direction dir, Range validRange,
                    PhdInfo phdInfo, int ungappedFullLength) {
                NucleotideSequenceBuilder bases = new NucleotideSequenceBuilder(getCurrentFullLengthBasecalls()).ungap();
                if (dir == Direction.REVERSE) {
                    bases.reverseComplement();
                }
                byte[] quals = new byte[ungappedFullLength];
                for (int i = 0; i < quals.length; i++) {
                    quals[i] = i >= validRange.getBegin() && i <= validRange.getEnd() ? HIGH_QUALITY : LOW_QUALITY;
                }
                phds.put(readId, new SimplePhd(readId, bases.build(), new QualitySequenceBuilder(quals).build()));
            }
        });
        return DataStoreUtil.adapt(PhdDataStore.class, phds);
    }

    private static final class SimplePhd implements Phd {
        private final String id;
        private final NucleotideSequence bases;
        private final QualitySequence qualities;

        SimplePhd(String id, NucleotideSequence bases, QualitySequence qualities) {
            this.id = id;
            this.bases = bases;
            this.qualities = qualities;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public NucleotideSequence getNucleotideSequence() {
            return bases;
        }

        @Override
        public QualitySequence getQualitySequence() {
            return qualities;
        }
    }
}
