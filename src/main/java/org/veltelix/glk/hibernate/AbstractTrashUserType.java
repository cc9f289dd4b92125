package org.veltelix.glk.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.usertype.EnhancedUserType;
import org.veltelix.glk.SangerTrash;

/**
 * {@code AbstractTrashUserType} is an abstract class that 
 * has most of the functionality needed to 
 * map a {@link SangerTrash} object to the appropriate
 * db trash field.  Concrete subclasses need to maintain
 * a consistent way to represent the not trash state which 
 * may or may not be the same as what is stored in the db.
 *
 */
public abstract class AbstractTrashUserType extends AbstractImmutableUserType implements EnhancedUserType{

	/**
	 * Check if the given db state is not a 
	 * trash state.  This is used in the mapping
	 * of db state to {@link SangerTrash} object.
	 * @param trashCodeAsString the db trash state.
	 * @return {@code true} if trashCodeAsString 
	 * represents a not trash state; {@code false}
	 * otherwise.
	 */
	protected abstract boolean isNotTrash(String trashCodeAsString);
	/**
	 * Get a representation of the not trash
	 * state that matches what isNotTrash expects.
	 * @return a {@link Character} representing
	 * a not trash state for isNotTrash.
	 */
	protected abstract Character getNotTrashCode();
	/**
	 * Set the not trash state of a {@link PreparedStatement}
	 * based on what would be expected to be mapped back to
	 * {@link SangerTrash#NONE} with isNotTrash.
	 * This is required because some db rows use null and others
	 * use a single space or whitespace so these different mappings
	 * might also have to do different things.
	 * @param st the {@link PreparedStatement} to
	 * modify.
	 * @param index the index of the column to set 
	 * as a not trash state.
	 * @throws SQLException
	 */
	protected abstract void setNotTrashCode(PreparedStatement st, int index) throws SQLException;
	/**
	 * Expects the exact constant name that toXMLString writes; any other text makes valueOf throw
	 * IllegalArgumentException.
	 */
	@Override
	public Object fromXMLString(String xmlValue) {
		return Enum.valueOf(SangerTrash.class, xmlValue);
	}

	/**
	 * Writes the quoted enum name, e.g. 'NONE', not the one-character code that nullSafeSet
	 * stores.
	 */
	@Override
	public String objectToSQLString(Object value) {
		StringBuilder sb = new StringBuilder();
		sb.append('\'');
		sb.append(((Enum)value).name());
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public String toXMLString(Object value) {
		return ((Enum)value).name();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, Object owner)
			throws HibernateException, SQLException {
		String trashCodeAsString = rs.getString(names[0]);
		// Only the first character is the trash code, so a value such as "D " reads as 'D'.
		// Subclasses must report any empty value as not trash, or charAt(0) throws.
		Character trashCode = isNotTrash(trashCodeAsString)? getNotTrashCode() :new Character(trashCodeAsString.charAt(0));
		return SangerTrash.getTrashByCode(trashCode);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index)
			throws HibernateException, SQLException {
		
		SangerTrash trash = (SangerTrash) value;
		// Null and NONE are both stored as the not-trash state, so once stored they read back the
		// same.
		if(trash == null || trash == SangerTrash.NONE){
			setNotTrashCode(st,index);
		}else{
			// The code is stored as a one-character string to fit the single CHAR column.
			st.setString(index, ""+trash.getCode());
		}
		
	}

	@Override
	public Class<?> returnedClass() {	
		return SangerTrash.class;
	}

	@Override
	public int[] sqlTypes() {
		// One CHAR column per property.
		return new int[]{Hibernate.CHARACTER.sqlType()};
	}

}
