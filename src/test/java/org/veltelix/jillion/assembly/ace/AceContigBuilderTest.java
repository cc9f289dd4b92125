package org.veltelix.jillion.assembly.ace;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.core.Range;

public class AceContigBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** TearAceFile's path: split a contig, write it with phds made from the ace, read it back. */
    @Test
    public void splitPieceIsWrittenAndReadBackWithTrimmedReads() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "a.ace"));
        AceContig contig = new AceFileDataStoreBuilder(ace).build().get("HA_1_20");
        AceContigBuilder builder = new AceContigBuilder(contig);
        Map<Range, AceContigBuilder> pieces = builder.split(Arrays.asList(Range.of(2, 21)));
        assertEquals(24, builder.getConsensusBuilder().getLength());
        AceContigBuilder piece = pieces.get(Range.of(2, 21));
        piece.setContigId("HA_3_18");

        File out = new File(tmp.getRoot(), "b.ace");
        OutputStream stream = new FileOutputStream(out);
        AceFileUtil.writeAceFileHeader(1, 2L, stream);
        AceFileUtil.writeAceContig(piece.build(), HighLowAceContigPhdDatastore.create(ace, "HA_1_20"), stream);
        stream.close();

        AceContig reread = new AceFileDataStoreBuilder(out).build().get("HA_3_18");
        assertEquals("GTACGTAC----GTACGTAC", reread.getConsensusSequence().toString());
        AceAssembledRead r1 = reread.getRead("r1");
        assertEquals(Range.of(0, 19), r1.asRange());
        assertEquals(Range.of(2, 21), r1.getReadInfo().getValidRange());
        AceAssembledRead r2 = reread.getRead("r2");
        assertEquals(Range.of(2, 19), r2.asRange());
        assertEquals(Range.of(2, 19), r2.getReadInfo().getValidRange());
        assertEquals(22, r2.getReadInfo().getUngappedFullLength());
    }
}
