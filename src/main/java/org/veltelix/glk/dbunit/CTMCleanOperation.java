/*
 * Works as a DbUnit operation that ignores the dataset and empties every CTM table through the
 * underlying JDBC connection; the same work can be run directly through clean. Each table is
 * emptied with either TRUNCATE or DELETE, as chosen at construction. Its identity counter is then
 * reset, so test rows inserted afterwards get ids from the start again.
 */
package org.veltelix.glk.dbunit;

import java.sql.Connection;
import java.sql.SQLException;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.DatabaseOperation;

/**
 * Deletes all data from the CTM tables of a TEST database, tables that reference others first.
 */
public class CTMCleanOperation extends DatabaseOperation implements CleanDatabase{

	private static final String[] TABLES_BY_DEPENDENCY = {
		"ctm_task_attribute",
		"ctm_task_history",
		"ctm_task",
		"ctm_reference_attribute",
		"ctm_reference_history",
		"ctm_reference",
		"ctm_attribute_type",
		"ctm_reference_status",
		"ctm_task_status",
		"ctm_task_type",
		"ctm_user",
		"ctm_access"
	};

	private String deleteToken;

	public CTMCleanOperation(boolean useTruncate){
		super();
		// The trailing space is needed because the table name is appended straight after the
		// token.
		deleteToken= useTruncate? "TRUNCATE TABLE ": "DELETE FROM ";
	}

	@Override
	public void execute(IDatabaseConnection connection, IDataSet dataSet)
			throws DatabaseUnitException, SQLException {
		clean(connection.getConnection());
	}

	@Override
	public void clean(Connection conn) throws SQLException{
		for(String table : TABLES_BY_DEPENDENCY){
			cleanTable(conn, table);
		}
	}

	protected void cleanTable(Connection conn, String table)
			throws SQLException {
		// Table names come only from the fixed array above.
		conn.createStatement().executeUpdate(deleteToken+table);
		resetIdentityForTable(conn, table);
	}

	protected void resetIdentityForTable(Connection conn, String table)
			throws SQLException {
		// Runs the server's sp_chgattribute procedure, setting identity_burn_max to 0 for the
		// table just emptied.
		conn.createStatement().execute("exec sp_chgattribute "+table+", 'identity_burn_max', 0, '1'");
	}
}
