/*
 * Seeds catalog giv3 with four published samples and their publication history, then checks the
 * two counts the program prints. Samples 501, 502 and 504 belong to project 37813, with 502's id
 * padded by spaces; 503 belongs to another project.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Counts the published samples of project 37813 in the stand-in catalog giv3.
 */
public class PdmQueriesForSpiroDec2011Test {

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@Test
	public void countsFirstYearFromEarliestPublication() throws Exception {
		GlkTestData.fill("giv3",
				"INSERT INTO Extent (Extent_id, ref_id, Extent_Type_id) SELECT v.id, v.ref, t.Extent_Type_id FROM Extent_Type t,"
						+ " (VALUES (501, '501'), (502, '502'), (503, '503'), (504, '504')) v(id, ref) WHERE t.type = 'SAMPLE'",
				"INSERT INTO ExtentAttribute (Extent_id, ExtentAttributeType_id, value)"
						+ " SELECT v.id, a.ExtentAttributeType_id, v.val FROM ExtentAttributeType a,"
						+ " (VALUES (501, '37813'), (502, ' 37813 '), (503, '1'), (504, '37813')) v(id, val) WHERE a.type = 'project_id'",
				"INSERT INTO ctm_reference (value, ctm_reference_status_id) SELECT v.ref, s.ctm_reference_status_id"
						+ " FROM ctm_reference_status s, (VALUES ('501'), ('502'), ('503'), ('504')) v(ref) WHERE s.name = 'Published'",
				// newest history entry is the publication; 503 is not project 37813
				"INSERT INTO ctm_reference_history (ctm_reference_id, ctm_reference_status_id, ed_user, comment, date_in)"
						+ " SELECT r.ctm_reference_id, s.ctm_reference_status_id, 1, 'status change', v.d"
						+ " FROM ctm_reference r, ctm_reference_status s, (VALUES"
						+ " ('501', 'Unresolved', TIMESTAMP '2009-12-01 10:00:00'), ('501', 'Published', TIMESTAMP '2010-01-10 15:00:00'),"
						+ " ('502', 'Published', TIMESTAMP '2010-09-01 09:00:00'), ('503', 'Published', TIMESTAMP '2009-06-01 09:00:00'),"
						+ " ('504', 'Published', TIMESTAMP '2011-03-01 10:00:00')) v(ref, status, d)"
						+ " WHERE r.value = v.ref AND s.name = v.status");

		String printed = GlkTestData.stdout(() -> PdmQueriesForSpiroDec2011.main(new String[0]));

		// The total of 3 shows that the padded id of 502 still counts. The printed cutoff is one
		// year and one day after 501's publication, the earliest in the project, and 503's earlier
		// one is ignored. 501 and 502 fall before the cutoff and 504 after it, giving 2.
		assertEquals("samples published as of today 3\npublished 1st year 20110111 2\n", printed);
	}
}
