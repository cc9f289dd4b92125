package org.veltelix.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.veltelix.common.command.grid.GridUtils;

/**
 * Runs the program through the stand-in grid, with a worker script at the
 * program's fixed worker path that records each call in the fixed output
 * folder (the jobs' working directory).
 */
public class CreateMDVEROHistogramTest {

    private static final File WORKER = new File("/local/devel/VIRIFX/users/jdoe/eclipseWorkspace/ElviraDeployment/trunk/software/bin/FindFilteredIlluminaVariants");
    private static final File OUTPUT_DIR = new File("/usr/local/scratch/jdoe/MDVERO_2013");
    private static final File CALLS = new File(OUTPUT_DIR, "calls.txt");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldOut;
    private PrintStream oldErr;

    @BeforeClass
    public static void useStandInGrid() {
        System.setProperty("org.ggf.drmaa.SessionFactory", "standin.drmaa.LocalSessionFactory");
    }

    @Before
    public void setUp() throws Exception {
        OUTPUT_DIR.mkdirs();
        CALLS.delete();
        oldOut = System.out;
        oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setOut(oldOut);
        System.setErr(oldErr);
    }

    @AfterClass
    public static void endGlobalSession() throws Exception {
        // the program never ends its global session; end it so that other
        // grid programs run in this JVM can start their own
        GridUtils.getGlobalSession().exit();
    }

    @Test
    public void runsTheWorkerForEverySample() throws Exception {
        writeWorker("echo \"$*\" >> calls.txt\n");
        CreateMDVEROHistogram.main(new String[0]);

        List<String> calls = Files.readAllLines(CALLS.toPath());
        assertEquals(38, calls.size());
        assertTrue(calls.contains("-cas /local/ifs_projects/VHTNGS/sample_data_new/gcv/MDVERO/35131/mapping/gcv_MDVERO_35131_bwa_solexa_only_gb_refs.cas"
                + " -o /usr/local/scratch/jdoe/MDVERO_2013/35131 -prefix 35131"));
        assertEquals(38, out.toString().split("finished", -1).length - 1);
    }

    @Test
    public void aFailedSampleCancelsTheOthers() throws Exception {
        writeWorker("echo \"$*\" >> calls.txt\ncase \"$*\" in *35129) exit 3;; esac\nsleep 30\n");
        long start = System.currentTimeMillis();
        CreateMDVEROHistogram.main(new String[0]);

        assertTrue(System.currentTimeMillis() - start < 20000);
        String errText = err.toString();
        assertTrue(errText, errText.contains("for sample id 35129 FAILED"));
        assertTrue(errText, errText.contains("was cancelled"));
        assertTrue(Files.readAllLines(CALLS.toPath()).size() <= 20);
    }

    private static void writeWorker(String body) throws Exception {
        WORKER.getParentFile().mkdirs();
        Files.write(WORKER.toPath(), ("#!/bin/sh\n" + body).getBytes("UTF-8"));
        WORKER.setExecutable(true);
    }
}
