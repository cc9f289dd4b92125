/*
 * Converts quality values to and from one string column. Writing encodes the array from
 * getQualities, and reading decodes the text and wraps it in SangerQualities. Null passes through
 * in both directions.
 */
package org.veltelix.glk.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.veltelix.glk.Qualities;
import org.veltelix.glk.SangerQualities;
import org.veltelix.glk.encoders.DefaultQualitiesEncoder;
import org.veltelix.glk.encoders.IllegalEncodedValueException;

/**
 * Stores {@link Qualities} as the text of {@link DefaultQualitiesEncoder} and reads them back as
 * {@link SangerQualities}; SQL null is null.
 */
public class QualitiesUserType extends AbstractImmutableUserType {

	/**
	 * One encoder per type instance, shared by reads and writes.
	 */
	private DefaultQualitiesEncoder encoder = new DefaultQualitiesEncoder();

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		String encodedQualities = rs.getString(names[0]);
		// wasNull is checked right after getString, as JDBC requires, so an SQL NULL becomes a
		// null property instead of reaching the decoder.
		if (rs.wasNull()) {
			return null;
		}
		try {
			// Every stored value comes back as SangerQualities, whatever Qualities implementation
			// was saved.
			return new SangerQualities(encoder.decode(encodedQualities));
		} catch (IllegalEncodedValueException e) {
			// Undecodable text becomes a HibernateException, which keeps the encoder's checked
			// exception off the UserType signature.
			throw new HibernateException("Could not decode encoded qualities", e);
		}
	}

	@Override
	public void nullSafeSet(PreparedStatement statement, Object value, int index)
			throws HibernateException, SQLException {
		if (value == null) {
			// Uses the same SQL type as sqlTypes, so the null binding matches the mapped column.
			statement.setNull(index, Hibernate.STRING.sqlType());
		} else {
			statement.setString(index, encoder.encode(((Qualities) value).getQualities()));
		}
	}

	@Override
	public Class<?> returnedClass() {
		// The declared class is the interface, so properties of any Qualities type can use this
		// mapping.
		return Qualities.class;
	}

	@Override
	public int[] sqlTypes() {
		return new int[] { Hibernate.STRING.sqlType() };
	}
}
