/*
 * Runs GenerateAnnotationTasm once on an ace written by SampleAce and once on a fasta, each with a
 * -b value and an output file. The output is then read as text. Records are separated by lines
 * holding '|', and each field is a key, a tab and a value.
 */
package org.veltelix.glk.elvira.nextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.assembly.ace.SampleAce;

public class GenerateAnnotationTasmTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aceGivesOneRecordPerContigWithCoverage() throws Exception {
        // The ace content comes from SampleAce, and the HA and NA values below depend on it.
        File ace = SampleAce.write(new File(tmp.getRoot(), "s.ace"));
        File out = new File(tmp.getRoot(), "s.tasm");
        GenerateAnnotationTasm.main(new String[] { "-ace", ace.getPath(), "-b", "1234", "-o", out.getPath() });
        String tasm = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // sequence is lsequence without its '-' gaps: 24 characters with four dashes become 20
        // bases. The first record gets asmbl_id 0.
        assertTrue(tasm, tasm.startsWith("sequence\tACGTACGTACGTACGTACGT\nlsequence\tACGTACGTAC----GTACGTACGT\nasmbl_id\t0\ncom_name\tHA\n"));
        assertTrue(tasm, tasm.contains("redundancy\t1.75\n"));
        assertTrue(tasm, tasm.contains("|\nsequence\tTTGGCCAATT\n"));
        // The comment joins the -b value and the contig name with a dash.
        assertTrue(tasm, tasm.contains("comment\t1234-NA\n"));
    }

    @Test
    public void fastaGivesOneRecordPerSequence() throws Exception {
        File fasta = new File(tmp.getRoot(), "s.fasta");
        // NA's bases are split over two lines, TTGG and CCAATT, and must come out joined.
        Files.write(fasta.toPath(), ">HA_1_20\nACGTACGTAC\n>NA\nTTGG\nCCAATT\n".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "s.tasm");
        GenerateAnnotationTasm.main(new String[] { "-fasta", fasta.getPath(), "-b", "9", "-o", out.getPath() });
        String tasm = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // split drops a trailing empty piece, so 2 holds whether or not the last record ends with
        // a separator.
        assertEquals(2, tasm.split("\\|\n").length);
        // NA is the second record, so its asmbl_id is 1. A fasta has no gaps, so lsequence equals
        // sequence.
        assertTrue(tasm, tasm.contains("sequence\tTTGGCCAATT\nlsequence\tTTGGCCAATT\nasmbl_id\t1\ncom_name\tNA\n"));
        // Fasta input carries no reads, so redundancy is 0.00, unlike the 1.75 from the ace.
        assertTrue(tasm, tasm.contains("redundancy\t0.00\n"));
    }
}
