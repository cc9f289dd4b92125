// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.trace.fastq.FastqFileDataStoreBuilder;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;
import org.veltelix.jillion.trace.fastq.FastqRecord;
import org.veltelix.jillion.trace.sanger.phd.Phd;
import org.veltelix.jillion.trace.sff.Flowgram;
import org.veltelix.jillion.trace.sff.SffFileDataStoreBuilder;

/**
 * What a .cas file refers to: its references (gapped for the reads' insertions) and its reads.
 * Built by {@link CasUtil#createCasInfoBuilder(File)}.
 */
public final class CasInfo {
    /** Quality given to each base of a read from a file without qualities (FASTA, SFF). */
    private static final byte DEFAULT_QUALITY = 30;

    private final List<File> readFiles;
    private final FastqQualityCodec fastqQualityCodec;
    private final CasIdLookup referenceIdLookup;
    private final List<NucleotideSequence> gappedReferences;

    CasInfo(List<File> readFiles, FastqQualityCodec fastqQualityCodec, CasIdLookup referenceIdLookup,
            List<NucleotideSequence> gappedReferences) {
        this.readFiles = readFiles;
        this.fastqQualityCodec = fastqQualityCodec;
        this.referenceIdLookup = referenceIdLookup;
        this.gappedReferences = gappedReferences;
    }

    public CasIdLookup getReferenceIdLookup() {
        return referenceIdLookup;
    }

    /**
     * The references by reference number, with a gap column wherever a read has an insertion,
     * so that gapped read offsets index them directly.
     */
    public List<NucleotideSequence> getOrderedGappedReferenceList() {
        return gappedReferences;
    }

    /**
     * The reads of the read files, in the order the .cas file numbers them, with their
     * qualities. Files are read one at a time; FASTQ, SFF and FASTA are recognised by content.
     */
    public StreamingIterator<Phd> readIterator() {
        return new ReadIterator();
    }

    private final class ReadIterator implements StreamingIterator<Phd> {
        private int nextFile;
        private StreamingIterator<?> current;

        @Override
        public boolean hasNext() {
            try {
                while (current == null || !current.hasNext()) {
                    if (current != null) {
                        current.close();
                    }
                    if (nextFile >= readFiles.size()) {
                        current = null;
                        return false;
                    }
                    current = open(readFiles.get(nextFile++));
                }
                return true;
            } catch (IOException e) {
                throw new IllegalStateException("could not read " + readFiles.get(nextFile - 1), e);
            }
        }

        @Override
        public Phd next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Object record = current.next();
            if (record instanceof FastqRecord) {
                FastqRecord fastq = (FastqRecord) record;
                return new ReadPhd(fastq.getId(), fastq.getNucleotideSequence(), fastq.getQualitySequence());
            }
            if (record instanceof Flowgram) {
                Flowgram flowgram = (Flowgram) record;
                return withDefaultQualities(flowgram.getId(), flowgram.getNucleotideSequence());
            }
            NucleotideSequenceFastaRecord fasta = (NucleotideSequenceFastaRecord) record;
            return withDefaultQualities(fasta.getId(), fasta.getSequence());
        }

        private Phd withDefaultQualities(String id, NucleotideSequence bases) {
            NucleotideSequence ungapped = new NucleotideSequenceBuilder(bases).ungap().build();
            byte[] qualities = new byte[(int) ungapped.getLength()];
            Arrays.fill(qualities, DEFAULT_QUALITY);
            return new ReadPhd(id, ungapped, new QualitySequenceBuilder(qualities).build());
        }

        private StreamingIterator<?> open(File file) throws IOException {
            try {
                switch (CasUtil.getFileType(file)) {
                    case FASTQ:
                        return new FastqFileDataStoreBuilder(file).qualityCodec(fastqQualityCodec).build().iterator();
                    case SFF:
                        return new SffFileDataStoreBuilder(file).build().iterator();
                    default:
                        return new NucleotideSequenceFastaFileDataStoreBuilder(file).build().iterator();
                }
            } catch (DataStoreException e) {
                throw new IOException("could not read " + file, e);
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() throws IOException {
            if (current != null) {
                current.close();
            }
            current = null;
            nextFile = readFiles.size();
        }
    }

    private static final class ReadPhd implements Phd {
        private final String id;
        private final NucleotideSequence bases;
        private final QualitySequence qualities;

        ReadPhd(String id, NucleotideSequence bases, QualitySequence qualities) {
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
