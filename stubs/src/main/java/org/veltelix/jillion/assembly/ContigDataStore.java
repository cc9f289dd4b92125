// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly;

import org.veltelix.jillion.core.datastore.DataStore;

/** A data store of contigs. */
public interface ContigDataStore<R extends AssembledRead, C extends Contig<R>> extends DataStore<C> {

}
