// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.clc.cas;

import java.io.IOException;
import java.util.List;

/**
 * Called back by {@link CasParser} with the parts of a .cas file, in file order.
 */
public interface CasFileVisitor {

    /**
     * The reference and read file names as the .cas file lists them (relative names are relative
     * to the directory of the .cas file).
     */
    void visitFileNames(List<String> referenceFileNames, List<String> readFileNames) throws IOException;

    /**
     * Called once per read, in read order.
     *
     * @param match the read's alignment, or null when the read matches nowhere.
     */
    void visitRead(CasMatch match) throws IOException;

    /** The last call. */
    void visitEnd();
}
