// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.trace.frg;

import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/** A Celera Assembler fragment (FRG record): a read with its clear ranges and library. */
public interface Fragment {
    String getId();

    String getComment();

    NucleotideSequence getNucleotideSequence();

    QualitySequence getQualitySequence();

    /** The quality clear range (CLR). */
    Range getValidRange();

    /** The vector clear range (CLV). */
    Range getVectorClearRange();

    Library getLibrary();

    String getLibraryId();
}
