// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

/** Chooses the id under which a record is kept in a {@link TraceArchiveInfo}. */
public interface TraceArchiveRecordIdGenerator {
    String generateIdFor(TraceArchiveRecord record);
}
