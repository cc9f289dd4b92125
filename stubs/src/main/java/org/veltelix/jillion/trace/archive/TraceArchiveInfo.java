package org.veltelix.jillion.trace.archive;

import org.veltelix.jillion.core.datastore.DataStore;

/** The records of a TRACEINFO.xml file, by generated id, iterated in file order. */
public interface TraceArchiveInfo extends DataStore<TraceArchiveRecord> {
}
