/*
 * Runs CreateMultiFastasFromNextGen over three sample tuples, whose aces sit under the fixed
 * next-gen root. It checks that the consensus of each contig is gathered into one FASTA per
 * segment across samples. Sample 1 has two numbered aces, sample 2 has only a cas2consed ace, and
 * sample 3 has none. The project directory is deleted after the test because it lies outside the
 * temporary folder.
 */
package org.veltelix.elvira;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.ace.SampleAce;
import org.veltelix.jillion.core.io.IOUtil;

public class CreateMultiFastasFromNextGenTest {

    /** The program reads the samples' aces under the fixed NGFS root. */
    private final File project = new File(NextGenUtil.DEFAULT_FILE_ROOT, "mfatest");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removeSamples() throws Exception {
        IOUtil.recursiveDelete(project);
    }

    @Test
    public void writesOneFastaPerSegmentAcrossSamples() throws Exception {
        File editDir1 = new File(project, "C/1/mapping/consed_with_sanger/edit_dir");
        // ace.2 holds the real ace and ace.1 plain text, so the expected output shows that only
        // the highest-numbered ace was read.
        SampleAce.write(new File(editDir1, "mfatest_C_1.ace.2"));
        Files.write(new File(editDir1, "mfatest_C_1.ace.1").toPath(), "not the latest".getBytes(StandardCharsets.UTF_8));
        // sample 2 only has a cas2consed ace, with a mixed-infection contig HAb
        File ace2 = new File(project, "C/2/mapping/consed_with_sanger/edit_dir/cas2consed.ace.1");
        ace2.getParentFile().mkdirs();
        // Renaming the contig to HAb_1_20 checks that a suffixed segment name is still filed under
        // HA.
        Files.write(ace2.toPath(), SampleAce.TEXT.replace("HA_1_20", "HAb_1_20").getBytes(StandardCharsets.UTF_8));
        File tuples = tmp.newFile("tuples.txt");
        // Sample 3 has no ace directory at all, and nothing from it appears in the output.
        Files.write(tuples.toPath(), "mfatest,C,1\nmfatest,C,2\nmfatest,C,3\n".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "out");

        CreateMultiFastasFromNextGen.main(new String[]{"-in", tuples.getPath(), "-prefix", "run1", "-o", out.getPath()});

        List<String> ha = Files.readAllLines(new File(out, "run1.HA.consensus.fasta").toPath(), StandardCharsets.UTF_8);
        // Each header is the sample name, a dash, the contig name, then the ace file name it came
        // from.
        assertEquals(Arrays.asList(
                ">mfatest_C_1-HA_1_20 mfatest_C_1.ace.2", "ACGTACGTACGTACGTACGT",
                ">mfatest_C_2-HAb_1_20 cas2consed.ace.1", "ACGTACGTACGTACGTACGT"), ha);
        // Two samples give a header line and a sequence line each.
        assertEquals(4, Files.readAllLines(new File(out, "run1.NA.consensus.fasta").toPath(), StandardCharsets.UTF_8).size());
        // Only the HA and NA files are written; sample 3 adds no file.
        assertEquals(2, out.list().length);
    }
}
