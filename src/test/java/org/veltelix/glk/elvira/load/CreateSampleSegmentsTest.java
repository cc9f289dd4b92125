/*
 * Writes a region-names file that maps numbers to HA and NA, plus a tuple file naming sample 31337
 * of project segtest. It runs the tool asking for HA and NA, then reads the child extents of
 * sample 101 that carry a segment_name attribute. Exactly two are expected, each named from the
 * sample ref and the segment.
 */
package org.veltelix.glk.elvira.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Creates segment extents for a stand-in sample of project segtest, whose region names file sits
 * in the elvira.etc.dir of glkLib.config (/tmp/elvira/etc).
 */
public class CreateSampleSegmentsTest {

	/**
	 * A fixed absolute path outside the temporary folder, so the file is removed by hand after
	 * each run.
	 */
	private static final File REGION_NAMES = new File("/tmp/elvira/etc/segtest.regionNames.properties");

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void cleanUp() {
		// Deleting in @After removes the file even when an assertion fails.
		REGION_NAMES.delete();
	}

	@Test
	public void sampleGetsOneSegmentExtentPerName() throws Exception {
		// Sample extent 101 with ref 31337, the id that the tuple's third field names.
		GlkTestData.fill("segtest", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT 101, '31337', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'");
		// Creates the directory on first use, since it lies outside any rule-managed folder.
		REGION_NAMES.getParentFile().mkdirs();
		Files.write(REGION_NAMES.toPath(), "4=HA\n6=NA\n".getBytes());
		File pass = tmp.passFile();
		File tuples = tmp.newFile("samples.tuple");
		// One line: project, collection and sample ref, separated by commas.
		Files.write(tuples.toPath(), "segtest,COLL1,31337\n".getBytes());

		// The segment list has a space after the comma, and both names are still expected to
		// produce extents.
		CreateSampleSegments.main(new String[] { "-D", "segtest", "-U", "glk", "-p", pass.getPath(), "-t", tuples.getPath(), "-s", "HA, NA" });

		Connection db = GlkTestData.connect("segtest");
		Statement st = db.createStatement();
		// ORDER BY ref_id fixes HA before NA, so the two rows can be checked in turn.
		ResultSet rs = st.executeQuery("SELECT e.ref_id, a.value FROM Extent e JOIN ExtentAttribute a ON a.Extent_id = e.Extent_id"
				+ " JOIN ExtentAttributeType t ON t.ExtentAttributeType_id = a.ExtentAttributeType_id"
				+ " WHERE e.parent_id = 101 AND t.type = 'segment_name' ORDER BY e.ref_id");
		rs.next();
		assertEquals("31337_HA HA", rs.getString(1) + " " + rs.getString(2));
		rs.next();
		assertEquals("31337_NA NA", rs.getString(1) + " " + rs.getString(2));
		// Fails if any extra segment extent was created under the sample.
		assertFalse(rs.next());
		db.close();
	}
}
