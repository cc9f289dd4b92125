/*
 * Writes one tab-separated BCP line for each read of a contig. It takes the full-length basecalls,
 * qualities and positions from three data stores, each keyed by read id. The data stores and the
 * output stream are given to the constructor, and writeBcpDataFor can be called for several
 * contigs on the same writer. The edit date is fixed when the writer is built. The output stream
 * is never closed here, so the caller keeps ownership of it.
 */
package org.veltelix.glk.elvira.assembly;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.veltelix.glk.encoders.DefaultPositionsEncoder;
import org.veltelix.glk.encoders.DefaultQualitiesEncoder;
import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.qual.PhredQuality;
import org.veltelix.jillion.core.qual.QualitySequenceDataStore;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceDataStore;
import org.veltelix.jillion.core.util.JoinedStringBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;
import org.veltelix.jillion.trace.sanger.Position;
import org.veltelix.jillion.trace.sanger.PositionSequence;
import org.veltelix.jillion.trace.sanger.PositionSequenceFastaDataStore;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TigrSequenceBCPWriter {
    private final NucleotideSequenceDataStore fullLengthBasecallDataStore;
    private final QualitySequenceDataStore qualityDataStore;
    private final PositionSequenceFastaDataStore positionDataStore;
    private final OutputStream bcpOut;
    /**
     * The date is formatted once, when the writer is built, so every line from one writer shares
     * it.
     */
    private final String editDate;

    /**
     * The pattern gives month/day/two-digit year, then time on a 12-hour clock with an AM/PM
     * marker.
     */
    private static final DateTimeFormatter EDIT_DATE_FORMATTER = DateTimeFormat.forPattern("MM/dd/yy hh:mm:ss aa");


    private final DefaultPositionsEncoder tigrPositionsEncoder = new DefaultPositionsEncoder();
    private final DefaultQualitiesEncoder tigrQualitiesEncoder = new DefaultQualitiesEncoder();

    public TigrSequenceBCPWriter(NucleotideSequenceDataStore fullLengthBasecallDataStore, QualitySequenceDataStore qualityDataStore, PositionSequenceFastaDataStore positionDataStore, OutputStream bcpOut){
        this.fullLengthBasecallDataStore = fullLengthBasecallDataStore;
        this.qualityDataStore = qualityDataStore;
        this.positionDataStore = positionDataStore;
        this.bcpOut = bcpOut;
        this.editDate = EDIT_DATE_FORMATTER.print(DateTimeUtils.currentTimeMillis());
    }

    /**
     * Reads are taken from the contig's iterator one at a time, and one line is written for each
     * read in iteration order. A failed lookup or write stops the loop, but the iterator is still
     * closed.
     */
    public void writeBcpDataFor(Contig<? extends AssembledRead> contig) throws DataStoreException, IOException {
        StreamingIterator<? extends AssembledRead> iter=null;
        try {
            iter = contig.getReadIterator();
            while(iter.hasNext()){
                AssembledRead read =iter.next();
                String seqname  =read.getId();
                Range validRange=read.getReadInfo().getValidRange();

                List<String> columns = new ArrayList<String>();
                columns.add(read.getId());

                // The valid range's residue-based begin and end are added four times, giving eight
                // columns: a range of 5..400 gives 5, 400, 5, 400, 5, 400, 5, 400.
                for(int i=0; i <4; i++){
                    columns.add(String.valueOf(validRange.getBegin(Range.CoordinateSystem.RESIDUE_BASED)));
                    columns.add(String.valueOf(validRange.getEnd(Range.CoordinateSystem.RESIDUE_BASED)));
                }
                columns.add("0");
                columns.add("0");
                // All three stores are looked up by the same read id, so each read must be present
                // in each of them.
                columns.add(fullLengthBasecallDataStore.get(seqname).toString());

               // The qualities are turned into an array before they are passed to the encoder.
               columns.add(tigrQualitiesEncoder.encode(PhredQuality.toArray(qualityDataStore.get(seqname))));

                columns.add(tigrPositionsEncoder.encode(toArray(positionDataStore.get(seqname).getSequence())));
                columns.add(editDate);
                columns.add("0");
                // The 16 columns are joined with tabs, ended with a newline and written as UTF-8.
                bcpOut.write(
                        String.format("%s\n",
                                new JoinedStringBuilder(columns)
                                        .glue("\t")
                                        .build()
                                        ).getBytes(IOUtil.UTF_8)
                );

            }
        }finally{
            // This runs even when a lookup or write throws, so the read iterator is always
            // released.
            IOUtil.closeAndIgnoreErrors(iter);
        }

    }
    /**
     * The array is sized from the sequence length, and each position's value is narrowed through
     * IOUtil.toSignedShort in iteration order.
     */
    private short[] toArray(PositionSequence sequence) {

        short[] shorts = new short[(int)sequence.getLength()];
        int i=0;
        for(Position pos : sequence){
            shorts[i] =IOUtil.toSignedShort(pos.getValue());
            i++;
        }
        return shorts;
    }
}
