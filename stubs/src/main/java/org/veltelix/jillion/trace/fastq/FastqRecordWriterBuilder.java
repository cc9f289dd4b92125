// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.veltelix.jillion.core.io.IOUtil;

/** Builds a writer of 4-line FASTQ records with Sanger (Phred+33) qualities. */
public final class FastqRecordWriterBuilder {
    private final File outputFile;

    public FastqRecordWriterBuilder(File outputFile) {
        this.outputFile = outputFile;
    }

    public FastqRecordWriter build() throws IOException {
        final Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), IOUtil.UTF_8));
        return new FastqRecordWriter() {
            @Override
            public void write(FastqRecord record) throws IOException {
                out.write("@" + record.getId());
                if (record.getComment() != null) {
                    out.write(" " + record.getComment());
                }
                out.write("\n" + record.getNucleotideSequence() + "\n+\n"
                        + FastqQualityCodec.SANGER.encode(record.getQualitySequence()) + "\n");
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }
}
