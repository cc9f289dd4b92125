package org.veltelix.jillion.assembly.ace;

import org.veltelix.jillion.assembly.ContigDataStore;

/** The contigs of an ace file. */
public interface AceFileContigDataStore extends ContigDataStore<AceAssembledRead, AceContig> {

}
