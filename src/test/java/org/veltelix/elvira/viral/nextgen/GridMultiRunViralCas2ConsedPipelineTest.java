/*
 * Checks that GridMultiRunViralCas2ConsedPipeline starts one pipeline job per line of a tuples
 * file, and gives each job the expected arguments. The configured pipeline executable is replaced
 * by a shell script that writes its arguments to args.txt in its working directory. Reading that
 * file back from each tuple's mapping folder shows both where each job ran and what command line
 * it got.
 */
package org.veltelix.elvira.viral.nextgen;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program through the stand-in grid (local processes); the
 * pipeline executable named in /glkLib.config is a script that records its
 * arguments in its working directory.
 */
public class GridMultiRunViralCas2ConsedPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void useStandInGrid() {
        // This is set once per class, before any test, so that a DRMAA session factory lookup in
        // the program finds the local-process factory. Nothing clears it, so it stays set for
        // later test classes in the same JVM.
        System.setProperty("org.ggf.drmaa.SessionFactory", "standin.drmaa.LocalSessionFactory");
    }

    @Test
    public void runsThePipelineForEachTupleInItsMappingFolder() throws Exception {
        // The script is written at the path the config resource names, so the program's launch
        // runs it. echo "$*" joins the arguments with single spaces, which is the form the
        // assertions compare against.
        writeScript(configuredExecutable("viralCas2ConsedPipelineExe"), "echo \"$*\" > args.txt\n");
        File root = tmp.newFolder("root");
        File mapping1 = new File(root, "giv/XX/1001/mapping");
        File mapping2 = new File(root, "giv/XX/1002/mapping");
        // Both mapping folders are made before main runs, because each job's args.txt is expected
        // inside them.
        mapping1.mkdirs();
        mapping2.mkdirs();
        File tuples = tmp.newFile("tuples.txt");
        Files.write(tuples.toPath(), "giv,XX,1001\ngiv,XX,1002\n".getBytes("UTF-8"));

        // -project_code and -max_jobs are given to the program but do not appear in the job
        // arguments the assertions expect.
        GridMultiRunViralCas2ConsedPipeline.main(new String[] { "-in", tuples.getPath(), "-project_code", "810007",
                "-root_dir", root.getPath(), "-no_phdball", "-max_jobs", "1" });

        // A job gets its tuple, the forwarded -no_phdball flag and the root as an absolute path,
        // even though the root was passed through getPath.
        assertEquals("-tuple giv,XX,1001 -no_phdball -root_dir " + root.getAbsolutePath(), read(new File(mapping1, "args.txt")));
        assertEquals("-tuple giv,XX,1002 -no_phdball -root_dir " + root.getAbsolutePath(), read(new File(mapping2, "args.txt")));
    }

    /**
     * Loads /glkLib.config from the classpath and returns the file named under key, with
     * whitespace trimmed. A missing resource leaves in null, so load fails; a missing key fails at
     * trim.
     */
    static File configuredExecutable(String key) throws Exception {
        Properties props = new Properties();
        InputStream in = GridMultiRunViralCas2ConsedPipelineTest.class.getResourceAsStream("/glkLib.config");
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return new File(props.getProperty(key).trim());
    }

    /** The script is removed when the test run ends. */
    static void writeScript(File file, String body) throws Exception {
        // Parents are made first so the write cannot fail on a missing folder. The #!/bin/sh line
        // and the executable bit let the file be run directly as a program.
        file.getParentFile().mkdirs();
        file.deleteOnExit();
        Files.write(file.toPath(), ("#!/bin/sh\n" + body).getBytes("UTF-8"));
        file.setExecutable(true);
    }

    static String read(File file) throws Exception {
        // trim removes the newline that echo appends.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
    }
}
