package org.veltelix.glk.dbunit;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.DatabaseOperation;

/**
 * This Class is used to delete all Data from the TEST GLK Database.
 * This must be done in order to make sure
 * that the data does not conflict with the current data objects trying to be persisted.
 * 
 *
 */
public class GLKCleanOperation extends DatabaseOperation implements CleanDatabase{
	/**
	 * Tables that reference others come first, so each table is emptied only after the rows
	 * pointing at it are gone.
	 */
	private static final String[] TABLES_BY_DEPENDENCY = getTablesToClean();
	
	private String deleteToken;
	
	public GLKCleanOperation(boolean useTruncate){
		super();
		// The token is prefixed directly to each table name, hence the trailing space.
		deleteToken= useTruncate? "TRUNCATE TABLE ": "DELETE FROM ";
	}
	
	@Override
	public void execute(IDatabaseConnection connection, IDataSet dataSet)
			throws DatabaseUnitException, SQLException {
		// The data set is ignored; every listed table is always emptied.
		clean(connection.getConnection());
	}
	
	public void clean(Connection conn) throws SQLException{
		//DELETE TABLES NEEDED
		//go to the root
		conn.createStatement().executeUpdate("UPDATE Extent SET parent_id = NULL");
		for(String table :TABLES_BY_DEPENDENCY){
			// Extent also skips the identity reset that cleanTable performs.
			if("Extent".equals(table)){
				//special case needs a delete instead of a truncate
				conn.createStatement().executeUpdate("DELETE FROM "+table);
			}
			else{
				cleanTable(conn, table);
			}
		}
	}

	protected void cleanTable(Connection conn, String table)
			throws SQLException {
		conn.createStatement().executeUpdate(deleteToken+table);
		// Runs after each clear so the table's identity settings are reset before new test data
		// goes in.
		resetIdentityForTable(conn, table);
	}

	/**
	 * Protected so that a database lacking sp_chgattribute can override it.
	 */
	protected void resetIdentityForTable(Connection conn, String table)
			throws SQLException {
		conn.createStatement().execute("exec sp_chgattribute "+table+", 'identity_burn_max', 0, '1'");
	}

	private static String[] getTablesToClean(){
		ArrayList<String> list = new ArrayList<String>();
		//Well,Plate First
		list.add("Well");
		list.add("Plate");
		//SequenceReadAttribute,SequenceRead
		list.add("SequenceReadAttribute");
		list.add("SequenceReadAttributeType");
		list.add("SequenceRead");
		list.add("SequenceReadType");
		//Library_Stats AND Library_Extent
		list.add("Extent_Library");
		list.add("Library_Stats");
		list.add("Library_Stats_Template");
		//Library_experiment
		list.add("Library_Experiment");
		list.add("Library_Policy");
		//Library
		list.add("Library");
		//ExtentAttribute
		list.add("ExtentAttribute");
		list.add("ExtentAttributeType");
		//Extent table
		//first remove parents
		//then delete everything
		list.add("Extent");
		list.add("Extent_Type");
		//Experiment
		list.add("Experiment");
		//CloningSystemTrimSequence
		list.add("CloningSystemTrimSequence");
		//CloningSYstem
		list.add("CloningSystem");
		//TrimSequenceAttribute
		list.add("TrimSequenceAttribute");
		list.add("TrimSequenceAttributeType");
		//TrimSequence
		list.add("TrimSequence");
		//Features
		list.add("feature");
		//Peaks
		list.add("peaks");
		//qualities
		list.add("qualities");
		//Bases
		list.add("bases");
		//sequence
		list.add("sequence");
		
		return list.toArray(new String[list.size()]);
	}

}
