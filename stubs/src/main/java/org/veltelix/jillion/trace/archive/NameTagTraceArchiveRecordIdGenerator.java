// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

/** Ids records by their trace_name. */
public class NameTagTraceArchiveRecordIdGenerator implements TraceArchiveRecordIdGenerator {
    @Override
    public String generateIdFor(TraceArchiveRecord record) {
        return record.getAttribute(TraceInfoField.TRACE_NAME);
    }
}
