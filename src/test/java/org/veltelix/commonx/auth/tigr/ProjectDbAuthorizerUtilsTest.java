/*
 * Tests how ProjectDbAuthorizerUtils turns parsed command-line options into ProjectDbAuthorizer
 * objects. Options are first registered on an Options set, CommandLineUtils parses the arguments,
 * and the utils build the authorizers. The GlkTestData rule supplies a pass file whose password is
 * "secret". One test covers the single-login options with short flags, one covers the
 * multiple-login options with long flags and comma-separated databases, and one covers a pass file
 * that does not exist.
 */
package org.veltelix.commonx.auth.tigr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.common.command.CommandLineUtils;
import org.veltelix.glk.GlkTestData;
import org.veltelix.glk.session.SybaseServer;

public class ProjectDbAuthorizerUtilsTest {

    @Rule
    public GlkTestData tmp = new GlkTestData();

    @Test
    public void singleLoginReadsServerDatabaseUserAndPassFile() throws Exception {
        Options options = new Options();
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options,
                new String[]{"-S", "SYBIL", "-D", "giv", "-U", "bob", "-p", tmp.passFile().getPath()});

        ProjectDbAuthorizer auth = ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, null);

        assertEquals("SYBIL", auth.getServer());
        assertEquals("giv", auth.getProject());
        assertEquals("bob", auth.getUsername());
        // The password comes from the pass file, not from the command line.
        assertArrayEquals("secret".toCharArray(), auth.getPassword());
    }

    @Test
    public void multipleLoginGivesOneAuthorizerPerDatabaseOnTheDefaultServer() throws Exception {
        Options options = new Options();
        ProjectDbAuthorizerUtils.addMultipleProjectDbLoginOptionsTo(options, true);
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options,
                new String[]{"-D", "giv,giv2", "--username", "bob", "--passfile", tmp.passFile().getPath()});

        List<ProjectDbAuthorizer> auths = ProjectDbAuthorizerUtils.getMultipleProjectDbAuthorizersFrom(commandLine, null);

        // One authorizer per listed database, in the listed order.
        assertEquals(2, auths.size());
        assertEquals("giv", auths.get(0).getProject());
        assertEquals("giv2", auths.get(1).getProject());
        for (ProjectDbAuthorizer auth : auths) {
            // The result is ignored; the test only needs a lookup by the authorizer's default
            // server name to complete without throwing.
            SybaseServer.getServerByName(auth.getServer());
            assertEquals("bob", auth.getUsername());
            assertArrayEquals("secret".toCharArray(), auth.getPassword());
        }
    }

    /**
     * The path "nope" is never created, so building the authorizer must fail with
     * FileNotFoundException.
     */
    @Test(expected = FileNotFoundException.class)
    public void missingPassFileFails() throws Exception {
        Options options = new Options();
        ProjectDbAuthorizerUtils.addProjectDbLoginOptionsTo(options, true);
        CommandLine commandLine = CommandLineUtils.parseCommandLine(options,
                new String[]{"-D", "giv", "-U", "bob", "-p", new File(tmp.getRoot(), "nope").getPath()});

        ProjectDbAuthorizerUtils.getProjectDbAuthorizerFrom(commandLine, null);
    }
}
