// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.ace;

import java.util.Map;

import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

final class DefaultAceContig implements AceContig {
    private final String id;
    private final NucleotideSequence consensus;
    private final Map<String, AceAssembledRead> reads;
    private final boolean complemented;

    DefaultAceContig(String id, NucleotideSequence consensus, Map<String, AceAssembledRead> reads, boolean complemented) {
        this.id = id;
        this.consensus = consensus;
        this.reads = reads;
        this.complemented = complemented;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public NucleotideSequence getConsensusSequence() {
        return consensus;
    }

    @Override
    public long getNumberOfReads() {
        return reads.size();
    }

    @Override
    public AceAssembledRead getRead(String readId) {
        return reads.get(readId);
    }

    @Override
    public StreamingIterator<AceAssembledRead> getReadIterator() {
        return IteratorUtil.createStreamingIterator(reads.values().iterator());
    }

    @Override
    public boolean isComplemented() {
        return complemented;
    }
}
