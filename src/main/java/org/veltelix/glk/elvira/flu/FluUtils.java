/*
 * Shared flu constants: the primer sequences at the two untranslated ends and the set of real
 * segments.
 */
package org.veltelix.glk.elvira.flu;

import java.util.EnumSet;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

public class FluUtils {

    public static NucleotideSequence FLU_UTR_PRIMERS_5_PRIME =new NucleotideSequenceBuilder("CCTTGTTTCTACT").build();
    /**
     * R is the IUPAC code for A or G.
     */
    public static NucleotideSequence FLU_UTR_PRIMERS_3_PRIME = new NucleotideSequenceBuilder("AGCRAAAGCAGG").build();

    public static final EnumSet<FluSegment> POSSIBLE_SEGMENTS = EnumSet.complementOf(EnumSet.of(FluSegment.UNKNOWN));
}
