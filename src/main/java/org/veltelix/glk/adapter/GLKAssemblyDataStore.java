package org.veltelix.glk.adapter;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.ContigDataStore;

/**
 * The GLK assemblies (contigs) of a project as a contig datastore, keyed by assembly id.
 */
public interface GLKAssemblyDataStore extends ContigDataStore<AssembledRead, ContigAdapter> {

}
