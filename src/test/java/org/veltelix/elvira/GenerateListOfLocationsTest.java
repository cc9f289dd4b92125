/*
 * Fills the giv catalog of the test database with three samples and their attributes, runs
 * GenerateListOfLocations on it, and compares everything it prints to stdout.
 */
package org.veltelix.elvira;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Runs GenerateListOfLocations on a stand-in GLK database holding three samples.
 */
public class GenerateListOfLocationsTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void listsDistrictsOfSamplesThatAreNotDeprecated() throws Exception {
		// S1 has a district and a country, S2 has a blank district, and S3 has a district but is
		// marked deprecated.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT v.id, v.ref, t.Extent_Type_id"
				+ " FROM Extent_Type t, (VALUES (1, 'S1'), (2, 'S2'), (3, 'S3')) v(id, ref) WHERE t.type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
						+ " SELECT v.id, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a,"
						+ " (VALUES (1, 'district', 'Lima'), (1, 'country', 'Peru'), (2, 'district', ' '),"
						+ " (3, 'district', 'Quito'), (3, 'deprecated', 'true')) v(id, name, val) WHERE a.type = v.name");
		File pass = tmp.passFile();

		String printed = GlkTestData.stdout(
				() -> GenerateListOfLocations.main(new String[] { "-D", "giv", "-U", "glk", "-p", pass.getPath() }));
		// S1 prints district and country tab-separated, S2's blank district prints NULL, and the
		// deprecated S3 is left out.
		assertEquals("Lima\tPeru\nNULL\n", printed);
	}
}
