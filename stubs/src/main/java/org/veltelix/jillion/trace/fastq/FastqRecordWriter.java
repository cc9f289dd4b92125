package org.veltelix.jillion.trace.fastq;

import java.io.Closeable;
import java.io.IOException;

/** Writes FASTQ records. */
public interface FastqRecordWriter extends Closeable {
    void write(FastqRecord record) throws IOException;
}
