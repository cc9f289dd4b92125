package org.veltelix.assembly;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

public class RoundResultsOfHistogramTest {

    @Test
    public void countsRoundedValuesUpToTheFirstNonNumber() throws Exception {
        File input = new File("/usr/local/scratch/someuser/mdvero_chiSqValues_All.csv");
        input.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(input);
        writer.write("2.5 0.4 -2.5 2.6\n0.1 end 7.0\n");
        writer.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            RoundResultsOfHistogram.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String nl = System.lineSeparator();
        assertEquals("-2\t1" + nl + "0\t2" + nl + "3\t2" + nl, out.toString());
    }
}
