/*
 * Supplies the driver class, dialect, connection URL and default schema for a database.
 */
package org.veltelix.glk.session;

public interface DatabaseConfig {
    public String getDriver();
    public String getConnectionString();
    public String getHibernateDialect();
    public String getDefaultSchema();
}
