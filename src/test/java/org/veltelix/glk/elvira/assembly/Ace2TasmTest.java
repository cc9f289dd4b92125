/*
 * Writes a sample ace file, converts it with Ace2Tasm.main using sample id 777, and inspects the
 * tasm text. It expects one record per contig, each carrying the ungapped and gapped consensus,
 * the method, a comment made of the sample id and contig name, per-read coordinates, and one id
 * shared by asmbl_id and ca_contig_id.
 */
package org.veltelix.glk.elvira.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.assembly.ace.SampleAce;

public class Ace2TasmTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesOneRecordPerContigWithSampleComment() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "s.ace"));
        File out = new File(tmp.getRoot(), "s.tasm");

        Ace2Tasm.main(new String[]{"-a", ace.getPath(), "-o", out.getPath(), "-sample_id", "777"});

        String tasm = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // Records end with a line holding a pipe, so splitting on "|\n" gives one piece per
        // contig. String.split drops the trailing empty piece.
        String[] records = tasm.split("\\|\n");
        assertEquals(2, records.length);
        assertTrue(tasm, records[0].startsWith("sequence\tACGTACGTACGTACGTACGT\nlsequence\tACGTACGTAC----GTACGTACGT\n"));
        assertTrue(tasm, records[0].contains("method\tclc_ref_asm+cas2consed\n"));
        assertTrue(tasm, records[0].contains("comment\t777-HA\n"));
        // r2 is complemented and clipped to 3..20: ungapped 5..18 of the consensus
        assertTrue(tasm, records[0].contains("seq_name\tr2\nasm_lend\t5\nasm_rend\t18\nseq_lend\t20\nseq_rend\t3\n"));
        assertTrue(tasm, records[1].contains("comment\t777-NA\n"));
        // one uid serves as both assembly id and CA contig id
        String id = records[1].replaceAll("(?s).*asmbl_id\t(\\d+)\n.*", "$1");
        assertTrue(tasm, records[1].contains("ca_contig_id\t" + id + "\n"));
    }
}
