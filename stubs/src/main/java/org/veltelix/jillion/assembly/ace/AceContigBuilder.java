// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** Mutable ace contig: a gapped consensus and reads, kept in the order they were added. */
public final class AceContigBuilder {
    private String contigId;
    private final NucleotideSequenceBuilder consensusBuilder;
    private final Map<String, AceAssembledReadBuilder> reads = new LinkedHashMap<String, AceAssembledReadBuilder>();
    private boolean complemented;

    public AceContigBuilder(String contigId, NucleotideSequence gappedConsensus) {
        this.contigId = contigId;
        this.consensusBuilder = new NucleotideSequenceBuilder(gappedConsensus);
    }

    /** A copy of the contig, consensus and reads, that can be changed independently. */
    public AceContigBuilder(AceContig copyFrom) {
        this(copyFrom.getId(), copyFrom.getConsensusSequence());
        this.complemented = copyFrom.isComplemented();
        StreamingIterator<AceAssembledRead> iter = copyFrom.getReadIterator();
        while (iter.hasNext()) {
            AceAssembledRead read = iter.next();
            reads.put(read.getId(), new AceAssembledReadBuilder(read));
        }
    }

    public Collection<AceAssembledReadBuilder> getAllAssembledReadBuilders() {
        return reads.values();
    }

    public AceContigBuilder removeRead(String readId) {
        reads.remove(readId);
        return this;
    }

    public NucleotideSequenceBuilder getConsensusBuilder() {
        return consensusBuilder;
    }

    public String getContigId() {
        return contigId;
    }

    public AceContigBuilder setContigId(String contigId) {
        this.contigId = contigId;
        return this;
    }

    AceContigBuilder setComplemented(boolean complemented) {
        this.complemented = complemented;
        return this;
    }

    /**
     * Adds a read.
     *
     * @param validBases the gapped bases of the read's valid range, in contig orientation
     * @param gappedOffset the gapped contig offset of the first valid base
     * @param validRange the ungapped valid range in the read's own orientation
     */
    public AceContigBuilder addRead(String readId, NucleotideSequence validBases, int gappedOffset, Direction dir, Range validRange,
            PhdInfo phdInfo, int ungappedFullLength) {
        if (validRange.getEnd() >= ungappedFullLength) {
            throw new IllegalArgumentException("valid range " + validRange + " of read " + readId + " beyond its length " + ungappedFullLength);
        }
        reads.put(readId, new AceAssembledReadBuilder(readId, validBases, gappedOffset, dir, validRange, phdInfo, ungappedFullLength));
        return this;
    }

    /**
     * One new builder per gapped range, keyed by that range in ascending order. Each gets the
     * consensus of its range and the reads that touch it, cut to the range and shifted so that
     * the range begin is offset 0. Reads touching no range are left out. This builder is not
     * changed.
     */
    public Map<Range, AceContigBuilder> split(Collection<Range> gappedRanges) {
        Map<Range, AceContigBuilder> map = new TreeMap<Range, AceContigBuilder>(new Comparator<Range>() {
            @Override
            public int compare(Range a, Range b) {
                int c = Long.compare(a.getBegin(), b.getBegin());
                return c != 0 ? c : Long.compare(a.getEnd(), b.getEnd());
            }
        });
        NucleotideSequence consensus = consensusBuilder.build();
        for (Range range : gappedRanges) {
            AceContigBuilder sub = new AceContigBuilder(contigId,
                    new NucleotideSequenceBuilder(consensus).trim(range).build());
            sub.complemented = complemented;
            for (AceAssembledReadBuilder read : reads.values()) {
                if (!read.asRange().intersects(range)) {
                    continue;
                }
                AceAssembledReadBuilder copy = read.copy();
                if (copy.trimTo(range)) {
                    copy.shift(-range.getBegin());
                    sub.reads.put(copy.getId(), copy);
                }
            }
            map.put(range, sub);
        }
        return map;
    }

    public AceContig build() {
        NucleotideSequence consensus = consensusBuilder.build();
        Map<String, AceAssembledRead> built = new LinkedHashMap<String, AceAssembledRead>();
        for (AceAssembledReadBuilder read : reads.values()) {
            built.put(read.getId(), read.build(consensus));
        }
        return new DefaultAceContig(contigId, consensus, built, complemented);
    }
}
