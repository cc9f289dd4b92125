package org.veltelix.jillion.assembly.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.core.Direction;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

public class AceFileParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What TearAceFile streams on: raw lines with their ends, CO line first, skipped contigs too. */
    @Test
    public void everyRawLineReachesVisitLineInOrderAroundContigEvents() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "a.ace"));
        final StringBuilder raw = new StringBuilder();
        final List<String> events = new ArrayList<String>();
        AceFileParser.parse(ace, new AbstractAceFileVisitorContigBuilder() {
            @Override
            public boolean shouldParseContig(String contigId, int numberOfBases, int numberOfReads, int numberOfBaseSegments,
                    boolean reverseComplimented) {
                events.add("begin " + contigId);
                return !contigId.equals("HA_1_20");
            }

            @Override
            public void visitLine(String line) {
                raw.append(line);
                if (line.startsWith("CO ")) {
                    events.add("line " + line.trim());
                }
                super.visitLine(line);
            }

            @Override
            protected void visitContig(AceContigBuilder contigBuilder) {
                events.add("contig " + contigBuilder.getContigId() + " " + contigBuilder.getAllAssembledReadBuilders().size());
            }

            @Override
            public EndContigReturnCode getEndContigReturnCode() {
                events.add("end");
                return EndContigReturnCode.KEEP_PARSING;
            }
        });
        assertEquals(SampleAce.TEXT, raw.toString());
        assertEquals("[line CO HA_1_20 24 2 0 U, begin HA_1_20, end, line CO NA_1_10 10 1 0 U, begin NA_1_10, contig NA_1_10 1, end]",
                events.toString());
    }

    @Test
    public void readsComeWithValidRangeInTheirOwnOrientation() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "a.ace"));
        final List<String> reads = new ArrayList<String>();
        AceFileParser.parse(ace, new AbstractAceFileVisitor() {
            @Override
            protected void visitNewContig(String contigId, NucleotideSequence consensus, int numberOfBases, int numberOfReads,
                    boolean isComplemented) {
                reads.add(contigId + " " + consensus);
            }

            @Override
            protected void visitAceRead(String readId, NucleotideSequence validBasecalls, int offset, Direction dir, Range validRange,
                    PhdInfo phdInfo, int ungappedFullLength) {
                reads.add(readId + " " + validBasecalls + " " + offset + " " + dir + " " + validRange.getBegin() + "-"
                        + validRange.getEnd() + " " + phdInfo.getPhdName() + " " + ungappedFullLength);
            }
        });
        assertEquals("HA_1_20 ACGTACGTAC----GTACGTACGT", reads.get(0));
        assertEquals("r1 ACGTACGTACAAAAGTACGTACGT 0 FORWARD 0-23 r1.phd.1 24", reads.get(1));
        // QA 3..20 of a 22-base reverse read: 2..19 in contig orientation, 2..19 reversed as well
        assertEquals("r2 ACGTACAAAAGTACGTAC 4 REVERSE 2-19 r2.phd.1 22", reads.get(2));
        assertTrue(reads.get(3).startsWith("NA_1_10"));
    }
}
