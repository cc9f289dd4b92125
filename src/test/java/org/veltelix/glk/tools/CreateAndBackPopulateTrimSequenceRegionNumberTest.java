/*
 * Seeds catalog giv with one trim sequence whose region is PB1A, runs the tool with a properties
 * file mapping PB1 to 2, and reads back that sequence's attributes.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Back-fills region_number on a stand-in trim sequence whose region PB1A is renamed PB1.
 */
public class CreateAndBackPopulateTrimSequenceRegionNumberTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void regionIsRenamedAndMappedToItsNumber() throws Exception {
		// The region type's id is looked up by name, so no id is hard-coded.
		GlkTestData.fill("giv", "INSERT INTO TrimSequence (TrimSequence_id, name, direction, sequence) VALUES (1, 'PB1_F1', 'F', 'ACGT')",
				"INSERT INTO TrimSequenceAttribute (TrimSequence_id, TrimSequenceAttributeType_id, value)"
						+ " SELECT 1, TrimSequenceAttributeType_id, 'PB1A' FROM TrimSequenceAttributeType WHERE type = 'region'");
		File pass = tmp.passFile();
		File props = tmp.newFile("regions.properties");
		Files.write(props.toPath(), "PB1=2\n".getBytes());

		CreateAndBackPopulateTrimSequenceRegionNumber.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath(),
				"-props", props.getPath() });

		Connection db = GlkTestData.connect("giv");
		Statement st = db.createStatement();
		// Ordering by type puts region before region_number, which the two checks below rely on;
		// each rs.next result is ignored, so a missing row makes getString throw.
		ResultSet rs = st.executeQuery("SELECT t.type, a.value FROM TrimSequenceAttribute a JOIN TrimSequenceAttributeType t"
				+ " ON t.TrimSequenceAttributeType_id = a.TrimSequenceAttributeType_id WHERE a.TrimSequence_id = 1 ORDER BY t.type");
		rs.next();
		// PB1A has become PB1, the name the properties file knows.
		assertEquals("region=PB1", rs.getString(1) + "=" + rs.getString(2));
		rs.next();
		assertEquals("region_number=2", rs.getString(1) + "=" + rs.getString(2));
		db.close();
	}
}
