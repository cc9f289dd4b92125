// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.tasm;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.veltelix.jillion.assembly.AssembledRead;
import org.veltelix.jillion.assembly.AssemblyUtil;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.core.util.iter.StreamingIterator;

/**
 * Writes TIGR tasm records: "key&lt;TAB&gt;value" lines per contig, then one block per read,
 * blocks separated by blank lines. Contigs are separated by a line holding "|".
 */
public final class TasmFileWriter {

    private TasmFileWriter() {
    }

    public static void write(TasmContig contig, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        NucleotideSequence consensus = contig.getConsensusSequence();
        Map<TasmContigAttribute, String> attributes = contig.getAttributes();
        for (TasmContigAttribute attribute : TasmContigAttribute.values()) {
            String value = attribute == TasmContigAttribute.GAPPED_CONSENSUS ? consensus.toString() : attributes.get(attribute);
            if (value != null) {
                sb.append(attribute.getKey()).append('\t').append(value).append('\n');
            }
        }
        StreamingIterator<AssembledRead> iter = contig.getReadIterator();
        try {
            while (iter.hasNext()) {
                AssembledRead read = iter.next();
                Range ungapped = AssemblyUtil.toUngappedRange(consensus, read.asRange());
                Range valid = read.getReadInfo().getValidRange();
                boolean reverse = read.getDirection() == Direction.REVERSE;
                sb.append('\n');
                sb.append("seq_name\t").append(read.getId()).append('\n');
                sb.append("asm_lend\t").append(ungapped.getBegin() + 1).append('\n');
                sb.append("asm_rend\t").append(ungapped.getEnd() + 1).append('\n');
                sb.append("seq_lend\t").append((reverse ? valid.getEnd() : valid.getBegin()) + 1).append('\n');
                sb.append("seq_rend\t").append((reverse ? valid.getBegin() : valid.getEnd()) + 1).append('\n');
                sb.append("best\t0\n");
                sb.append("comment\t\n");
                sb.append("db\t\n");
                sb.append("offset\t").append(read.getGappedStartOffset()).append('\n');
                sb.append("lsequence\t").append(read.getNucleotideSequence().toString()).append('\n');
            }
        } finally {
            iter.close();
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Written between two contigs. */
    public static void writeContigSeparator(OutputStream out) throws IOException {
        out.write("|\n".getBytes(StandardCharsets.UTF_8));
    }
}
