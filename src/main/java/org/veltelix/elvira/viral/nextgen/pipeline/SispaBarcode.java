/*
 * Pairs a barcode name with a nucleotide sequence that is parsed once, in the constructor. Callers
 * then reuse the built sequence without parsing it again.
 */
package org.veltelix.elvira.viral.nextgen.pipeline;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;

/**
 * A named SISPA barcode sequence. Barcodes sort by name.
 */
public final class SispaBarcode implements Comparable<SispaBarcode> {
    private final String name;
    private final NucleotideSequence sequence;

    public SispaBarcode(String name, String sequence) {
        this.name = name;
        this.sequence = new NucleotideSequenceBuilder(sequence).build();
    }

    public String getName() {
        return name;
    }

    public NucleotideSequence getSequence() {
        return sequence;
    }

    @Override
    public int compareTo(SispaBarcode o) {
        // Orders by name alone, so two barcodes with the same name and different sequences compare
        // as 0. A null name on either side throws here.
        return name.compareTo(o.name);
    }
}
