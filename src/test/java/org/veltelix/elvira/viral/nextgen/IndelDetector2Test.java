/*
 * Checks that IndelDetector2, run with no arguments, reads an ace file at a fixed path for sample
 * hadv/HADV/37075 and prints the indel ranges of each contig. HA_1_20 should show one range at
 * 11..11 and NA_1_10 none. The sample folder is deleted after the test.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;
import org.veltelix.jillion.assembly.ace.SampleAce;
import org.veltelix.jillion.core.io.IOUtil;

public class IndelDetector2Test {

    /** The sample folder of the program's fixed ace. */
    private static final File SAMPLE = new File("/usr/local/projects/VHTNGS/sample_data_new/hadv/HADV/37075");

    @After
    public void removeSample() throws Exception {
        IOUtil.recursiveDelete(SAMPLE);
    }

    @Test
    public void reportsConsensusGapFilledByTheReads() throws Exception {
        // The program looks for the .ace.2 file under consed_with_sanger/edit_dir of the sample's
        // mapping folder. SampleAce.write supplies its contents.
        SampleAce.write(new File(SAMPLE, "mapping/consed_with_sanger/edit_dir/hadv_HADV_37075.ace.2"));

        String out = GlkTestData.stdout(() -> IndelDetector2.main(new String[0]));
        // The expected text depends on the exact newline and tab layout. stdout has already
        // removed any carriage returns.
        assertTrue(out, out.contains("HA_1_20\n\tindelRanges size = 1\n\t[ 11 .. 11 ]"));
        assertTrue(out, out.contains("NA_1_10\n\tindelRanges size = 0"));
    }
}
