/*
 * Creates sample extent 5001 (ref 31337) and a CTM reference whose value is the extent id as text,
 * in status Assembly. It then runs the tool on a tuple naming the sample by ref, with a comment
 * and a date. Two queries check that the reference's current status is Published with a matching
 * history row, and that the extent has a Submission attribute holding that date.
 */
package org.veltelix.glk.elvira.nextgen;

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
 * Marks a stand-in sample in Assembly as submitted: its CTM status becomes Published with a
 * history entry, and it gets the Submission date.
 */
public class MarkNextGenSamplesAsSubmittedTest {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void sampleBecomesPublishedWithHistoryEntry() throws Exception {
		// The ctm_reference value is '5001', the extent id, not the ref 31337 that the tuple uses.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT 5001, '31337', Extent_Type_id FROM Extent_Type WHERE type = 'SAMPLE'",
				"INSERT INTO ctm_reference (value, ctm_reference_status_id)"
						+ " SELECT '5001', ctm_reference_status_id FROM ctm_reference_status WHERE name = 'Assembly'");
		File tuples = tmp.newFile("samples.tuple");
		Files.write(tuples.toPath(), "giv,COLL1,31337\n".getBytes());

		// No database options are passed; the tuple's first field is giv, the database filled
		// above.
		MarkNextGenSamplesAsSubmitted.main(new String[] { "-t", tuples.getPath(), "-comment", "sent to GenBank", "-date", "2011-04-12" });

		Connection db = GlkTestData.connect("giv");
		Statement st = db.createStatement();
		// History rows are joined on both the reference id and its current status id, so only the
		// entry for the new status is read. CAST to DATE drops any time part.
		ResultSet rs = st.executeQuery("SELECT s.name, h.comment, u.name, CAST(h.date_in AS DATE) FROM ctm_reference r"
				+ " JOIN ctm_reference_status s ON s.ctm_reference_status_id = r.ctm_reference_status_id"
				+ " JOIN ctm_reference_history h ON h.ctm_reference_id = r.ctm_reference_id"
				+ " AND h.ctm_reference_status_id = r.ctm_reference_status_id"
				+ " JOIN ctm_user u ON u.ctm_user_id = h.ed_user WHERE r.value = '5001'");
		rs.next();
		// glk_admin is not passed on the command line, so it comes from the tool itself.
		assertEquals("Published|sent to GenBank|glk_admin|2011-04-12",
				rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
		rs = st.executeQuery("SELECT a.value FROM ExtentAttribute a JOIN ExtentAttributeType t"
				+ " ON t.ExtentAttributeType_id = a.ExtentAttributeType_id WHERE a.Extent_id = 5001 AND t.type = 'Submission'");
		rs.next();
		// Only the first ten characters, the yyyy-MM-dd part, are compared, since the stored value
		// may carry more.
		assertEquals("2011-04-12", rs.getString(1).substring(0, 10));
		db.close();
	}
}
