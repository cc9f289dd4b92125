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
import org.veltelix.jillion.core.io.IOUtil;

public class CreateProfileTest {

    /** -tuple -cas reads the cas file of the sample under the fixed NGFS root. */
    private final File project = new File(NextGenUtil.DEFAULT_FILE_ROOT, "castest");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removeSample() throws Exception {
        IOUtil.recursiveDelete(project);
    }

    @Test
    public void casProfileCountsEveryCoveredColumn() throws Exception {
        CasTestFiles.write(new File(project, "CAS/1/mapping"), "castest_CAS_1_hybrid_edited_refs.cas");
        File out = new File(tmp.getRoot(), "profiles");

        CreateProfile.main(new String[]{"-o", out.getPath(), "-prefix", "x", "-tuple", "castest,CAS,1", "-cas"});

        List<String> profile = Files.readAllLines(new File(out, "x.seg1.nuc.prof").toPath(), StandardCharsets.UTF_8);
        // reads cover reference offsets 5..64, plus the 2 gap columns of the insertion
        assertEquals(1 + 60 + 2, profile.size());
        assertEquals("#Major\t-\tA\tC\tG\tT", profile.get(0));
        // row of offset 30 (first covered column is 5): 17 A, 6 T
        assertEquals("A\t0\t17\t0\t0\t6", profile.get(1 + 30 - 5));
    }
}
