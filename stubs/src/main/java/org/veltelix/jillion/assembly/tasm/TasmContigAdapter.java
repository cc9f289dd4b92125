// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.tasm;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.Contig;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.residue.nt.NucleotideSequenceBuilder;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/** A tasm contig over a contig with reads; read count, coverage and consensus come from the contig. */
public final class TasmContigAdapter implements TasmContig {
    private final Contig<? extends AssembledRead> contig;
    private final Map<TasmContigAttribute, String> attributes;

    private TasmContigAdapter(Contig<? extends AssembledRead> contig, Map<TasmContigAttribute, String> attributes) {
        this.contig = contig;
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    @Override
    public String getId() {
        return contig.getId();
    }

    @Override
    public NucleotideSequence getConsensusSequence() {
        return contig.getConsensusSequence();
    }

    @Override
    public long getNumberOfReads() {
        return contig.getNumberOfReads();
    }

    @Override
    public AssembledRead getRead(String id) {
        return contig.getRead(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public StreamingIterator<AssembledRead> getReadIterator() {
        return (StreamingIterator<AssembledRead>) contig.getReadIterator();
    }

    @Override
    public Map<TasmContigAttribute, String> getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final Contig<? extends AssembledRead> contig;
        private final Map<TasmContigAttribute, String> attributes = new EnumMap<TasmContigAttribute, String>(TasmContigAttribute.class);

        public Builder(Contig<? extends AssembledRead> contig) {
            this.contig = contig;
        }

        public Builder withMethod(String method) {
            attributes.put(TasmContigAttribute.METHOD, method);
            return this;
        }

        public Builder withEditInfo(String user, Date date) {
            attributes.put(TasmContigAttribute.EDIT_PERSON, user);
            attributes.put(TasmContigAttribute.EDIT_DATE, new SimpleDateFormat("MM/dd/yy hh:mm:ss aa", Locale.US).format(date));
            return this;
        }

        public Builder withComment(String comment) {
            attributes.put(TasmContigAttribute.COMMENT, comment);
            return this;
        }

        public Builder withCommonName(String commonName) {
            attributes.put(TasmContigAttribute.COM_NAME, commonName);
            return this;
        }

        public Builder withAssembleId(String assemblyId) {
            attributes.put(TasmContigAttribute.ASMBL_ID, assemblyId);
            return this;
        }

        public Builder withCeleraAssemblerContigId(String caContigId) {
            attributes.put(TasmContigAttribute.CA_CONTIG_ID, caContigId);
            return this;
        }

        public TasmContigAdapter build() throws IOException {
            Map<TasmContigAttribute, String> all = new EnumMap<TasmContigAttribute, String>(attributes);
            NucleotideSequence consensus = contig.getConsensusSequence();
            long readBases = 0;
            StreamingIterator<? extends AssembledRead> iter = contig.getReadIterator();
            try {
                while (iter.hasNext()) {
                    readBases += iter.next().getGappedLength();
                }
            } finally {
                iter.close();
            }
            double coverage = consensus.getLength() == 0 ? 0 : readBases / (double) consensus.getLength();
            all.put(TasmContigAttribute.AVG_COVERAGE, String.format("%.2f", coverage));
            all.put(TasmContigAttribute.NUMBER_OF_READS, Long.toString(contig.getNumberOfReads()));
            all.put(TasmContigAttribute.UNGAPPED_CONSENSUS, new NucleotideSequenceBuilder(consensus).ungap().toString());
            return new TasmContigAdapter(contig, all);
        }
    }
}
