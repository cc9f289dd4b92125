// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.tasm;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.IteratorUtil;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** A tasm contig of consensus and attributes only, without reads ("annotation tasm"). */
public final class DefaultTasmContig implements TasmContig {
    private final String id;
    private final NucleotideSequence consensus;
    private final Map<TasmContigAttribute, String> attributes;

    private DefaultTasmContig(String id, NucleotideSequence consensus, Map<TasmContigAttribute, String> attributes) {
        this.id = id;
        this.consensus = consensus;
        this.attributes = Collections.unmodifiableMap(attributes);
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
        return 0;
    }

    @Override
    public AssembledRead getRead(String readId) {
        return null;
    }

    @Override
    public StreamingIterator<AssembledRead> getReadIterator() {
        return IteratorUtil.createStreamingIterator(Collections.<AssembledRead>emptyList().iterator());
    }

    @Override
    public Map<TasmContigAttribute, String> getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final String contigId;
        private final NucleotideSequenceBuilder consensusBuilder;
        private final Map<TasmContigAttribute, String> attributes = new EnumMap<TasmContigAttribute, String>(TasmContigAttribute.class);

        public Builder(String contigId, NucleotideSequence gappedConsensus) {
            this.contigId = contigId;
            this.consensusBuilder = new NucleotideSequenceBuilder(gappedConsensus);
        }

        public Builder addAttribute(TasmContigAttribute attribute, String value) {
            attributes.put(attribute, value);
            return this;
        }

        public NucleotideSequenceBuilder getConsensusBuilder() {
            return consensusBuilder;
        }

        public DefaultTasmContig build() {
            return new DefaultTasmContig(contigId, consensusBuilder.build(),
                    new EnumMap<TasmContigAttribute, String>(attributes));
        }
    }
}
