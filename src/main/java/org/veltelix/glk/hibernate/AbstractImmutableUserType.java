/*
 * Implements the copying, caching and merging parts of Hibernate's UserType for immutable values
 * by handing back the same instance everywhere. Equality still compares values, so dirty checks
 * detect a replaced value.
 */
package org.veltelix.glk.hibernate;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Base for user types whose values are never changed in place, so a value can be shared instead
 * of copied. Subclasses provide nullSafeGet, nullSafeSet, returnedClass and sqlTypes.
 */
public abstract class AbstractImmutableUserType implements UserType {

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		// Two nulls are equal and null never equals a non-null value, so setting a property to or
		// from null counts as a change.
		return x == null ? y == null : x.equals(y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		// x must not be null; a null x throws NullPointerException.
		return x.hashCode();
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// A value must be Serializable to be stored in the second-level cache. Any other value
		// throws ClassCastException, while null passes through.
		return (Serializable) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// Merging can reuse the detached value itself because it is never modified.
		return original;
	}
}
