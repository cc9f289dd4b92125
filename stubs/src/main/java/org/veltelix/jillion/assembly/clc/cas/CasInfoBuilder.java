// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.residue.nt.Nucleotide;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaFileDataStoreBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.trace.fastq.FastqQualityCodec;

/**
 * Builds the {@link CasInfo} of a .cas file: reads the file's header and alignments, and the
 * reference FASTA files it names.
 */
public final class CasInfoBuilder {
    private final File casFile;
    private FastqQualityCodec fastqQualityCodec = FastqQualityCodec.SANGER;

    CasInfoBuilder(File casFile) {
        this.casFile = casFile;
    }

    /** How the qualities of the FASTQ read files are encoded (default Sanger). */
    public CasInfoBuilder fastQQualityCodec(FastqQualityCodec codec) {
        this.fastqQualityCodec = codec;
        return this;
    }

    public CasInfo build() throws IOException {
        final File dir = casFile.getAbsoluteFile().getParentFile();
        final List<File> readFiles = new ArrayList<File>();
        final List<String> referenceIds = new ArrayList<String>();
        final List<NucleotideSequence> references = new ArrayList<NucleotideSequence>();
        final List<int[]> insertions = new ArrayList<int[]>();

        CasParser.parseCas(casFile, new CasFileVisitor() {
            @Override
            public void visitFileNames(List<String> referenceFileNames, List<String> readFileNames) throws IOException {
                for (String name : referenceFileNames) {
                    readReferences(resolve(dir, name), referenceIds, references);
                }
                for (NucleotideSequence reference : references) {
                    insertions.add(new int[(int) reference.getLength() + 1]);
                }
                for (String name : readFileNames) {
                    readFiles.add(resolve(dir, name));
                }
            }

            @Override
            public void visitRead(CasMatch match) {
                if (match == null) {
                    return;
                }
                int[] maxInsertions = insertions.get(match.getReferenceId());
                List<CasMatch.Region> regions = CasUtil.alignedRegions(match);
                long position = match.getStartPosition();
                for (CasMatch.Region region : regions) {
                    if (region.getType() == CasMatch.RegionType.INSERTION) {
                        int p = (int) position;
                        maxInsertions[p] = Math.max(maxInsertions[p], region.getLength());
                    } else {
                        position += region.getLength();
                    }
                }
            }

            @Override
            public void visitEnd() {
            }
        });

        List<NucleotideSequence> gappedReferences = new ArrayList<NucleotideSequence>();
        for (int i = 0; i < references.size(); i++) {
            NucleotideSequence reference = references.get(i);
            int[] maxInsertions = insertions.get(i);
            StringBuilder gapped = new StringBuilder();
            int p = 0;
            for (Nucleotide base : reference) {
                for (int k = 0; k < maxInsertions[p]; k++) {
                    gapped.append('-');
                }
                gapped.append(base);
                p++;
            }
            gappedReferences.add(new NucleotideSequenceBuilder(gapped.toString()).build());
        }
        return new CasInfo(readFiles, fastqQualityCodec, new CasIdLookup(referenceIds), gappedReferences);
    }

    private static File resolve(File dir, String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(dir, name);
    }

    private static void readReferences(File fasta, List<String> ids, List<NucleotideSequence> sequences) throws IOException {
        try {
            StreamingIterator<NucleotideSequenceFastaRecord> iter = new NucleotideSequenceFastaFileDataStoreBuilder(fasta).build().iterator();
            try {
                while (iter.hasNext()) {
                    NucleotideSequenceFastaRecord record = iter.next();
                    ids.add(record.getId());
                    sequences.add(new NucleotideSequenceBuilder(record.getSequence()).ungap().build());
                }
            } finally {
                iter.close();
            }
        } catch (DataStoreException e) {
            throw new IOException("could not read reference file " + fasta, e);
        }
    }
}
