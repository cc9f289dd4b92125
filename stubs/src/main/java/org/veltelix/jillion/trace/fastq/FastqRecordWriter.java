// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.fastq;

import java.io.Closeable;
import java.io.IOException;

/** Writes FASTQ records. */
public interface FastqRecordWriter extends Closeable {
    void write(FastqRecord record) throws IOException;
}
