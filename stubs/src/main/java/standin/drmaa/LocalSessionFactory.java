/*
 * Every getSession call returns the one LocalSession this factory holds.
 */
package standin.drmaa;

import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;

/**
 * Stand-in for the Grid Engine DRMAA session factory: it hands out a
 * {@link LocalSession}, which runs each job as a process on this machine.
 * A run selects it with the system property
 * {@code -Dorg.ggf.drmaa.SessionFactory=standin.drmaa.LocalSessionFactory}
 * (DRMAA's {@code SessionFactory.getFactory()} reads that property first).
 */
public class LocalSessionFactory extends SessionFactory {

    private final LocalSession session = new LocalSession();

    @Override
    public Session getSession() {
        return session;
    }
}
