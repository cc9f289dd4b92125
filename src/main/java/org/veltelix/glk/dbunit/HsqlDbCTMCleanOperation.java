/*
 * A clean operation for HSQLDB that keeps its parent's behavior but turns the identity reset into
 * a no-op.
 */
package org.veltelix.glk.dbunit;

import java.sql.Connection;
import java.sql.SQLException;

public class HsqlDbCTMCleanOperation extends CTMCleanOperation{

	public HsqlDbCTMCleanOperation(){
		super(false);
	}
	
	

	@Override
	protected void resetIdentityForTable(Connection conn, String table)
			throws SQLException {
		//ignore this step
	}



	
}
