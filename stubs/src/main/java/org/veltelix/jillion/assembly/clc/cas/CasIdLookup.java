// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.util.List;

/**
 * Names of the references of a .cas file, by reference number.
 */
public final class CasIdLookup {
    private final List<String> ids;

    CasIdLookup(List<String> ids) {
        this.ids = ids;
    }

    /** The id (FASTA id) of the reference with this number. */
    public String getLookupIdFor(long casReferenceId) {
        return ids.get((int) casReferenceId);
    }
}
