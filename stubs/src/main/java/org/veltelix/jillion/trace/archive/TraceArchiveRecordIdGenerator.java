package org.veltelix.jillion.trace.archive;

/** Chooses the id under which a record is kept in a {@link TraceArchiveInfo}. */
public interface TraceArchiveRecordIdGenerator {
    String generateIdFor(TraceArchiveRecord record);
}
