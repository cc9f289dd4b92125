// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive2;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of one trace being added to a {@link TraceArchiveWriter}, in the order put. */
public final class TraceArchiveRecordBuilder {
    private final Map<TraceInfoField, String> fields = new LinkedHashMap<TraceInfoField, String>();

    TraceArchiveRecordBuilder() {
    }

    public TraceArchiveRecordBuilder put(TraceInfoField field, String value) {
        fields.put(field, value);
        return this;
    }

    public TraceArchiveRecordBuilder putAll(Map<TraceInfoField, String> values) {
        fields.putAll(values);
        return this;
    }

    Map<TraceInfoField, String> getFields() {
        return fields;
    }
}
