package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fills a stand-in plate holding one well up to 96 wells.
 */
public class CreateEmptyWellsForPlatesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetDatabaseFolder() {
		System.clearProperty("glk.db.dir");
	}

	@Test
	public void plateGetsAllMissingWells() throws Exception {
		System.setProperty("glk.db.dir", tmp.getRoot().getPath());
		Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
		Connection db = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/flim", "glk", "");
		Statement st = db.createStatement();
		st.execute("INSERT INTO Plate (Plate_id, name) VALUES (10, 'T01')");
		st.execute("INSERT INTO Well (id, Plate_id, row, col) VALUES (11, 10, 0, 0)");
		File pass = tmp.newFile("pass");
		Files.write(pass.toPath(), "secret\n".getBytes());

		CreateEmptyWellsForPlates.main(new String[] { "-D", "flim", "-U", "glk", "-p", pass.getPath(), "-plates", "T01" });

		ResultSet rs = st.executeQuery("SELECT COUNT(*), COUNT(DISTINCT row * 12 + col) FROM Well WHERE Plate_id = 10");
		rs.next();
		assertEquals(96, rs.getInt(1));
		assertEquals(96, rs.getInt(2));
		db.close();
	}
}
