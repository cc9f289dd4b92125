/*
 * Maps a SangerPositions value to a single string column. On read, a DefaultPositionsEncoder
 * decodes the text into positions; on write, it encodes the positions back to text. SQL null maps
 * to null in both directions.
 */
package org.veltelix.glk.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.veltelix.glk.SangerPositions;
import org.veltelix.glk.encoders.DefaultPositionsEncoder;
import org.veltelix.glk.encoders.IllegalEncodedValueException;

/**
 * 
 * {@code PositionsUserType} is a {@link org.hibernate.usertype.UserType}
 * that will store and retrieve {@link SangerPositions} types 
 * by using the {@link DefaultPositionsEncoder}.
 *
 */
public class PositionsUserType extends AbstractImmutableUserType{
	
	private DefaultPositionsEncoder encoder = new DefaultPositionsEncoder();
	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		String encodedPositions = rs.getString(names[0]);
		
		// wasNull is checked after getString, so a null column returns null instead of reaching
		// the decoder.
		if(rs.wasNull()){
			return null;
		}
		
		try {
			return new SangerPositions(encoder.decode(encodedPositions));
		} catch (IllegalEncodedValueException e) {
			// Malformed stored text surfaces as a HibernateException, with the decoding error kept
			// as the cause.
			throw new HibernateException("Could not decode encoded positions",e);
		}
	}

	@Override
	public void nullSafeSet(PreparedStatement statement,
			Object value, int index) throws HibernateException, SQLException {
		if(value==null){
			// A null value is written as a SQL null of the string type, which matches the null
			// check on read.
			statement.setNull(index, Hibernate.STRING.sqlType());
		}else{
			SangerPositions positions = (SangerPositions) value;
			String encodedPositions= encoder.encode(positions.getPositions());
			statement.setString(index, encodedPositions);
		}
	}

	@Override
	public Class returnedClass() {
		return SangerPositions.class;
	}

	@Override
	public int[] sqlTypes() {
		return new int[]{Hibernate.STRING.sqlType()};
	}

}
