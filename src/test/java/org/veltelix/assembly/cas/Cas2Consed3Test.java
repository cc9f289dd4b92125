/*
 * Writes reads at chosen reference offsets, runs the converter with -agp, and checks the AGP file
 * written next to the ace.
 */
package org.veltelix.assembly.cas;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Cas2Consed3Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTouchingEndToEndMakeOneContig() throws Exception {
        File mapping = tmp.getRoot();
        // reference offsets 0-9 and 10-19 touch; 30-39 lies after a 10-base gap
        CasTestFiles.writeReads(mapping, "m.cas", 10, 0, 10, 30);
        File consed = new File(mapping, "consed");

        Cas2Consed3.main(new String[]{"-cas", new File(mapping, "m.cas").getPath(), "-o", consed.getPath(), "-prefix", "m", "-agp"});

        // AGP positions are 1-based, so offsets 0-19 become 1-20. The 10-base gap fills 21-30 as
        // an N row, and each contig row's name carries its range.
        assertEquals(Arrays.asList(
                "seg1\t1\t20\t1\tW\tseg1_1_20\t1\t20\t+",
                "seg1\t21\t30\t2\tN\t10\tfragment\tyes\t",
                "seg1\t31\t40\t3\tW\tseg1_31_40\t1\t10\t+"),
                Files.readAllLines(new File(consed, "m.ace.1.agp").toPath(), StandardCharsets.UTF_8));
    }
}
