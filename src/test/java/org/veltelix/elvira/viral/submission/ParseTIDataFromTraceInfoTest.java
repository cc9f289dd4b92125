/*
 * Writes a two-trace TRACEINFO.xml at the fixed path ParseTIDataFromTraceInfo reads and runs its
 * main with no arguments. It then checks the CSV at the program's fixed output path: a header
 * line, then one tab-separated line per trace in file order, with NULL where a trace has no mate.
 * Both files are deleted after the test.
 */
package org.veltelix.elvira.viral.submission;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class ParseTIDataFromTraceInfoTest {

    private static final File TRACE_INFO = new File("/home/jdoe/for_vhtngs/for_bam_submissions/NIGSP_MALB_00001/2012_07_12_18h02m58s/TRACEINFO.xml");
    private static final File CSV = new File("/usr/local/scratch/asmith/NIGSP_MALB_00001.traceinfo.matemap.csv");

    @After
    public void removeFiles() {
        TRACE_INFO.delete();
        CSV.delete();
    }

    @Test
    public void writesOneLinePerTraceWithNullForMissingMates() throws Exception {
        // The fixed folders may not exist where the test runs, so they are created first.
        TRACE_INFO.getParentFile().mkdirs();
        CSV.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(TRACE_INFO);
        // The first trace names its mate by ti and name. The second has neither, which is what
        // gives NULL NULL. The common_fields block adds nothing to the output.
        writer.write("<?xml version=\"1.0\"?>\n<trace_volume>\n"
                + "<common_fields><center_name>JCVI</center_name></common_fields>\n"
                + "<trace><ti>1001</ti><trace_name>JBA01F</trace_name><template_id>JBA01</template_id>"
                + "<trace_end>F</trace_end><mate_ti>1002</mate_ti><mate_name>JBA01R</mate_name></trace>\n"
                + "<trace><ti>1002</ti><trace_name>JBA01R</trace_name><template_id>JBA01</template_id>"
                + "<trace_end>R</trace_end></trace>\n</trace_volume>\n");
        writer.close();

        ParseTIDataFromTraceInfo.main(new String[0]);

        String csv = new String(Files.readAllBytes(CSV.toPath()), StandardCharsets.UTF_8);
        // This program writes the platform line separator, so the expected text is built with it
        // instead of stripping \r.
        String nl = System.lineSeparator();
        assertEquals("#ti\ttrace_name\ttemplate\tdirection\tmate_ti\tmate_name" + nl
                + "1001\tJBA01F\tJBA01\tF\t1002\tJBA01R" + nl
                + "1002\tJBA01R\tJBA01\tR\tNULL\tNULL" + nl, csv);
    }
}
