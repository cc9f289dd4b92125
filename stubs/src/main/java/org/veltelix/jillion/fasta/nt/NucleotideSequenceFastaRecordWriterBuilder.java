// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.fasta.nt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/**
 * Builds a writer of FASTA records: a ">id comment" defline, then the bases
 * (gaps as '-', IUPAC codes as they are) in lines of 60.
 */
public final class NucleotideSequenceFastaRecordWriterBuilder {
    private static final int LINE_LENGTH = 60;

    private final File file;
    private final OutputStream out;

    public NucleotideSequenceFastaRecordWriterBuilder(File outputFile) {
        this.file = outputFile;
        this.out = null;
    }

    public NucleotideSequenceFastaRecordWriterBuilder(OutputStream out) {
        this.file = null;
        this.out = out;
    }

    public NucleotideSequenceFastaRecordWriter build() throws IOException {
        OutputStream stream = out;
        if (file != null) {
            File parent = file.getAbsoluteFile().getParentFile();
            IOUtil.mkdirs(parent);
            stream = new FileOutputStream(file);
        }
        return new DefaultWriter(new BufferedWriter(new OutputStreamWriter(stream, IOUtil.UTF_8)));
    }

    private static final class DefaultWriter implements NucleotideSequenceFastaRecordWriter {
        private final Writer writer;
        private boolean closed;

        DefaultWriter(Writer writer) {
            this.writer = writer;
        }

        @Override
        public void write(NucleotideSequenceFastaRecord record) throws IOException {
            write(record.getId(), record.getSequence(), record.getComment());
        }

        @Override
        public void write(String id, NucleotideSequence sequence) throws IOException {
            write(id, sequence, null);
        }

        @Override
        public void write(String id, NucleotideSequence sequence, String comment) throws IOException {
            if (closed) {
                throw new IOException("writer is closed");
            }
            StringBuilder sb = new StringBuilder(">").append(id);
            if (comment != null) {
                sb.append(' ').append(comment);
            }
            sb.append('\n');
            String bases = sequence.toString();
            for (int i = 0; i < bases.length(); i += LINE_LENGTH) {
                sb.append(bases, i, Math.min(bases.length(), i + LINE_LENGTH)).append('\n');
            }
            writer.write(sb.toString());
        }

        @Override
        public void close() throws IOException {
            if (!closed) {
                closed = true;
                writer.close();
            }
        }
    }
}
