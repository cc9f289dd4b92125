/*
 * Writes whitespace-separated numbers to the program's fixed input path and checks the histogram
 * it prints of the rounded values.
 */
package org.veltelix.assembly;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

public class RoundResultsOfHistogramTest {

    private static final File INPUT = new File("/usr/local/scratch/someuser/mdvero_chiSqValues_All.csv");

    @After
    public void removeInput() {
        INPUT.delete();
    }

    @Test
    public void countsRoundedValuesUpToTheFirstNonNumber() throws Exception {
        INPUT.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(INPUT);
        writer.write("2.5 0.4 -2.5 2.6\n0.1 end 7.0\n");
        writer.close();

        String printed = GlkTestData.stdout(() -> RoundResultsOfHistogram.main(new String[0]));
        // Halves round up, so 2.5 gives 3 and -2.5 gives -2, while 0.4 and 0.1 round to 0. Reading
        // stops at "end", so 7.0 is not counted, and keys print in ascending order.
        assertEquals("-2\t1\n0\t2\n3\t2\n", printed);
    }
}
