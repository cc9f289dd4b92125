/*
 * Declares a helper through which callers build Criteria queries for a mapped class and reach the
 * Session those queries run on.
 */
package org.veltelix.glk.helpers;

import org.hibernate.Criteria;
import org.hibernate.Session;

/**
 * Gives Criteria queries over one Hibernate {@link Session}. It is not itself a Session, so
 * constructors that take either one stay distinct.
 */
public interface HibernateHelper
{
    Criteria createCriteriaQuery(Class<?> persistentClass);

    Session getSession();
}
