/*
 * Checks that TrimLongRangePrimersFromReference rewrites a sample's reference.fasta in place. The
 * forward primer is cut from the start of each record and the reverse primer's reverse complement
 * from its end, and one extra file is left beside the reference. The program reads under a fixed
 * data root, so the project folder is deleted both before and after the run.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.veltelix.jillion.core.io.IOUtil;

public class TrimLongRangePrimersFromReferenceTest {
    /** The program reads the sample under the fixed sample data root. */
    private static final File PROJECT = new File("/usr/local/projects/VHTNGS/sample_data_new/trimtest");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void removeProject() throws Exception {
        IOUtil.recursiveDelete(PROJECT);
    }

    @Test
    public void trimsBothPrimersAndKeepsABackup() throws Exception {
        // This also runs before the test, so files left by an earlier failed run cannot change the
        // file count asserted below.
        IOUtil.recursiveDelete(PROJECT);
        File dir = new File(PROJECT, "TT/1001/reference_fasta");
        dir.mkdirs();
        // the reference ends with the reverse complement of the reverse primer GGTTCA
        // seg2 ends with the reverse complement of the primer's last three bases only
        write(new File(dir, "reference.fasta"), ">seg1 HA\nAAGGCCACGTACGTACGTACGTTGAACC\n>seg2 NA\nACGTACGTTGA\n");
        File tuples = tmp.newFile("tuples.txt");
        write(tuples, "trimtest,TT,1001\n");

        // Here -tuple names a file of tuple lines, not a tuple itself.
        TrimLongRangePrimersFromReference.main(new String[] {"-tuple", tuples.getPath(), "-f", "AAGGCC", "-r", "GGTTCA"});

        String trimmed = new String(Files.readAllBytes(new File(dir, "reference.fasta").toPath()), StandardCharsets.UTF_8);
        // Removing \r makes the comparison independent of the line separator the program writes.
        assertEquals(">seg1 HA\nACGTACGTACGTACGT\n>seg2 NA\nACGTACGT\n", trimmed.replace("\r", ""));
        // There are exactly two files: the rewritten reference and one backup, whose name is not
        // checked.
        assertEquals(2, dir.listFiles().length);
    }

    private static void write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }
}
