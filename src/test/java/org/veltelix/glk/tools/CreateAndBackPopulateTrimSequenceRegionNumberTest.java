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
 * Back-fills region_number on a stand-in trim sequence whose region PB1A is renamed PB1.
 */
public class CreateAndBackPopulateTrimSequenceRegionNumberTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void forgetDatabaseFolder() {
		System.clearProperty("glk.db.dir");
	}

	@Test
	public void regionIsRenamedAndMappedToItsNumber() throws Exception {
		System.setProperty("glk.db.dir", tmp.getRoot().getPath());
		Class.forName("com.sybase.jdbc3.jdbc.SybDriver");
		Connection db = DriverManager.getConnection("jdbc:sybase:Tds:localhost:2025/giv", "glk", "");
		Statement st = db.createStatement();
		st.execute("INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES (1, 'PB1_F1', 'F', 'ACGT')");
		st.execute("INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value)"
				+ " SELECT 1, TrimSequenceAttributeType_id, 'PB1A' FROM TrimSequenceAttributeType WHERE type = 'region'");
		File pass = tmp.newFile("pass");
		Files.write(pass.toPath(), "secret\n".getBytes());
		File props = tmp.newFile("regions.properties");
		Files.write(props.toPath(), "PB1=2\n".getBytes());

		CreateAndBackPopulateTrimSequenceRegionNumber.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
				"-props", props.getPath() });

		ResultSet rs = st.executeQuery("SELECT t.type, a.value FROM TrimSequenceAttribute a JOIN TrimSequenceAttributeType t"
				+ " ON t.TrimSequenceAttributeType_id = a.TrimSequenceAttributeType_id WHERE a.TrimSequence_id = 1 ORDER BY t.type");
		rs.next();
		assertEquals("region=PB1", rs.getString(1) + "=" + rs.getString(2));
		rs.next();
		assertEquals("region_number=2", rs.getString(1) + "=" + rs.getString(2));
		db.close();
	}
}
