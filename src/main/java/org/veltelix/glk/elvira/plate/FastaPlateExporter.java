/*
 * Writes each well that has a cloning system as two FASTA records, forward and reverse, named by
 * the naming strategy and commented with the well and direction. With interleaving on, each
 * reverse record follows its forward record directly. With it off, reverse records are held in
 * memory and written after every forward record, across all plates, when the exporter is closed.
 * Plate boundaries leave no mark in the output.
 */
package org.veltelix.glk.elvira.plate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.Well;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecord;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordBuilder;
import org.veltelix.jillion.fasta.nt.NucleotideSequenceFastaRecordWriter;

public class FastaPlateExporter implements PlateExporter{

    private final NucleotideSequenceFastaRecordWriter out;
    private final boolean interleaveForwardAndReverse;
    /**
     * Only created when not interleaving; stays null otherwise and is used only on that path.
     */
    private List<NucleotideSequenceFastaRecord> reverseData=null;
    
    private final PrimerNameStrategy namingStrategy;
    public FastaPlateExporter(NucleotideSequenceFastaRecordWriter out,
            PrimerNameStrategy namingStrategy, boolean interleaveForwardAndReverse){
        this.out =out;
        this.namingStrategy = namingStrategy;
        this.interleaveForwardAndReverse = interleaveForwardAndReverse;
        if(!interleaveForwardAndReverse){
            reverseData = new ArrayList<NucleotideSequenceFastaRecord>();
        }
    }
    @Override
    public void close() throws IOException {
        // Example without interleaving for wells A and B: the output order is A forward, B
        // forward, A reverse, B reverse.
        if(!interleaveForwardAndReverse){
            for(NucleotideSequenceFastaRecord fasta : reverseData){
                out.write(fasta);
            }
        }
        out.close();
        
    }

    @Override
    public void beginNewPlate(String plateName) {
        //no-op        
    }

    @Override
    public void exportWell(Well well) {
        CloningSystem cs = well.getCloningSystem();
        // Wells without a cloning system produce no records.
        if(cs==null){
            return;
        }
        try {
            exportNonBlankWell(well,cs);
        } catch (IOException e) {
            // exportWell cannot throw IOException, so write failures surface as an unchecked
            // exception naming the cloning system.
            throw new IllegalStateException("error writing out fasta record(s) for cloning system"+ cs, e);
        }
        
    }

    private void exportNonBlankWell(Well well, CloningSystem cs) throws IOException {
        final TrimSequence forward = cs.getRepresentativeTrimSequence(SequenceDirection.FORWARD);
        final TrimSequence reverse = cs.getRepresentativeTrimSequence(SequenceDirection.REVERSE);
        final NucleotideSequenceFastaRecord forwardFasta = new NucleotideSequenceFastaRecordBuilder(namingStrategy.getPrimerNameFor(well, SequenceDirection.FORWARD), forward.getSequence())
                                .comment(well.toString() +" "+ SequenceDirection.FORWARD)
                                .build();
        final NucleotideSequenceFastaRecord reverseFasta = new NucleotideSequenceFastaRecordBuilder(namingStrategy.getPrimerNameFor(well, SequenceDirection.REVERSE), reverse.getSequence())
                .comment(well.toString() +" "+ SequenceDirection.REVERSE)
                .build();
        
        // The forward record is always written at once; only where the reverse record goes depends
        // on the mode.
        out.write(forwardFasta);
        if(interleaveForwardAndReverse){
            out.write(reverseFasta);
        }else{
            reverseData.add(reverseFasta);
        }
    }
    @Override
    public void endPlate() {
        //no-op    
    }

}
