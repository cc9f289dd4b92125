// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.ContigDataStore;

/** The contigs of an ace file. */
public interface AceFileContigDataStore extends ContigDataStore<AceAssembledRead, AceContig> {

}
