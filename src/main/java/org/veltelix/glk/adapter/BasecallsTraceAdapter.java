/*
 * Presents a stored Basecalls record as a Sanger trace. The id is taken from the sequence name
 * once, at construction, and new position, nucleotide and quality sequences are built from the
 * record on each call.
 */
package org.veltelix.glk.adapter;

import org.veltelix.glk.Basecalls;
import org.veltelix.jillion.core.qual.QualitySequence;
import org.veltelix.jillion.core.qual.QualitySequenceBuilder;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.trace.sanger.PositionSequence;
import org.veltelix.jillion.trace.sanger.PositionSequenceBuilder;
import org.veltelix.jillion.trace.sanger.SangerTrace;

public class BasecallsTraceAdapter implements SangerTrace{
    private final Basecalls basecalls;
    private final String id;
    
    public BasecallsTraceAdapter(Basecalls basecalls){
        this.id = basecalls.getSequence().getName();
        this.basecalls = basecalls;
    }

    public String getId() {
        return id;
    }

    public PositionSequence getPositionSequence() {
        return new PositionSequenceBuilder(basecalls.getPositions().getPositions()).build();
       
    }

    public NucleotideSequence getNucleotideSequence() {
        return new NucleotideSequenceBuilder(basecalls.getBases()).build();
    }

    public QualitySequence getQualitySequence() {
        return new QualitySequenceBuilder(basecalls.getQualities().getQualities()).build();
    }

    /**
     * Gives back the same wrapped record held by this adapter.
     */
    public Basecalls asBasecalls(){
        return basecalls;
    }

    /**
     * Reports the value stored in the last position entry, not the number of entries. An empty
     * position array throws ArrayIndexOutOfBoundsException.
     */
    public int getNumberOfTracePositions() {
        short[] positions= basecalls.getPositions().getPositions();
        int lastIndex = positions.length-1;
        return positions[lastIndex];
    }

}
