package org.veltelix.glk.hibernate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.Hibernate;

/**
 * {@code NullTrashUserType} is a concrete {@link AbstractTrashUserType}
 * that will store trashes using the {@link SangerTrash#NONE} state
 * as a null value.
 */
public class NullTrashUserType extends AbstractTrashUserType{

	@Override
	protected boolean isNotTrash(String trashCodeAsString) {	
		// Only SQL null means not trash; a stored space is read as trash code ' '.
		return trashCodeAsString == null;
	}

	@Override
	protected Character getNotTrashCode() {
		// This null is the code passed to getTrashByCode for not-trash rows.
		return null;
	}

	@Override
	protected void setNotTrashCode(PreparedStatement st, int index)
			throws SQLException {
		st.setNull(index, Hibernate.CHARACTER.sqlType());
	}

}
