package org.veltelix.glk.hibernate;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *{@code NotNullTrashUserType} is a concrete {@link AbstractTrashUserType}
 * that will store trashes using the {@link SangerTrash#NONE} state
 * as a single whitespace.
 */
public class NotNullTrashUserType extends AbstractTrashUserType{

	private static final Character NULL_TRASH = ' ';

	@Override
	protected Character getNotTrashCode() {

		return NULL_TRASH;
	}

	@Override
	protected boolean isNotTrash(String trashCodeAsString) {

		// Null, empty and all-whitespace values all count as not trash, so a null row and a space
		// row read the same.
		return trashCodeAsString == null || trashCodeAsString.trim().isEmpty();
	}

	@Override
	protected void setNotTrashCode(PreparedStatement st, int index)
			throws SQLException {
		// Always writes a single space, never SQL null.
		st.setString(index, ""+NULL_TRASH);		
	}
	

}
