// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

import java.io.File;

/** Ids records by the file name (without folders) of their trace_file. */
public class TraceFileNameArchiveRecordIdGenerator implements TraceArchiveRecordIdGenerator {
    @Override
    public String generateIdFor(TraceArchiveRecord record) {
        String traceFile = record.getAttribute(TraceInfoField.TRACE_FILE);
        return traceFile == null ? null : new File(traceFile).getName();
    }
}
