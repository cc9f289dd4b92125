/*
 * Static access point holding one process-wide SessionService. The first call without a prior
 * setImplementation creates an annotation service that reads hibernate.cfg.base.xml, and every
 * session opened here comes from that service's current factory.
 */
package org.veltelix.glk.session;

import org.hibernate.Session;

public class SessionManager {
    private static SessionService service;

    private static SessionService getDefaultImplementation() {
        return new AnnotationSessionService("hibernate.cfg.base.xml");
    }

    public static SessionService getImplementation() {

        if (service == null) {
            setImplementation(getDefaultImplementation());
        }

        return service;
    }

    /**
     * Replaces the service for all later calls; sessions already opened keep their old factory.
     */
    public static void setImplementation(SessionService implementation) {
        service = implementation;
    }

    public static Session newSession() {
        return getImplementation().getSessionFactory().openSession();
    }

    /**
     * Returns the session bound by the factory's configured current-session context rather than
     * opening a new one.
     */
    public static Session getCurrentSession() {
        return getImplementation().getSessionFactory().getCurrentSession();
    }
}
