/*
 * Supplies Hibernate identifiers by asking the EUIDService currently held by EUIDServiceManager
 * for a new EUID, and turns any failure into a HibernateException that keeps the cause.
 */
package org.veltelix.glk.hibernate;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class EUIDGenerator implements IdentifierGenerator{

	@Override
	public Serializable generate(SessionImplementor session, Object object)
			throws HibernateException {
		try {
			return EUIDServiceManager.getUidService().generateEuid();
		} catch (Exception e) {
			throw new HibernateException("Error trying to get EUID from EUIDSerice",e);
		} 
	}

}
