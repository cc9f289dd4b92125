/*
 * Fills the "giv" database with plate and segment data and runs GLKCleanOperation.clean on a plain
 * JDBC connection. It then checks that eight catalog tables are empty and that the next
 * ExtentAttributeType row gets id 2.
 */
package org.veltelix.glk.dbunit;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

public class GLKCleanOperationTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	/** A filled catalog is emptied, and a cleared identity table numbers its new rows afresh. */
	@Test
	public void emptiesTheGlkTablesAndResetsIdentities() throws Exception {
		GlkTestData.fill("giv", GlkTestData.PLATE_T23);
		GlkTestData.fill("giv", GlkTestData.SEGMENTS);
		Connection connection = GlkTestData.connect("giv");
		try {
			new GLKCleanOperation(true).clean(connection);
			Statement statement = connection.createStatement();
			for (String table : new String[] { "Well", "Plate", "TrimSequenceAttribute", "ExtentAttributeType", "Extent",
					"Extent_Type", "CloningSystem", "TrimSequence" }) {
				ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM " + table);
				count.next();
				assertEquals(table, 0, count.getInt(1));
			}
			// Only the type column is given, so the id comes from the table's identity column. The
			// assertion below pins the value that column starts from after cleaning.
			statement.execute("INSERT INTO ExtentAttributeType (type) VALUES ('host')");
			ResultSet id = statement.executeQuery("SELECT ExtentAttributeType_id FROM ExtentAttributeType");
			id.next();
			assertEquals(2, id.getInt(1));
		} finally {
			connection.close();
		}
	}
}
