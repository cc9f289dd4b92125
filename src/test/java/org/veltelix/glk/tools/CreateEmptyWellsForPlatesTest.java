/*
 * Seeds plate T01 in catalog flim with the well at row 0, column 0, runs the tool for that plate
 * and counts its wells.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Fills a stand-in plate holding one well up to 96 wells.
 */
public class CreateEmptyWellsForPlatesTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void plateGetsAllMissingWells() throws Exception {
		GlkTestData.fill("flim", "INSERT INTO Plate (Plate_id, name) VALUES (10, 'T01')",
				"INSERT INTO Well (id, Plate_id, row, col) VALUES (11, 10, 0, 0)");
		File pass = tmp.passFile();

		CreateEmptyWellsForPlates.main(new String[] { "-D", "flim", "-U", "glk", "-p", pass.getPath(), "-plates", "T01" });

		Connection db = GlkTestData.connect("flim");
		Statement st = db.createStatement();
		// row * 12 + col numbers each position, e.g. row 7, column 11 gives 95; equal totals mean
		// no position, the seeded one included, is duplicated.
		ResultSet rs = st.executeQuery("SELECT COUNT(*), COUNT(DISTINCT row * 12 + col) FROM Well WHERE Plate_id = 10");
		rs.next();
		assertEquals(96, rs.getInt(1));
		assertEquals(96, rs.getInt(2));
		db.close();
	}
}
