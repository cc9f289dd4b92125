/*
 * Converts EUID values to and from a single NUMERIC column through BigDecimal, passing nulls
 * through in both directions.
 */
package org.veltelix.glk.hibernate;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.veltelix.glk.EUID;

/**
 * Maps an {@link EUID} to a NUMERIC column; SQL null is a null EUID.
 */
public class EUIDUserType extends AbstractImmutableUserType {

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		// Only the first column name is read, matching the single type in sqlTypes. getBigDecimal
		// already returns null for SQL NULL, so no wasNull check is needed.
		BigDecimal value = rs.getBigDecimal(names[0]);
		return value == null ? null : new EUID(value);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.NUMERIC);
		} else {
			// value must be an EUID; any other type throws ClassCastException.
			st.setBigDecimal(index, ((EUID) value).getValue());
		}
	}

	@Override
	public Class<?> returnedClass() {
		return EUID.class;
	}

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.NUMERIC };
	}
}
