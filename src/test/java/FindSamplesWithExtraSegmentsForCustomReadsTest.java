/*
 * Seeds catalog giv with the shared segment fixture plus one extra segment, then runs the program.
 * It checks both the printed rename mapping and the SQL file written to a fixed path, which is
 * deleted after each test.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Writes the segment-merging SQL for the stand-in catalog giv to its fixed path.
 */
public class FindSamplesWithExtraSegmentsForCustomReadsTest {

	private static final File SQL = new File("/usr/local/scratch/someuser/ELVIRA-115.oneSample.sql");

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void removeSql() {
		SQL.delete();
	}

	@Test
	public void movesChildrenOfWhitespaceSegmentToTrimmedTwinThenDeletesIt() throws Exception {
		GlkTestData.fill("giv", GlkTestData.SEGMENTS);
		// S2's segment 'S1_HA  ' has its trimmed twin in S1 only: it is left alone.
		GlkTestData.fill("giv", "INSERT INTO Extent (Extent_id, parent_id, ref_id, Extent_Type_id)"
				+ " SELECT v.id, v.parent, v.ref, t.Extent_Type_id FROM Extent_Type t,"
				+ " (VALUES (115, 102, 'S1_HA  ', 'SEGMENT'), (123, 115, 'S2_HA_1', 'AMPLICON'))"
				+ " v(id, parent, ref, type) WHERE t.type = v.type");
		// Created here so the program can write the file into it.
		SQL.getParentFile().mkdirs();

		String printed = GlkTestData.stdout(() -> FindSamplesWithExtraSegmentsForCustomReads.main(new String[0]));

		// Only one segment is reported; the extra segment from the second insert is not.
		assertEquals("'SEGMENT:S1_HA ' => 'SEGMENT:S1_HA'\n", printed);
		String text = new String(Files.readAllBytes(SQL.toPath()));
		// Exactly four lines: two updates moving children 121 and 122 under 111, then deletes of
		// segment 112's attributes and of 112 itself, with the attributes deleted first.
		assertEquals(4, text.split("\n").length);
		assertEquals(true, text.contains("update Extent set parent_id= 111 where Extent_id= 121\n"));
		assertEquals(true, text.contains("update Extent set parent_id= 111 where Extent_id= 122\n"));
		assertEquals(true, text.endsWith("delete from ExtentAttribute where Extent_id= 112\n"
				+ "delete from Extent where Extent_id= 112\n"));
	}
}
