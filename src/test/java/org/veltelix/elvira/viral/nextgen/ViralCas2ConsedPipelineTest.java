/*
 * Checks that ViralCas2ConsedPipeline turns the CAS mapping of tuple p,c,s into a
 * consed_with_sanger folder. The folder should hold two ace versions, a phd ball, an AGP file per
 * ace and a consensus fasta for the second ace. Version 1 keeps the full 60 mapped bases. Version
 * 2 drops the ends covered by one read direction only and fills them with N gap lines.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.assembly.cas.CasTestFiles;

public class ViralCas2ConsedPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void casMappingBecomesTrimmedConsedFolder() throws Exception {
        File root = tmp.getRoot();
        File mapping = new File(root, "p/c/s/mapping");
        // The CAS file is named after the tuple parts joined by underscores and is placed in the
        // tuple's mapping folder under the root.
        CasTestFiles.write(mapping, "p_c_s_hybrid_edited_refs.cas");

        ViralCas2ConsedPipeline.main(new String[]{"-tuple", "p,c,s", "-root_dir", root.getPath(), "-no_untrim"});

        File consed = new File(mapping, "consed_with_sanger");
        assertTrue(new File(consed, "edit_dir/p_c_s.ace.1").isFile());
        assertTrue(new File(consed, "edit_dir/p_c_s.ace.2").isFile());
        assertTrue(new File(consed, "phdball_dir/phd.ball.1").isFile());
        // One W component covers positions 1..60. Its name, seg1_6_65, spans 60 reference bases,
        // and the trimmed name seg1_8_63 is two bases shorter at each end.
        assertEquals(Arrays.asList("seg1\t1\t60\t1\tW\tseg1_6_65\t1\t60\t+"), lines(new File(consed, "p_c_s.ace.1.agp")));
        // the ends covered by one direction only (reference offsets 5-6 and 63-64) are trimmed off
        assertEquals(Arrays.asList(
                "seg1\t1\t2\t1\tN\t2\tfragment\tyes\t",
                "seg1\t3\t58\t2\tW\tseg1_8_63\t1\t56\t+",
                "seg1\t59\t60\t3\tN\t2\tfragment\tyes\t"), lines(new File(consed, "p_c_s.ace.2.agp")));
        // The 56-base component in the AGP matches substring(7, 63): 0-based offsets 7..62 are
        // 1-based 8..63, as in the header name.
        List<String> fasta = lines(new File(consed, "p_c_s.ace.2.consensus.fasta"));
        assertEquals(">seg1_8_63", fasta.get(0));
        // Sequence lines are joined before comparing, so wrapping of the fasta does not matter.
        assertEquals(CasTestFiles.REFERENCE.substring(7, 63), String.join("", fasta.subList(1, fasta.size())));
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }
}
