// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.archive;

import org.veltelix.jillion.core.datastore.DataStore;

/** The records of a TRACEINFO.xml file, by generated id, iterated in file order. */
public interface TraceArchiveInfo extends DataStore<TraceArchiveRecord> {
}
