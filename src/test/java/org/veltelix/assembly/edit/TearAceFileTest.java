/*
 * Runs TearAceFile on the sample ace with a tear file that trims HA_1_20 to 3..18. It checks that
 * this contig is renamed and its reads are cut and shifted, that NA_1_10 and the trailing WA tag
 * are copied unchanged, and that no temporary file is left.
 */
package org.veltelix.assembly.edit;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.assembly.ace.SampleAce;

public class TearAceFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void trimsListedContigAndCopiesTheOthers() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "in.ace"));
        File tearFile = new File(tmp.getRoot(), "tear.txt");
        // One tab-separated line: the contig name and the inclusive range to keep.
        Files.write(tearFile.toPath(), "HA_1_20\t3..18\n".getBytes(StandardCharsets.UTF_8));
        // The out directory does not exist yet, so the program has to create it.
        File out = new File(tmp.getRoot(), "out/out.ace");

        TearAceFile.main(new String[]{"-ace", ace.getPath(), "-o", out.getPath(), "-tear_file", tearFile.getPath()});

        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // The renamed contig HA_3_18 keeps 20 gapped bases, and it is still the first of the 2
        // contigs.
        assertTrue(text, text.startsWith("AS 2 3\n\nCO HA_3_18 20 2 0 U\nGTACGTAC****GTACGTAC\n"));
        // reads cut to 3..18 and shifted to the new contig's start
        assertTrue(text, text.contains("AF r1 U -1\nAF r2 C 1\n\nRD r1 24 0 0\nACGTACGTACAAAAGTACGTACGT\n\nQA 3 22 3 22\n"));
        String naContig = SampleAce.TEXT.substring(SampleAce.TEXT.indexOf("CO NA_1_10"), SampleAce.TEXT.indexOf("WA{"));
        assertTrue(text, text.contains(naContig));
        // Whole-assembly tags after the last contig must survive the rewrite.
        assertTrue(text, text.endsWith("WA{\npolyphred consed 020613:144524\nsome data\n}\n"));
        // The program writes through out.ace.temp; the test requires that this file is gone after
        // main returns.
        assertTrue(!new File(tmp.getRoot(), "out/out.ace.temp").exists());
    }
}
