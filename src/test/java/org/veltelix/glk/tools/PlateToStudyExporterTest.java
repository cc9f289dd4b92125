/*
 * Loads plate T23 into catalog flim, runs the exporter, which writes /export/test.study, and
 * checks that shared primers, cloning systems and amplicons appear once and that each well gets a
 * rule.
 */
package org.veltelix.glk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.veltelix.glk.GlkTestData;

/**
 * Exports plate T23 of the stand-in catalog flim to the fixed path /export/test.study.
 */
public class PlateToStudyExporterTest {

	private static final File STUDY = new File("/export/test.study");

	@Rule
	public GlkTestData tmp = new GlkTestData();

	@After
	public void removeStudy() {
		// Runs after each test, pass or fail; the result of delete is ignored.
		STUDY.delete();
	}

	private static int count(String text, String line) {
		// Counts whole lines, each ending in a newline: limit -1 keeps trailing empty pieces, so
		// line a in the text a, b, a splits it into three pieces and gives 2.
		return text.split(java.util.regex.Pattern.quote(line + "\n"), -1).length - 1;
	}

	@Test
	public void writesACloningSystemUsedInTwoWellsOnce() throws Exception {
		GlkTestData.fill("flim", GlkTestData.PLATE_T23);
		STUDY.getParentFile().mkdirs();

		GlkTestData.stdout(() -> PlateToStudyExporter.main(new String[0]));

		String text = new String(Files.readAllBytes(STUDY.toPath()));
		assertEquals(1, count(text, "PRIMER(HA_1F,1,F,AGCAAAAGCAGG)"));
		assertEquals(1, count(text, "CLONESYS(HA_1,HA_1F,HA_1R)"));
		assertEquals(1, count(text, "AMPLICON(HA_1,HA,900,HA_1,N)"));
		assertEquals(1, count(text, "AMPLICON(NA_1,NA,981,NA_1,N)"));
		assertTrue(text, text.endsWith("RULE(tag,T23A01,HA_1,A)\nRULE(tag,T23A02,HA_1,A)\n"
				+ "RULE(tag,T23A03,NA_1,A)\nRULE(tag,T23A04,NULL,A)\n"));
	}
}
