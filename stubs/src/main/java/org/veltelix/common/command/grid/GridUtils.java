// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.common.command.grid;

import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.SessionFactory;

/**
 * The grid session shared by the whole program.
 */
public final class GridUtils {

    private static Session globalSession;

    private GridUtils() {
    }

    /**
     * The process-wide DRMAA session, started on first use and ended when the
     * program ends; callers neither init nor exit it.
     */
    public static synchronized Session getGlobalSession() throws DrmaaException {
        if (globalSession == null) {
            final Session session = SessionFactory.getFactory().getSession();
            session.init("");
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    try {
                        session.exit();
                    } catch (DrmaaException e) {
                        // the program is ending anyway
                    }
                }
            });
            globalSession = session;
        }
        return globalSession;
    }
}
