/*
 * Writes a fixture cas file into a temporary mapping folder and runs the program directly. It then
 * checks the variation table and the consensus fasta written under the given prefix.
 */
package org.veltelix.assembly;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.assembly.cas.CasTestFiles;

public class FindIlluminaSeqErrorFilteredVariantsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsVariantPlantedInBothDirections() throws Exception {
        File mapping = tmp.newFolder("mapping");
        CasTestFiles.write(mapping, "sample.cas");
        File out = new File(tmp.getRoot(), "out");

        FindIlluminaSeqErrorFilteredVariants.main(new String[]{
                "-cas", new File(mapping, "sample.cas").getPath(), "-o", out.getPath(), "-prefix", "x"});

        List<String> variations = Files.readAllLines(new File(out, "x.variations").toPath(), StandardCharsets.UTF_8);
        // 23 reads cover offset 30: 17 with the reference A, 3 forward and 3 reverse with T
        assertEquals(Arrays.asList("#segment\toffset\tA\tC\tG\tT", "seg1\t30\t17\t0\t0\t6"), variations);
        List<String> consensus = Files.readAllLines(new File(out, "x.seg1.consensus.fasta").toPath(), StandardCharsets.UTF_8);
        // The header line is skipped and the sequence lines are joined. Matching the reference
        // shows that the 6 T reads do not outvote the 17 A reads at offset 30.
        assertEquals(CasTestFiles.REFERENCE, String.join("", consensus.subList(1, consensus.size())));
    }
}
