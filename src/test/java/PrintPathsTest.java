/*
 * Fills a fixed folder with two empty files and checks that the program prints their full paths,
 * one per line, sorted by name.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.jillion.core.io.IOUtil;

public class PrintPathsTest {

    private static final File DIR = new File("/usr/local/projects/BIOINFO/ASSEMBLY/AtlanticSalmon/ASSEMBLY/someuser/CA_20120119");

    @After
    public void removeFolder() throws Exception {
        IOUtil.recursiveDelete(DIR);
    }

    @Test
    public void printsTheFolderEntriesInOrder() throws Exception {
        // Cleared first so files left by an earlier run do not appear in the output.
        IOUtil.recursiveDelete(DIR);
        DIR.mkdirs();
        // b is created before a, so the expected order comes from sorting, not from creation.
        new File(DIR, "b.frg").createNewFile();
        new File(DIR, "a.frg").createNewFile();

        String printed = GlkTestData.stdout(() -> PrintPaths.main(new String[0]));
        assertEquals(DIR + "/a.frg\n" + DIR + "/b.frg\n", printed);
    }
}
