/*
 * Runs GridMultiRunDetectIndelsInAce through a local DRMAA session factory instead of a real grid.
 * The configured indel detector is replaced by a script that writes its arguments to args.txt, so
 * the test can check which ace was chosen and how the options were passed on. The script, read and
 * configuredExecutable helpers come from GridMultiRunViralCas2ConsedPipelineTest.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertEquals;
import static org.veltelix.elvira.viral.nextgen.GridMultiRunViralCas2ConsedPipelineTest.configuredExecutable;
import static org.veltelix.elvira.viral.nextgen.GridMultiRunViralCas2ConsedPipelineTest.read;
import static org.veltelix.elvira.viral.nextgen.GridMultiRunViralCas2ConsedPipelineTest.writeScript;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program through the stand-in grid; the detector executable named
 * in /glkLib.config is a script that records its arguments.
 */
public class GridMultiRunDetectIndelsInAceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void useStandInGrid() {
        // Set before any test runs, so the DRMAA SessionFactory lookup finds the local factory;
        // the property is never cleared afterwards.
        System.setProperty("org.ggf.drmaa.SessionFactory", "standin.drmaa.LocalSessionFactory");
    }

    @Test
    public void runsTheDetectorOnTheLatestAceWithAFractionalMinVarPercent() throws Exception {
        // The script writes args.txt in its working directory, which the assertion expects to be
        // the mapping directory, the parent of edit_dir.
        writeScript(configuredExecutable("multiThreadedAceIndelDetector"), "echo \"$*\" > args.txt\n");
        File root = tmp.newFolder("root");
        File editDir = new File(root, "giv/XX/1001/mapping/consed_with_sanger/edit_dir");
        editDir.mkdirs();
        // Both aces are empty files; the higher-numbered ace.2 must be the one passed to the
        // detector.
        new File(editDir, "giv_XX_1001.ace.1").createNewFile();
        File ace = new File(editDir, "giv_XX_1001.ace.2");
        ace.createNewFile();
        File tuples = tmp.newFile("tuples.txt");
        Files.write(tuples.toPath(), "giv,XX,1001\n".getBytes("UTF-8"));

        GridMultiRunDetectIndelsInAce.main(new String[] { "-in", tuples.getPath(), "-project_code", "810007",
                "-root_dir", root.getPath(), "-min_var_percent", "0.1" });

        String prefix = ace.getAbsolutePath() + ".indelDetector";
        // The -o and -nav paths are built from the chosen ace's absolute path. The thread count is
        // 2, and 0.1 is passed through unchanged.
        assertEquals("-a " + ace.getAbsolutePath() + " -o " + prefix + ".out -nav " + prefix + ".nav -num_threads 2 -min_var_percent 0.1",
                read(new File(editDir.getParentFile(), "args.txt")));
    }
}
