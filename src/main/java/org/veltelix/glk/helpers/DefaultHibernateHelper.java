/*
 * Wraps one Hibernate session and builds Criteria queries on it; the no-argument constructor opens
 * that session itself.
 */
package org.veltelix.glk.helpers;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.veltelix.glk.session.SessionManager;

/**
 * A {@link HibernateHelper} over one session. Without a session given, it opens a new one from
 * {@link SessionManager}.
 */
public class DefaultHibernateHelper implements HibernateHelper
{
    private final Session session;

    public DefaultHibernateHelper()
    {
        // Nothing in this class closes the session; its owner closes it through getSession.
        this(SessionManager.newSession());
    }

    public DefaultHibernateHelper(Session session)
    {
        this.session = session;
    }

    @Override
    public Criteria createCriteriaQuery(Class<?> persistentClass)
    {
        // Each call starts a fresh query on the same shared session.
        return session.createCriteria(persistentClass);
    }

    @Override
    public Session getSession()
    {
        return session;
    }
}
