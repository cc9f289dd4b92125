import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class PrintPathsTest {

    @Test
    public void printsTheFolderEntriesInOrder() throws Exception {
        File dir = new File("/usr/local/projects/BIOINFO/ASSEMBLY/AtlanticSalmon/ASSEMBLY/someuser/CA_20120119");
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        new File(dir, "b.frg").createNewFile();
        new File(dir, "a.frg").createNewFile();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            PrintPaths.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String nl = System.lineSeparator();
        assertEquals(dir + "/a.frg" + nl + dir + "/b.frg" + nl, out.toString());
    }
}
