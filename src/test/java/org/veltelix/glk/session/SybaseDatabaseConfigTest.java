/*
 * Checks the JDBC URLs built by the Sybase and custom database configs.
 */
package org.veltelix.glk.session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SybaseDatabaseConfigTest {

    @Test
    public void anAliasConnectsThroughItsTargetServer() {
        // The alias SYBTIGR yields host dbhost1.example, port 2025 and the catalog after the
        // slash.
        assertEquals("jdbc:sybase:Tds:dbhost1.example:2025/giv",
                new SybaseDatabaseConfig("SYBTIGR", "giv").getConnectionString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void serverNamesAreCaseSensitive() {
        new SybaseDatabaseConfig("sybprod", "giv");
    }

    @Test
    public void customTemplateFillsEveryVariableAndKeepsLiteralPercent() {
        CustomDatabaseConfig config = new CustomDatabaseConfig();
        // Each %name% is filled from its setter and %% leaves one %; the later setCatalog call
        // replaces the earlier one.
        config.setConnTemplate("jdbc:h2:%host%:%port%/%catalog%;x=100%%");
        config.setHost("localhost");
        config.setPort(2025);
        config.setCatalog("old");
        config.setCatalog("giv");
        assertEquals("jdbc:h2:localhost:2025/giv;x=100%", config.getConnectionString());
    }
}
