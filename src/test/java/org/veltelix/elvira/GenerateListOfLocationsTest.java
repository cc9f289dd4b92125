package org.veltelix.elvira;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs GenerateListOfLocations on a stand-in GLK database holding three samples.
 */
public class GenerateListOfLocationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsDistrictsOfSamplesThatAreNotDeprecated() throws Exception {
		System.setProperty("glk.db.dir", tmp.getRoot().getPath());
		Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
		Connection connection = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/giv", "glk", "");
		Statement st = connection.createStatement();
		st.execute("INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT v.id, v.ref, t.Extent_Type_id"
				+ " FROM Extent_Type t, (VALUES (1, 'S1'), (2, 'S2'), (3, 'S3')) v(id, ref) WHERE t.type = 'SAMPLE'");
		st.execute("INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
				+ " SELECT v.id, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a,"
				+ " (VALUES (1, 'district', 'Lima'), (1, 'country', 'Peru'), (2, 'district', ' '),"
				+ " (3, 'district', 'Quito'), (3, 'deprecated', 'true')) v(id, name, val) WHERE a.type = v.name");
		connection.close();
		File pass = tmp.newFile("pass");
		Files.write(pass.toPath(), "secret\n".getBytes());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GenerateListOfLocations.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertEquals("Lima\tPeru\nNULL\n", out.toString().replace("\r", ""));
	}
}
