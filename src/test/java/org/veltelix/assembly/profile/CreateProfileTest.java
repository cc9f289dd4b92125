/*
 * Runs CreateProfile on each input kind (a .cas mapping found under the fixed next-gen root, an
 * ace file, and a FASTA file) and checks the per-contig .nuc.prof tables it writes. Each table is
 * a header followed by one row per column, in the form major base, then counts for -, A, C, G and
 * T. The cas test builds its sample outside the temporary folder, so an @After method removes it.
 */
package org.veltelix.assembly.profile;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.assembly.cas.CasTestFiles;
import org.veltelix.glk.elvira.nextgen.NextGenUtil;
import org.veltelix.jillion.assembly.ace.SampleAce;
import org.veltelix.jillion.core.io.IOUtil;

public class CreateProfileTest {

    /** -tuple -cas reads the cas file of the sample under the fixed NGFS root. */
    private final File project = new File(NextGenUtil.DEFAULT_FILE_ROOT, "castest");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The sample lives under the fixed root rather than the temporary folder, so it has to be
     * deleted by hand; otherwise it would remain for other runs.
     */
    @After
    public void removeSample() throws Exception {
        IOUtil.recursiveDelete(project);
    }

    @Test
    public void casProfileCountsEveryCoveredColumn() throws Exception {
        // The tuple castest,CAS,1 resolves to castest/CAS/1/mapping, and the program looks there
        // for this exact file name.
        CasTestFiles.write(new File(project, "CAS/1/mapping"), "castest_CAS_1_hybrid_edited_refs.cas");
        File out = new File(tmp.getRoot(), "profiles");

        CreateProfile.main(new String[]{"-o", out.getPath(), "-prefix", "x", "-tuple", "castest,CAS,1", "-cas"});

        List<String> profile = Files.readAllLines(new File(out, "x.seg1.nuc.prof").toPath(), StandardCharsets.UTF_8);
        // reads cover reference offsets 5..64, plus the 2 gap columns of the insertion
        assertEquals(1 + 60 + 2, profile.size());
        // The header names the count columns in the order every row uses.
        assertEquals("#Major\t-\tA\tC\tG\tT", profile.get(0));
        // row of offset 30 (first covered column is 5): 17 A, 6 T
        assertEquals("A\t0\t17\t0\t0\t6", profile.get(1 + 30 - 5));
    }

    @Test
    public void aceProfileCountsReadsOverEveryConsensusColumn() throws Exception {
        File ace = SampleAce.write(new File(tmp.getRoot(), "s.ace"));
        File out = new File(tmp.getRoot(), "profiles");

        CreateProfile.main(new String[]{"-o", out.getPath(), "-prefix", "x", "-ace", ace.getPath()});

        List<String> profile = Files.readAllLines(new File(out, "x.HA_1_20.nuc.prof").toPath(), StandardCharsets.UTF_8);
        // Header plus one row per column of HA_1_20's gapped consensus.
        assertEquals(1 + 24, profile.size());
        // r2 (clear range only) covers gapped offsets 4..21; both reads fill the consensus gap at 10
        assertEquals("T\t0\t0\t0\t0\t1", profile.get(1 + 3));
        assertEquals("A\t0\t2\t0\t0\t0", profile.get(1 + 10));
        assertEquals("G\t0\t0\t0\t1\t0", profile.get(1 + 22));
        // The second contig gets its own file with 10 rows.
        assertEquals(1 + 10, Files.readAllLines(new File(out, "x.NA_1_10.nuc.prof").toPath(), StandardCharsets.UTF_8).size());
    }

    @Test
    public void fastaProfileSplitsAmbiguityCodes() throws Exception {
        File fasta = tmp.newFile("s.fasta");
        // R is the IUPAC code for A or G, and - is a gap, so the four columns test a plain base, a
        // split code, a gap and T.
        Files.write(fasta.toPath(), ">seg1\nAR-T\n".getBytes(StandardCharsets.UTF_8));
        File out = new File(tmp.getRoot(), "profiles");

        CreateProfile.main(new String[]{"-o", out.getPath(), "-prefix", "y", "-fasta", fasta.getPath()});

        List<String> profile = Files.readAllLines(new File(out, "y.seg1.nuc.prof").toPath(), StandardCharsets.UTF_8);
        assertEquals(1 + 4, profile.size());
        // the major base of tied columns is random, so only the counts are compared there
        assertEquals("A\t0\t1\t0\t0\t0", profile.get(1));
        // The R column gives half a count each to A and G.
        assertEquals("\t0\t0.5\t0\t0.5\t0", profile.get(2).substring(1));
        // The gap is counted in the - column.
        assertEquals("\t1\t0\t0\t0\t0", profile.get(3).substring(1));
    }
}
