/*
 * Seeds catalog giv with extents S1 and S2 under ROOT, each linked to its own library on cloning
 * system CS1, whose trim sequences F1 and R1 have coordinates 10 and 700. It then runs
 * LibraryConsolidator and counts extent links per library.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Consolidates two libraries of one cloning system in the stand-in catalog giv into one library
 * named after the system.
 */
public class LibraryConsolidatorTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void extentsMoveOntoOneSharedLibrary() throws Exception {
		// The extent type id is looked up by the name COLLECTION; the VALUES list gives three
		// rows, with 100 as parent of 101 and 102.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id) SELECT v.id, v.parent, v.ref, t.Extent_Type_id"
				+ " FROM Extent_Type t, (VALUES (100, NULL, 'ROOT'), (101, 100, 'S1'), (102, 100, 'S2')) v(id, parent, ref)"
				+ " WHERE t.type = 'COLLECTION'",
				"INSERT INTO CloningSystem (CloningSystem_id, name) VALUES (200, 'CS1')",
				"INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES (301, 'F1', 'F', 'ACGT'), (302, 'R1', 'R', 'TTGA')",
				"INSERT INTO CloningSystemTrimSequence (CloningSystem_id, TrimSequence_id) VALUES (200, 301), (200, 302)",
				"INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value)"
						+ " SELECT v.id, a.TrimSequenceAttributeType_id, v.val FROM TrimSequenceAttributeType a,"
						+ " (VALUES (301, '10'), (302, '700')) v(id, val) WHERE a.type = 'coordinate'",
				"INSERT INTO Library (Library_id, Extent_id, CloningSystem_id, nominal_size, lims_ref)"
						+ " VALUES (401, 100, 200, 650, 'L1'), (402, 100, 200, 650, 'L2')",
				"INSERT INTO Extent_Library (Extent_id, Library_id) VALUES (101, 401), (102, 402)");

		LibraryConsolidator.main(new String[0]);

		Connection db = GlkTestData.connect("giv");
		Statement st = db.createStatement();
		// Only libraries with at least one Extent_Library link appear, grouped by name and size.
		ResultSet rs = st.executeQuery("SELECT l.lims_ref, l.nominal_size, COUNT(*) FROM Library l"
				+ " JOIN Extent_Library e ON e.Library_id = l.Library_id GROUP BY l.lims_ref, l.nominal_size");
		rs.next();
		// Both extents now share one library named CS1 with nominal size 690, unlike the 650 of L1
		// and L2.
		assertEquals("CS1 690 2", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
		// No second row means L1 and L2 have no links left.
		assertFalse(rs.next());
		db.close();
	}
}
