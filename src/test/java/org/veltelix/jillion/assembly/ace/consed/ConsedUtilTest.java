package org.veltelix.jillion.assembly.ace.consed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsedUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void latestAceIsTheHighestVersionNumberOfThatPrefix() throws Exception {
        File editDir = tmp.newFolder("edit_dir");
        assertNull(ConsedUtil.getLatestAceFile(editDir, "p_c_s"));
        new File(editDir, "p_c_s.ace.9").createNewFile();
        new File(editDir, "p_c_s.ace.10").createNewFile();
        new File(editDir, "other.ace.11").createNewFile();
        assertEquals("p_c_s.ace.10", ConsedUtil.getLatestAceFile(editDir, "p_c_s").getName());
    }
}
