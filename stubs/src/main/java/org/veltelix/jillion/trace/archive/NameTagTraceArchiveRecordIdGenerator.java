package org.veltelix.jillion.trace.archive;

/** Ids records by their trace_name. */
public class NameTagTraceArchiveRecordIdGenerator implements TraceArchiveRecordIdGenerator {
    @Override
    public String generateIdFor(TraceArchiveRecord record) {
        return record.getAttribute(TraceInfoField.TRACE_NAME);
    }
}
