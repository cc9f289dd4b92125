// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.tasm;

import java.util.Map;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;

/** A contig with its tasm attributes. */
public interface TasmContig extends Contig<AssembledRead> {

    Map<TasmContigAttribute, String> getAttributes();
}
