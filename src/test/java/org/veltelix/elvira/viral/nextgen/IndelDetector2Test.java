package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.veltelix.jillion.assembly.ace.SampleAce;

public class IndelDetector2Test {

    @Test
    public void reportsConsensusGapFilledByTheReads() throws Exception {
        SampleAce.write(new File("/usr/local/projects/VHTNGS/sample_data_new/hadv/HADV/37075/mapping/consed_with_sanger/edit_dir/hadv_HADV_37075.ace.2"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            IndelDetector2.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = bytes.toString();
        assertTrue(out, out.contains("HA_1_20\n\tindelRanges size = 1\n\t[ 11 .. 11 ]"));
        assertTrue(out, out.contains("NA_1_10\n\tindelRanges size = 0"));
    }
}
