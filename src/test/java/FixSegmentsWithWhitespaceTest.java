/*
 * Runs the whitespace fix on catalog barda loaded with the shared segment fixture. It then checks
 * the printed per-sample summary and the SQL file, which is deleted after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Builds the whitespace-segment SQL for the stand-in catalog barda at its fixed path.
 */
public class FixSegmentsWithWhitespaceTest {

	private static final File SQL = new File("/usr/local/scratch/someuser/fixWhiteSpaceSegments/barda.sql");

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void removeSql() {
		SQL.delete();
	}

	@Test
	public void mergesSegmentWithTwinAndRenamesTheOther() throws Exception {
		GlkTestData.fill("barda", GlkTestData.SEGMENTS);

		String printed = GlkTestData.stdout(() -> FixSegmentsWithWhitespace.main(new String[0]));

		// One sample is affected, with one segment renamed and one merged into its trimmed twin.
		assertEquals("barda\nSAMPLE:S1 : rename : 1 : move : 1\ntotal num samples affected :1\n"
				+ "total num segments to rename  :1\ntotal num segments to move  :1\n", printed);
		String text = new String(Files.readAllBytes(SQL.toPath()));
		// Five lines in all: the merge moves child 121 under 111 and deletes 112, and 113 is
		// renamed in place to S1_NA.
		assertEquals(5, text.split("\n").length);
		assertTrue(text, text.contains("update Extent set parent_id= 111 where Extent_id= 121\n"));
		assertTrue(text, text.contains("delete from Extent where Extent_id= 112\n"));
		assertTrue(text, text.contains("update Extent set ref_id= 'S1_NA' where Extent_id= 113\n"));
	}
}
