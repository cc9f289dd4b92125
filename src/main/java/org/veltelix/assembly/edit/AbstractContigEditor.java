package org.veltelix.assembly.edit;

import java.util.Collection;
import java.util.List;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

/**
 * Edits contigs: tears a contig into sub-contigs and adds trimmed reads to new contigs.
 *
 * @param <R> the read type.
 * @param <C> the contig type.
 * @param <B> the contig builder type.
 */
public abstract class AbstractContigEditor<R extends AssembledRead, C extends Contig<R>, B> {

    /**
     * A new, empty contig builder.
     */
    protected abstract B createNewContigBuilder(String contigId, NucleotideSequence consensus);

    /**
     * One new contig per gapped range of the original contig.
     */
    public abstract List<C> tearContig(C originalContig, Collection<Range> newContigRanges);

    /**
     * The id of the sub-contig of the original contig that covers the given gapped range.
     */
    protected abstract String createNewContigId(String originalContigId, NucleotideSequence originalContigConsensus, Range subContigRange);

    /**
     * Adds the part of the read in the new gapped read range (original contig coordinates) to the
     * builder, shifted left by contigLeftShiftAmount.
     */
    protected abstract void addRead(B contigBuilder, R readToAdd, Range newReadRange, long contigLeftShiftAmount);
}
