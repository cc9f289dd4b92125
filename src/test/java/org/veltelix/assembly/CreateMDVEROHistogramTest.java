/*
 * Replaces the worker with a shell script written per test, so each grid job only appends its
 * arguments to calls.txt and then fails or sleeps where told to. The DRMAA factory property is set
 * once before any test, and calls.txt is cleared before each test. After all tests the global
 * session is ended and the output folder and worker are removed.
 */
package org.veltelix.assembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.veltelix.common.command.grid.GridUtils;
import org.veltelix.glk.GlkTestData;
import org.veltelix.jillion.core.io.IOUtil;

/**
 * Runs the program through the stand-in grid, with a worker script at the
 * program's fixed worker path that records each call in the fixed output
 * folder (the jobs' working directory).
 */
public class CreateMDVEROHistogramTest {

    private static final File WORKER = new File("/local/devel/VIRIFX/users/jdoe/eclipseWorkspace/ElviraDeployment/trunk/software/bin/FindFilteredIlluminaVariants");
    private static final File OUTPUT_DIR = new File("/usr/local/scratch/jdoe/MDVERO_2013");
    private static final File CALLS = new File(OUTPUT_DIR, "calls.txt");

    @BeforeClass
    public static void useStandInGrid() {
        // Must be set before the program opens its session, which is why it is set once per class
        // rather than per test.
        System.setProperty("org.ggf.drmaa.SessionFactory", "standin.drmaa.LocalSessionFactory");
    }

    @Before
    public void setUp() throws Exception {
        OUTPUT_DIR.mkdirs();
        // Cleared so that lines from the other test do not count.
        CALLS.delete();
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        // the program never ends its global session; end it so that other
        // grid programs run in this JVM can start their own
        GridUtils.getGlobalSession().exit();
        IOUtil.recursiveDelete(OUTPUT_DIR);
        WORKER.delete();
    }

    @Test
    public void runsTheWorkerForEverySample() throws Exception {
        // The jobs run in the output folder, so the relative calls.txt is the CALLS file.
        writeWorker("echo \"$*\" >> calls.txt\n");
        String out = GlkTestData.stdout(() -> CreateMDVEROHistogram.main(new String[0]));

        List<String> calls = Files.readAllLines(CALLS.toPath());
        // One call per sample, 38 in all, each with the sample's cas file, its own output folder
        // and its id as prefix.
        assertEquals(38, calls.size());
        assertTrue(calls.contains("-cas /local/ifs_projects/VHTNGS/sample_data_new/gcv/MDVERO/35131/mapping/gcv_MDVERO_35131_bwa_solexa_only_gb_refs.cas"
                + " -o /usr/local/scratch/jdoe/MDVERO_2013/35131 -prefix 35131"));
        // The -1 limit keeps trailing empty strings, so the number of pieces minus one counts
        // occurrences: "a finished b finished" splits into 3 pieces, giving 2.
        assertEquals(38, out.split("finished", -1).length - 1);
    }

    @Test
    public void aFailedSampleCancelsTheOthers() throws Exception {
        // The job for 35129 exits with status 3 at once, while every other job sleeps 30 seconds.
        writeWorker("echo \"$*\" >> calls.txt\ncase \"$*\" in *35129) exit 3;; esac\nsleep 30\n");
        long start = System.currentTimeMillis();
        String errText = GlkTestData.stderr(() -> CreateMDVEROHistogram.main(new String[0]));

        // Finishing within 20 seconds shows that the sleeping jobs were cancelled rather than
        // waited for.
        assertTrue(System.currentTimeMillis() - start < 20000);
        assertTrue(errText, errText.contains("for sample id 35129 FAILED"));
        assertTrue(errText, errText.contains("was cancelled"));
        assertTrue(Files.readAllLines(CALLS.toPath()).size() <= 20);
    }

    private static void writeWorker(String body) throws Exception {
        WORKER.getParentFile().mkdirs();
        Files.write(WORKER.toPath(), ("#!/bin/sh\n" + body).getBytes("UTF-8"));
        // Without the executable bit the script could not run as the worker.
        WORKER.setExecutable(true);
    }
}
