// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

import java.util.LinkedHashMap;
import java.util.Map;

import org.veltelix.jillion.core.datastore.DataStoreUtil;

/** Collects records by id, in the order they are added, into a {@link TraceArchiveInfo}. */
public class DefaultTraceArchiveInfoBuilder {
    private final Map<String, TraceArchiveRecord> records = new LinkedHashMap<String, TraceArchiveRecord>();

    public DefaultTraceArchiveInfoBuilder() {
    }

    void put(String id, TraceArchiveRecord record) {
        records.put(id, record);
    }

    TraceArchiveInfo build() {
        return DataStoreUtil.adapt(TraceArchiveInfo.class, new LinkedHashMap<String, TraceArchiveRecord>(records));
    }
}
