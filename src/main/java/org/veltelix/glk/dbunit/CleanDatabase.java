package org.veltelix.glk.dbunit;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <code>CleanDatabase</code> provides methods for
 * cleaning up a database after using it in a test suite.
 * 
 */
public interface CleanDatabase {
   /**
    * Implementations remove the rows a test left behind, working through the given connection.
    */
   public void clean(Connection conn) throws SQLException;
}
