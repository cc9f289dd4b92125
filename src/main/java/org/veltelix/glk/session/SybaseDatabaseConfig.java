/*
 * Database settings for a Sybase ASE server, with the server taken either by name from
 * SybaseServer or by an explicit host and port. The schema is fixed to dbo. Once the class is
 * loaded, a static block reads a properties resource into a shared Properties object that the
 * methods here do not consult.
 */
package org.veltelix.glk.session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.hibernate.dialect.SybaseASE15Dialect;

public class SybaseDatabaseConfig implements DatabaseConfig {

    private static final String SYBASE_DRIVER = "com.sybase.jdbc3.jdbc.SybDriver";
    private static final String DEFAULT_SCHEMA = "dbo";
    private static final Properties config = new Properties();

    private String host;
    private String port;
    private String schema;
    private String catalog;

    // Load the Sybase configuration properties.
    static {
        try {
            // The resource is looked up through the system class loader; a missing resource only
            // prints a message, and a read failure is ignored, leaving the properties empty.
            InputStream sybaseConfig = ClassLoader.getSystemResourceAsStream("sybase.dbconfig.properties");
            if (sybaseConfig != null)
                config.load(sybaseConfig);
            else System.err.println("Failed to load Sybase configuration properties.");
        } catch (IOException ex) {}
    }

    /**
     * An unknown server name makes Enum.valueOf throw IllegalArgumentException, and a null name
     * throws NullPointerException. Aliased names resolve to their target's host and port.
     */
    public SybaseDatabaseConfig(String serverName, String catalog) {
        this.schema = DEFAULT_SCHEMA;
        this.catalog = catalog;
        SybaseServer server = SybaseServer.getServerByName(serverName);
        this.host = server.getHostname();
        this.port = String.valueOf(server.getPort());
    }

    public SybaseDatabaseConfig(String hostname, int port, String catalog) {
        this.host = hostname;
        this.port = Integer.valueOf(port).toString();
        this.schema = DEFAULT_SCHEMA;
        this.catalog = catalog;
    }

    /**
     * Builds the driver URL as host:port/catalog after the Tds prefix; for example, host h, port
     * 4100 and catalog c give "jdbc:sybase:Tds:h:4100/c".
     */
    @Override
    public String getConnectionString() {
        return String.format("jdbc:sybase:Tds:%s:%s/%s",
                host,
                port,
                catalog);
    }

    @Override
    public String getDriver() {
        return SYBASE_DRIVER;
    }

    @Override
    public String getHibernateDialect() {
        return SybaseASE15Dialect.class.getName();
    }

    @Override
    public String getDefaultSchema() {
        return schema;
    }
}
