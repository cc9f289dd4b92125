// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

/** One {@code <trace>} record of a TRACEINFO.xml file. */
public interface TraceArchiveRecord {
    /** The field's value, or null when the record lacks it. */
    String getAttribute(TraceInfoField field);

    boolean contains(TraceInfoField field);
}
