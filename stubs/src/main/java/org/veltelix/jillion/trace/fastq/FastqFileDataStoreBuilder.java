// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreProviderHint;
import org.veltelix.jillion.core.datastore.DataStoreUtil;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/**
 * Reads a FASTQ file into a {@link FastqDataStore}. A record is an {@code @id [comment]} line,
 * the bases (on one or more lines), a {@code +} line, then as many quality characters as bases.
 * The quality codec defaults to {@link FastqQualityCodec#SANGER}.
 */
public final class FastqFileDataStoreBuilder {
    private final File fastqFile;
    private FastqQualityCodec codec = FastqQualityCodec.SANGER;

    public FastqFileDataStoreBuilder(File fastqFile) {
        this.fastqFile = fastqFile;
    }

    /** Records are always held in memory; the hint changes nothing. */
    public FastqFileDataStoreBuilder hint(DataStoreProviderHint hint) {
        return this;
    }

    public FastqFileDataStoreBuilder qualityCodec(FastqQualityCodec codec) {
        this.codec = codec;
        return this;
    }

    public FastqDataStore build() throws IOException {
        Map<String, FastqRecord> records = new LinkedHashMap<String, FastqRecord>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fastqFile), IOUtil.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (!line.startsWith("@")) {
                    throw new IOException("invalid FASTQ record header in " + fastqFile + ": " + line);
                }
                String[] idAndComment = line.substring(1).trim().split("\\s+", 2);
                StringBuilder bases = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.startsWith("+")) {
                    bases.append(line.trim());
                }
                if (line == null) {
                    throw new IOException("FASTQ record " + idAndComment[0] + " has no quality line");
                }
                StringBuilder qualities = new StringBuilder();
                while (qualities.length() < bases.length() && (line = reader.readLine()) != null) {
                    qualities.append(line.trim());
                }
                if (qualities.length() != bases.length()) {
                    throw new IOException("FASTQ record " + idAndComment[0] + " has " + bases.length()
                            + " bases but " + qualities.length() + " qualities");
                }
                FastqRecord record = new FastqRecordBuilder(idAndComment[0],
                        new NucleotideSequenceBuilder(bases.toString()).build(),
                        codec.decode(qualities.toString()))
                        .comment(idAndComment.length > 1 ? idAndComment[1] : null)
                        .build();
                records.put(record.getId(), record);
            }
        } finally {
            IOUtil.closeAndIgnoreErrors(reader);
        }
        return DataStoreUtil.adapt(FastqDataStore.class, records);
    }
}
