/*
 * Contract for owning a Hibernate configuration and the session factory built from it. Connection,
 * catalog, authentication, SQL echo and extension settings all change that configuration. In
 * AbstractSessionService each such change marks the factory for rebuilding.
 */
package org.veltelix.glk.session;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public interface SessionService {

    public Configuration getConfiguration();

    public void setConfiguration(Configuration config);

    public void setDatabaseConfig(DatabaseConfig dbConfig);

    public SessionFactory getSessionFactory();

    /**
     * Builds a factory immediately, unlike getSessionFactory, which rebuilds only when a change is
     * pending.
     */
    public void rebuildSessionFactory();

    public void setCatalog(String catalog);

    public void setAuthentication(String username, String password);

    public void useSQLEcho(boolean flag);

    public void addExtension(SessionExtension sessionExtension);
}
